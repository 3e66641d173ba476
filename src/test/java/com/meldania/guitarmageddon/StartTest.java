/*
 * Covers launch: the splash, the main-menu cards and ad banner, and the sync that fills the
 * exercise database from the bundled JSON and copies MIDI assets. Sync runs when
 * "prefs_app_version" in the "data" preferences is below 1. Tests force a run by writing 0 and
 * calling pause().resume() on the main activity, then wait with Host.awaitSync. One test builds a
 * version-4 database by hand to check that a failing upgrade leaves it as it was.
 */
package com.meldania.guitarmageddon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import com.meldania.guitarmageddon.Activities.MainActivity;
import com.meldania.guitarmageddon.library.Java.Exercise;
import com.meldania.guitarmageddon.library.Java.ExerciseDatabaseHandler;
import com.meldania.guitarmageddonfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 1 to 3: the splash, the main menu and the data sync. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The image is empty at first and set only after Host.pass(450); the main menu has not been
     * started by then.
     */
    @Test
    public void splashShowsItsImageThenOpensTheMainMenuWithSixCards() {
        ActivityController<Activity> splash = Host.splash();
        ImageView image = splash.get().findViewById(R.id.imageViewIntroGIF);
        assertNull(image.getDrawable());
        Host.pass(450);
        assertEquals(R.drawable.splash_image, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        MainActivity main = Host.mainMenu(splash).get();
        assertEquals("Main Menu", main.getTitle().toString());
        ListView cards = main.findViewById(R.id.listViewMainMenu);
        assertEquals(Arrays.asList("Exercises", "Favourites", "Lick of the Week", "Go Pro", "Resources", "Book offer"),
                ListsTest.texts(cards, R.id.textViewCardTitle));
        View lotw = Host.row(cards, 2);
        assertEquals("A new lick every week", ((TextView) lotw.findViewById(R.id.textViewCardDescription)).getText().toString());
        assertEquals(R.drawable.icon_lotw, ListsTest.drawable(lotw.findViewById(R.id.imageViewCardIcon)));
        // The lick card's colour stripe, as an ARGB int.
        assertEquals(0xFF33B5E5, ((ColorDrawable) lotw.findViewById(R.id.viewCardColour).getBackground()).getColor());
        assertTrue(main.findViewById(R.id.adBanner) instanceof AdView);
    }

    /**
     * The first sync stores 7 rows, 5 exercises and 2 licks; tempo goals are kept as a
     * colon-terminated string.
     */
    @Test
    public void syncStoresTheJsonAndKeepsUserDataWhenItRunsAgain() {
        ActivityController<MainActivity> main = Host.startApp();
        Context context = main.get();
        ExerciseDatabaseHandler db = new ExerciseDatabaseHandler(context);
        assertEquals(7, db.getExerciseCount());
        assertEquals(5, db.getExercisesByType("Exercise").size());
        assertEquals(2, db.getExercisesByType("LickOfTheWeek").size());
        Exercise first = db.getExercise("beg_picking_warmup_1");
        assertEquals("Picking Warm-up 1", first.getName());
        assertEquals(80, first.getTempo());
        assertEquals("80:100:120:", first.getTempoGoalsAsString());
        assertEquals(1, context.getSharedPreferences("data", 0).getInt("prefs_app_version", 0));

        // The user's tempo and favourite, and a row that the JSON no longer holds
        first.setTempo(95);
        // User edits to tempo, favourite and name, plus a row the JSON lacks, then a version reset
        // that forces a second sync.
        first.setFavourite(true);
        first.setFavouriteNumber(3);
        first.setName("Old name");
        db.updateExercise(first);
        db.addExercise(new Exercise("Gone", "gone_exercise", "Beginner", "Picking", false, 100));
        context.getSharedPreferences("data", 0).edit().putInt("prefs_app_version", 0).commit();

        main.pause().resume();
        Host.awaitSync();

        db = new ExerciseDatabaseHandler(context);
        Exercise kept = db.getExercise("beg_picking_warmup_1");
        // A second sync restores the name from the JSON but keeps the user's tempo and favourite
        // number. It drops the extra row, bringing the count back to 7 and the version back to 1.
        assertEquals("Picking Warm-up 1", kept.getName());
        assertEquals(95, kept.getTempo());
        assertTrue(kept.isFavourite());
        assertEquals(3, kept.getFavouriteNumber());
        assertNull(db.getExercise("gone_exercise"));
        assertEquals(7, db.getExerciseCount());
        assertEquals(1, context.getSharedPreferences("data", 0).getInt("prefs_app_version", 0));
        db.close();
    }

    /**
     * The stored version is already 1, so resuming must not sync: no dialog appears and the
     * deleted row stays gone.
     */
    @Test
    public void syncRunsOnlyWhileTheStoredVersionIsOlder() {
        ActivityController<MainActivity> main = Host.startApp();
        Context context = main.get();
        // Only the filename is filled in, which is enough for deleteExercise to remove the row.
        new ExerciseDatabaseHandler(context).deleteExercise(
                new Exercise("", "beg_picking_warmup_1", "", "", false, 0));

        main.pause().resume();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new ExerciseDatabaseHandler(context).doesExerciseExist("beg_picking_warmup_1"));
    }

    /**
     * Opening the handler on this old schema throws SQLiteException. Version 4 and the existing
     * row survive, so the next open attempts the upgrade again.
     */
    @Test
    public void anUpgradeThatFailsKeepsTheOldTableAndVersionToTryAgain() {
        // An install of database version 4 whose table has no tempo column
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("exerciseManager", 0, null);
        old.execSQL("CREATE TABLE exercises(_id INTEGER PRIMARY KEY, name TEXT, filename TEXT, level TEXT, technique TEXT)");
        old.execSQL("INSERT INTO exercises(name, filename) VALUES ('Picking Warm-up 1', 'beg_picking_warmup_1')");
        old.setVersion(4);
        old.close();
        Host.splash();

        assertThrows(SQLiteException.class, () -> new ExerciseDatabaseHandler(context));

        old = context.openOrCreateDatabase("exerciseManager", 0, null);
        assertEquals(4, old.getVersion());
        Cursor row = old.rawQuery("SELECT name FROM exercises", null);
        assertTrue(row.moveToFirst());
        assertEquals("Picking Warm-up 1", row.getString(0));
        row.close();
        old.close();
    }

    /**
     * Each asset must be copied byte for byte into "midi" beside the files directory.
     */
    @Test
    public void midiFilesReachTheDataFolder() throws Exception {
        Context context = Host.startApp().get();
        File midi = new File(context.getFilesDir().getParent(), "midi");
        for (String name : new String[] {"click_track.mid", "beg_picking_warmup_1.mid", "lotw_e_thrash.mid"}) {
            try (InputStream in = context.getAssets().open(name)) {
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(midi, name).toPath()));
            }
        }
    }
}
