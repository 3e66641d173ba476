package com.meldania.guitarmageddon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.meldania.guitarmageddon.Activities.MainActivity;
import com.meldania.guitarmageddon.library.Java.ExerciseDatabaseHelper;
import com.meldania.guitarmageddonfree.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part that a device would do: starts the launcher activity and the activities that
 * the app asks for, runs the main looper, and stands in for the audio device (Robolectric's
 * MediaPlayer plays any file as two seconds of sound). The app's AsyncTasks and threads run for
 * real, so the host waits for them.
 */
public final class Host {

    private Host() {}

    /** Launches the manifest's launcher activity, as the device's launcher does. */
    public static ActivityController<Activity> splash() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // A new player plays at full volume, as a device's does
        ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setVolume(1, 1));
        // A new process starts without the database helper that an earlier test's app opened.
        setField(ExerciseDatabaseHelper.class, null, "mInstance", null);
        Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Lets the splash run its steps, then starts the main menu and waits for its data sync. */
    public static ActivityController<MainActivity> mainMenu(ActivityController<Activity> splash) {
        pass(1500);
        ActivityController<MainActivity> main = next(splash.get());
        splash.pause().stop().destroy();
        awaitSync();
        Context context = main.get();
        File midi = new File(context.getFilesDir().getParent(), context.getString(R.string.dir_midi));
        await(() -> copied(context, midi));
        return main;
    }

    public static ActivityController<MainActivity> startApp() {
        return mainMenu(splash());
    }

    /** Waits until the progress dialog of the data sync is gone. */
    public static void awaitSync() {
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static boolean copied(Context context, File dir) {
        try {
            for (String name : context.getAssets().list("")) {
                if (!name.contains("/")) {
                    try (InputStream in = context.getAssets().open(name)) {
                        if (new File(dir, name).length() != in.available()) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the main looper until the condition holds, while the app's own threads work. A
     * condition that throws has not held yet.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            try {
                if (done.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // The app's threads close the shared database while the condition reads it
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what the main looper holds now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that an intent names, through its whole start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> ActivityController<T> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return launch(intent);
    }

    /** The list of the list fragment that an activity shows now. */
    public static ListView list(FragmentActivity activity) {
        return ((ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_view)).getListView();
    }

    /** Taps a row of a list, as a finger would. */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The view that a list shows for a row. */
    public static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setField(Class<?> type, Object owner, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
