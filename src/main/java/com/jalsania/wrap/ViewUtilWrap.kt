/*
 * Exposes static entry points that let a string-based bridge read and change the layout of the
 * Unity player view. Cutout setup, forced relayout and safe-area lookup go to CutoutHelper, and
 * the activity comes from NativeManager. Work that touches views is posted to the main thread.
 */
package com.jalsania.wrap

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.jalsania.bridge.NativeManager
import com.jalsania.unity.util.CutoutHelper
import com.google.gson.Gson

object ViewUtilWrap {
    private const val TAG = "ViewUtil"

    @JvmStatic
    fun initViewUtils() {
        initViewUtils(NativeManager.getActivity())
    }

    @JvmStatic
    fun initViewUtils(activity: Activity) {
        CutoutHelper.initCutoutInfo(activity)
    }

    @JvmStatic
    fun forceDecorViewRequestLayout(param: String) {
        Log.d(TAG, "forceDecorViewRequestLayout param: $param")
        // Posting to the main looper lets callers on any thread trigger the relayout.
        Handler(Looper.getMainLooper()).post {
            CutoutHelper.forceDecorViewRequestLayout(20)
        }
    }

    @JvmStatic
    fun getSafeArea(param: String): String {
        Log.d(TAG, "getSafeArea: $param")
        val rect = CutoutHelper.getSafeRect()
        val gson = Gson()
        // The safe rect's fields are serialized by Gson, and the JSON text is returned to the
        // caller.
        val jsonStr = gson.toJson(rect)
        Log.d(TAG, "getSafeArea: $jsonStr")
        return jsonStr
    }

    @JvmStatic
    fun setLayoutParam(param: String) {
        val activity = NativeManager.getActivity()
        Log.d(TAG, "setLayoutParam: $param")
        val map: Map<String, Any> = NativeManager.convertToJsonMap(param)
        // A value that is absent or not an Int makes the safe cast give null. A Double such as
        // 300.0 is one case. The dimension then falls back to MATCH_PARENT.
        val width = (map["width"] as? Int) ?: ViewGroup.LayoutParams.MATCH_PARENT
        val height = (map["height"] as? Int) ?: ViewGroup.LayoutParams.MATCH_PARENT
        Log.d(TAG, "setLayoutParam: $width, $height")
        activity.runOnUiThread {
            try {
                // The Unity player view is a private field of MainActivity's superclass
                val clazz = Class.forName("com.jalsania.unity.MainActivity")
                val superClass = clazz.superclass

                // getDeclaredField only searches the class it is called on, so mUnityPlayer must
                // be declared directly on MainActivity's superclass.
                val mUnityPlayerField = superClass!!.getDeclaredField("mUnityPlayer")
                mUnityPlayerField.isAccessible = true
                val mUnityPlayerView = mUnityPlayerField[activity] as View

                val layoutParams = mUnityPlayerView.layoutParams
                layoutParams.width = width
                layoutParams.height = height
                // Assigning the params back through the setter requests a new layout, which
                // editing the fields alone would not do.
                mUnityPlayerView.layoutParams = layoutParams
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: SecurityException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
