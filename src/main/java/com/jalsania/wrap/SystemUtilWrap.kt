/*
 * Restarts the app: restartApp hands the package name and a delay to RestartService, then kills
 * its own process. The delay is the param's "delay" Int, else 500 ms.
 */
@file:JvmName("SystemUtilWrap")

package com.jalsania.wrap

import android.app.Activity
import android.content.Intent
import android.os.Process
import com.jalsania.bridge.NativeManager

@JvmOverloads
fun restartApp(param: String, activity: Activity = NativeManager.getActivity()) {
    val map = NativeManager.convertToJsonMap(param)
    val intent = Intent(activity, RestartService::class.java)
    val packageName = activity.packageName
    intent.putExtra("packageName", packageName)
    intent.putExtra("delay", (map.get("delay") as? Int) ?: 500)
    // The service must be started before killProcess, since nothing after that call runs.
    activity.startService(intent)
    Process.killProcess(Process.myPid())
}
