package com.lornetra.cardriving;

import android.widget.TextView;

/**
 * Set up game over screen, show ad and play end sound.
 */
class GameOverHandler implements Runnable {
	final Main activity;

	/**
	 * Create a new game over handler.
	 */
	GameOverHandler(final Main activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.showScreen(R.id.result);
		// Stops the 10 ms posting that GameFrameUpdater does at the end of each frame.
		this.activity.handler.removeCallbacks(this.activity.frameTask);

		// Check high score.
		if (this.activity.score > this.activity.prefs.getInt("score", 0)) {
			// Stored only when strictly higher, so a tie keeps the old value.
			this.activity.editor.putInt("score", this.activity.score);
			// The high score shown below is read back after this write, so a new record appears at
			// once.
			this.activity.editor.commit();
		}

		// Display scores.
		((TextView) this.activity.findViewById(R.id.txt_result))
				.setText(this.activity.getString(R.string.score) + " "
						+ this.activity.score);
		((TextView) this.activity.findViewById(R.id.txt_high_result))
				.setText(this.activity.getString(R.string.high_score)
						+ " " + this.activity.prefs.getInt("score", 0));

		// Play result sound.
		if (!this.activity.prefs.getBoolean("mute", false) && this.activity.isActive) {
			this.activity.soundPool.play(this.activity.soundResult, 1.0f, 1.0f, 0, 0, 1.0f);
		}

		// Show ad.
		this.activity.showAd();
	}
}
