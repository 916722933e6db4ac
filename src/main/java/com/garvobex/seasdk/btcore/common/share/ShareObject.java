/*
 * Immutable description of one share, carried inside a ShareEvent; text fields may be null when
 * the type doesn't use them. Its sharePlatform can differ from the event's platform: ShareTest
 * posts platform 3 with an object for 4 and expects the failure reported for 4.
 */
package com.garvobex.seasdk.btcore.common.share;

/**
 * What to share: shareType 0 web page, 1 text, 2 image.
 */
public class ShareObject {
    private final int shareType;
    private final int sharePlatform;
    private final String title;
    private final String des;
    private final String shareUrl;
    private final String imgPath;

    public ShareObject(int shareType, int sharePlatform, String title, String des, String shareUrl, String imgPath) {
        this.shareType = shareType;
        this.sharePlatform = sharePlatform;
        this.title = title;
        this.des = des;
        this.shareUrl = shareUrl;
        this.imgPath = imgPath;
    }

    public int getShareType() {
        return shareType;
    }

    public int getSharePlatform() {
        return sharePlatform;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImgPath() {
        return imgPath;
    }
}
