/*
 * Runs one scripted session against the plug-in code under Robolectric. The main activity is built
 * and its start-up finished, then each wrapper is called in turn with the JSON text a script would
 * pass, and each answer is printed. The Wi-Fi part needs its order: register the callback, send
 * the broadcast, run the main looper, read the level, then unregister. Messages the bridge sent to
 * the game are read last from the log under the tag Unity, so they print after every answer.
 */
package com.jalsania.example;

import com.jalsania.android.qrcode.generator.QRCodeGeneratorWrap;
import com.jalsania.unity.MainActivity;
import com.jalsania.wrap.NetworkUtilWrap;
import com.jalsania.wrap.PackageUtilWrap;
import com.jalsania.wrap.SignalStrengthWrap;
import com.jalsania.wrap.SystemConfigurationUtilWrap;
import com.jalsania.wrap.ViewUtilWrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as the launcher would, then plays the game's part: the static
 * calls its C# scripts make, with JSON text. Prints each answer and every message sent to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void play() throws Exception {
        // setup() runs the activity through create, start, resume and visible before any wrapper
        // is called.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started: " + activity.getLocalClassName() + ", content " + activity.findViewById(android.R.id.content));
        activity.FinishInitStartUp();

        print("getLocale", SystemConfigurationUtilWrap.getLocale("{}"));
        ViewUtilWrap.initViewUtils();
        print("getSafeArea", ViewUtilWrap.getSafeArea("{}"));
        print("hasSystemFeature camera", PackageUtilWrap.hasSystemFeature("{\"feature\":\"android.hardware.camera\"}"));
        print("getCurrentNetworkType", NetworkUtilWrap.getCurrentNetworkType("{}"));
        String qrCode = QRCodeGeneratorWrap.generateQRCode("{\"width\":200,\"height\":200,\"content\":\"hello game\"}");
        // Only the length and the first 24 characters are printed; an answer shorter than 24
        // characters would throw here.
        print("generateQRCode (Base64 PNG)", qrCode.length() + " characters, " + qrCode.substring(0, 24) + "...");
        SignalStrengthWrap.registerSignalStrengthCallback(activity);
        // The device's part: it reports a change of Wi-Fi signal.
        activity.sendBroadcast(new android.content.Intent(android.net.wifi.WifiManager.RSSI_CHANGED_ACTION));
        // The broadcast is queued on the main looper; idling it lets the receiver run before the
        // level is read.
        ShadowLooper.idleMainLooper();
        print("getWifiStrengthLevel", SignalStrengthWrap.getWifiStrengthLevel("{}"));
        SignalStrengthWrap.unregisterSignalStrengthCallback(activity);

        System.out.println("messages to the game:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  " + item.msg);
        }
    }

    private static void print(String call, Object answer) {
        System.out.println(call + " -> " + answer);
    }
}
