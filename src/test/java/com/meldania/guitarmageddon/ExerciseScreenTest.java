/*
 * Robolectric tests that drive the exercise screen in a freshly started app, opening an exercise
 * through the main menu and lists and then pressing its controls. They check the views, the
 * MediaPlayer fields of the ExerciseFragment, the tempo stored in the database and the tempo
 * written into the MIDI files on disk. Loading and saving run off the main thread, so after any
 * action that reloads the tracks the tests wait in awaitLoaded or poll with Host.await. The drag,
 * pinch and event helpers build raw MotionEvents to exercise TouchImageView directly.
 */
package com.meldania.guitarmageddon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldania.guitarmageddon.Activities.ContainerExerciseListActivity;
import com.meldania.guitarmageddon.Activities.ExerciseActivity;
import com.meldania.guitarmageddon.Activities.MainActivity;
import com.meldania.guitarmageddon.library.Activities.Preferences;
import com.meldania.guitarmageddon.library.Fragments.ExerciseFragment;
import com.meldania.guitarmageddon.library.Java.ExerciseDatabaseHandler;
import com.meldania.guitarmageddon.library.Java.TempoHandler;
import com.meldania.guitarmageddon.library.Java.TouchImageView;
import com.meldania.guitarmageddonfree.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Job 11: the exercise screen. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseScreenTest {

    /**
     * Gives the TempoHandler test a scratch directory that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheExerciseAtItsStoredTempo() throws IOException {
        // Row 0 is beg_picking_warmup_1 at its stored 80 bpm, and its name appears both in the
        // view and as the activity title.
        ExerciseActivity screen = openPicking(Host.startApp().get(), 0);
        assertEquals("Picking Warm-up 1", text(screen, R.id.textViewExerciseTitle));
        assertEquals("Picking Warm-up 1", screen.getTitle().toString());
        assertEquals("= 80bpm", text(screen, R.id.textViewTempoDisplay));
        assertEquals(R.drawable.star_not_filled, ListsTest.drawable(screen.findViewById(R.id.imageViewExerciseFavouriteStar)));
        TouchImageView image = screen.findViewById(R.id.img);
        // The shadow bitmap records which resource it was decoded from, so this checks which image
        // was loaded rather than its pixels.
        assertEquals(R.drawable.beg_picking_warmup_1,
                shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
        // The first load sets the click track to the exercise's tempo too
        assertEquals(750000, midiTempo(screen, "click_track"));
    }

    @Test
    public void playPausesAndReplayStartsOver() {
        // Host.pass advances the main looper's clock, so the shadow players move on by that much
        // time.
        ExerciseActivity screen = openPicking(Host.startApp().get(), 0);
        MediaPlayer midi = player(screen, "midiTrack");
        MediaPlayer click = player(screen, "clickTrack");

        screen.findViewById(R.id.imageViewPlay).performClick();
        assertTrue(midi.isPlaying() && click.isPlaying());
        assertEquals(R.drawable.icon_pause, ListsTest.drawable(screen.findViewById(R.id.imageViewPlay)));
        Host.pass(500);
        screen.findViewById(R.id.imageViewPlay).performClick();
        assertFalse(midi.isPlaying() || click.isPlaying());
        // Pausing must keep the position reached after the 500 ms, and replay must bring it back
        // below 500.
        assertTrue(midi.getCurrentPosition() >= 500);
        assertEquals(R.drawable.icon_play, ListsTest.drawable(screen.findViewById(R.id.imageViewPlay)));

        screen.findViewById(R.id.imageViewReplay).performClick();
        // Idles the looper so that anything replay queued on the main thread runs before the
        // checks.
        Host.idle();
        assertTrue(midi.isPlaying() && click.isPlaying());
        assertTrue(midi.getCurrentPosition() < 500);
    }

    @Test
    public void aTrackThatEndsLoopsBothPlayersFromTheStartAlsoAfterATempoChange() {
        ExerciseActivity screen = openPicking(Host.startApp().get(), 0);
        // Checks looping on the first load and again after an applied tempo change; awaitLoaded is
        // needed because applying a tempo reloads the tracks.
        assertLoops(screen);
        screen.findViewById(R.id.imageViewPlay).performClick();
        screen.findViewById(R.id.imageViewTempoUp).performClick();
        screen.findViewById(R.id.imageViewTempoYes).performClick();
        assertLoops(awaitLoaded(screen));
    }

    /** Plays the loaded tracks past their end: both play again from near the start. */
    private static void assertLoops(ExerciseActivity screen) {
        MediaPlayer midi = player(screen, "midiTrack");
        MediaPlayer click = player(screen, "clickTrack");
        screen.findViewById(R.id.imageViewPlay).performClick();
        // Each shadow track lasts 2000 ms, as set in Host.splash. Passing the remaining time plus
        // 300 ms runs past the end: from position 0 that is 2300 ms, leaving a looping player
        // about 300 ms into its next pass.
        Host.pass(midi.getDuration() - midi.getCurrentPosition() + 300);
        assertTrue(midi.isPlaying() && click.isPlaying());
        // Both players must have restarted, not only the one whose completion fired.
        assertTrue(midi.getCurrentPosition() < 500 && click.getCurrentPosition() < 500);
    }

    @Test
    public void tempoButtonsStepByTheSavedIncrementThenTickAppliesAndCrossRestores() throws IOException {
        MainActivity main = Host.startApp().get();
        // Written before the exercise opens, so the screen reads 10 when it starts; commit()
        // writes synchronously.
        main.getSharedPreferences("data", 0).edit().putInt("prefs_tempo_increment", 10).commit();
        ExerciseActivity screen = openPicking(main, 0);

        screen.findViewById(R.id.imageViewTempoUp).performClick();
        // 80 + 10 = 90. An unapplied change shows the tick and cross in place of the title.
        assertEquals("= 90bpm", text(screen, R.id.textViewTempoDisplay));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageViewTempoYes).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.textViewExerciseTitle).getVisibility());
        screen.findViewById(R.id.imageViewTempoNo).performClick();
        assertEquals("= 80bpm", text(screen, R.id.textViewTempoDisplay));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageViewTempoYes).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewExerciseTitle).getVisibility());

        // From 80, two steps of 10 give 60; the tick then saves it and rewrites both MIDI files.
        screen.findViewById(R.id.imageViewTempoDown).performClick();
        screen.findViewById(R.id.imageViewTempoDown).performClick();
        assertEquals("= 60bpm", text(screen, R.id.textViewTempoDisplay));
        screen.findViewById(R.id.imageViewTempoYes).performClick();
        awaitLoaded(screen);
        // The database write happens on another thread, so it is polled rather than read once.
        Host.await(() -> storedTempo(screen) == 60);
        // A set-tempo event holds microseconds per crotchet: 60,000,000 / 60 = 1,000,000, just as
        // 80 bpm gave 750,000.
        assertEquals(1000000, midiTempo(screen, "beg_picking_warmup_1"));
        assertEquals(1000000, midiTempo(screen, "click_track"));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageViewTempoNo).getVisibility());
    }

    @Test
    public void tempoDialogAppliesAPickAtOnceWithinFortyToThreeHundred() throws IOException {
        ExerciseActivity screen = openPicking(Host.startApp().get(), 0);

        screen.findViewById(R.id.textViewTempoDisplay).performClick();
        ListView tempos = tempoDialog(screen);
        // The 261 entries cover 40 to 300 bpm in steps of 1, so position 0 is 40 and position 260
        // is 300.
        assertEquals(261, tempos.getAdapter().getCount());
        assertEquals("40", tempos.getAdapter().getItem(0));
        // Picking a row applies the tempo at once, without the tick, and dismisses the dialog.
        tempos.performItemClick(null, 260, 260);
        Host.idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("dialog_frag_tempo"));
        assertEquals("= 300bpm", text(screen, R.id.textViewTempoDisplay));
        awaitLoaded(screen);
        Host.await(() -> storedTempo(screen) == 300);
        // 60,000,000 / 300 = 200,000 microseconds per crotchet.
        assertEquals(200000, midiTempo(screen, "beg_picking_warmup_1"));
        assertEquals(200000, midiTempo(screen, "click_track"));
        // 300 is the top of the range, so tempo up must leave it unchanged.
        screen.findViewById(R.id.imageViewTempoUp).performClick();
        assertEquals("= 300bpm", text(screen, R.id.textViewTempoDisplay));

        // The crotchet icon opens the same dialog. Its row 0 picks 40, the bottom of the range,
        // where tempo down must not go lower.
        screen.findViewById(R.id.imageViewCrotchet).performClick();
        tempoDialog(screen).performItemClick(null, 0, 0);
        awaitLoaded(screen);
        screen.findViewById(R.id.imageViewTempoDown).performClick();
        assertEquals("= 40bpm", text(screen, R.id.textViewTempoDisplay));
        Host.await(() -> storedTempo(screen) == 40);
    }

    @Test
    public void aRotatedScreenShowsOneExerciseAndItsOpenTempoDialogStillApplies() {
        // The controller is kept so that recreate() can rebuild the activity as a rotation would.
        ActivityController<ExerciseActivity> controller = pick(Host.startApp().get(), 0);
        awaitLoaded(controller.get()).findViewById(R.id.textViewTempoDisplay).performClick();
        Host.idle();
        // After recreation, the container must hold a single exercise view rather than one from
        // the old fragment and one from the new.
        ExerciseActivity screen = awaitLoaded(controller.recreate().get());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.fragment_container_view)).getChildCount());
        // Position 60 is 40 + 60 = 100 bpm, and the pick must still reach the rebuilt activity.
        tempoDialog(screen).performItemClick(null, 60, 60);
        Host.idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("dialog_frag_tempo"));
        assertEquals("= 100bpm", text(screen, R.id.textViewTempoDisplay));
        Host.await(() -> storedTempo(screen) == 100);
    }

    @Test
    public void clickTrackSeekBarAndFullscreenToggle() {
        ExerciseActivity screen = openPicking(Host.startApp().get(), 0);
        MediaPlayer midi = player(screen, "midiTrack");
        MediaPlayer click = player(screen, "clickTrack");
        ImageView clickIcon = screen.findViewById(R.id.imageViewClick);

        // The first click shows the click-off icon with the MIDI muted and the click at 1; the
        // second shows click-on and reverses both volumes.
        clickIcon.performClick();
        assertEquals(R.drawable.icon_click_off, ListsTest.drawable(clickIcon));
        assertEquals(0f, shadowOf(midi).getLeftVolume(), 0f);
        assertEquals(1f, shadowOf(click).getLeftVolume(), 0f);
        clickIcon.performClick();
        assertEquals(R.drawable.icon_click_on, ListsTest.drawable(clickIcon));
        assertEquals(1f, shadowOf(midi).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(click).getLeftVolume(), 0f);
        // Tracks that reload in click mode play the click alone
        clickIcon.performClick();
        screen.findViewById(R.id.imageViewTempoUp).performClick();
        screen.findViewById(R.id.imageViewTempoYes).performClick();
        // A reload creates new players, so they are read from the fragment again.
        midi = player(awaitLoaded(screen), "midiTrack");
        click = player(screen, "clickTrack");
        assertEquals(0f, shadowOf(midi).getLeftVolume(), 0f);
        assertTrue(shadowOf(click).getLeftVolume() > 0);
        // Toggles the mode back before the seek checks.
        clickIcon.performClick();

        SeekBar seekBar = screen.findViewById(R.id.seekBarExercise);
        assertEquals(View.INVISIBLE, seekBar.getVisibility());
        screen.findViewById(R.id.imageViewSeek).performClick();
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertTrue(seekBar.isEnabled());
        // A programmatic setProgress does not call onStopTrackingTouch, so the test calls the
        // listener as a finished drag would.
        seekBar.setProgress(1200);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Host.idle();
        assertTrue(midi.isPlaying() && click.isPlaying());
        // Playback resumes from the seek point, at least 1200 and within 300 ms of it, with both
        // players at the same position.
        assertTrue(midi.getCurrentPosition() >= 1200 && midi.getCurrentPosition() < 1500);
        assertEquals(midi.getCurrentPosition(), click.getCurrentPosition());
        screen.findViewById(R.id.imageViewSeek).performClick();
        assertEquals(View.INVISIBLE, seekBar.getVisibility());

        // The action bar starts hidden. Each getBoolean default below is the opposite of the
        // expected value, so a key that was never written fails the check.
        assertFalse(screen.getActionBar().isShowing());
        screen.findViewById(R.id.imageViewFullscreen).performClick();
        assertTrue(screen.getActionBar().isShowing());
        assertFalse(screen.getSharedPreferences("data", 0).getBoolean("prefs_fullscreen", true));
        screen.findViewById(R.id.imageViewFullscreen).performClick();
        assertFalse(screen.getActionBar().isShowing());
        assertTrue(screen.getSharedPreferences("data", 0).getBoolean("prefs_fullscreen", false));
    }

    @Test
    public void backwardsAndForwardsStayInTheListTheExerciseCameFrom() {
        MainActivity main = Host.startApp().get();
        ExerciseActivity screen = openPicking(main, 0);
        // At the first exercise in the list, backwards only shows a toast and keeps the screen.
        screen.findViewById(R.id.imageViewBackwards).performClick();
        assertEquals("Picking Warm-up 1 is the first exercise in the list!", ShadowToast.getTextOfLatestToast());
        screen = forwards(screen);
        assertEquals("Picking Warm-up 2", text(screen, R.id.textViewExerciseTitle));
        screen = forwards(screen);
        // After two forwards the screen is at the third and last Picking exercise, so forwards
        // only shows a toast.
        screen.findViewById(R.id.imageViewForwards).performClick();
        assertEquals("Picking Warm-up 3 is the last exercise in the list!", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.imageViewBackwards).performClick();
        // Moving succeeds by finishing this screen and starting another, which Host.next then
        // launches.
        assertTrue(screen.isFinishing());
        screen = awaitLoaded(Host.<ExerciseActivity>next(screen).get());
        assertEquals("Picking Warm-up 2", text(screen, R.id.textViewExerciseTitle));

        // The same navigation started from another main-menu card must stay in that card's list.
        ContainerExerciseListActivity licks = ListsTest.openCard(main, 2);
        Host.tapRow(Host.list(licks), 0);
        screen = forwards(awaitLoaded(Host.<ExerciseActivity>next(licks).get()));
        assertEquals("E Thrash Riff", text(screen, R.id.textViewExerciseTitle));

        // Two favourites from different techniques are made, so forwards from the first must
        // follow the favourites list rather than the Picking list.
        ExerciseDatabaseHandler db = new ExerciseDatabaseHandler(main);
        ListsTest.favourite(db, "beg_picking_warmup_3", 0);
        ListsTest.favourite(db, "beg_legato_warmup_1", 1);
        db.close();
        ContainerExerciseListActivity favourites = ListsTest.openCard(main, 1);
        Host.tapRow(Host.list(favourites), 0);
        screen = forwards(awaitLoaded(Host.<ExerciseActivity>next(favourites).get()));
        assertEquals("Legato Warm-up 1", text(screen, R.id.textViewExerciseTitle));
        // The gold star shows the exercise reached is a favourite.
        assertEquals(R.drawable.star_filled_gold, ListsTest.drawable(screen.findViewById(R.id.imageViewExerciseFavouriteStar)));
    }

    @Test
    public void optionsMenuOpensSettingsAndRateAndUpGoesBack() {
        ExerciseActivity screen = openPicking(Host.startApp().get(), 0);
        // clickMenuItem dispatches the item through the activity's menu handling; the started
        // intents are inspected without being launched.
        shadowOf(screen).clickMenuItem(R.id.menu_settings);
        assertEquals(Preferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.menu_rate);
        MainMenuTest.assertView("https://store.example.com/app", shadowOf(screen).getNextStartedActivity());
        // android.R.id.home is the action bar's up button, which must finish the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void imageZoomsUpToFourTimesAndPansOnlyWhileZoomed() {
        ExerciseActivity screen = openPicking(Host.startApp().get(), 0);
        TouchImageView image = screen.findViewById(R.id.img);
        // The fitted matrix is recorded so later scales can be compared as multiples of it.
        float fit = values(image)[Matrix.MSCALE_X];
        float[] start = values(image);

        // At zoom 1, TouchImageView ignores drags, so the matrix must not move.
        drag(image, 100, 0);
        assertArrayEquals(start, values(image), 0.001f);
        // Spreading from 100 to 2000 asks for 20x, but onScale caps each factor at maxZoom / zoom,
        // so the scale stops at 4 times the fitted one.
        pinch(image, 100, 2000);
        assertEquals(4 * fit, values(image)[Matrix.MSCALE_X], 0.001f);
        float x = values(image)[Matrix.MTRANS_X];
        drag(image, 30, 0);
        // While zoomed, a small drag leaves no gap at the edges, so keepImageInView adds nothing
        // and the image moves by exactly 30.
        assertEquals(x + 30, values(image)[Matrix.MTRANS_X], 0.001f);
        drag(image, 5000, 0);
        // A 5000 px drag would pull the image's left edge into the view; keepImageInView's offset
        // returns -start, which puts that edge back at 0.
        assertEquals(0, values(image)[Matrix.MTRANS_X], 0.001f);
        pinch(image, 2000, 100);
        // Pinching back caps the zoom at 1, and keepImageInView then centres the image, giving
        // back the exact fitted matrix.
        assertArrayEquals(start, values(image), 0.001f);
    }

    @Test
    public void tempoHandlerRewritesEverySetTempoEventAndNothingElse() throws IOException {
        // A note off after a long rest, whose delta time is FF 51, and one in running status
        byte[] track = bytes(0x4D, 0x54, 0x72, 0x6B, 0, 0, 0, 0x24,
                0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20,
                0x00, 0x90, 0x51, 0x64,
                0x00, 0xFF, 0x01, 0x02, 0x51, 0x03,
                0x60, 0xFF, 0x51, 0x03, 0x0F, 0x42, 0x40,
                0xFF, 0x51, 0x80, 0x51, 0x00, 0x00, 0x51, 0x00,
                0x00, 0xFF, 0x2F, 0x00);
        // newTempo takes a path and rewrites the file in place, so the crafted bytes go to a real
        // file.
        File file = folder.newFile("song.mid");
        Files.write(file.toPath(), track);

        TempoHandler.newTempo(file.getPath(), 100);

        // The expected file equals the input except for two three-byte runs, at offsets 12 and 29,
        // both set to the same value. Every other byte, the lookalike sequences included, must
        // come back unchanged.
        byte[] expected = track.clone();
        System.arraycopy(bytes(0x09, 0x27, 0xC0), 0, expected, 12, 3);
        System.arraycopy(bytes(0x09, 0x27, 0xC0), 0, expected, 29, 3);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    /**
     * Not private, so other tests in the package can call it; it returns only after the tracks
     * have loaded.
     */
    static ExerciseActivity openPicking(MainActivity main, int row) {
        return awaitLoaded(pick(main, row).get());
    }

    /** Opens an exercise of Picking, Beginner from the main menu, through the lists. */
    private static ActivityController<ExerciseActivity> pick(MainActivity main, int row) {
        // Card 0 and then row 0 twice lead through the technique and level lists; the last tap
        // picks the exercise.
        ContainerExerciseListActivity container = ListsTest.openCard(main, 0);
        Host.tapRow(Host.list(container), 0);
        Host.tapRow(Host.list(container), 0);
        Host.tapRow(Host.list(container), row);
        // The exercise list starts the exercise activity, and Host.next launches it from the
        // container's started intent.
        return Host.next(container);
    }

    private static ExerciseActivity awaitLoaded(ExerciseActivity screen) {
        // Host.await keeps idling the looper while it waits and fails after 20 seconds.
        Host.await(() -> screen.findViewById(R.id.progressBarExerciseLoader).getVisibility() == View.INVISIBLE);
        return screen;
    }

    private static ExerciseActivity forwards(ExerciseActivity screen) {
        screen.findViewById(R.id.imageViewForwards).performClick();
        // Moving between exercises finishes this activity and starts a new one, so the returned
        // screen is a different instance.
        assertTrue(screen.isFinishing());
        return awaitLoaded(Host.<ExerciseActivity>next(screen).get());
    }

    private static ListView tempoDialog(ExerciseActivity screen) {
        // Idles first so the dialog fragment committed by the click is attached before the lookup.
        Host.idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_frag_tempo");
        return dialog.getDialog().findViewById(R.id.listViewDialog);
    }

    private static String text(ExerciseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static MediaPlayer player(ExerciseActivity screen, String name) {
        // Reads a private field of the fragment by reflection. A reload replaces the players, so
        // callers fetch them again after one.
        return (MediaPlayer) Host.field(fragment(screen), name);
    }

    private static ExerciseFragment fragment(ExerciseActivity screen) {
        return (ExerciseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    private static int storedTempo(Context context) {
        // Opens a fresh handler on each call so that each poll reads what the app's threads have
        // written so far.
        return new ExerciseDatabaseHandler(context).getExercise("beg_picking_warmup_1").getTempo();
    }

    /** The microseconds a crotchet of the first set-tempo event of a file under <data>/midi. */
    private static int midiTempo(Context context, String name) throws IOException {
        // The MIDI files sit in a midi folder beside the files directory, where Host waits for
        // them to be copied.
        byte[] data = Files.readAllBytes(new File(context.getFilesDir().getParent(), "midi/" + name + ".mid").toPath());
        // The loop stops early enough that all three data bytes lie inside the array, and the
        // first FF 51 03 match is returned.
        for (int i = 0; i + 5 < data.length; i++) {
            if ((data[i] & 0xFF) == 0xFF && data[i + 1] == 0x51 && data[i + 2] == 0x03) {
                // The three bytes form a big-endian 24-bit value, and & 0xFF drops the sign that
                // Java bytes carry: for example, bytes 0B 71 B0 give 750,000.
                return (data[i + 3] & 0xFF) << 16 | (data[i + 4] & 0xFF) << 8 | (data[i + 5] & 0xFF);
            }
        }
        throw new AssertionError(name + " has no set-tempo event");
    }

    private static float[] values(ImageView image) {
        float[] values = new float[9];
        // getValues fills the nine values row by row, at the indices named by Matrix constants
        // such as MSCALE_X and MTRANS_X.
        image.getImageMatrix().getValues(values);
        return values;
    }

    private static void drag(View view, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Sends a down, one move and an up with a single pointer, so when zoomed the image pans by
        // the move's difference from the down position.
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Two fingers about the view's centre move from one distance apart to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.onTouchEvent(event(time, time, MotionEvent.ACTION_DOWN, 1, x, y, fromSpan));
        // The second finger goes down as pointer index 1, which is encoded in the action's index
        // bits.
        view.onTouchEvent(event(time, time + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, fromSpan));
        for (int step = 1; step <= 10; step++) {
            // Ten linear steps: from 100 to 2000 the span grows by 190 each step, so the scale
            // detector sees a gradual spread.
            float span = fromSpan + (toSpan - fromSpan) * step / 10;
            view.onTouchEvent(event(time, time + 10 + 20 * step, MotionEvent.ACTION_MOVE, 2, x, y, span));
        }
        // Pointer 1 lifts first, and TouchImageView then carries on from pointer 0.
        view.onTouchEvent(event(time, time + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, toSpan));
        view.onTouchEvent(event(time, time + 310, MotionEvent.ACTION_UP, 1, x, y, toSpan));
    }

    private static MotionEvent event(long down, long time, int action, int fingers, float x, float y, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The pointers sit span/2 on either side of the centre on one horizontal line, so they
            // are exactly span apart.
            coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The remaining arguments set meta and button state to 0, x and y precision to 1, and
        // device id, edge flags, source and flags to 0.
        return MotionEvent.obtain(down, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Lets the byte table be written with values above 127, since the cast keeps only the
            // low eight bits.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
