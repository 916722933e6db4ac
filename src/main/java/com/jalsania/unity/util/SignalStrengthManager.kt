/*
 * Registers signal-strength listeners with TelephonyManager, one per active SIM subscription when
 * it can, and routes all their levels to a single callback. registerSignalStrengthListener fills
 * the shared list and then starts listening with every entry in it;
 * unregisterSignalStrengthListener clears each callback, stops listening and empties the list, so
 * entries from an earlier register call stay until unregister runs.
 */
package com.jalsania.unity.util

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

object SignalStrengthManager {

    /**
     * 多个sim卡同时检测，所以可能有多个列表
     */
    private val signalPhoneStateListeners = mutableListOf<SignalPhoneStateListener>()

    @JvmStatic
    fun registerSignalStrengthListener(context: Context, signalStrengthListener: (level: Int, simSlotIndex: Int) -> Unit) {
        val permissionState =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        // The per-subscription path needs API 22 and READ_PHONE_STATE; otherwise one listener with
        // no subscription id and slot 0 is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && permissionState) {
            registerSignalStrengthForDualSim(context, signalStrengthListener)
        } else {
            registerSignalStrengthForSingleSim(signalStrengthListener)
        }
        // Listens with every listener in the list, including any left from an earlier call that
        // was not unregistered.
        signalPhoneStateListeners.forEach { signalPhoneStateListener ->
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(
                signalPhoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
            )
        }
    }

    private fun registerSignalStrengthForSingleSim(signalStrengthListener: (level: Int, simSlotIndex: Int) -> Unit) {
        SignalPhoneStateListener(simSlotIndex = 0).apply {
            signalStrengthCallback = signalStrengthListener
            signalPhoneStateListeners.add(this)
        }
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private fun registerSignalStrengthForDualSim(context: Context, signalStrengthCallback: (level: Int, simSlotIndex: Int) -> Unit) {

        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val infoList = subscriptionManager.activeSubscriptionInfoList

        // A null list falls back to the single-listener path; an empty list registers nothing.
        if (infoList == null) {
            // 可能取不到
            registerSignalStrengthForSingleSim(signalStrengthCallback)
        } else {
            // Each active subscription gets its own listener, bound by id and tagged with its
            // slot; with SIMs in slots 0 and 1 the callback receives levels tagged 0 and 1.
            infoList.forEach { info ->
                SignalPhoneStateListener(
                    subscriptionId = info.subscriptionId.toLong(),
                    simSlotIndex = info.simSlotIndex
                ).apply {
                    this.signalStrengthCallback = signalStrengthCallback
                    signalPhoneStateListeners.add(this)
                }
            }
        }
    }

    @JvmStatic
    fun unregisterSignalStrengthListener(context: Context) {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).let { telephonyManager ->
            signalPhoneStateListeners.forEach { signalPhoneStateListener ->
                signalPhoneStateListener.signalStrengthCallback = null
                // Because the callback was cleared first, any further change on this listener
                // invokes nothing.
                telephonyManager.listen(signalPhoneStateListener, PhoneStateListener.LISTEN_NONE)
            }
            signalPhoneStateListeners.clear()
        }
    }

    @JvmStatic
    internal fun getLevelCompat(signalStrength:SignalStrength):Int{
        //此处注意：SignalStrength.getLevel() 在 API 23 才公开，低版本需通过反射调用
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            signalStrength.level
        } else {
            try {
                signalStrength.javaClass.getDeclaredMethod("getLevel").let { getLevelMethod ->
                    getLevelMethod.isAccessible = true
                    getLevelMethod.invoke(signalStrength) as Int
                }
            }catch (e:Exception){
                e.printStackTrace()
                0
            }
        }
    }
}
