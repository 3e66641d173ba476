/*
 * Checks the main menu under Robolectric: every card and social icon, the quit dialog on back, the
 * options menu and the two Preferences entries. Started activities are read back with
 * getNextStartedActivity rather than run. assertView checks for an ACTION_VIEW with a given URI,
 * and ListsTest reuses it. Preference rows are clicked by position on the PreferenceScreen: 0 is
 * the tempo increment and 1 resets the data.
 */
package com.meldania.guitarmageddon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.meldania.guitarmageddon.Activities.ContainerExerciseListActivity;
import com.meldania.guitarmageddon.Activities.MainActivity;
import com.meldania.guitarmageddon.library.Activities.Preferences;
import com.meldania.guitarmageddonfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 to 7: card taps, the quit dialog, the options menu and Preferences. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The first three cards record their list in "prefs_launcher" and open the container with a
     * matching title. Cards 3 to 5 and the three social icons only fire view intents.
     */
    @Test
    public void cardsOpenTheirListsAndLinks() {
        MainActivity main = Host.startApp().get();
        ListView cards = main.findViewById(R.id.listViewMainMenu);
        String[] lists = {"exercises", "favourites", "lotw"};
        String[] titles = {"Techniques", "Favourites", "Lick of the Week"};
        for (int i = 0; i < 3; i++) {
            Host.tapRow(cards, i);
            assertEquals(lists[i], main.getSharedPreferences("data", 0).getString("prefs_launcher", ""));
            ContainerExerciseListActivity container = Host.<ContainerExerciseListActivity>next(main).get();
            assertEquals(titles[i], container.getTitle().toString());
        }
        String[] links = {"https://store.example.com/app-pro", "https://www.example.com/resources",
                "https://www.example.com/book"};
        // i - 3 maps cards 3, 4 and 5 onto links 0, 1 and 2.
        for (int i = 3; i < 6; i++) {
            Host.tapRow(cards, i);
            assertView(links[i - 3], shadowOf(main).getNextStartedActivity());
        }
        int[] icons = {R.id.imageViewFacebookIcon, R.id.imageViewTwitterIcon, R.id.imageViewYouTubeIcon};
        links = new String[] {"https://social.example.com/facebook", "https://social.example.com/twitter",
                "https://video.example.com/channel"};
        for (int i = 0; i < 3; i++) {
            main.findViewById(icons[i]).performClick();
            assertView(links[i], shadowOf(main).getNextStartedActivity());
        }
    }

    /**
     * The quit dialog lives in a DialogFragment tagged "dialog_frag_quit", so its showing and
     * dismissal are awaited. The negative button leaves the activity running; the positive one
     * finishes it.
     */
    @Test
    public void backAsksBeforeQuitting() {
        MainActivity main = Host.startApp().get();

        main.onBackPressed();
        Host.await(() -> quitDialog(main) != null);
        ((AlertDialog) quitDialog(main)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.await(() -> quitDialog(main) == null);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Host.await(() -> quitDialog(main) != null);
        AlertDialog dialog = (AlertDialog) quitDialog(main);
        assertEquals("Do you want to leave the app?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
    }

    /**
     * Null before the fragment is added and after it is removed, which is how dismissal is
     * detected.
     */
    private static Dialog quitDialog(MainActivity main) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_frag_quit");
        return fragment == null ? null : fragment.getDialog();
    }

    /**
     * Settings starts Preferences by class name; rate fires a view intent for the store link.
     */
    @Test
    public void optionsMenuOpensSettingsAndTheStoreLink() {
        MainActivity main = Host.startApp().get();

        shadowOf(main).clickMenuItem(R.id.menu_settings);
        assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_rate);
        assertView("https://store.example.com/app", shadowOf(main).getNextStartedActivity());
    }

    /**
     * The default increment is 5 bpm. Position 0 opens a dialog of "1" to "20", so index 9 is
     * "10". Picking it stores 10, closes the dialog and updates the summary on the same
     * Preference.
     */
    @Test
    public void tempoIncrementIsPickedFromOneToTwenty() {
        MainActivity main = Host.startApp().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Preferences preferences = Host.<Preferences>next(main).get();
        Preference increment = screen(preferences).getPreference(0);
        assertEquals("Currently: 5bpm", increment.getSummary().toString());

        screen(preferences).onItemClick(null, null, 0, 0);
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.listViewDialog);
        assertEquals(20, numbers.getAdapter().getCount());
        assertEquals("1", numbers.getAdapter().getItem(0));
        numbers.performItemClick(null, 9, 9);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, main.getSharedPreferences("data", 0).getInt("prefs_tempo_increment", 0));
        assertEquals("Currently: 10bpm", increment.getSummary().toString());
    }

    /**
     * Cancel leaves "prefs_app_version" at 1 and Yes resets it to 0. On the next resume the main
     * menu sees the older version, shows its sync dialog and stores 1 again when done.
     */
    @Test
    public void resetDataAsksThenSyncsAgainOnTheMainMenu() {
        ActivityController<MainActivity> main = Host.startApp();
        SharedPreferences data = main.get().getSharedPreferences("data", 0);
        shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
        Preferences preferences = Host.<Preferences>next(main.get()).get();

        // Clicks the reset row by position, with no views passed.
        screen(preferences).onItemClick(null, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(1, data.getInt("prefs_app_version", -1));
        screen(preferences).onItemClick(null, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, data.getInt("prefs_app_version", -1));

        main.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.awaitSync();
        assertEquals(1, data.getInt("prefs_app_version", -1));
    }

    /**
     * Preferences hosts a framework PreferenceFragment at android.R.id.content, so it is found
     * through getFragmentManager, not the support manager.
     */
    private static PreferenceScreen screen(Preferences preferences) {
        return ((PreferenceFragment) preferences.getFragmentManager().findFragmentById(android.R.id.content))
                .getPreferenceScreen();
    }

    /**
     * Uri equality compares the string forms, so the link must match character for character.
     */
    static void assertView(String link, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(link), intent.getData());
    }
}
