package com.lornetra.cardriving;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and the address that the exit screen's banner loads from.
 */
class ConnectivityHelper {
    /**
     * Where the banner pages are served: a server on this machine.
     */
    static String baseUrl = "http://localhost:8080";

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The folder address under base, ending in one slash, so that a page's name can follow it.
     */
    static String buildUrl(String base) {
        return base.endsWith("/") ? base : base + "/";
    }
}
