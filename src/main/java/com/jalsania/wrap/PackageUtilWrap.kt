/*
 * Answers whether the device declares a system feature named in the "feature" key of the JSON
 * param, e.g. {"feature":"android.hardware.nfc"}.
 */
@file:JvmName("PackageUtilWrap")

package com.jalsania.wrap

import android.content.Context
import android.util.Log
import com.jalsania.bridge.NativeManager

private const val TAG = "PackageUtilWrap"

/**
 * 是否支持某系统特性
 */
@JvmOverloads
fun hasSystemFeature(param: String, context: Context = NativeManager.getContext()): Boolean {
    Log.d(TAG, "hasSystemFeature " + param)
    val featureName = NativeManager.convertToJsonMap(param).get("feature") as? String ?: ""
    var has: Boolean
    // A missing, non-string or empty feature value skips the PackageManager query and returns
    // false.
    if (featureName.isNotEmpty()) {
        has = context.getPackageManager().hasSystemFeature(featureName)
        Log.d(TAG, "hasSystemFeature: " + featureName + " " + has)
    } else {
        has = false
        Log.d(TAG, "hasSystemFeature \"" + featureName + "\" empty or null, return false")
    }
    return has
}
