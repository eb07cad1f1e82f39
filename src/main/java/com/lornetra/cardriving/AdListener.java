package com.lornetra.cardriving;

import com.facebook.ads.a_2;
import com.facebook.ads.p;

/**
 * Facebook Audience Network Ad listener.
 */
class AdListener implements p {
	/**
	 * The activity that holds the interstitial and the progress dialog these callbacks use.
	 */
	final Main activity;

	/**
	 * Create a new Facebook Audience Network Ad listener.
	 */
	AdListener(final Main activity) {
		this.activity = activity;
	}

	@Override
	public void a(final a_2 ad) {
		// Show the interstitial once it has loaded.
		if (this.activity.interstitialAd != null
				&& this.activity.interstitialAd.c()) {
			this.activity.interstitialAd.d();
		}
	}

	/**
	 * A failed load only closes the progress dialog, and nothing is retried here.
	 */
	@Override
	public void a(final a_2 ad, final com.facebook.ads.b error) {
		// Dismiss the progress dialog if ad load fails.
		this.activity.progressDialog.dismiss();
	}

	@Override
	public void b(final a_2 ad) {
		// Do nothing.
	}

	@Override
	public void c(final a_2 ad) {
		// Do nothing.
	}

	@Override
	public void d(final a_2 ad) {
		// Do nothing.
	}

	/**
	 * Closes the dialog the same way the failure callback does.
	 */
	@Override
	public void e(final a_2 ad) {
		// Dismiss the progress dialog.
		this.activity.progressDialog.dismiss();
	}
}
