/*
 * Answers connectivity questions by asking the system ConnectivityManager for the NetworkInfo of
 * Wi-Fi and mobile networks and reporting whether each is connected. Each method fetches the
 * service again from the given Context, so the class keeps no state and calls can come in any
 * order. isHttpConnected merges the two single-type checks into one answer.
 */
package com.renvavel.fzsw.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */

public class NetUtils {
    /**
     * 判断wifi网络是否连接
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo with a type constant returns the entry for that kind of network, and
        // isConnected is true only when that network is connected.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断移动网络是否连接
     */
    public static boolean is4GConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device with no mobile radio, such as a Wi-Fi-only tablet, has no mobile NetworkInfo.
        if (mobileInfo != null && mobileInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断wifi或移动网络是否连接
     */
    public static boolean isHttpConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // The || short-circuits, so the mobile entry is consulted only when Wi-Fi is not
        // connected; a device on Wi-Fi answers true without looking at mobile.
        if (wifiInfo.isConnected() || (mobileInfo != null && mobileInfo.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

}
