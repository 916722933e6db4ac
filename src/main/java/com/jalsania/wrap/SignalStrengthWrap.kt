/*
 * Tracks cellular and Wi-Fi signal levels and exposes them to the native side.
 * registerSignalStrengthCallback installs listeners that store each new level in wifiStrength or
 * signalStrengthMap and push it at once through notifyUnity. The get functions only read that
 * stored state, so they return 0 until a listener has reported. unregisterSignalStrengthCallback
 * removes both listeners and leaves the last stored values in place.
 */
@file:JvmName("SignalStrengthWrap")

package com.jalsania.wrap

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.jalsania.bridge.NativeManager
import com.jalsania.unity.util.SignalStrengthManager
import com.jalsania.unity.util.WifiStrengthManager

private const val TAG = "SignalStrengthWrap"

// Latest values reported by the listeners
internal var wifiStrength: Int = 0
/**
 * Maps a SIM slot index to its latest cellular level; a slot appears only after its listener has
 * fired.
 */
internal val signalStrengthMap = mutableMapOf<Int, Int>()

@Throws(IllegalAccessException::class, NoSuchFieldException::class)
fun registerSignalStrengthCallback(context: Context) {
    SignalStrengthManager.registerSignalStrengthListener(context) { level, slot ->
        signalStrengthMap[slot] = level
        notifyUnity(level, "cellular", slot)
    }
    WifiStrengthManager.registerWifiStrengthListener(context) {
        wifiStrength = it
        notifyUnity(it, "wifi", null)
    }
}

fun unregisterSignalStrengthCallback(context: Context) {
    SignalStrengthManager.unregisterSignalStrengthListener(context)
    WifiStrengthManager.unregisterWifiStrengthListener(context)
}

/**
 * Builds one message per update. For example, level 3 on slot 1 gives msgkey key_signal_strength,
 * type cellular, level 3 and simSlotIndex 1. Wi-Fi updates pass null, which is sent as an empty
 * string.
 */
internal fun notifyUnity(level: Int, type: String, simSlotIndex: Int?) {
    val map = mutableMapOf(
        "msgkey" to "key_signal_strength",
        "type" to type,
        "level" to level,
        "simSlotIndex" to (simSlotIndex ?: "")
    )
    NativeManager.sendMessage(NativeManager.convertToJsonString(map))
}

fun getSignalStrengthLevel(param: String): Int {
    Log.d(TAG, "getSignalStrengthLevel: " + param)
    // A missing or non-Int simSlotIndex falls back to slot 0, and a slot with no stored level also
    // returns 0.
    val slotIndex = NativeManager.convertToJsonMap(param).get("simSlotIndex") as? Int ?: 0
    val signalStrength = signalStrengthMap.get(slotIndex)
    Log.d(TAG, "getSignalStrengthLevel: " + signalStrength)
    return signalStrength ?: 0
}

fun getWifiStrengthLevel(param: String): Int {
    Log.d(TAG, "getWifiStrengthLevel: " + param)
    val level = wifiStrength
    Log.d(TAG, "getWifiStrengthLevel: " + level)
    return level
}

@JvmOverloads
fun getSimCardCount(param: String, context: Context = NativeManager.getContext()): Int {
    Log.d(TAG, "getSimCardCount: " + param)
    // From M, phoneCount counts slots, not inserted SIMs. Below M, active subscriptions are
    // counted only on API 22+ with READ_PHONE_STATE granted (none active counts 0); otherwise the
    // count is 1.
    val cardCount = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        tm.phoneCount
    } else {
        val permission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        val granted = permission == PackageManager.PERMISSION_GRANTED
        val defaultCardCount = 1
        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || !granted -> defaultCardCount
            else -> (context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager).activeSubscriptionInfoList?.size ?: 0
        }
    }
    return cardCount
}
