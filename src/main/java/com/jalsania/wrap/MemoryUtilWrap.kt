/*
 * Reports the app's memory state as strings for a caller whose JSON-like param is only logged.
 * getMemoryInfo serializes the system-wide ActivityManager.MemoryInfo with Gson.
 * getDebugMemoryStats reads this process's Debug.MemoryInfo and turns nine named summary stats
 * into name-to-"Nmb" pairs through getStatByName. It then formats those pairs with
 * toReadableString.
 */
@file:JvmName("MemoryUtilWrap")

package com.jalsania.wrap

import android.app.Activity
import android.app.ActivityManager
import android.os.Build
import android.os.Debug
import android.os.Process
import android.util.Log
import androidx.annotation.RequiresApi
import com.jalsania.bridge.NativeManager
import com.google.gson.Gson

private const val TAG = "MemoryUtilWrap"

fun getMemoryInfo(param: String): String {
    Log.d(TAG, "getMemoryInfo: " + param)
    val activityManager =
        NativeManager.getContext().getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo().also { activityManager.getMemoryInfo(it) }
    Log.d(TAG, "getMemoryInfo: " + memoryInfo)
    return Gson().toJson(memoryInfo)
}

@JvmOverloads
fun getDebugMemoryStats(param: String, activity: Activity = NativeManager.getActivity()): String {
    Log.d(TAG, "getDebugMemoryStats: " + param)
    val pid = Process.myPid()
    val debugMemoryInfo =
        (activity.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager).getProcessMemoryInfo(
            intArrayOf(pid)
        )
    // getMemoryStat exists only from API 23, so older devices get a fixed message instead of
    // stats.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        debugMemoryInfo.let {
            listOf(
                "summary.java-heap", // 使用的java堆内存
                "summary.native-heap", // 使用的原生堆内存
                "summary.code", // 代码占用
                "summary.stack", // 栈内存
                "summary.graphics", // 图形占用内存
                "summary.private-other", // 私有的其他内存
                "summary.system", // 系统内存
                "summary.total-pss", // PSS内存大小
                "summary.total-swap" // 交换内存大小
            ).map { s -> getStatByName(it[0], s) }.toMap().toReadableString().also {
                Log.d(
                    TAG,
                    "getDebugMemoryStats: $it"
                )
            }
        }
    } else {
        Log.d(TAG, "device api level <= m, return getDebugMemoryStats empty")
        "low api level (<= m), no memory stats"
    }
}

/**
 * Integer division by 1024 truncates, so a stat of "1536" gives "1mb", and an absent (null) stat
 * gives "0mb".
 */
@RequiresApi(Build.VERSION_CODES.M)
private fun getStatByName(memoryInfo: Debug.MemoryInfo, name: String) =
    name to ((memoryInfo.getMemoryStat(name)?.let {
        Integer.parseInt(it)
    } ?: 0) / 1024).toString() + "mb"

/**
 * Formats like the standard Map toString, but separates entries with a comma and five spaces. An
 * empty map yields "{}", and a map holding itself prints "(this Map)" instead of recursing.
 */
private fun <K, V> Map<K, V>.toReadableString(): String {
    val iterator = this.entries.iterator()
    if (!iterator.hasNext()) return "{}"

    return buildString {
        append('{')
        while (true) {
            val (key, value) = iterator.next()
            append(if (key === this@toReadableString) "(this Map)" else key)
            append('=')
            append(if (value === this@toReadableString) "(this Map)" else value)
            if (!iterator.hasNext()) {
                append('}')
                return@buildString
            }
            append(',').append("     ")
        }
    }
}
