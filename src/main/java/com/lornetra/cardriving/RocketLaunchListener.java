/*
 * Fires the player's rocket on a touch-down when time remains, the player car is visible, at least
 * one rocket is held, and no rocket is already in flight. It uses up one rocket, updates the count
 * text, and shows the rocket over the player car, where GameFrameUpdater then moves it and tests
 * it against the computer cars.
 */
package com.lornetra.cardriving;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Rocket launch control touch listener.
 */
class RocketLaunchListener implements View.OnTouchListener {
	/**
	 * This holds the shared state, including rocketCount, timeLeft, the rocket view and the
	 * sounds.
	 */
	final Main activity;

	/**
	 * Create a new rocket launch control touch listener.
	 */
	RocketLaunchListener(final Main activity) {
		this.activity = activity;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Only ACTION_DOWN counts, and the rocket view being GONE means none is flying, so at most
		// one rocket is in flight at a time.
		if (this.activity.timeLeft != 0
				&& this.activity.hero.getVisibility() == View.VISIBLE
				&& this.activity.rocketCount != 0
				&& this.activity.findViewById(R.id.rocket).getVisibility() == View.GONE
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			// Display leftover count of rockets.
			--this.activity.rocketCount;
			((TextView) this.activity.findViewById(R.id.txt_rockets))
					.setText(this.activity
							.getString(R.string.rockets)
							+ " " + this.activity.rocketCount);

			// Launch the rocket.
			this.activity.findViewById(R.id.rocket).setVisibility(View.VISIBLE);

			// The rocket is centred horizontally on the player car. With a car 140 wide and a
			// rocket 40 wide, X is the car's X + 50.
			this.activity.findViewById(R.id.rocket).setX(
					this.activity.hero.getX()
							+ (this.activity.hero.getWidth() - this.activity
							.findViewById(R.id.rocket).getWidth())
							* 0.5f
			);
			// The rocket's vertical centre sits scale(22) below the player car's top.
			this.activity.findViewById(R.id.rocket).setY(
					this.activity.hero.getY()
							+ this.activity.scale(22)
							- this.activity.findViewById(R.id.rocket).getHeight()
							* 0.5f
			);

			// Play launch sound effect.
			if (!this.activity.prefs.getBoolean("mute", false) && this.activity.isActive) {
				// The launch sound plays at 0.1 volume.
				this.activity.soundPool.play(this.activity.soundFire, 0.1f, 0.1f, 0, 0, 1.0f);
			}
		}
		// Returning false reports the event as not consumed.
		return false;
	}
}
