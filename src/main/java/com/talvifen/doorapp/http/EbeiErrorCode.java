/*
 * Carries a failed request's status to HttpListener.onError. HttpService sets errorMsg only from a
 * non-2xx body's "message" field and otherwise leaves it null.
 */
package com.talvifen.doorapp.http;

/**
 * 请求失败信息：HTTP状态码（网络失败为0）与服务器返回的提示
 */
public class EbeiErrorCode {
    private int errorCode;
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
