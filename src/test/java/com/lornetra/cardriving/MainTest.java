/*
 * Checks Main's screens and the life cycle of a round: the launch state, starting and replaying,
 * the countdown and its pause, crashes, the result screen and its stored high score, mute kept
 * across launches, back and exit navigation by network state, volume on pause and resume, cleanup
 * on destroy, and the hidden system bars. setUp launches a fresh Main for each test. Most tests
 * then click btn_start and advance time with idle. Some run gameOverTask, inlineCountdownTask or
 * inlineFrameTask directly to reach a state without waiting. Each screen is recognised by which of
 * the main, game and result containers is visible.
 */
package com.lornetra.cardriving;

import static com.lornetra.cardriving.TestGame.idle;
import static com.lornetra.cardriving.TestGame.launch;
import static com.lornetra.cardriving.TestGame.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import java.io.IOException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Main main;

    @Before
    public void setUp() {
        main = launch();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts, so GONE and INVISIBLE are both read as not shown.
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void start() {
        main.findViewById(R.id.btn_start).performClick();
    }

    @Test
    public void launchOpensTheMainScreenWithItsFontMusicAndSounds() throws IOException {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UniversalLoaders);
        assertTrue(shown(R.id.main));
        assertFalse(shown(R.id.game));
        assertFalse(shown(R.id.result));
        // The typeface is read through its Robolectric shadow, which keeps the font description it
        // was created from.
        ShadowLegacyTypeface font = Shadow.extract(((TextView) main.findViewById(R.id.txt_score)).getTypeface());
        assertEquals("Bungasai.ttf", font.getFontDescription().getFamilyName());
        // The music is expected to be playing already at launch, at volume 0.2.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(main.musicPlayer).getState());
        assertEquals(0.2f, shadowOf(main.musicPlayer).getLeftVolume(), 0);
        for (String sound : new String[] {"result", "go", "time_up", "explode", "hit", "fire", "game_over"}) {
            // openFd throws an IOException when an asset is missing, so this loop fails the test
            // unless all seven sound files exist.
            main.getAssets().openFd("snd_" + sound + ".mp3").close();
        }
    }

    /**
     * Shared by the first round and a replay, so both must reset score, time, rockets, the hero
     * and the rocket. The later 100 ms idle checks that the controls fade and the car moves.
     */
    private void assertNewRound() {
        assertTrue(shown(R.id.game));
        assertFalse(shown(R.id.main));
        assertFalse(shown(R.id.result));
        assertEquals("Score 0", text(main, R.id.txt_score));
        assertEquals("Time 20", text(main, R.id.txt_time));
        assertEquals("Rockets 0", text(main, R.id.txt_rockets));
        assertTrue(shown(R.id.hero));
        assertEquals(View.GONE, main.findViewById(R.id.rocket).getVisibility());
        float alpha = main.findViewById(R.id.controls).getAlpha();
        idle(100);
        assertTrue(main.findViewById(R.id.controls).getAlpha() < alpha);
        assertTrue(main.travelDistance > 0);
    }

    @Test
    public void startAndPlayAgainStartARound() {
        start();
        assertNewRound();
        // 23.5 s covers the 20 s countdown and the wait of up to 3 s before the result, which the
        // next test traces.
        idle(23_500);
        assertTrue(shown(R.id.result));
        main.findViewById(R.id.btn_start2).performClick();
        assertNewRound();
    }

    @Test
    public void countdownFallsEachSecondButNotWhilePausedAndEndsInTimeUp() {
        start();
        TestGame.clearLanes(main);
        // After 1.5 s exactly one tick has passed. The pause then freezes both the countdown and
        // the ground for 3 s, and 1 s after resuming the time is 18.
        idle(1500);
        assertEquals("Time 19", text(main, R.id.txt_time));
        main.findViewById(R.id.btn_play).performClick();
        float ground = main.ground0.getX();
        idle(3000);
        assertEquals("Time 19", text(main, R.id.txt_time));
        assertEquals(ground, main.ground0.getX(), 0);
        main.findViewById(R.id.btn_play).performClick();
        idle(1000);
        assertEquals("Time 18", text(main, R.id.txt_time));
        // 18.5 s more reaches zero: "Time Up" shows while the game screen is still up, and the
        // result follows 3 s later.
        idle(18_500);
        assertEquals("Time Up", text(main, R.id.mess));
        assertTrue(shown(R.id.mess));
        assertTrue(shown(R.id.game));
        idle(3000);
        assertTrue(shown(R.id.result));
    }

    @Test
    public void mainsOwnCountdownTicksOnAfterAPauseAndCallsABeatenHighScoreAWin() {
        // The task is run once while paused and is expected to keep ticking after paused is
        // cleared, taking 2 to 1 and then 0. At 0 the score of 150 should be stored under "points"
        // and reported as a new high score.
        main.timeLeft = 2;
        main.score = 150;
        main.paused = true;
        main.inlineCountdownTask.run();
        main.paused = false;
        idle(1000);
        assertEquals("Time 1", text(main, R.id.txt_time));
        idle(1000);
        assertEquals(150, main.prefs.getInt("points", 100));
        assertEquals("New High Score", text(main, R.id.mess));
    }

    @Test
    public void mainsOwnFrameShowsTheScoreThatAHitCosts() {
        start();
        TestGame.stopLoop(main);
        TestGame.clearLanes(main);
        // Car 0 is stopped on the hero, so one run of inlineFrameTask is a hit. Removing the
        // callback afterwards keeps that task from running again. The hit costs one point from 0,
        // giving -1.
        main.carSpeeds.set(0, 0f);
        main.cars.get(0).setX(main.hero.getX());
        main.cars.get(0).setY(main.hero.getY());
        main.inlineFrameTask.run();
        main.handler.removeCallbacks(main.inlineFrameTask);
        assertEquals("Score -1", text(main, R.id.txt_score));
    }

    private void crashIntoACar() {
        main.cars.get(0).setX(main.hero.getX());
        main.cars.get(0).setY(main.hero.getY());
        // 50 ms lets the frame loop run and find the overlap.
        idle(50);
    }

    @Test
    public void crashHidesTheHeroShowsGameOverAndStopsTheCountdown() {
        start();
        crashIntoACar();
        assertEquals(View.GONE, main.hero.getVisibility());
        assertEquals("Game Over", text(main, R.id.mess));
        assertTrue(shown(R.id.mess));
        // After 2.5 s the time is still 20 because the crash stopped the countdown, and the result
        // appears only by 3.5 s.
        idle(2500);
        assertEquals("Time 20", text(main, R.id.txt_time));
        assertFalse(shown(R.id.result));
        idle(1000);
        assertTrue(shown(R.id.result));
    }

    @Test
    public void aCrashAfterTimeUpOnlyExplodes() {
        start();
        // At time zero a crash is expected only to explode: no message, and still no result after
        // 5 s.
        main.timeLeft = 0;
        crashIntoACar();
        assertEquals(View.GONE, main.hero.getVisibility());
        assertFalse(shown(R.id.mess));
        idle(5000);
        assertFalse(shown(R.id.result));
    }

    @Test
    public void resultShowsTheScoresAndStoresOnlyABeatenHighScore() {
        // The stored high score of 50 survives a round of 20 and is replaced by a replay of 60, so
        // only a beaten score is written.
        main.editor.putInt("score", 50).commit();
        start();
        main.score = 20;
        main.gameOverTask.run();
        assertTrue(shown(R.id.result));
        assertEquals("Score 20", text(main, R.id.txt_result));
        assertEquals("High Score 50", text(main, R.id.txt_high_result));
        main.findViewById(R.id.btn_start2).performClick();
        main.score = 60;
        main.gameOverTask.run();
        assertEquals("High Score 60", text(main, R.id.txt_high_result));
        assertEquals(60, main.prefs.getInt("score", 0));
    }

    @Test
    public void soundButtonMutesAndIsRememberedAfterARelaunch() {
        main.findViewById(R.id.btn_sound).performClick();
        assertEquals("Sound On", text(main, R.id.btn_sound));
        assertEquals(0, shadowOf(main.musicPlayer).getLeftVolume(), 0);
        // A second launch reads the same preferences, so the mute carries over to it.
        Main again = launch();
        assertEquals("Sound On", text(again, R.id.btn_sound));
        assertEquals(0, shadowOf(again.musicPlayer).getLeftVolume(), 0);
        again.findViewById(R.id.btn_sound).performClick();
        assertEquals("Sound Off", text(again, R.id.btn_sound));
        assertEquals(0.2f, shadowOf(again.musicPlayer).getLeftVolume(), 0);
    }

    @Test
    public void homeReturnsFromTheResultScreen() {
        start();
        main.gameOverTask.run();
        main.findViewById(R.id.btn_home).performClick();
        assertTrue(shown(R.id.main));
        assertFalse(shown(R.id.result));
    }

    private void assertLeftForTheExitScreen(Main activity) {
        // Expects the next started activity to be Exitapps and this activity to be finishing.
        assertEquals(Exitapps.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromEachScreenLeavesForTheExitScreenOnlineAndFinishesOffline() {
        // Back during a round returns to the main screen and leaves for the exit screen. No
        // countdown tick in the next 2 s shows that the round stopped.
        start();
        main.onBackPressed();
        assertTrue(shown(R.id.main));
        assertLeftForTheExitScreen(main);
        idle(2000);
        assertEquals("Time 20", text(main, R.id.txt_time));

        main = launch();
        start();
        main.gameOverTask.run();
        main.onBackPressed();
        assertTrue(shown(R.id.main));
        assertLeftForTheExitScreen(main);

        main = launch();
        main.onBackPressed();
        assertLeftForTheExitScreen(main);

        // Offline before launch, back starts no activity and only finishes.
        TestGame.offline();
        main = launch();
        main.onBackPressed();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitOpensTheExitScreenOnlineAndJustFinishesOffline() {
        main.findViewById(R.id.btn_exit).performClick();
        assertLeftForTheExitScreen(main);
        TestGame.offline();
        main = launch();
        main.findViewById(R.id.btn_exit).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pausingSilencesTheMusicAndResumingRestoresItUnlessMuted() {
        // A controller is used instead of launch() so that pause, resume and destroy can be
        // driven.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        controller.pause();
        assertEquals(0, shadowOf(main.musicPlayer).getLeftVolume(), 0);
        controller.resume();
        assertEquals(0.2f, shadowOf(main.musicPlayer).getLeftVolume(), 0);
        // Once muted, a pause and resume cycle keeps the volume at 0 instead of restoring 0.2.
        main.findViewById(R.id.btn_sound).performClick();
        controller.pause().resume();
        assertEquals(0, shadowOf(main.musicPlayer).getLeftVolume(), 0);
    }

    @Test
    public void destroyingStopsTheLoopsAndReleasesThePlayersAndTheAd() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        idle(0);
        start();
        main.showAd();
        float travel = main.travelDistance;
        // After destroy, 2 s of idle must change neither the time nor travelDistance, and the
        // music player must reach END, its released state.
        controller.destroy();
        idle(2000);
        assertEquals("Time 20", text(main, R.id.txt_time));
        assertEquals(travel, main.travelDistance, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(main.musicPlayer).getState());
        // a destroyed ad never reports its load, so its dialog is never dismissed
        assertTrue(main.progressDialog.isShowing());
    }

    @Test
    public void systemBarsAreHiddenAgainOnFocusAndWhenTheyReappear() {
        View decor = main.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        main.onWindowFocusChanged(true);
        // The check masks HIDE_NAVIGATION, so other flags set with it don't affect the result.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Dispatching a change with the bars visible acts as their return, and Main is expected to
        // hide them again.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }
}
