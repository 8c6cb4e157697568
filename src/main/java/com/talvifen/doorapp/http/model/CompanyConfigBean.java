/*
 * Gson target for the company config response. It keeps only data.enableInvitationCode, read as a
 * string, and ignores other keys.
 */
package com.talvifen.doorapp.http.model;

/**
 * 公司配置
 */
public class CompanyConfigBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String enableInvitationCode;

        public String getEnableInvitationCode() {
            return enableInvitationCode;
        }
    }
}
