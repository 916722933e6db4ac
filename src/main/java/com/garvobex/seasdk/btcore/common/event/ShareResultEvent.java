/*
 * Immutable result that can only be made through the nested Builder, whose build copies the values
 * set so far. A field the builder was never given stays 0, so an event built without statusCode
 * reads as StatusCode.SHARE_SUCCESS and one without platform reports platform 0.
 */
package com.garvobex.seasdk.btcore.common.event;

/**
 * The outcome of a share: the platform and a StatusCode.
 */
public class ShareResultEvent {
    private final int platform;
    private final int statusCode;

    private ShareResultEvent(Builder builder) {
        this.platform = builder.platform;
        this.statusCode = builder.statusCode;
    }

    public int getPlatform() {
        return platform;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public static final class Builder {
        private int platform;
        private int statusCode;

        public Builder platform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public ShareResultEvent build() {
            return new ShareResultEvent(this);
        }
    }
}
