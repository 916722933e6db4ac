package com.garvobex.seasdk.btcore.common.constant;

/**
 * Status codes carried by result events.
 */
public class StatusCode {
    public static final int SHARE_SUCCESS = 0;
    public static final int SHARE_FAIL = 1;
}
