/*
 * Answers connectivity questions from the system ConnectivityManager's active network. It reports
 * whether that network is connected and, through the NETWORK_* codes, whether it is wifi or
 * another type.
 */
package com.eldatro.app.tcp.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /** getNetworkState: no network */
    public static final int NETWORK_NONE = 0;
    /** getNetworkState: wifi */
    public static final int NETWORK_WIFI = 1;
    /** getNetworkState: mobile (or any other type) */
    public static final int NETWORK_MOBILE = 2;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so callers get
        // "not connected" instead of a crash.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 网络是否可用：有活动网络且已连接（与 utils.NetUtil 相同）
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Same test as isNetworkAvailable, so an active network that is still connecting counts as
        // not connected.
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络类型：0 无网络，1 wifi，2 移动网络
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is known but not connected gives NETWORK_NONE, just like having no
        // network.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }
}
