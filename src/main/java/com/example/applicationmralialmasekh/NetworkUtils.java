/*
 * Static connectivity check over the system ConnectivityManager; the private constructor blocks
 * instances.
 */
package com.example.applicationmralialmasekh;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private NetworkUtils() {
    }

    // True when the system reports an active network that is connected.
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check turns
        // that case into false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
