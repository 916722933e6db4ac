/*
 * Bridges native callers to the scanner. qrCodeScan parses a JSON parameter string and launches
 * ExCaptureActivity through IntentIntegrator with a failure message. The host activity must pass
 * its activity results to handleActivityResult. That method sends the scanned contents back
 * through NativeManager as a JSON message keyed "key_qrcode_scan".
 */
package com.jalsania.android.qrcode.scanner

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.jalsania.bridge.NativeManager
import com.google.zxing.integration.android.IntentIntegrator

import kotlin.jvm.JvmOverloads

object QRCodeScannerWrap {

    private const val TAG = "QRCodeScannerWrap"

    @JvmStatic
    @JvmOverloads
    fun qrCodeScan(param: String, activity: Activity = NativeManager.getActivity()) {
        Log.d(TAG, "qrCodeScan: $param")
        val map = NativeManager.convertToJsonMap(param)

        val intentIntegrator = IntentIntegrator(activity).apply {
            setOrientationLocked(false)
            setCaptureActivity(ExCaptureActivity::class.java)
            setPrompt("")
        }
        intentIntegrator.createScanIntent().apply {
            // A "failText" entry in the JSON overrides the string resource. ExCaptureActivity
            // shows it when an album image cannot be decoded.
            putExtra("failText", map["failText"] as? String ?: activity.getString(R.string.read_qr_code_fail))
        }.let {
            activity.startActivityForResult(it, IntentIntegrator.REQUEST_CODE)
        }
    }

    @JvmStatic
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // A cancelled scan still yields a result, but with null contents.
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            result?.let {
                Log.d(TAG, "handleActivityResult: $it")
                NativeManager.sendMessage(
                    NativeManager.convertToJsonString(
                        mutableMapOf("msgkey" to "key_qrcode_scan", "content" to it.contents.orEmpty())
                    )
                )
            }
        }
    }
}
