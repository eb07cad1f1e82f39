// Stand-in for the ad SDK's debug settings that the game imports: with no ad network there is
// nothing to set.
package com.facebook.samples.ads.debugsettings;

import android.content.Context;

public class DebugSettings {
    public static void initialize(Context context) {
    }
}
