package com.lornetra.cardriving;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Launches and drives the game for the tests. */
final class TestGame {
    private TestGame() {
    }

    /** The launcher activity, set up as the app starts it, its music accepted by the host. */
    static Main launch() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle(0);
        return main;
    }

    /** Runs what the main thread has due within ms milliseconds. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Stops the frame loop, so that frame() runs the frames one at a time. */
    static void stopLoop(Main main) {
        main.handler.removeCallbacks(main.frameTask);
    }

    /** One frame of the loop that Main runs. */
    static void frame(Main main) {
        main.frameTask.run();
        stopLoop(main);
    }

    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static void touch(Main main, int id, int action, float x, float y) {
        main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Moves the computer cars off every lane, so that the hero meets none. */
    static void clearLanes(Main main) {
        for (int i = 0; i < main.cars.size(); i++) main.cars.get(i).setY(-10000);
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
