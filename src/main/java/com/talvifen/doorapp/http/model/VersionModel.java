/*
 * Gson target for the version check: data.hasNewVersion, plus the new version's details (version,
 * url and updateDesc) held under data's key "1".
 */
package com.talvifen.doorapp.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * 版本检查的返回，新版本信息在data的键"1"下
 */
public class VersionModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean hasNewVersion;
        /**
         * Maps JSON key "1" to this field, so a response without that key leaves newVersion null
         * even when hasNewVersion is true.
         */
        @SerializedName("1")
        private VersionBean newVersion;

        public boolean isHasNewVersion() {
            return hasNewVersion;
        }

        public VersionBean getNewVersion() {
            return newVersion;
        }
    }

    public static class VersionBean {
        private String version;
        private String url;
        private String updateDesc;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public String getUpdateDesc() {
            return updateDesc;
        }
    }
}
