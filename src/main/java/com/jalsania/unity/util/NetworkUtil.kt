/*
 * Classifies the active network into one of the seven codes NETWORK_NONE to NETWORK_OTHER. Wi-Fi
 * and mobile are told apart by the network type, and a mobile network is placed by generation from
 * its radio subtype.
 */
package com.jalsania.unity.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkUtil {
    const val NETWORK_NONE = 0
    const val NETWORK_WIFI = 1
    const val NETWORK_2G = 2
    const val NETWORK_3G = 3
    const val NETWORK_4G = 4
    const val NETWORK_5G = 5
    const val NETWORK_OTHER = 6

    /**
     * The type of the active network; a mobile one by the generation of its radio technology.
     */
    @JvmStatic
    fun getCurrentNetworkType(context: Context): Int {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // No active network, or one that exists but isn't connected yet, counts as NETWORK_NONE.
        if (networkInfo == null || !networkInfo.isConnected) return NETWORK_NONE
        // Any other type, such as Ethernet or Bluetooth, falls to NETWORK_OTHER.
        return when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> NETWORK_WIFI
            // Example: HSPAP gives NETWORK_3G and LTE gives NETWORK_4G; a subtype not listed, such
            // as NETWORK_TYPE_UNKNOWN, gives NETWORK_OTHER.
            ConnectivityManager.TYPE_MOBILE -> when (networkInfo.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NETWORK_2G
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NETWORK_3G
                // IWLAN is counted with LTE as 4G.
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> NETWORK_4G
                TelephonyManager.NETWORK_TYPE_NR -> NETWORK_5G
                else -> NETWORK_OTHER
            }
            else -> NETWORK_OTHER
        }
    }
}
