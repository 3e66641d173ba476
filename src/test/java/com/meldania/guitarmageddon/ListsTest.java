/*
 * Drives the exercise-list screens under Robolectric, starting from the main menu and reading row
 * text and star drawables straight from the list views. Most tests open a card with openCard, tap
 * rows, then check the Intent that the container would start, using assertOpens. Favourites are
 * seeded or read through ExerciseDatabaseHandler, while the running favourite count lives in the
 * "data" preferences under "prefs_favourite_key". Tests therefore wait with Host.await until the
 * stored count or rows change, rather than reading them at once. StartTest reuses the texts and
 * drawable helpers.
 */
package com.meldania.guitarmageddon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldania.guitarmageddon.Activities.ContainerExerciseListActivity;
import com.meldania.guitarmageddon.Activities.ExerciseActivity;
import com.meldania.guitarmageddon.Activities.MainActivity;
import com.meldania.guitarmageddon.library.Fragments.BackingTracksListFragment;
import com.meldania.guitarmageddon.library.Java.Exercise;
import com.meldania.guitarmageddon.library.Java.ExerciseDatabaseHandler;
import com.meldania.guitarmageddon.library.Java.JSONParser;
import com.meldania.guitarmageddonfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8, 9, 10 and 12: the exercise lists, lick of the week, favourites and backing tracks. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Walks the three-step drill-down: card 0 lists techniques, row 0 (Picking) lists levels, and
     * row 0 (Beginner) lists the beginner picking exercises. The same container activity swaps its
     * title and list at each step, so Host.list(container) is fetched again after every tap.
     */
    @Test
    public void exercisesGoFromTechniqueToLevelToTheirExercisesInOrder() {
        MainActivity main = Host.startApp().get();
        ContainerExerciseListActivity container = openCard(main, 0);
        assertEquals(Arrays.asList("Picking", "Legato", "Sweeping"), texts(Host.list(container), R.id.textViewCardSimple));
        Host.tapRow(Host.list(container), 0);
        assertEquals("Levels", container.getTitle().toString());
        assertEquals(Arrays.asList("Beginner", "Intermediate", "Advanced"), texts(Host.list(container), R.id.textViewCardSimple));
        Host.tapRow(Host.list(container), 0);
        assertEquals("Exercises", container.getTitle().toString());
        assertEquals(Arrays.asList("Picking Warm-up 1", "Picking Warm-up 2", "Picking Warm-up 3"),
                texts(Host.list(container), R.id.textViewSimpleListTitle));

        // Row 1 is the second exercise, so the Intent must carry beg_picking_warmup_2 and the
        // launcher "exercises" that card 0 set.
        Host.tapRow(Host.list(container), 1);
        assertOpens("beg_picking_warmup_2", "Picking Warm-up 2", "exercises", container);

        // Back and the home button each go up one level; at the top level (Techniques) home
        // finishes the container instead of stepping further.
        container.onBackPressed();
        Host.idle();
        assertEquals("Levels", container.getTitle().toString());
        shadowOf(container).clickMenuItem(android.R.id.home);
        Host.idle();
        assertEquals("Techniques", container.getTitle().toString());
        shadowOf(container).clickMenuItem(android.R.id.home);
        assertTrue(container.isFinishing());
    }

    /**
     * Card 2 is a flat list of licks, with no technique or level steps before the exercises.
     */
    @Test
    public void lickOfTheWeekListsTheLicksAndOpensOne() {
        ContainerExerciseListActivity container = openCard(Host.startApp().get(), 2);
        ListView list = Host.list(container);
        assertEquals(Arrays.asList("A Blues Lick 1", "E Thrash Riff"), texts(list, R.id.textViewSimpleListTitle));
        // The video icon is VISIBLE on the first lick and INVISIBLE, not GONE, on the second.
        assertEquals(View.VISIBLE, Host.row(list, 0).findViewById(R.id.imageViewSimpleListVideo).getVisibility());
        assertEquals(View.INVISIBLE, Host.row(list, 1).findViewById(R.id.imageViewSimpleListVideo).getVisibility());

        Host.tapRow(list, 1);
        assertOpens("lotw_e_thrash", "E Thrash Riff", "lotw", container);
    }

    /**
     * The preference counter is bumped on each star, and the favourites come back in the order
     * starred: row 2 (count 1) before row 0 (count 2).
     */
    @Test
    public void starsInAListToggleFavouritesNumberedInTheOrderAdded() {
        MainActivity main = Host.startApp().get();
        ContainerExerciseListActivity container = openCard(main, 0);
        Host.tapRow(Host.list(container), 0);
        Host.tapRow(Host.list(container), 0);
        ListView list = Host.list(container);

        star(list, 2, R.id.imageViewSimpleListStar).performClick();
        Host.await(() -> favouriteCount(main) == 1);
        star(list, 0, R.id.imageViewSimpleListStar).performClick();
        Host.await(() -> favouriteCount(main) == 2);
        assertEquals(Arrays.asList("Picking Warm-up 3", "Picking Warm-up 1"),
                names(new ExerciseDatabaseHandler(main).getFavouriteExercises()));
        // The star drawable changes on the row itself; row 1 was never starred and keeps the empty
        // star.
        assertEquals(R.drawable.star_filled_gold, drawable(star(list, 2, R.id.imageViewSimpleListStar)));
        assertEquals(R.drawable.star_not_filled, drawable(star(list, 1, R.id.imageViewSimpleListStar)));

        // Unstarring row 2 swaps its drawable at once and drops it from the favourites, but the
        // counter stays at 2, so numbers already handed out are not reused.
        star(list, 2, R.id.imageViewSimpleListStar).performClick();
        assertEquals(R.drawable.star_not_filled, drawable(star(list, 2, R.id.imageViewSimpleListStar)));
        Host.await(() -> new ExerciseDatabaseHandler(main).getFavouriteExercises().size() == 1);
        assertEquals(2, favouriteCount(main));
    }

    /**
     * Seeds favourites directly with numbers 4 and 1, so the list must sort by number, not by the
     * order written: Warm-up 3 (1) comes before A Blues Lick 1 (4).
     */
    @Test
    public void favouritesListTheStarredInOrderAndTheirStarDropsThem() {
        MainActivity main = Host.startApp().get();
        ExerciseDatabaseHandler db = new ExerciseDatabaseHandler(main);
        favourite(db, "lotw_a_blues_lick_1", 4);
        favourite(db, "beg_picking_warmup_3", 1);
        // Releases this handler before the container opens its own on the same database.
        db.close();
        ContainerExerciseListActivity container = openCard(main, 1);
        ListView list = Host.list(container);
        assertEquals(Arrays.asList("Picking Warm-up 3", "A Blues Lick 1"), texts(list, R.id.textViewFavouritesListTitle));
        // Exercises show level and technique joined by " > ", while a lick shows the fixed label
        // "Lick Of The Week".
        assertEquals(Arrays.asList("Beginner > Picking", "Lick Of The Week"), texts(list, R.id.textViewFavouritesListDescription));
        // Warm-up 3 has its video button GONE; the lick's button fires a VIEW intent for its link.
        assertEquals(View.GONE, Host.row(list, 0).findViewById(R.id.imageViewFavouritesListVideo).getVisibility());
        Host.row(list, 1).findViewById(R.id.imageViewFavouritesListVideo).performClick();
        MainMenuTest.assertView("https://video.example.com/watch/a-blues-lick", shadowOf(container).getNextStartedActivity());

        Host.tapRow(list, 1);
        assertOpens("lotw_a_blues_lick_1", "A Blues Lick 1", "favourites", container);

        // The favourites star removes the row from the list once the looper is idle; the database
        // flag clears afterwards, hence the await.
        star(list, 0, R.id.imageViewFavouritesListStar).performClick();
        Host.idle();
        assertEquals(Arrays.asList("A Blues Lick 1"), texts(list, R.id.textViewFavouritesListTitle));
        Host.await(() -> !new ExerciseDatabaseHandler(main).getExercise("beg_picking_warmup_3").isFavourite());
    }

    /**
     * The startup sync stores only the 7 exercises and licks, so the backing tracks are added here
     * from the JSON before the fragment is hosted.
     */
    @Test
    public void backingTracksListThoseAHostStores() {
        MainActivity main = Host.startApp().get();
        ExerciseDatabaseHandler db = new ExerciseDatabaseHandler(main);
        for (Exercise track : new JSONParser(main).getBackingTrackList(main.getString(R.string.json_file))) {
            db.addExercise(track);
        }
        db.close();

        BackingTrackHost host = Robolectric.buildActivity(BackingTrackHost.class).setup().get();
        Host.idle();
        assertEquals("Backing Tracks", host.getTitle().toString());
        // After row 0 is tapped, the list holds one track and the fragment has passed that track's
        // Exercise to onExerciseSelected.
        Host.tapRow(Host.list(host), 0);
        assertEquals(Arrays.asList("A Blues Backing Track"), texts(Host.list(host), R.id.textViewSimpleListTitle));
        assertEquals("backing_track_a_blues_1", host.selected.getFileName());
    }

    /** A host that opens BackingTracksListFragment, which the free app leaves unwired. */
    public static class BackingTrackHost extends FragmentActivity implements BackingTracksListFragment.OnExerciseSelectedListener {
        /**
         * Null until the fragment reports a choice through onExerciseSelected.
         */
        Exercise selected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout supplies fragment_container_view for the fragment; commit runs
            // asynchronously, which is why the test idles after setup.
            setContentView(R.layout.fragment_container);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_view, BackingTracksListFragment.newInstance()).commit();
        }

        public void onExerciseSelected(Exercise exercise) {
            selected = exercise;
        }
    }

    /**
     * Matching ignores case: "picking"/"BEGINNER" and "Legato"/"Beginner" both match, as does
     * "lickoftheweek".
     */
    @Test
    public void databaseFiltersByTechniqueLevelTypeAndFavourites() {
        Context context = Host.startApp().get();
        ExerciseDatabaseHandler db = new ExerciseDatabaseHandler(context);
        assertEquals(Arrays.asList("Picking Warm-up 1", "Picking Warm-up 2", "Picking Warm-up 3"),
                names(db.getExercisesByTechniqueAndLevel("picking", "BEGINNER")));
        assertEquals(Arrays.asList("Legato Warm-up 1"), names(db.getExercisesByTechniqueAndLevel("Legato", "Beginner")));
        assertEquals(Arrays.asList("A Blues Lick 1", "E Thrash Riff"), names(db.getExercisesByType("lickoftheweek")));

        favourite(db, "beg_legato_warmup_1", 7);
        favourite(db, "lotw_e_thrash", 2);
        // Warm-up 1 has its number written but its favourite flag is never set, so
        // getFavouriteExercises leaves it out and returns the other two by number, 2 then 7.
        Exercise numberedOnly = db.getExercise("beg_picking_warmup_1");
        numberedOnly.setFavouriteNumber(0);
        db.updateExerciseFavourite(numberedOnly);
        assertEquals(Arrays.asList("E Thrash Riff", "Legato Warm-up 1"), names(db.getFavouriteExercises()));

        assertTrue(db.doesExerciseExist("beg_picking_warmup_1"));
        assertFalse(db.doesExerciseExist("beg_picking_warmup_9"));
        db.close();
    }

    /**
     * Card 0 opens exercises, card 1 favourites and card 2 lick of the week; the activity returned
     * is the one the main menu started.
     */
    static ContainerExerciseListActivity openCard(MainActivity main, int card) {
        Host.tapRow(main.findViewById(R.id.listViewMainMenu), card);
        return Host.<ContainerExerciseListActivity>next(main).get();
    }

    /**
     * Takes the next started Intent off the container's queue, so each call checks a new launch.
     * It checks the ExerciseActivity target and the file name, display name and launcher extras.
     */
    private static void assertOpens(String filename, String name, String launcher, ContainerExerciseListActivity container) {
        Intent intent = shadowOf(container).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(filename, intent.getStringExtra("bundle_exercise_filename"));
        assertEquals(name, intent.getStringExtra("bundle_exercise_name"));
        assertEquals(launcher, intent.getStringExtra("launcher"));
    }

    /**
     * Reads one TextView per adapter position in order, so list equality also checks row order.
     */
    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) Host.row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static List<String> names(List<Exercise> exercises) {
        List<String> names = new ArrayList<String>();
        for (Exercise exercise : exercises) {
            names.add(exercise.getName());
        }
        return names;
    }

    private static ImageView star(ListView list, int position, int id) {
        return (ImageView) Host.row(list, position).findViewById(id);
    }

    /**
     * Returns the resource id the drawable was built from, so tests compare against R.drawable
     * values.
     */
    static int drawable(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Gives 0 when nothing has been starred yet.
     */
    private static int favouriteCount(Context context) {
        return context.getSharedPreferences("data", 0).getInt("prefs_favourite_key", 0);
    }

    /**
     * The filename must already be in the database, since getExercise returns null for an unknown
     * one.
     */
    static void favourite(ExerciseDatabaseHandler db, String filename, int number) {
        Exercise exercise = db.getExercise(filename);
        exercise.setFavourite(true);
        exercise.setFavouriteNumber(number);
        db.updateExerciseFavourite(exercise);
    }
}
