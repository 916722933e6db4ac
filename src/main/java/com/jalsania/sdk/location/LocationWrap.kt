/*
 * Keeps one Baidu LocationClient in a static slot and forwards each received fix to NativeManager
 * as a JSON message. init must run before start or stop, which reach the client through safe calls
 * and do nothing while it is null, as they also do after onDestroy clears it.
 */
package com.jalsania.sdk.location

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.jalsania.bridge.NativeManager

/**
 * Description: 定位管理
 * */
object LocationWrap {
    private val TAG = "locationWrap"

    @SuppressLint("StaticFieldLeak")
    private var locationClient: LocationClient? = null

    private val locationListener = object : BDAbstractLocationListener() {
        // A null location is dropped and no message is sent.
        override fun onReceiveLocation(location: BDLocation?) {
            Log.d(TAG, "onReceiveLocation")
            location?.let {
                notifyUnity(it)
            }
        }
    }

    private fun notifyUnity(bdLocation: BDLocation) {
        val map = mutableMapOf<String, Any>()
        map["msgkey"] = "key_location"
        // The SDK's locType is passed through unchanged as errorCode.
        map["errorCode"] = bdLocation.locType
        map["long"] = bdLocation.longitude
        map["lat"] = bdLocation.latitude
        map["addr"] = bdLocation.addrStr
        map["country"] = bdLocation.country
        map["countryCode"] = bdLocation.countryCode
        map["province"] = bdLocation.province
        map["city"] = bdLocation.city
        map["cityCode"] = bdLocation.cityCode
        map["district"] = bdLocation.district
        map["street"] = bdLocation.street

        Log.d(TAG, "location = $map")
        // 发送消息
        NativeManager.sendMessage(
            NativeManager.convertToJsonString(map)
        )
    }

    @JvmStatic
    fun init(activity: Activity) {
        activity.runOnUiThread {
            // 创建定位客户端
            locationClient = LocationClient(activity.applicationContext)
            locationClient!!.registerLocationListener(locationListener)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun start(param: String, activity: Activity = NativeManager.getActivity()) {
        activity.runOnUiThread {
            Log.d(TAG, "start $param")

            // Missing or wrongly typed keys fall back to the defaults below; for example
            // {"interval":5000} gives continuous true, scanSpan 5000 and high accuracy.
            val optionsJson = NativeManager.convertToJsonMap(param)
            val continuous = optionsJson["continuous"] as? Boolean ?: true
            val interval = optionsJson["interval"] as? Int ?: 0
            val accuracy = optionsJson["accuracy"] as? String ?: LocationClientOption.LocationMode.Hight_Accuracy.name

            val option = LocationClientOption().apply {
                isNeedAddress = true
                // With continuous false, scanSpan keeps the option's default and interval is
                // ignored.
                if (continuous) {
                    scanSpan = interval
                }
                // accuracy must match a LocationMode constant name exactly, since Enum.valueOf
                // throws for any other string.
                locationMode = LocationClientOption.LocationMode.valueOf(accuracy)
            }
            // 设置定位参数
            locationClient?.locOption = option
            // 启动定位
            locationClient?.start()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun stop(param: String, activity: Activity = NativeManager.getActivity()) {
        activity.runOnUiThread {
            Log.d(TAG, "stop $param")
            // 停止定位
            locationClient?.stop()
        }
    }

    @JvmStatic
    fun onDestroy() {
        // Runs on the calling thread, unlike the methods above; init has to be called again before
        // locating resumes.
        locationClient?.stop()
        locationClient?.unRegisterLocationListener(locationListener)
        locationClient = null
    }
}
