package com.lornetra.cardriving;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;

/**
 * Facebook Audience Network Ad listener.
 */
class AdListener implements InterstitialAdListener {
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
	public void onAdLoaded(final Ad ad) {
		// Show the interstitial once it has loaded.
		if (this.activity.interstitialAd != null
				&& this.activity.interstitialAd.isAdLoaded()) {
			this.activity.interstitialAd.show();
		}
	}

	/**
	 * A failed load only closes the progress dialog, and nothing is retried here.
	 */
	@Override
	public void onError(final Ad ad, final com.facebook.ads.AdError error) {
		// Dismiss the progress dialog if ad load fails.
		this.activity.progressDialog.dismiss();
	}

	@Override
	public void onInterstitialDisplayed(final Ad ad) {
		// Do nothing.
	}

	@Override
	public void onAdClicked(final Ad ad) {
		// Do nothing.
	}

	@Override
	public void onLoggingImpression(final Ad ad) {
		// Do nothing.
	}

	/**
	 * Closes the dialog the same way the failure callback does.
	 */
	@Override
	public void onInterstitialDismissed(final Ad ad) {
		// Dismiss the progress dialog.
		this.activity.progressDialog.dismiss();
	}
}
