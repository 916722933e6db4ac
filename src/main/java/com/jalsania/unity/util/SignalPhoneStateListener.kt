/*
 * Turns each signal-strength change into a level, 0 when the strength is null, and hands it with
 * the SIM slot, 0 when the slot is null, to an optional callback.
 */
package com.jalsania.unity.util

import android.telephony.PhoneStateListener
import android.telephony.SignalStrength

internal class SignalPhoneStateListener(subscriptionId: Long? = null, private val simSlotIndex: Int?) : PhoneStateListener() {

    var signalStrengthCallback: ((level: Int, simSlotIndex: Int) -> Unit)? = null

    init {
        subscriptionId?.let { id ->
            val mSubIdField = PhoneStateListener::class.java.getDeclaredField("mSubId").apply {
                isAccessible = true
            }
            try {
                // Long
                mSubIdField[this] = id
            } catch (e: IllegalArgumentException) {
                // Int
                mSubIdField[this] = id.toInt()
            }
        }
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
        super.onSignalStrengthsChanged(signalStrength)

        val curSignalLevel = signalStrength?.let {
            SignalStrengthManager.getLevelCompat(it)
        } ?: 0

        signalStrengthCallback?.invoke(curSignalLevel, simSlotIndex ?: 0)
    }
}
