package com.lormerel.module.setting.updateversion.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Newest app version from /update/versionInfo (data), filled by Gson from the snake_case keys in
 * the annotations.
 */
public class VersionData {

    /** versionCode of the new version, as text. */
    @SerializedName("code")
    private String code;
    /** Version name, e.g. "1.0.2". */
    @SerializedName("version")
    private String version;
    /** Download size text, e.g. "12.3M". */
    @SerializedName("app_size")
    private String appSize;
    /** What changed (HTML). */
    @SerializedName("update_info")
    private String updateInfo;
    /** 1 published, 0 not published. */
    @SerializedName("publish_status")
    private int publishStatus;
    /** 1 the update is forced. */
    @SerializedName("force_update_status")
    private int forceUpdateStatus;
    /** APK path relative to the download host. */
    @SerializedName("url")
    private String url;

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public int getPublishStatus() {
        return publishStatus;
    }

    public int getForceUpdateStatus() {
        return forceUpdateStatus;
    }

    public String getUrl() {
        return url;
    }
}
