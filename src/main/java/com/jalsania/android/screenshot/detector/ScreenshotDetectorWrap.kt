/*
 * Reports new screenshots to the game as key_screenshot messages. start registers one
 * ContentObserver on the external image store, called back on the main thread, and each change
 * makes it query the newest image; end unregisters it. The observer and the set of reported paths
 * are shared object state, and end doesn't clear the set, so a path reported once stays silent for
 * the life of the process.
 */
package com.jalsania.android.screenshot.detector

import android.app.Activity
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import com.jalsania.bridge.NativeManager

object ScreenshotDetectorWrap {
    private const val TAG = "ScreenshotDetectorWrap"
    private val PROJECTION = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME)

    private var observer: ContentObserver? = null
    private val reportedPaths = mutableSetOf<String>()

    /**
     * Watches the image store; the newest image whose path or name holds "screenshot" is reported
     * to the game once.
     */
    @JvmStatic
    fun start(activity: Activity) {
        // Dropping any earlier observer first keeps a second start from leaving two registered.
        end()
        val resolver = activity.applicationContext.contentResolver
        observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC"
                )?.use { cursor ->
                    if (!cursor.moveToFirst()) return
                    // The display name stands in for a missing path; with both null the change is
                    // ignored.
                    val path = cursor.getString(0) ?: cursor.getString(1) ?: return
                    val name = cursor.getString(1) ?: path
                    // The match ignores case; add returns false for a path already in the set, so
                    // repeated changes for one file send a single message.
                    if ((path.contains("screenshot", true) || name.contains("screenshot", true)) && reportedPaths.add(path)) {
                        Log.d(TAG, "screenshot: $path")
                        NativeManager.sendMessage(
                            NativeManager.convertToJsonString(mapOf("msgkey" to "key_screenshot", "path" to path))
                        )
                    }
                }
            }
        }.also {
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, it)
        }
    }

    @JvmStatic
    fun end() {
        observer?.let { NativeManager.getContext().contentResolver.unregisterContentObserver(it) }
        observer = null
    }
}
