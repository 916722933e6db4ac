/*
 * Robolectric tests that call the wrap helpers with JSON-string arguments and check their replies
 * against states set up in Robolectric's shadows: memory figures, the active network, declared
 * system features, SIM subscriptions, signal and wifi levels, and the locale qualifier. Each test
 * starts with Game.launch(), and the restart and signal tests use the Activity it yields.
 * ProcessMemory is installed for every test in the class, so any call to
 * ActivityManager.getProcessMemoryInfo gets its fixed entry. The signal test reads back what was
 * collected under key_signal_strength through Game.messages.
 */
package com.jalsania.wrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Process;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.jalsania.Game;
import com.jalsania.unity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemWrapTest.ProcessMemory.class)
public class SystemWrapTest {

    /** Robolectric's host has no per-process memory figures: this one uses 2 MB of Java heap. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Gives one entry whatever pids are passed, so a caller always finds it at index 0.
         * dalvikPrivateDirty counts kB: 2048 kB is what the stats test expects to read as
         * summary.java-heap=2mb.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Every other field of a new MemoryInfo stays 0, in line with the 0mb native heap and
            // swap the stats test expects.
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 2048;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    public void memoryInfoAndStatsAreReadable() throws Exception {
        Game.launch();
        // Only the presence of availMem in the JSON reply is checked, not its value.
        assertTrue(new JSONObject(MemoryUtilWrap.getMemoryInfo("{}")).has("availMem"));
        String stats = MemoryUtilWrap.getDebugMemoryStats("{}");
        // The regex must match the whole string: it opens with java-heap at 2mb from ProcessMemory
        // and native-heap at 0mb, allows anything in between, and closes with total-swap at 0mb;
        // stats is passed as the message so a mismatch prints it.
        assertTrue(stats, stats.matches("\\{summary\\.java-heap=2mb,     summary\\.native-heap=0mb,.*summary\\.total-swap=0mb}"));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        Game.launch();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // ShadowNetworkInfo.newInstance takes the detailed state, type, subtype, availability and
        // state, in that order; for wifi the subtype is 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Worked cases: wifi gives 1, mobile with an LTE subtype gives 4, and no active network
        // gives 0.
        assertEquals(1, NetworkUtilWrap.getCurrentNetworkType("{}"));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(4, NetworkUtilWrap.getCurrentNetworkType("{}"));
        // With no active network at all, the reply is expected to be 0 rather than an exception.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtilWrap.getCurrentNetworkType("{}"));
    }

    @Test
    public void systemFeatureIsAskedOnlyWithAName() {
        Game.launch();
        // Robolectric's package manager reports only features set on its shadow, so nfc is true
        // while euicc, never set, is false.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        assertTrue(PackageUtilWrap.hasSystemFeature("{\"feature\":\"android.hardware.nfc\"}"));
        assertFalse(PackageUtilWrap.hasSystemFeature("{\"feature\":\"android.hardware.telephony.euicc\"}"));
        // An empty feature name must give false even though the JSON itself is well formed.
        assertFalse(PackageUtilWrap.hasSystemFeature("{\"feature\":\"\"}"));
    }

    @Test
    public void restartRelaunchesTheGameAfterTheDelay() {
        Activity activity = Game.launch().get();
        // restartApp is expected to record a kill of this very process and to start a service that
        // carries the delay, 300 here, as the int extra named delay.
        SystemUtilWrap.restartApp("{\"delay\":300}");
        // ShadowProcess only records the kill, so the test goes on running after it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(300, service.getIntExtra("delay", 0));

        // Robolectric records started services without running them, so the test builds
        // RestartService from the recorded intent and delivers one start command (flags 0, start
        // id 1).
        Robolectric.buildService(RestartService.class, service).create().startCommand(0, 1);
        // Worked timing: after 299 ms of main looper time no activity has started; one more
        // millisecond brings the clock to 300 and the launch of MainActivity appears, so the
        // relaunch waits the full delay and no longer.
        ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
        // peek leaves the queue as it is, so the later get still sees the first activity started.
        assertEquals(null, shadowOf(activity.getApplication()).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }

    /**
     * A SignalStrength whose getLevel gives a fixed value, so a test can set a level without real
     * radio data; only getLevel is overridden.
     */
    private static SignalStrength level(int level) {
        return new SignalStrength() {
            @Override
            public int getLevel() {
                return level;
            }
        };
    }

    @Test
    public void signalLevelsOfBothSimSlotsAndWifiReachTheGame() throws Exception {
        Activity activity = Game.launch().get();
        Context context = activity.getApplication();
        // Android requires READ_PHONE_STATE to read the active subscription list, so it is granted
        // before the callback is registered.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Two subscriptions in SIM slots 0 and 1, together with the phone count of 2 below,
        // describe a dual-SIM phone.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(List.of(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo()));
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setPhoneCount(2);
        SignalStrengthWrap.registerSignalStrengthCallback(context);

        // Level 3 set here is what slot 1 is expected to report below.
        shadowOf(telephony).setSignalStrength(level(3));
        // Half of full wifi strength is expected to read as level 2; the broadcast is delivered on
        // the main looper, so the looper is idled before the messages are read.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        context.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();

        List<JSONObject> messages = Game.messages("key_signal_strength");
        // Three messages are expected, and only the third, the wifi one at level 2, is checked
        // field by field.
        assertEquals(3, messages.size());
        assertEquals("wifi", messages.get(2).getString("type"));
        assertEquals(2, messages.get(2).getInt("level"));
        assertEquals(3, SignalStrengthWrap.getSignalStrengthLevel("{\"simSlotIndex\":1}"));
        // Slot 5 has no subscription and reads 0.
        assertEquals(0, SignalStrengthWrap.getSignalStrengthLevel("{\"simSlotIndex\":5}"));
        assertEquals(2, SignalStrengthWrap.getWifiStrengthLevel("{}"));
        // Two, matching both the two subscriptions and the phone count set up above.
        assertEquals(2, SignalStrengthWrap.getSimCardCount("{}"));

        // With no signal strength at all, a slot is expected to read 0 rather than fail.
        shadowOf(telephony).setSignalStrength(null);
        assertEquals(0, SignalStrengthWrap.getSignalStrengthLevel("{\"simSlotIndex\":0}"));
        SignalStrengthWrap.unregisterSignalStrengthCallback(context);
        shadowOf(telephony).setSignalStrength(level(4));
        assertEquals(5, Game.messages("key_signal_strength").size());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeIsTheFirstConfiguredOne() {
        Game.launch();
        // fr-rCA is Android's resource-qualifier form; the reply is expected as the language tag
        // fr-CA, with a hyphen and without the r.
        assertEquals("fr-CA", SystemConfigurationUtilWrap.getLocale("{}"));
    }
}
