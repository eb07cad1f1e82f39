/*
 * Runs a side-scrolling driving game in one activity that switches between a menu, a game and a
 * result screen. onCreate loads preferences, music and sound effects, builds four lanes of car,
 * wheel, rocket and time-icon views, and scales the layout. startGame resets positions and stats,
 * runs the frame task and schedules the countdown task on the shared Handler. The frame logic
 * moves lane objects, steers the hero from the on-screen control and turns overlaps into score or
 * time changes. The countdown logic ends the round, saves a beaten high score and shows the result
 * screen. The paused and isActive flags and the "mute" preference are shared state that gate
 * movement and the sounds played here.
 */
package com.lornetra.cardriving;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Main extends Activity {
    /**
     * Created along with the activity, so it posts to the UI thread's looper; it carries the frame
     * and countdown tasks, the score popup steps, and the delayed ad and result screen.
     */
    Handler handler = new Handler();
    // other views
    View hero, wheel1, wheel2, ground0, ground1, groundOver0, groundOver1;
    // resting point of the steering control
    float controlX, controlY;
    /**
     * Frame animation taken from the explode image's drawable and started once in onCreate;
     * startGame parks that view far off screen.
     */
    AnimationDrawable explosionAnimation;
    /**
     * Sample IDs returned by SoundPool.load in onCreate; any sample after an IOException during
     * loading keeps the default 0.
     */
    int soundResult, soundGo, soundTimeUp, soundExplode, soundHit, soundFire,
            soundGameOver;
    /**
     * Effects pool with room for 3 simultaneous streams; released in onDestroy.
     */
    SoundPool soundPool;
    /**
     * Looping background music that plays from onCreate onward; muting only sets its volume to 0
     * and never stops it.
     */
    MediaPlayer musicPlayer;
    /**
     * Default preferences hold the "mute" flag and the "points" high score.
     */
    SharedPreferences prefs;
    /**
     * One editor is reused for every write, and each write is committed straight away.
     */
    SharedPreferences.Editor editor;
    /**
     * isActive is false between onPause and onResume and blocks sound effects; paused skips frame
     * and countdown work while their tasks keep reposting.
     */
    boolean isActive = true, paused;
    /**
     * Id of the visible screen container, kept by showScreen and read by onBackPressed to decide
     * what Back does.
     */
    int currentScreen = R.id.main;
    /**
     * Parallel per-lane lists filled in onCreate: index i of cars, carSpeeds, rockets and times
     * belongs to lane i, while wheels holds two entries per car at 2i and 2i+1.
     */
    List<View> cars = new ArrayList<View>(),
            wheels = new ArrayList<View>();
    /**
     * Scroll step per lane in pixels per frame; seeded with 0f in onCreate so that resetCar can
     * call set(i, ...) on an index that already exists.
     */
    List<Float> carSpeeds = new ArrayList<Float>();
    List<ImageView> rockets = new ArrayList<ImageView>(),
            times = new ArrayList<ImageView>();
    // the same lists under the names that GameFrameUpdater reads
    List<ImageView> rocketViews = rockets, timeViews = times;
    List<View> carWheels = wheels;
    // refs
    int screenMin;
    /**
     * Longer and shorter sides of the root view in pixels, measured in startGame; objects respawn
     * at or beyond screenMax, and the hero wraps around at it.
     */
    int screenMax;
    /**
     * Vertical band for the hero and the car rows, set in startGame from screenMin.
     */
    float laneTop;
    float laneBottom;
    // stats
    int score;
    /**
     * Seconds left in the round; it starts at 20 and gains one for each time icon collected.
     */
    int timeLeft;
    int rocketCount;
    float travelDistance;
    // constants
    final float speedBase = 6;
    final float speedStep = 2;
    final int laneCount = 4;
    /**
     * Base HUD text size before scale(); 22 becomes about 78 px when the long side is 1920 px.
     */
    final float hudTextSize = 22;
    /**
     * Divisor that turns the control's drag offset into a hero step per frame: a 50 px offset
     * moves the hero 10 px each frame.
     */
    final float tiltLimit = 5;
    final int ammoCount = 10;
    final boolean soundEnabled = true;
    final boolean adsEnabled = true;
    /**
     * Interstitial created in onCreate from the ad unit id string resource, loaded on demand by
     * showAd and destroyed in onDestroy.
     */
    com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Non-cancelable dialog shown while an ad loads; showAd creates a new one on each call.
     */
    ProgressDialog progressDialog;
    public static String keySuffix = "ukaka", exitKey = Exitapps.sharedTag
            + keySuffix;

    // tasks
    Runnable frameTask = new GameFrameUpdater(this), secondTickTask = new CountdownTicker(this);
    /**
     * One game frame: moves every lane object left by its lane speed and respawns whatever leaves
     * the screen, steers and clamps the hero, keeps wheels on their cars, scrolls ground and
     * cloud, then tests overlaps with the hero before reposting.
     */
    Runnable inlineFrameTask = new Runnable() {

        @Override
        public void run() {
            if (!paused) {
                for (int i = 0; i < cars.size(); i++) {
                    cars.get(i)
                            .setX(cars.get(i).getX() - carSpeeds.get(i));
                    // A car respawns only after its right edge passes 0, so it is fully off screen
                    // before resetCar moves it beyond screenMax.
                    if (cars.get(i).getX() + cars.get(i).getWidth() < 0)
                        resetCar(i);
                    rockets.get(i).setX(rockets.get(i).getX() - carSpeeds.get(i));
                    if (rockets.get(i).getX() + rockets.get(i).getWidth() < 0)
                        resetRocket(i);
                    // Rockets and time icons also spin 60 degrees per frame.
                    rockets.get(i).setRotation(rockets.get(i).getRotation() + 60f);
                    times.get(i).setX(times.get(i).getX() - carSpeeds.get(i));
                    if (times.get(i).getX() + times.get(i).getWidth() < 0)
                        resetTime(i);
                    times.get(i).setRotation(times.get(i).getRotation() + 60f);
                }
                // steering follows the control's offset from its resting point
                View control = findViewById(R.id.img_control);
                // The steering point mirrors controlX and controlY (20% across, halfway down the
                // control), so at rest the offset is zero and the hero stands still; a drag 50 px
                // right and 25 px up moves the hero 10 px right and 5 px up each frame.
                float steerX = (control.getX() + control.getWidth() * 0.2f - controlX)
                        / tiltLimit;
                float steerY = (control.getY() + control.getHeight() * 0.5f - controlY)
                        / tiltLimit;
                hero.setX(hero.getX() + steerX);
                hero.setY(hero.getY() + steerY);
                // Vertical clamp: at the top the hero may rise half its height above laneTop; at
                // the bottom its lower edge stops at laneBottom.
                if (hero.getY() < laneTop - hero.getHeight() * 0.5f)
                    hero.setY(laneTop - hero.getHeight() * 0.5f);
                if (hero.getY() > (laneBottom - hero.getHeight()))
                    hero.setY((laneBottom - hero.getHeight()));

                // Horizontal wrap: a hero fully past the left edge reappears at screenMax, and one
                // past screenMax reappears just off the left edge.
                if (hero.getX() < -hero.getWidth())
                    hero.setX(screenMax);
                if (hero.getX() > screenMax)
                    hero.setX(-hero.getWidth());

                // The hero's wheels are pinned by their top-left corners at 15% and 85% of its
                // width and 70% of its height; they spin by lane 0's speed plus 19 degrees (2 * 4
                // + 6 + 5) per frame.
                wheel1.setX(hero.getX() + hero.getWidth() * 0.15f);
                wheel1.setY(hero.getY() + hero.getHeight() * 0.7f);
                wheel2.setX(hero.getX() + hero.getWidth() * 0.85f);
                wheel2.setY(hero.getY() + hero.getHeight() * 0.7f);
                wheel1.setRotation(wheel1.getRotation() + carSpeeds.get(0)
                        + speedStep * laneCount + speedBase + 5);
                wheel2.setRotation(wheel2.getRotation() + carSpeeds.get(0)
                        + speedStep * laneCount + speedBase + 5);

                for (int i = 0; i < cars.size(); i++) {
                    // Car wheels are centred on points at 5% and 85% of the car's width and 70% of
                    // its height, using indices 2i and 2i+1.
                    wheels.get(i * 2).setX(
                            cars.get(i).getX() + cars.get(i).getWidth() * 0.05f
                                    - wheels.get(i * 2).getWidth() * 0.5f);
                    wheels.get(i * 2).setY(
                            cars.get(i).getY() + cars.get(i).getHeight() * 0.7f
                                    - wheels.get(i * 2).getHeight() * 0.5f);
                    wheels.get(i * 2 + 1).setX(
                            cars.get(i).getX() + cars.get(i).getWidth() * 0.85f
                                    - wheels.get(i * 2 + 1).getWidth() * 0.5f);
                    wheels.get(i * 2 + 1)
                            .setY(cars.get(i).getY()
                                    + cars.get(i).getHeight()
                                    * 0.7f
                                    - wheels.get(i * 2 + 1).getHeight()
                                    * 0.5f);

                    // Wheel spin in degrees per frame equals the car's step in pixels.
                    wheels.get(i * 2)
                            .setRotation(
                                    wheels.get(i * 2).getRotation()
                                            + carSpeeds.get(i));
                    wheels.get(i * 2 + 1).setRotation(
                            wheels.get(i * 2).getRotation() + carSpeeds.get(i));

                }
                // Both ground tiles scroll at lane 0's speed; a tile whose right edge passes 0 is
                // moved behind the other tile, and each overlay copies its tile's x.
                ground0.setX(ground0.getX() - carSpeeds.get(0));
                if (ground0.getX() + ground0.getWidth() < 0)
                    ground0.setX(ground1.getX() + ground1.getWidth() - carSpeeds.get(0));
                groundOver0.setX(ground0.getX());
                ground1.setX(ground1.getX() - carSpeeds.get(0));
                if (ground1.getX() + ground1.getWidth() < 0)
                    ground1.setX(ground0.getX() + ground0.getWidth());
                groundOver1.setX(ground1.getX());
                // The cloud moves at half of lane 0's speed, and placeCloud respawns it once its x
                // drops below minus half of screenMax.
                findViewById(R.id.cloud).setX(
                        findViewById(R.id.cloud).getX() - carSpeeds.get(0)
                                * 0.5f);
                if (findViewById(R.id.cloud).getX() + screenMax * 0.5f < 0)
                    placeCloud();
                // Overlap test for each lane using integer centre points; the else-if chain
                // applies at most one of car hit, rocket pickup or time pickup per lane per frame.
                for (int i = 0; i < cars.size(); i++) {
                    int cx = (int) cars.get(i).getX() + cars.get(i).getWidth()
                            / 2;
                    int rx = (int) rockets.get(i).getX()
                            + rockets.get(i).getWidth() / 2;
                    int tx = (int) times.get(i).getX()
                            + times.get(i).getWidth() / 2;
                    int hx = (int) hero.getX() + hero.getWidth() / 2;
                    // hxl is the point a quarter of the way into the hero from its left edge;
                    // pickups are tested against it rather than the hero's centre.
                    int hxl = (int) hero.getX() + hero.getWidth() / 4;
                    int cy = (int) cars.get(i).getY() + cars.get(i).getHeight()
                            / 2;
                    int hy = (int) hero.getY() + hero.getHeight() / 2;
                    int ry = (int) rockets.get(i).getY()
                            + rockets.get(i).getHeight() / 2;
                    int ty = (int) times.get(i).getY()
                            + times.get(i).getHeight() / 2;
                    // Car hit: the centres are closer than half a car width horizontally and one
                    // full car height vertically; the hit costs a point with no floor, so the
                    // score can go below zero, and the car respawns.
                    if (Math.abs(hx - cx) < cars.get(i).getWidth() * 0.5
                            && Math.abs(hy - cy) < cars.get(i).getHeight()) {
                        score--;
                        ((TextView) findViewById(R.id.txt_score)).setText(getString(R.string.score)
                                + " " + score);
                        resetCar(i);
                        if (!prefs.getBoolean("mute", false) && isActive)
                            soundPool.play(soundHit, 0.5f, 0.5f, 0, 0, 1);
                    } else if (Math.abs(hxl - rx) < rockets.get(i).getWidth()
                            && Math.abs(hy - ry) < rockets.get(i).getHeight()
                                    * 0.5) {
                        // Rocket pickup: within one rocket width of hxl and half a rocket height
                        // of the hero's centre; it adds a point and shows the popup with the
                        // rocket image.
                        score++;
                        ((TextView) findViewById(R.id.txt_score)).setText(getString(R.string.score)
                                + " " + score);
                        ((ImageView) findViewById(R.id.score))
                                .setImageResource(R.drawable.rocket);
                        // The popup sits 25 scaled units up and left of the icon and fades in over
                        // 500 ms; after 500 ms it rises 30 px over 300 ms, and 300 ms later it
                        // rises 30 px more while fading out over 200 ms.
                        findViewById(R.id.score).setX(
                                rockets.get(i).getX() - scale(25));
                        findViewById(R.id.score).setY(
                                rockets.get(i).getY() - scale(25));
                        findViewById(R.id.score).animate().alpha(1)
                                .setDuration(500);
                        // The nested posts read the popup's y when they run, so each rise starts
                        // from where the previous animation left the popup.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                findViewById(R.id.score).animate()
                                        .y(findViewById(R.id.score).getY() - 30)
                                        .setDuration(300);
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        findViewById(R.id.score)
                                                .animate()
                                                .y(findViewById(R.id.score)
                                                        .getY() - 30)
                                                .alpha(0).setDuration(200);
                                    }
                                }, 300);
                            }
                        }, 500);
                        resetRocket(i);
                        if (!prefs.getBoolean("mute", false) && isActive)
                            soundPool
                                    .play(soundExplode, 0.5f, 0.5f, 0, 0, 1);
                    } else if (Math.abs(hxl - tx) < times.get(i).getWidth()
                            && Math.abs(hy - ty) < times.get(i).getHeight()
                                    * 0.5) {
                        // A time pickup adds a second to timeLeft and reuses the same popup view
                        // with the time star image.
                        timeLeft++;
                        ((ImageView) findViewById(R.id.score))
                                .setImageResource(R.drawable.time_star);
                        findViewById(R.id.score).setX(
                                times.get(i).getX() - scale(25));
                        findViewById(R.id.score).setY(
                                times.get(i).getY() - scale(25));
                        findViewById(R.id.score).animate().alpha(1)
                                .setDuration(500);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                findViewById(R.id.score).animate()
                                        .y(findViewById(R.id.score).getY() - 30)
                                        .setDuration(300);
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        findViewById(R.id.score)
                                                .animate()
                                                .y(findViewById(R.id.score)
                                                        .getY() - 30)
                                                .alpha(0).setDuration(200);
                                    }
                                }, 300);
                            }
                        }, 500);
                        resetTime(i);
                        if (!prefs.getBoolean("mute", false) && isActive)
                            soundPool
                                    .play(soundExplode, 0.5f, 0.5f, 0, 0, 1);
                    }
                }
            }
            // The frame loop reposts itself every 5 ms even while paused; pausing only skips the
            // work. The chain stops only when removeCallbacks is called on inlineFrameTask.
            handler.postDelayed(inlineFrameTask, 5);
        }
    };
    /**
     * One-second tick: decrements timeLeft and reposts itself; when time reaches 0 it pauses play,
     * records a beaten high score and schedules the ad and the result screen.
     */
    Runnable inlineCountdownTask = new Runnable() {

        @Override
        public void run() {
            if (!paused) {
                // Decrements before testing, so starting at 20 the first tick shows 19. The game
                // ends on the tick that reaches 0. While paused it only reposts itself.
                timeLeft--;
                if (timeLeft > 0) {
                    ((TextView) findViewById(R.id.txt_time)).setText(getString(R.string.time)
                            + " " + timeLeft);
                    handler.postDelayed(this, 1000);
                } else {
                    // Setting paused also freezes the frame work, so nothing moves while the
                    // result is pending.
                    paused = true;
                    if (!prefs.getBoolean("mute", false) && isActive)
                        soundPool.play(soundTimeUp, 0.5f, 0.5f, 0, 0, 1);
                    // High score is stored under "points", which defaults to 100, so a game must
                    // exceed 100 to be saved. Whether it was beaten is read before the save.
                    boolean beaten = prefs.getInt("points", 100) < score;
                    if (beaten) {
                        editor.putInt("points", score);
                        editor.commit();
                    }
                    ((TextView) findViewById(R.id.txt_result)).setText(getString(R.string.score)
                            + " " + score);
                    ((TextView) findViewById(R.id.txt_high_result))
                            .setText(getString(R.string.high_score)
                                    + " "
                                    + Math.max(score,
                                            prefs.getInt("points", 100)));
                    findViewById(R.id.mess).setVisibility(View.VISIBLE);
                    if (beaten) {
                        ((TextView) findViewById(R.id.mess))
                                .setText(R.string.win);
                    } else {
                        ((TextView) findViewById(R.id.mess))
                                .setText(R.string.lose);
                    }
                    // An ad is offered only when adsEnabled is set and the score is over 20, one
                    // second after time runs out.
                    if (adsEnabled)
                        if (score > 20)
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAd();
                                }
                            }, 1000);
                    // The result sound and the result screen follow one second after time runs
                    // out, the same delay as the ad.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!prefs.getBoolean("mute", false) && isActive)
                                soundPool
                                        .play(soundResult, 0.5f, 0.5f, 0, 0, 1);
                            showScreen(R.id.result);
                        }
                    }, 1000);
                }
            } else handler.postDelayed(this, 1000);
        }
    };

    /**
     * Scales a size given for a 540-unit long side to the real screen, using whichever side is
     * longer; on 1920x1080, scale(50) = 50 * 1920 / 540 ≈ 177.8 px.
     */
    float scale(float dp) {
        return dp
                * Math.max(getResources().getDisplayMetrics().widthPixels,
                        getResources().getDisplayMetrics().heightPixels)
                / 540;
    }

    /**
     * Sizes the fixed views, margins and text in scaled units and sets the asset font on the
     * buttons; it reads ground0 through groundOver1, so onCreate calls it only after those fields
     * are assigned.
     */
    void applyLayout() {
        // adjusting elements
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) findViewById(R.id.btn_play)
                .getLayoutParams();
        // The int casts truncate, so scale(50) ≈ 177.8 becomes 177 px.
        param.width = (int) scale(50);
        param.height = (int) scale(50);
        param.setMargins(0, (int) scale(7), (int) scale(7), 0);
        findViewById(R.id.btn_play).setLayoutParams(param);

        ((TextView) findViewById(R.id.txt_score)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, scale(hudTextSize));
        param = (FrameLayout.LayoutParams) findViewById(R.id.txt_score).getLayoutParams();
        param.setMargins((int) scale(6), (int) scale(2), 0, 0);
        findViewById(R.id.txt_score).setLayoutParams(param);

        ((TextView) findViewById(R.id.txt_time)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, scale(hudTextSize));
        param = (FrameLayout.LayoutParams) findViewById(R.id.txt_time).getLayoutParams();
        param.setMargins((int) scale(7), 0, 0, (int) scale(3));
        findViewById(R.id.txt_time).setLayoutParams(param);

        ((TextView) findViewById(R.id.txt_rockets)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, scale(hudTextSize));
        param = (FrameLayout.LayoutParams) findViewById(R.id.txt_rockets).getLayoutParams();
        param.setMargins(0, 0, (int) scale(7), (int) scale(3));
        findViewById(R.id.txt_rockets).setLayoutParams(param);

        // The ground tiles and their overlays share one 600 x 322 size, so each overlay lines up
        // with the tile whose x it copies.
        ground0.getLayoutParams().width = (int) scale(600);
        ground0.getLayoutParams().height = (int) scale(322);
        ground1.getLayoutParams().width = (int) scale(600);
        ground1.getLayoutParams().height = (int) scale(322);
        groundOver0.getLayoutParams().width = (int) scale(600);
        groundOver0.getLayoutParams().height = (int) scale(322);
        groundOver1.getLayoutParams().width = (int) scale(600);
        groundOver1.getLayoutParams().height = (int) scale(322);
        findViewById(R.id.hero).getLayoutParams().width = (int) scale(132);
        findViewById(R.id.hero).getLayoutParams().height = (int) scale(51);
        findViewById(R.id.wheel1).getLayoutParams().width = (int) scale(21);
        findViewById(R.id.wheel1).getLayoutParams().height = (int) scale(21);
        findViewById(R.id.wheel2).getLayoutParams().width = (int) scale(21);
        findViewById(R.id.wheel2).getLayoutParams().height = (int) scale(21);
        findViewById(R.id.explode).getLayoutParams().width = (int) scale(130);
        findViewById(R.id.explode).getLayoutParams().height = (int) scale(130);
        findViewById(R.id.score).getLayoutParams().width = (int) scale(60);
        findViewById(R.id.score).getLayoutParams().height = (int) scale(30);
        findViewById(R.id.rocket).getLayoutParams().width = (int) scale(10);
        findViewById(R.id.rocket).getLayoutParams().height = (int) scale(5);
        findViewById(R.id.img_fire).getLayoutParams().width = (int) scale(80);
        findViewById(R.id.img_fire).getLayoutParams().height = (int) scale(80);
        findViewById(R.id.img_control).getLayoutParams().width = (int) scale(80);
        findViewById(R.id.img_control).getLayoutParams().height = (int) scale(80);
        findViewById(R.id.cloud).getLayoutParams().width = (int) scale(300);
        findViewById(R.id.cloud).getLayoutParams().height = (int) scale(139);
        Typeface roboto = Typeface.createFromAsset(getAssets(),
                "Bungasai.ttf");
        ((TextView) findViewById(R.id.btn_sound)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, scale(24));
        ((TextView) findViewById(R.id.btn_start)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, scale(40));
        ((TextView) findViewById(R.id.btn_start)).setTypeface(roboto);
        ((TextView) findViewById(R.id.btn_sound)).setTypeface(roboto);
        ((TextView) findViewById(R.id.btn_exit)).setTypeface(roboto);
        ((TextView) findViewById(R.id.btn_start2)).setTypeface(roboto);
        ((TextView) findViewById(R.id.btn_home)).setTypeface(roboto);
        ((TextView) findViewById(R.id.btn_exit)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, scale(24));
        ((TextView) findViewById(R.id.btn_home)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, scale(24));
        ((TextView) findViewById(R.id.btn_start2)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, scale(24));
        ((TextView) findViewById(R.id.txt_result)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, scale(60));
        ((TextView) findViewById(R.id.txt_high_result)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, scale(30));
        ((TextView) findViewById(R.id.mess)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, scale(30));
    }

    /**
     * Respawns lane i's car one to two screen lengths to the right with a new speed between
     * scale(1.2) and scale(3.6); with a 1920 px long side that is about 4.3 to 12.8 px per frame.
     */
    void resetCar(int i) {
        cars.get(i).setX(
                (float) (screenMax + Math.random() * screenMax));
        carSpeeds.set(i, scale((float) (1.2f + Math.random() * 2.4f)));
    }
    /**
     * Picks drawable cloud0, cloud1 or cloud2 by rounding random * 2, so cloud1 comes up half the
     * time and each of the others a quarter; it then places the cloud at the right edge with its
     * middle level with the top of ground0.
     */
    void placeCloud() {
        ((ImageView) findViewById(R.id.cloud)).setImageResource(getResources()
                .getIdentifier(
                        "cloud" + Math.round(Math.random() * 2),
                        "drawable", getPackageName()));
        findViewById(R.id.cloud).setX(screenMax);
        findViewById(R.id.cloud).setY(
                findViewById(R.id.ground0).getY() - findViewById(R.id.cloud).getHeight()
                        * 0.5f);
    }

    /**
     * Respawns lane i's rocket one to two screen lengths to the right with a random starting
     * angle; it keeps the y that startGame gave it.
     */
    void resetRocket(int i) {
        rockets.get(i).setX(
                (float) (screenMax + Math.random() * screenMax));
        rockets.get(i)
                .setRotation((float) (Math.random() * 360));
    }

    /**
     * Time icons respawn five to ten screen lengths away, much farther than rockets, which come
     * back within two.
     */
    void resetTime(int i) {
        times.get(i).setX(
                (float) (screenMax * 5 + Math.random()
                        * (screenMax * 5)));
        times.get(i)
                .setRotation((float) (Math.random() * 360));
    }

    // GameFrameUpdater's name for resetTime
    void resetTimeIcon(int i) {
        resetTime(i);
    }

    /**
     * Sets immersive sticky full screen on KitKat and later; earlier versions keep only the
     * window's FLAG_FULLSCREEN from onCreate. onWindowFocusChanged calls this again so the mode is
     * restored when the window regains focus.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Starts a round: shows the game screen, resets stats and the HUD, measures the screen, places
     * the control, hero, lanes, cloud and ground, then runs the frame task and schedules the
     * countdown. It reads the root view's size, so it depends on layout having already run.
     */
    void startGame() {
        showScreen(R.id.game);
        rocketCount = 0;
        travelDistance = 0;
        score = 0;
        timeLeft = 20;
        findViewById(R.id.mess).setVisibility(View.GONE);
        // Clearing paused and checking the play toggle together keeps the toggle and the flag in
        // agreement.
        paused = false;
        ((TextView) findViewById(R.id.txt_score)).setText(getString(R.string.score)
                + " " + score);
        ((TextView) findViewById(R.id.txt_time)).setText(getString(R.string.time)
                + " " + timeLeft);
        ((TextView) findViewById(R.id.txt_rockets))
                .setText(getString(R.string.rockets) + " " + rocketCount);
        findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
        ((ToggleButton) findViewById(R.id.btn_play)).setChecked(true);
        findViewById(R.id.controls).setAlpha(20);
        findViewById(R.id.explode).setX(-scale(1000));
        findViewById(R.id.explode).setY(-scale(1000));
        hero.setVisibility(View.VISIBLE);
        wheel1.setVisibility(View.VISIBLE);
        wheel2.setVisibility(View.VISIBLE);
        findViewById(R.id.rocket).setVisibility(View.GONE);
        findViewById(R.id.score).setAlpha(0);
        // Both sides are read from the laid-out root view; with a 1920x1080 view, screenMax is
        // 1920 and screenMin is 1080.
        screenMax = Math.max(findViewById(R.id.all).getWidth(),
                findViewById(R.id.all).getHeight());
        screenMin = Math.min(findViewById(R.id.all).getWidth(),
                findViewById(R.id.all).getHeight());
        // The control sits 20 scaled units above the bottom edge, and the fire button shares its
        // y.
        findViewById(R.id.img_control).setY(
                screenMin - findViewById(R.id.img_control).getHeight()
                        - scale(20));
        findViewById(R.id.img_fire).setY(findViewById(R.id.img_control).getY());

        // The lane band is measured up from the bottom in design units; screenMin 1080 with a 1920
        // long side gives laneTop ≈ 1080 - 750.2 = 329.8 and laneBottom ≈ 1080 - 330.7 = 749.3.
        laneTop = screenMin - scale(289 - 78);
        laneBottom = screenMin - scale(145 - 52);
        // The hero starts one control width in from the left, halfway down the lane band.
        hero.setX(findViewById(R.id.img_control).getWidth());
        hero.setY(laneTop + (laneBottom - laneTop) * 0.5f);
        // Resting steering point, taken after the control is placed and before any drag; the frame
        // steering measures the control's offset from this point.
        controlX = findViewById(R.id.img_control).getX()
                + findViewById(R.id.img_control).getWidth() * 0.2f;
        controlY = findViewById(R.id.img_control).getY()
                + findViewById(R.id.img_control).getHeight() * 0.5f;
        // Each lane gets a fresh car speed and fresh spawn points, so nothing from the previous
        // round stays on screen.
        for (int i = 0; i < cars.size(); i++) {
            resetCar(i);
            resetRocket(i);
            resetTime(i);
        }
        placeCloud();
        ground0.setX(0);
        // ground1 starts one tile width to the left of ground0, and each overlay starts on its
        // tile.
        ground1.setX(ground0.getX() - ground1.getWidth());
        groundOver0.setX(ground0.getX());
        groundOver1.setX(ground1.getX());
        for (int i = 0; i < cars.size(); i++) {
            // Car rows are spread evenly from laneTop to laneBottom; with 4 lanes and the example
            // band, each row sits about 139.8 px below the one before.
            cars.get(i).setY(
                    laneTop + (laneBottom - laneTop) / (cars.size() - 1.f)
                            * i);
            rockets.get(i).setY(
                    scale(22) + cars.get(i).getY()
                            - rockets.get(i).getHeight() * 0.5f);
            times.get(i).setY(
                    scale(22) + cars.get(i).getY() - times.get(i).getHeight() * 0.5f);
        }

        if (!prefs.getBoolean("mute", false) && isActive)
            soundPool.play(soundGo, 0.5f, 0.5f, 0, 0, 1);
        // Runs the first frame synchronously, which also starts the 10 ms chain. The countdown's
        // first tick comes a second later.
        frameTask.run();
        handler.postDelayed(secondTickTask, 1000);
    }

    /**
     * Hides all three screen containers, then shows the requested one; the id is recorded first so
     * that Back handling follows the screen just shown.
     */
    void showScreen(int id) {
        currentScreen = id;
        findViewById(R.id.main).setVisibility(View.GONE);
        findViewById(R.id.game).setVisibility(View.GONE);
        findViewById(R.id.result).setVisibility(View.GONE);
        findViewById(currentScreen).setVisibility(View.VISIBLE);
    }

    /**
     * With a network connection, shows a non-cancelable progress dialog, attaches an AdListener
     * built with this activity and starts loading the interstitial; without a network it does
     * nothing.
     */
    void showAd() {
        if (ConnectivityHelper.isNetworkAvailable(getApplicationContext())) {
            progressDialog = new ProgressDialog(this,
                    R.style.AppCompatAlertDialogStyle);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Showing Ads...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            interstitialAd.setAdListener(new AdListener(this));
            interstitialAd.loadAd();
        }
    }

    
    /**
     * From the game screen, returns to the menu and drops pending posts of the frame, game-over
     * and countdown tasks; removeCallbacks only matches these exact Runnable objects. After the
     * switch, every Back press opens Exitapps when a network is available and finishes this
     * activity in either case.
     */
    @Override
    public void onBackPressed() {
        switch (currentScreen) {
        case R.id.game:
            showScreen(R.id.main);
            handler.removeCallbacks(frameTask);
            handler.removeCallbacks(gameOverTask);
            handler.removeCallbacks(secondTickTask);
            break;
        case R.id.main:
            super.onBackPressed();
            break;
        case R.id.result:
            showScreen(R.id.main);
            break;
        }
        if (ConnectivityHelper.isNetworkAvailable(getApplicationContext())) {
            Intent intent = new Intent(this, Exitapps.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else finish();
    }

    Runnable gameOverTask = new GameOverHandler(this);

    /**
     * Dispatches on the clicked view's id; the exit button follows the same network check and
     * finish as Back.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sound:
            // The label shows btn_mute while sound is on and btn_sound while muted, matching what
            // onCreate sets.
            if (prefs.getBoolean("mute", false)) {
                editor.putBoolean("mute", false);
                musicPlayer.setVolume(0.2f, 0.2f);
                ((Button) findViewById(R.id.btn_sound)).setText(getString(R.string.btn_mute));
            } else {
                editor.putBoolean("mute", true);
                musicPlayer.setVolume(0, 0);
                ((Button) findViewById(R.id.btn_sound)).setText(getString(R.string.btn_sound));
            }
            editor.commit();
            break;
        case R.id.btn_play:
            // The play toggle is checked while the game runs, so unchecking it pauses.
            if (((ToggleButton) v).isChecked()) {
                paused = false;
            } else {
                paused = true;
            }
            break;
        case R.id.btn_start:
        case R.id.btn_start2:
            startGame();
            break;
        case R.id.btn_exit:
            if (ConnectivityHelper.isNetworkAvailable(getApplicationContext())) {
                Intent intent = new Intent(this, Exitapps.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else finish();
            break;
        case R.id.btn_home:
            showScreen(R.id.main);
            break;
        }
    }

    /**
     * Sets up the full-screen window, ad object, preferences, music and sounds, the dynamic lane
     * views, fonts and touch listeners, and finally the scaled layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.FB_interstitialAd));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        musicPlayer = new MediaPlayer();
        // Music starts at volume 0 and is raised to 0.2 below unless muted; any exception here is
        // swallowed and leaves the player without music.
        try {
            AssetFileDescriptor afd = getAssets().openFd("snd_bg.mp3");
            musicPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            musicPlayer.setLooping(true);
            musicPlayer.setVolume(0, 0);
            musicPlayer.prepare();
            musicPlayer.start();
        } catch (Exception e) {
        }
        if (prefs.getBoolean("mute", false)) {
            ((Button) findViewById(R.id.btn_sound)).setText(getString(R.string.btn_sound));
        } else {
            musicPlayer.setVolume(0.2f, 0.2f);
        }
        // All loads run in order inside one try, so an IOException leaves every later sound ID at
        // 0.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        
        try {
            AssetFileDescriptor afd = getAssets().openFd("snd_result.mp3");
            soundResult = soundPool.load(afd, 1);
            afd.close();

            afd = getAssets().openFd("snd_go.mp3");
            soundGo = soundPool.load(afd, 1);
            afd.close();

            afd = getAssets().openFd("snd_time_up.mp3");
            soundTimeUp = soundPool.load(afd, 1);
            afd.close();

            afd = getAssets().openFd("snd_explode.mp3");
            soundExplode = soundPool.load(afd, 1);
            afd.close();

            afd = getAssets().openFd("snd_hit.mp3");
            soundHit = soundPool.load(afd, 1);
            afd.close();

            afd = getAssets().openFd("snd_fire.mp3");
            soundFire = soundPool.load(afd, 1);
            afd.close();

            afd = getAssets().openFd("snd_game_over.mp3");
            soundGameOver = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
        }
        // System UI visibility changes on the root view go to SystemUiVisibilityListener.
        findViewById(R.id.all)
                .setOnSystemUiVisibilityChangeListener(
                        new SystemUiVisibilityListener(this));
        hero = ((ImageView) findViewById(R.id.hero));
        wheel1 = ((ImageView) findViewById(R.id.wheel1));
        wheel2 = ((ImageView) findViewById(R.id.wheel2));
        // Each lane adds five views to the game container in this order: rocket, time icon, car
        // and two wheels; views added later draw on top, and the add order gives wheels the
        // indices 2i and 2i+1.
        for (int i = 0; i < laneCount; i++) {
            ImageView ivMain = new ImageView(this);
            ivMain.setBackgroundResource(R.drawable.rocket);
            ivMain.setLayoutParams(new android.app.ActionBar.LayoutParams(
                    (int) scale(24), (int) scale(12)));
            ((ViewGroup) findViewById(R.id.game)).addView(ivMain);
            rockets.add(ivMain);
            ivMain = new ImageView(this);
            ivMain.setBackgroundResource(R.drawable.time);
            ivMain.setLayoutParams(new android.app.ActionBar.LayoutParams(
                    (int) scale(13), (int) scale(16)));
            ((ViewGroup) findViewById(R.id.game)).addView(ivMain);
            times.add(ivMain);
            ivMain = new ImageView(this);
            ivMain.setBackgroundResource(R.drawable.car);
            ivMain.setLayoutParams(new android.app.ActionBar.LayoutParams(
                    (int) scale(147), (int) scale(51)));
            ((ViewGroup) findViewById(R.id.game)).addView(ivMain);
            cars.add(ivMain);
            // Placeholder speed that resetCar overwrites at the start of each round.
            carSpeeds.add(0f);
            ivMain = new ImageView(this);
            ivMain.setBackgroundResource(R.drawable.wheel_car);
            ivMain.setLayoutParams(new android.app.ActionBar.LayoutParams(
                    (int) scale(23), (int) scale(23)));
            ((ViewGroup) findViewById(R.id.game)).addView(ivMain);
            wheels.add(ivMain);
            ivMain = new ImageView(this);
            ivMain.setBackgroundResource(R.drawable.wheel_car);
            ivMain.setLayoutParams(new android.app.ActionBar.LayoutParams(
                    (int) scale(23), (int) scale(23)));
            ((ViewGroup) findViewById(R.id.game)).addView(ivMain);
            wheels.add(ivMain);
        }
        ground0 = ((ImageView) findViewById(R.id.ground0));
        ground1 = ((ImageView) findViewById(R.id.ground1));
        groundOver0 = ((ImageView) findViewById(R.id.ground_over0));
        groundOver1 = ((ImageView) findViewById(R.id.ground_over1));
        // The explode image must hold an AnimationDrawable, or this cast throws.
        explosionAnimation = ((AnimationDrawable) ((ImageView) findViewById(R.id.explode))
                .getDrawable());
        explosionAnimation.start();
        Typeface roboto = Typeface.createFromAsset(getAssets(),
                "Bungasai.ttf");
        ((TextView) findViewById(R.id.txt_result)).setTypeface(roboto);
        ((TextView) findViewById(R.id.txt_high_result)).setTypeface(roboto);
        ((TextView) findViewById(R.id.txt_score)).setTypeface(roboto);
        ((TextView) findViewById(R.id.txt_time)).setTypeface(roboto);
        ((TextView) findViewById(R.id.txt_rockets)).setTypeface(roboto);
        ((TextView) findViewById(R.id.mess)).setTypeface(roboto);
        // Touch handling for steering and firing is handed to ControlTouchListener and
        // RocketLaunchListener, each given this activity.
        findViewById(R.id.btn_control).setOnTouchListener(new ControlTouchListener(this));
        findViewById(R.id.btn_fire).setOnTouchListener(new RocketLaunchListener(this));
        // applyLayout runs last because it reads ground0 through groundOver1, which are assigned
        // above.
        applyLayout();
    }

    /**
     * Drops pending posts of the three stored tasks, then releases the music player and sound pool
     * and destroys the ad if one was created.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(frameTask);
        handler.removeCallbacks(gameOverTask);
        handler.removeCallbacks(secondTickTask);
        musicPlayer.release();
        soundPool.release();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Silences the music and clears isActive, which every sound call here checks, so no effects
     * play while the activity is paused.
     */
    @Override
    protected void onPause() {
        isActive = false;
        musicPlayer.setVolume(0, 0);
        super.onPause();
    }

    /**
     * Sets isActive again and restores the 0.2 music volume only when the "mute" preference is
     * off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        if (!prefs.getBoolean("mute", false)) {
            if (isActive) musicPlayer.setVolume(0.2f, 0.2f);
        }
    }

    /**
     * Regaining window focus reapplies immersive mode through hideSystemUi.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) hideSystemUi();
    }
}
