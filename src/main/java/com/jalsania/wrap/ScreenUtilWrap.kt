/*
 * Shares one Handler on the main looper for posting work to the UI thread.
 */
package com.jalsania.wrap

import android.os.Handler
import android.os.Looper

object ScreenUtilWrap {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun getHandler(): Handler = mainHandler
}
