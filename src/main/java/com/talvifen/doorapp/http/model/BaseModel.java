/*
 * Gson target for the common response envelope: status and message as strings, with data left as
 * whatever Gson builds for an untyped Object.
 */
package com.talvifen.doorapp.http.model;

/**
 * 服务器通用返回：{"status":"200","message":"..","data":..}
 */
public class BaseModel {
    private String status;
    private String message;
    private Object data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
