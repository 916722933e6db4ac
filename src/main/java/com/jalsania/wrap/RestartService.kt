/*
 * Relaunches an app after a delay. restartApp in SystemUtilWrap starts this service with a package
 * name and a delay in milliseconds; later the service starts that package's launch intent and
 * stops itself.
 */
package com.jalsania.wrap

import android.app.Service
import android.content.Intent
import android.os.IBinder

class RestartService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val delay = intent?.getIntExtra("delay", 500)
        val packageName = intent?.getStringExtra("packageName")
        // A null intent leaves both extras null, so the service stops at once without relaunching.
        if (packageName != null && delay != null) {
            ScreenUtilWrap.getHandler().postDelayed({
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                startActivity(launchIntent)
                stopSelf()
            }, delay.toLong())
        } else {
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
