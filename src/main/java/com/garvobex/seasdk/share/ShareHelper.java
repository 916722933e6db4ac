package com.garvobex.seasdk.share;

import android.content.Context;

import com.garvobex.onesdk.common.utils.ResourceUtil;

/**
 * Reads the share settings from the app's resources.
 */
public class ShareHelper {
    private static final ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The string resource wx_app_id, null when the app has none.
     */
    public String getWxAppId(Context context) {
        int id = ResourceUtil.getStringId(context, "wx_app_id");
        return id == 0 ? null : context.getString(id);
    }
}
