package com.jalsania;

import androidx.core.content.FileProvider;

import com.jalsania.unity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Plays the game's part in tests: starts the app and reads what reaches the Unity stand-in. */
public final class Game {
    private Game() {
    }

    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The messages sent to the game with this msgkey, oldest first. */
    public static List<JSONObject> messages(String msgkey) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1));
            if (msgkey.equals(message.optString("msgkey"))) {
                found.add(message);
            }
        }
        return found;
    }

    public static List<String> logs(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            found.add(item.msg);
        }
        return found;
    }

    /**
     * FileProvider keeps the roots it first read in a static cache, while Robolectric gives each
     * test new folders: forget them.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until {@code done} holds, for work that other threads hand back. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
