package com.lornetra.cardriving;

import android.view.View;

/**
 * Add listener to system UI visibility change to hide system UI so that game takes up whole screen.
 */
class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
	final Main activity;

	/**
	 * Create a new system UI visibility change listener.
	 */
	SystemUiVisibilityListener(final Main activity) {
		this.activity = activity;
	}

	@Override
	public void onSystemUiVisibilityChange(final int visibility) {
		// Any change, including the bars coming back on a swipe, hides them again at once.
		this.activity.hideSystemUi();
	}
}
