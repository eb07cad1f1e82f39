// Stand-in for the ad SDK that the game imports (no ad network is reached here): the ad that the
// listener's callbacks name.
package com.facebook.ads;

public interface Ad {
}
