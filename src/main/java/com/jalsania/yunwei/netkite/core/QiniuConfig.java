/*
 * Reads the Qiniu monitoring settings from the app's string resources, which are looked up by name
 * through ResourceUtil. A missing resource makes the getter return null, 0 or false.
 * getHttpmonitorUrl combines three of these lookups into one address, and getAppVersion reads the
 * installed package's version name instead of a resource. All methods are static and keep no
 * state, so each call queries the Context again.
 */
package com.jalsania.yunwei.netkite.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.garvobex.onesdk.common.utils.ResourceUtil;

/**
 * 七牛配置类
 */
public class QiniuConfig {
    /**
     * These are resource names, not values; each getter resolves one of them to a string resource
     * id at call time.
     */
    private static final String APPKEY = "qiniu_appkey";
    private static final String URL = "qiniu_url";
    private static final String REQUESTPATH = "qiniu_requestpath";
    private static final String LOGLEVEL = "qiniu_loglevel";
    private static final String LOGTAGNAME = "qiuniu_logtagname";
    private static final String LOGSTACKTRACE = "qiniu_logstacktrace";
    private static final String LOGSTACKTRACEFLAG = "true";


    /**
     * Returns the resolved string, or null when Resources throws NotFoundException for the
     * looked-up id.
     */
    public static String getAppKey(Context context) {
        try {
            return context.getResources().getString(ResourceUtil.getStringId(context, APPKEY));
        } catch (Resources.NotFoundException e) {
        }
        return null;
    }

    public static String getQiniuUrl(Context context) {
        try {
            return context.getResources().getString(ResourceUtil.getStringId(context, URL));
        } catch (Resources.NotFoundException e) {
        }
        return null;
    }

    public static String getQiniuRequestPath(Context context) {
        try {
            return context.getResources().getString(ResourceUtil.getStringId(context, REQUESTPATH));
        } catch (Resources.NotFoundException e) {
        }
        return null;
    }

    public static String getlogTagName(Context context) {
        try {
            return context.getResources().getString(ResourceUtil.getStringId(context, LOGTAGNAME));
        } catch (Resources.NotFoundException e) {
        }
        return null;
    }


    /**
     * The url resource is a format pattern: its first %s gets the app key and its second the
     * request path, e.g. "%s/%s" with "k" and "p" gives "k/p". Null when the url resource is absent.
     */
    public static String getHttpmonitorUrl(Context context) {
        String url = getQiniuUrl(context);
        return url == null ? null : String.format(url, getAppKey(context), getQiniuRequestPath(context));
    }

    public static int getLoglevel(Context context) {
        try {
            // The resource text is parsed as a decimal integer, so "3" gives 3; a missing resource
            // falls through to 0.
            return Integer.valueOf(context.getResources().getString(ResourceUtil.getStringId(context, LOGLEVEL)));
        } catch (Resources.NotFoundException e) {
        }
        return 0;
    }

    public static boolean getLogstacktrace(Context context) {
        try {
            String stackTrace = context.getResources().getString(ResourceUtil.getStringId(context, LOGSTACKTRACE));
            // Only the exact lowercase text "true" turns stack traces on; "TRUE" or a missing
            // resource gives false.
            if (LOGSTACKTRACEFLAG.equals(stackTrace)) {
                return true;
            }
        } catch (Resources.NotFoundException e) {
        }
        return false;

    }

    public static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // Flags 0 requests basic info for this app's own package; if the lookup fails, the
            // literal "unknowVersion" is returned.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "unknowVersion";
    }
}
