/*
 * Answers connectivity questions through ConnectivityManager. The type checks read the active
 * network's NetworkInfo, and isFastConnection ranks a network type and mobile subtype.
 * isNetworkAvailable combines the type checks below Android 10 and on newer versions scans every
 * network for the internet capability instead.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public abstract class NetworkUtils {

    /**
     * Requires a non-null context; returns null when no network is active, which each caller here
     * tests.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);

        return (
                activeNetworkInfo != null
                        && activeNetworkInfo.isConnected()
                        && isFastConnection(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype())
        );
    }

    public static boolean isMobileData(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);

        return (activeNetworkInfo != null
                && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);

        return (activeNetworkInfo != null
                && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetAvailable = false;
        // Below API 29 the result is true when the active network is connected and is Wi-Fi or
        // mobile of any speed; mobile on EDGE, for example, fails isConnectedFast but passes
        // isMobileData. Other connected types, such as Ethernet, give false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return (
                    isConnectedFast(context)
                            || isMobileData(context)
                            || isWifi(context)
            );
        }
        // From API 29 any network reporting NET_CAPABILITY_INTERNET makes the result true, whether
        // or not it is the active one; an empty list gives false.
        Network[] allNetworks = connectivityManager.getAllNetworks();
        if (allNetworks.length > 0) {
            for (Network network : allNetworks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    isNetAvailable = true;
                }
            }
        }
        return isNetAvailable;
    }

    /**
     * Wi-Fi is always fast; mobile is fast only for the listed 3G and 4G subtypes; any other
     * mobile subtype or network type is slow. Example: TYPE_MOBILE with NETWORK_TYPE_EDGE returns
     * false, and with NETWORK_TYPE_LTE it returns true.
     */
    public static boolean isFastConnection(int networkType, int networkSubType) {
        boolean isFastConn = false;

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            isFastConn = true;
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            switch (networkSubType) {
                case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    isFastConn = true;
                    break;
                // The 2G cases fall through to default and change nothing, so they return false
                // like unknown subtypes.
                case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                default:
                    break;
            }
        }
        return isFastConn;
    }
}
