package com.talvifen.doorapp.http.model;

/**
 * 应用启动日志的返回
 */
public class AddLogBean extends BaseModel {
}
