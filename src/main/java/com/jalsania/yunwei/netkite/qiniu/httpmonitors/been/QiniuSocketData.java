package com.jalsania.yunwei.netkite.qiniu.httpmonitors.been;

/**
 * The socket data of a monitor event; QiniuEventData stamps the platform on it.
 */
public class QiniuSocketData {
    private String platform;

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
