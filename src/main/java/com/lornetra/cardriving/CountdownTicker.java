package com.lornetra.cardriving;

import android.view.View;
import android.widget.TextView;

/**
 * Count down the game time once per second.
 */
class CountdownTicker implements Runnable {
	final Main activity;

	/**
	 * Create a new count down ticker.
	 */
	CountdownTicker(final Main activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Paused ticks post again without counting down, so the clock resumes within a second.
		if (!this.activity.paused) {
			// timeLeft must be above zero here, because the stop test below uses exact equality.
			--this.activity.timeLeft;
			((TextView) this.activity.findViewById(R.id.txt_time))
					.setText(this.activity.getString(R.string.time) + " "
							+ this.activity.timeLeft);
			// At zero, no further tick is posted. Clocks picked up before this keep the countdown
			// going.
			if (this.activity.timeLeft == 0) {
				// Stop the in game second ticker.
				this.activity.handler
						.removeCallbacks(this.activity.secondTickTask);
				// Hide "Play Again" button.
				this.activity.findViewById(R.id.btn_play).setVisibility(
						View.GONE);
				// Display "Time Up" message.
				((TextView) this.activity.findViewById(R.id.mess))
						.setText(R.string.time_up);
				this.activity.findViewById(R.id.mess).setVisibility(
						View.VISIBLE);
				// Play the time up sound effect.
				if (!this.activity.prefs.getBoolean("mute", false)
						&& this.activity.isActive) {
					this.activity.soundPool.play(this.activity.soundTimeUp, 1.0f, 1.0f,
							0, 0, 1.0f);
				}
				// Display the result screen after 3 seconds.
				this.activity.handler.postDelayed(this.activity.gameOverTask,
						3000L);
			} else {
				// Keep ticking.
				this.activity.handler.postDelayed(this.activity.secondTickTask,
						1000L);
			}
		} else {
			// Keep polling while paused.
			this.activity.handler.postDelayed(this.activity.secondTickTask,
					1000L);
		}
	}
}
