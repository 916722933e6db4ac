package com.garvobex.onesdk.common.utils;

import android.content.Context;

/**
 * Stand-in for the OneSDK resource helper: looks a string resource up by name.
 */
public class ResourceUtil {
    /**
     * The id of the app's string resource {@code name}, 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
