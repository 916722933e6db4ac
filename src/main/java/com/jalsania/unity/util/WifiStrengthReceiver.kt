/*
 * A single shared receiver that, on any broadcast with a non-null context, recomputes the Wi-Fi
 * level through WifiStrengthManager and passes it to the callback if one is set.
 */
package com.jalsania.unity.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal object WifiStrengthReceiver: BroadcastReceiver() {

    var wifiStrengthCallback : ((level: Int) -> Unit)? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let { ctx ->
            val level = WifiStrengthManager.calculateWifiSignalLevel(ctx)
            wifiStrengthCallback?.invoke(level)
        }
    }
}
