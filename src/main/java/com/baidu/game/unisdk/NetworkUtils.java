/*
 * Reports whether the device has a usable network, choosing the check by API level. On Android 6.0
 * and later it needs some network that the system has validated as reaching the internet. On older
 * releases it accepts an active network that reports itself available.
 */
package com.baidu.game.unisdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {
    //判断网络是否已经连上了
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                Network[] networks = connectivityManager.getAllNetworks();
                // Returns at the first validated network; with none, or with no networks at all,
                // it falls through to false.
                for (Network network : networks) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {//说明网络已经连接好了。
                        return true;
                    }
                }
            }

        } else {
            // A null ConnectivityManager counts as no network.
            NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }
}
