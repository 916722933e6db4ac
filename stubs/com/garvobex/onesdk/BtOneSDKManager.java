package com.garvobex.onesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for OneSDK, the channel's sign-in and payment SDK: it signs no one in and takes no
 * payment. Each lifecycle call it is told of is logged under the tag "OneSDK"; sdkExit finishes the
 * activity last resumed.
 */
public class BtOneSDKManager {
    private static final String TAG = "OneSDK";
    private static final BtOneSDKManager INSTANCE = new BtOneSDKManager();

    private Activity resumedActivity;

    public static BtOneSDKManager getInstance() {
        return INSTANCE;
    }

    public static void showTransitionDialog(Activity activity) {
        Log.d(TAG, "showTransitionDialog");
    }

    public Context attachBaseContext(Context context) {
        return context;
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        resumedActivity = activity;
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged " + hasFocus);
    }

    public void sdkExit() {
        Log.d(TAG, "sdkExit");
        if (resumedActivity != null) {
            resumedActivity.finish();
        }
    }
}
