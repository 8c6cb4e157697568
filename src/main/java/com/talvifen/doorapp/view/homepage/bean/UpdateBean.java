/*
 * Holds a parsed update response. retData wraps appPack, whose version and packageUrl describe the
 * package to download. There are no setters, so only whatever deserializes the response fills the
 * fields.
 */
package com.talvifen.doorapp.view.homepage.bean;

/**
 * 离线H5包的更新信息
 */
public class UpdateBean {
    /**
     * Null when the response has no retData, so callers must check it before calling getAppPack.
     */
    private RetData retData;

    public RetData getRetData() {
        return retData;
    }

    public static class RetData {
        private AppPack appPack;

        public AppPack getAppPack() {
            return appPack;
        }
    }

    public static class AppPack {
        private String version;
        private String packageUrl;

        public String getVersion() {
            return version;
        }

        public String getPackageUrl() {
            return packageUrl;
        }
    }
}
