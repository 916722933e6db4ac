package com.jalsania.yunwei.netkite.qiniu.httpmonitors.been;

/**
 * The patch data of a monitor event; QiniuEventData stamps the platform on it.
 */
public class QiniuPatchData {
    private String platform;

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
