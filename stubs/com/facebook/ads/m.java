// Stand-in for the ad SDK that the game imports (no ad network is reached here): an interstitial
// that loads at once and, shown, reports itself displayed and then dismissed, each on the main
// thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class m implements a_2 {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private p listener;
    private boolean loaded;

    public m(Context context, String placementId) {
    }

    /** Sets the listener. */
    public void a(p adListener) {
        listener = adListener;
    }

    /** Loads the ad. */
    public void a() {
        mainThread.post(() -> {
            loaded = true;
            if (listener != null) listener.a(this);
        });
    }

    /** Destroys the ad. */
    public void b() {
        listener = null;
        loaded = false;
    }

    /** Whether the ad is loaded. */
    public boolean c() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void d() {
        if (!loaded) return;
        loaded = false;
        mainThread.post(() -> {
            if (listener == null) return;
            listener.b(this);
            listener.e(this);
        });
    }
}
