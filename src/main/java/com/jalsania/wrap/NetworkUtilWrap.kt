/*
 * Forwards a network-type query to NetworkUtil with the NativeManager context; param is only
 * logged, and the Int result passes through unchanged.
 */
@file:JvmName("NetworkUtilWrap")

package com.jalsania.wrap

import android.util.Log
import com.jalsania.bridge.NativeManager
import com.jalsania.unity.util.NetworkUtil

fun getCurrentNetworkType(param: String): Int {
    Log.d("", "getCurrentNetworkType: " + param)
    val context = NativeManager.getContext()
    val type = NetworkUtil.getCurrentNetworkType(context)
    Log.d("", "getCurrentNetworkType: " + type)
    return type
}
