package com.garvobex.seasdk.btcore.common.event;

import com.garvobex.seasdk.btcore.common.share.ShareObject;

/**
 * Asks the share module to share {@code shareObject} on {@code platform} (3 WeChat session,
 * 4 WeChat timeline).
 */
public class ShareEvent {
    private final int platform;
    private final ShareObject shareObject;

    public ShareEvent(int platform, ShareObject shareObject) {
        this.platform = platform;
        this.shareObject = shareObject;
    }

    public int getPlatform() {
        return platform;
    }

    public ShareObject getShareObject() {
        return shareObject;
    }
}
