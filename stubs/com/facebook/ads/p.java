// Stand-in for the ad SDK that the game imports (no ad network is reached here): the interstitial's
// listener.
package com.facebook.ads;

public interface p {
    /** The ad has loaded. */
    void a(a_2 ad);

    /** The ad failed to load. */
    void a(a_2 ad, b error);

    /** The ad is on screen. */
    void b(a_2 ad);

    /** The ad was clicked. */
    void c(a_2 ad);

    /** The ad logged an impression. */
    void d(a_2 ad);

    /** The ad was dismissed. */
    void e(a_2 ad);
}
