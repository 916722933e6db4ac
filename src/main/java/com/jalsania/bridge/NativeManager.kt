package com.jalsania.bridge

import android.app.Activity
import android.content.Context
import com.unity3d.player.UnityPlayer
import org.json.JSONException
import org.json.JSONObject

/**
 * The plug-ins' link to the game: the current activity, the JSON text the game's scripts pass in,
 * and the messages sent back to them.
 */
object NativeManager {
    private const val GAME_OBJECT = "NativeManager"
    private const val GAME_METHOD = "OnNativeMessage"

    @JvmStatic
    fun getActivity(): Activity = UnityPlayer.currentActivity

    @JvmStatic
    fun getContext(): Context = getActivity().applicationContext

    /**
     * Numbers keep the type org.json reads them as (a whole number that fits is an Int); null,
     * empty or bad text gives an empty map.
     */
    @JvmStatic
    fun convertToJsonMap(json: String?): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        if (json.isNullOrEmpty()) return map
        val jsonObject = try {
            JSONObject(json)
        } catch (e: JSONException) {
            return map
        }
        jsonObject.keys().forEach { map[it] = jsonObject.get(it) }
        return map
    }

    @JvmStatic
    fun convertToJsonString(map: Map<String, Any?>): String = JSONObject(map).toString()

    @JvmStatic
    fun sendMessage(json: String) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD, json)
    }
}
