/*
 * Drives a round of Main and checks speed, steering, scrolling, pickups and rockets. Each test
 * starts from a launched game, a start click and cleared lanes, so no computer car meets the hero
 * unless a test places one. Some tests idle the main looper so that Main's own frame loop runs.
 * Others stop that loop with stopLoop and call frame() to take one exact step whose arithmetic
 * they check. travelDistance is the per-frame speed that the assertions compare.
 */
package com.lornetra.cardriving;

import static com.lornetra.cardriving.TestGame.frame;
import static com.lornetra.cardriving.TestGame.idle;
import static com.lornetra.cardriving.TestGame.text;
import static com.lornetra.cardriving.TestGame.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrivingTest {
    private Main main;

    @Before
    public void startARound() {
        main = TestGame.launch();
        main.findViewById(R.id.btn_start).performClick();
        TestGame.clearLanes(main);
    }

    private void steer(float x, float y) {
        // DOWN and then MOVE at the same point, so that the handling for both the press and the
        // drag sees the position.
        touch(main, R.id.btn_control, MotionEvent.ACTION_DOWN, x, y);
        touch(main, R.id.btn_control, MotionEvent.ACTION_MOVE, x, y);
    }

    /** Puts a pickup's centre on the hero's centre line, where the hero's body meets it. */
    private void onTheHero(View pickup) {
        // Centres the pickup across the hero with the offset (heroWidth − pickupWidth) / 2; for a
        // hero 100 wide and a pickup 40 wide this gives x = heroX + 30.
        pickup.setX(main.hero.getX() + (main.hero.getWidth() - pickup.getWidth()) * 0.5f);
        // Sets the pickup's vertical centre at scale(22) below the hero's top.
        pickup.setY(main.hero.getY() + main.scale(22) - pickup.getHeight() * 0.5f);
    }

    @Test
    public void theCarAcceleratesWhileTheControlIsTouchedPastItsLeftFifthAndSlowsWithin() {
        // With no touch, 100 ms should already give a positive speed.
        idle(100);
        float speed = main.travelDistance;
        assertTrue(speed > 0);
        float fifth = main.findViewById(R.id.img_control).getWidth() * 0.2f;
        // Half a fifth of the width lies inside the left fifth, which should slow the car; three
        // fifths lies past it, which should speed the car up.
        steer(fifth * 0.5f, main.controlY);
        idle(100);
        assertTrue(main.travelDistance < speed);
        speed = main.travelDistance;
        steer(fifth * 3, main.controlY);
        idle(100);
        assertTrue(main.travelDistance > speed);
    }

    @Test
    public void theCarSlowsAfterTimeUpAndAfterACrash() {
        TestGame.stopLoop(main);
        // With the loop stopped, each frame() is one step with a 0.95 decay. The first step is at
        // time up and the second with the hero hidden, so scale(4) becomes scale(4)·0.95 and then
        // scale(4)·0.9025.
        main.travelDistance = main.scale(4);
        main.timeLeft = 0;
        frame(main);
        assertEquals(main.scale(4) * 0.95f, main.travelDistance, 0.001f);
        main.timeLeft = 10;
        main.hero.setVisibility(View.GONE);
        frame(main);
        assertEquals(main.scale(4) * 0.95f * 0.95f, main.travelDistance, 0.001f);
    }

    @Test
    public void aTouchAboveTheControlsCentreSteersUpAndBelowItDownWithinTheLanes() {
        View control = main.findViewById(R.id.img_control);
        float centre = control.getY() + control.getHeight() * 0.5f;
        float start = main.hero.getY();
        // Touching at the full width keeps the car accelerating, while the y offset from the
        // centre picks the direction. After 3000 ms the hero is expected to sit exactly on laneTop
        // or laneBottom.
        steer(control.getWidth(), centre - 10);
        idle(100);
        assertTrue(main.hero.getY() < start);
        idle(3000);
        assertEquals(main.laneTop, main.hero.getY(), 0);
        steer(control.getWidth(), centre + 10);
        idle(3000);
        assertEquals(main.laneBottom, main.hero.getY(), 0);
    }

    @Test
    public void theGroundAndTheCloudScrollByTheCarsSpeed() {
        TestGame.stopLoop(main);
        View cloud = main.findViewById(R.id.cloud);
        // At zero speed the ground stays put, but the cloud still drifts by scale(0.3) each frame.
        main.travelDistance = 0;
        float ground = main.ground0.getX(), cloudX = cloud.getX();
        frame(main);
        assertEquals(ground, main.ground0.getX(), 0);
        assertEquals(cloudX - main.scale(0.3f), cloud.getX(), 0.001f);
        // At speed 4 the ground moves 4 and ground1 stays one width to the right of ground0. The
        // cloud moves half the speed plus its drift, so over the two frames it moves 0 +
        // scale(0.3), then 2 + scale(0.3).
        main.travelDistance = 4;
        frame(main);
        assertEquals(ground - 4, main.ground0.getX(), 0);
        assertEquals(ground - 4 + main.ground0.getWidth(), main.ground1.getX(), 0);
        assertEquals(cloudX - 2 - main.scale(0.3f) * 2, cloud.getX(), 0.001f);
    }

    @Test
    public void drivingIntoARocketAddsOneAndIntoAClockAddsTenSeconds() {
        onTheHero(main.rocketViews.get(0));
        idle(30);
        assertEquals("Rockets 1", text(main, R.id.txt_rockets));
        // Time reaches 30 because the clock adds 10 to 20 within 30 ms, before any countdown tick.
        onTheHero(main.timeViews.get(1));
        idle(30);
        assertEquals("Time 30", text(main, R.id.txt_time));
    }

    @Test
    public void aPressOnFireLaunchesOneHeldRocketThatExplodesACar() {
        // With no rockets held, a press on fire should launch nothing and leave the count at 0.
        touch(main, R.id.btn_fire, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.GONE, main.findViewById(R.id.rocket).getVisibility());
        assertEquals("Rockets 0", text(main, R.id.txt_rockets));

        main.rocketCount = 2;
        View car = main.cars.get(0);
        car.setX(main.hero.getX() + main.hero.getWidth() * 2);
        car.setY(main.hero.getY());
        // The car is parked still, two hero widths ahead in the hero's lane, so only the rocket
        // can reach it.
        main.carSpeeds.set(0, 0f);
        // Two presses while the rocket is in flight are expected to spend only one of the two
        // rockets held.
        touch(main, R.id.btn_fire, MotionEvent.ACTION_DOWN, 10, 10);
        touch(main, R.id.btn_fire, MotionEvent.ACTION_UP, 10, 10);
        touch(main, R.id.btn_fire, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rocket).getVisibility());
        assertEquals("Rockets 1", text(main, R.id.txt_rockets));
        idle(500);
        assertEquals("Score 10", text(main, R.id.txt_score));
        assertEquals(View.GONE, main.findViewById(R.id.rocket).getVisibility());
        // After the explosion the car is expected at or past screenMax, out of the hero's way, so
        // the hero stays visible.
        assertTrue(car.getX() >= main.screenMax);
        assertEquals(View.VISIBLE, main.hero.getVisibility());
    }
}
