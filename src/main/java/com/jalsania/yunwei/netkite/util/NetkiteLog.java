/*
 * Writes debug lines under the single tag Netkite.
 */
package com.jalsania.yunwei.netkite.util;

import android.util.Log;

/**
 * The monitoring module's log.
 */
public class NetkiteLog {
    private static final String TAG = "Netkite";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
