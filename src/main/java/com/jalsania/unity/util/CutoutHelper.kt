/*
 * Holds the activity given by initCutoutInfo and answers from its decor view: the area clear of
 * the display cutout, and a relayout after a delay. Until initCutoutInfo runs, getSafeRect returns
 * an empty Rect and forceDecorViewRequestLayout does nothing.
 */
package com.jalsania.unity.util

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.os.Build

object CutoutHelper {
    @SuppressLint("StaticFieldLeak")
    private var activity: Activity? = null

    @JvmStatic
    fun initCutoutInfo(activity: Activity) {
        this.activity = activity
    }

    /**
     * The window less the display cutout's safe insets (API 28+); all zeros before initCutoutInfo.
     */
    @JvmStatic
    fun getSafeRect(): Rect {
        val decorView = activity?.window?.decorView ?: return Rect()
        val rect = Rect(0, 0, decorView.width, decorView.height)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            decorView.rootWindowInsets?.displayCutout?.let {
                // Example: a 1080 by 2340 window with a top inset of 80 and no others gives (0,
                // 80, 1080, 2340); the arguments read right and bottom before set changes them.
                rect.set(it.safeInsetLeft, it.safeInsetTop, rect.right - it.safeInsetRight, rect.bottom - it.safeInsetBottom)
            }
        }
        return rect
    }

    @JvmStatic
    fun forceDecorViewRequestLayout(delayMillis: Long) {
        val decorView = activity?.window?.decorView ?: return
        decorView.postDelayed({ decorView.requestLayout() }, delayMillis)
    }
}
