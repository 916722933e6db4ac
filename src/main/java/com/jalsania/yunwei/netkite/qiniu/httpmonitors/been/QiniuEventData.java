/*
 * Holds one monitoring event that is both an ORMLite table row and a Gson JSON object, with the
 * fields marked @Expose going into the JSON. Builder gathers version, tag and device id values
 * plus a socket or patch payload, and serializes that payload to JSON up front. build() then hands
 * the builder to the private constructor, which sets the fixed name and type constants and stamps
 * the current time. Setters let stored rows be changed after creation.
 */
package com.jalsania.yunwei.netkite.qiniu.httpmonitors.been;

import android.text.TextUtils;

import com.jalsania.yunwei.netkite.util.NetkiteLog;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * 七牛Event表的Model
 */
public class QiniuEventData {
    /**
     * name
     */
    public static final String MONITOR = "monitor";
    /**
     * type
     */
    public static final String AUTO_CAPTURED = "auto_captured";

    @Expose
    @DatabaseField
    private String name;

    @Expose
    @DatabaseField
    private String type;

    /**
     * Creation time in milliseconds is also the table's primary key, so two events built in the
     * same millisecond get the same id.
     */
    @Expose
    @DatabaseField(id = true)
    private long time;

    @Expose
    @DatabaseField
    private String app_version;

    @Expose
    @DatabaseField
    private String sdk_version;

    @Expose
    @DatabaseField
    private String tag;

    /**
     * Stored under its field name in the table but written as "sdk_id" in JSON.
     */
    @Expose
    @DatabaseField
    @SerializedName("sdk_id")
    private String sdk_imei;

    /**
     * Holds the payload that Builder has already serialized to JSON, and is written out as
     * "content".
     */
    @Expose
    @DatabaseField
    @SerializedName("content")
    private String qiNiuData;

    /**
     * ORMLite creates the objects for rows read from the table through a no-argument constructor.
     */
    private QiniuEventData() {

    }

    private QiniuEventData(Builder builder) {
        this.name = MONITOR;
        this.type = AUTO_CAPTURED;
        this.time = System.currentTimeMillis();
        this.app_version = builder.app_version;
        this.sdk_version = builder.sdk_version;
        this.tag = builder.tag;
        this.sdk_imei = builder.sdk_imei;
        // Socket data wins when both payloads are set; if neither is set, as with a builder that
        // never had a payload call, qiNiuData stays null.
        if (!TextUtils.isEmpty(builder.qiNiuSocketData)) {
            this.qiNiuData = builder.qiNiuSocketData;
        } else if (!TextUtils.isEmpty(builder.qiNiuPatchData)) {
            this.qiNiuData = builder.qiNiuPatchData;
        }
    }

    public String getSdk_imei() {
        return sdk_imei;
    }

    public void setSdk_imei(String sdk_imei) {
        this.sdk_imei = sdk_imei;
    }

    public String getQiNiuData() {
        return qiNiuData;
    }

    public void setQiNiuData(String qiNiuData) {
        this.qiNiuData = qiNiuData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public static final class Builder {
        private String platform;
        private String sdk_version;
        private String app_version;
        private String tag;
        private String sdk_imei;
        private String qiNiuSocketData;
        private String qiNiuPatchData;

        public Builder() {
            // These defaults apply when the matching setter is never called; platform has no
            // setter and is always "Android".
            this.platform = "Android";
            this.sdk_version = "1.0.5";
            this.app_version = "1.0.5";
        }


        public Builder sdk_imei(String sdk_imei) {
            this.sdk_imei = sdk_imei;
            return this;
        }

        public Builder app_version(String app_version) {
            this.app_version = app_version;
            return this;
        }

        public Builder sdk_version(String sdk_version) {
            this.sdk_version = sdk_version;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder socketData(QiniuSocketData socketData) {
            // The caller's object is modified: its platform is set before Gson serializes it, so
            // the JSON carries "Android".
            socketData.setPlatform(platform);
            // Calling socketData again replaces the earlier JSON instead of merging with it.
            this.qiNiuSocketData = new Gson().toJson(socketData);
            NetkiteLog.d(String.format("Track socketData : < %s >", qiNiuSocketData));
            return this;
        }

        public Builder patchData(QiniuPatchData patchData) {
            patchData.setPlatform(platform);
            this.qiNiuPatchData = new Gson().toJson(patchData);
            NetkiteLog.d(String.format("Track patchData : < %s >", qiNiuPatchData));
            return this;
        }

        /**
         * Each call makes a new event with a fresh timestamp, so one builder can produce several
         * events that share its values.
         */
        public QiniuEventData build() {
            return new QiniuEventData(this);
        }
    }
}
