/*
 * Schedules the game's local notifications and shows them when due. startSchedule keeps the game's
 * list in shared preferences and sets one alarm per item still to come, each carrying id, title
 * and content to NotificationLocalReceiver, which posts the notification under that id. Nothing is
 * saved or armed until init(true) has been called.
 */
package com.jalsania.wrap

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.jalsania.bridge.NativeManager
import com.ralrino.alx.R
import org.json.JSONArray

object NotificationLocalWrap {
    private const val TAG = "NotificationLocalWrap"
    private const val PREFS_NAME = "notification_local"
    private const val KEY_SCHEDULE = "schedule"

    /**
     * False until init is called, so startSchedule returns at once before init(true).
     */
    private var enabled = false

    @JvmStatic
    fun init(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * [json] is {"notifications":[{"id","title","content","time"}]}, time in epoch ms. It is saved,
     * and each item still to come is armed with AlarmManager; null re-arms the saved list.
     */
    @JvmStatic
    fun startSchedule(json: String?) {
        Log.d(TAG, "startSchedule: $json")
        if (!enabled) return
        val context = NativeManager.getContext()
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The text is saved before it is parsed, so even text without a usable list is kept and
        // read back by a later null call.
        if (json != null) prefs.edit().putString(KEY_SCHEDULE, json).apply()
        val schedule = json ?: prefs.getString(KEY_SCHEDULE, null)
        // With no "notifications" array, whether from null, empty, bad or incomplete text, nothing
        // is armed.
        val notifications = NativeManager.convertToJsonMap(schedule)["notifications"] as? JSONArray ?: return
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        for (i in 0 until notifications.length()) {
            val item = notifications.getJSONObject(i)
            val time = item.optLong("time")
            // A missing or non-numeric time reads as 0 and is skipped along with past ones.
            if (time <= System.currentTimeMillis()) continue
            val id = item.optInt("id")
            val intent = Intent(context, NotificationLocalReceiver::class.java)
                .putExtra("id", id)
                .putExtra("title", item.optString("title"))
                .putExtra("content", item.optString("content"))
            // The request code is the item's id, so a later item or a re-armed list with the same
            // id replaces the earlier alarm rather than adding one; items without an id all share
            // 0, leaving only the last armed.
            val pendingIntent = PendingIntent.getBroadcast(
                context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        }
    }

    @JvmStatic
    fun clearNotificationBar(param: String) {
        // param is only logged; cancelAll removes every notification the app has shown, not only
        // these.
        Log.d(TAG, "clearNotificationBar: $param")
        (NativeManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }
}

/**
 * Shows a notification that NotificationLocalWrap armed, when its time comes.
 */
class NotificationLocalReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, so this runs on every
            // notification.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.app_icon)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("content"))
            .setAutoCancel(true)
            .build()
        // A missing id gives 0; a notification with the id of one still shown replaces it.
        manager.notify(intent.getIntExtra("id", 0), notification)
    }

    private companion object {
        const val CHANNEL_ID = "local_notification"
    }
}
