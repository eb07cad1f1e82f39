/*
 * Turns touches on the steering control into the shared fields controlX and controlY on Main,
 * which GameFrameUpdater reads on every frame to decide whether the car speeds up and which way it
 * steers. Touches are ignored once timeLeft reaches 0 or the player car is no longer visible.
 */
package com.lornetra.cardriving;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Steering control touch listener.
 */
class ControlTouchListener implements View.OnTouchListener {
	final Main activity;

	/**
	 * Create a new control touch listener.
	 */
	ControlTouchListener(final Main activity) {
		this.activity = activity;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Both checks must pass. After time runs out or the player car explodes, controlX and
		// controlY keep their last values.
		if (this.activity.timeLeft != 0
				&& this.activity.hero.getVisibility() == View.VISIBLE) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					this.activity.controlX = event.getX();
					this.activity.controlY = event.getY();
					break;
				case MotionEvent.ACTION_DOWN:
					// ACTION_DOWN ignores the touch point and places controlX 20% into the
					// control. If the control's X is 0 and its width is 200, controlX becomes 40,
					// which is not below GameFrameUpdater's threshold of width * 0.2, so the car
					// accelerates.
					this.activity.controlX = this.activity
							.findViewById(R.id.img_control).getX()
							+ this.activity.findViewById(R.id.img_control)
							.getWidth() * 0.2f;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// On release or cancel, controlY is set to the control's vertical centre.
					// GameFrameUpdater's up and down tests both use strict comparisons against
					// that centre, so steering stops. controlX is left as it was.
					this.activity.controlY = this.activity
							.findViewById(R.id.img_control).getY()
							+ this.activity.findViewById(R.id.img_control)
							.getHeight() * 0.5f;
					break;
			}
		}

		// Returning false reports the event as not consumed.
		return false;
	}
}
