/*
 * Passes Wi-Fi RSSI change broadcasts to one listener through the shared WifiStrengthReceiver, and
 * turns the current RSSI into a level. The receiver holds a single callback, so the last listener
 * registered wins.
 */
package com.jalsania.unity.util

import android.content.Context
import android.content.IntentFilter
import android.net.wifi.WifiManager

object WifiStrengthManager {
    private const val LEVELS = 5

    @JvmStatic
    fun registerWifiStrengthListener(context: Context, wifiStrengthListener: (level: Int) -> Unit) {
        // The callback is set before registering, so a broadcast arriving at once finds it.
        WifiStrengthReceiver.wifiStrengthCallback = wifiStrengthListener
        context.registerReceiver(WifiStrengthReceiver, IntentFilter(WifiManager.RSSI_CHANGED_ACTION))
    }

    @JvmStatic
    fun unregisterWifiStrengthListener(context: Context) {
        WifiStrengthReceiver.wifiStrengthCallback = null
        // unregisterReceiver throws if the receiver isn't registered on this context, so this must
        // follow a register.
        context.unregisterReceiver(WifiStrengthReceiver)
    }

    /**
     * Level 0 to 4 of the current connection's RSSI.
     */
    @JvmStatic
    fun calculateWifiSignalLevel(context: Context): Int {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return WifiManager.calculateSignalLevel(wifiManager.connectionInfo.rssi, LEVELS)
    }
}
