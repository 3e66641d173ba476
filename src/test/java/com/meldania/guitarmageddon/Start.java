package com.meldania.guitarmageddon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.meldania.guitarmageddon.library.Java.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host here: run by the README's start command and left
 * out of the test suite. It launches the launcher activity and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        ActivityController<Activity> splash = Host.launch(launch);
        System.out.println("Screen: " + splash.get().getTitle());
        Host.pass(1500);
        Activity main = Host.next(splash.get()).get();
        splash.pause().stop().destroy();

        Host.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("Screen: " + main.getTitle());
        ListView cards = main.findViewById(com.meldania.guitarmageddonfree.R.id.listViewMainMenu);
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            System.out.println("  Card: " + ((Card) cards.getAdapter().getItem(i)).title);
        }
    }
}
