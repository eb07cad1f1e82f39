// Stand-in for the ad SDK that the game imports (no ad network is reached here): an ad's error.
package com.facebook.ads;

public class AdError {
}
