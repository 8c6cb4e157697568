/*
 * Holds a version-check result as four settable fields: whether a newer build exists, its name,
 * its download url and its description. Each getter returns the value last set, which is false or
 * null before any setter runs.
 */
package com.talvifen.doorapp.bean;

import java.io.Serializable;

/**
 * 版本检查结果
 */
public class VersionInfo implements Serializable {
    private boolean hasNewVersion;
    private String versionName;
    private String url;
    private String versionDesc;

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }
}
