package com.jalsania.android.webview.bridge.unity

import android.annotation.SuppressLint
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalsania.bridge.NativeManager

object UnityWebBridge {
    private const val TAG = "UnityWebBridge"

    @SuppressLint("StaticFieldLeak")
    private var webView: WebView? = null

    /**
     * Opens json's "url" in a WebView over the game, tagged so MainActivity sizes it with the game.
     */
    @JvmStatic
    fun open(param: String) {
        Log.d(TAG, "open: $param")
        val url = NativeManager.convertToJsonMap(param)["url"] as? String ?: ""
        val activity = NativeManager.getActivity()
        activity.runOnUiThread {
            val view = webView ?: WebView(activity).apply {
                tag = TAG
                webViewClient = WebViewClient()
                (activity.window.decorView as ViewGroup).addView(
                    this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            webView = view
            view.loadUrl(url)
        }
    }

    /**
     * With a page open, goes back in it or, when it can't, closes it, and returns true.
     */
    @JvmStatic
    fun interceptBack(): Boolean {
        val view = webView ?: return false
        if (view.canGoBack()) {
            view.goBack()
        } else {
            (view.parent as? ViewGroup)?.removeView(view)
            webView = null
        }
        return true
    }
}
