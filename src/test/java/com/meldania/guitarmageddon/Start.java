package com.meldania.guitarmageddon;

import android.app.Activity;
import android.widget.ListView;

import com.meldania.guitarmageddon.library.Java.Card;
import com.meldania.guitarmageddonfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric, its host here: run by the README's start command and left
 * out of the test suite. It launches the launcher activity and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        ActivityController<Activity> splash = Host.splash();
        System.out.println("Screen: " + splash.get().getTitle());
        Activity main = Host.mainMenu(splash).get();
        System.out.println("Screen: " + main.getTitle());
        ListView cards = main.findViewById(R.id.listViewMainMenu);
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            System.out.println("  Card: " + ((Card) cards.getAdapter().getItem(i)).title);
        }
    }
}
