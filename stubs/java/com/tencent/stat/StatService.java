package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

/**
 * 腾讯移动分析(MTA)的替身（stand-in, not the Tencent SDK）：只有MtaUtil调用的成员，
 * 只把统计写到日志，不上报任何服务器。
 */
public class StatService {
    private static final String TAG = "StatService";

    public static void startStatService(Context context, String appKey, String version) {
        Log.i(TAG, "startStatService appKey=" + appKey + " version=" + version);
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        Log.i(TAG, "event " + event + " " + (properties == null ? "{}" : properties.toString()));
    }

    /**
     * 登录账号上报
     */
    public static void reportAccount(Context context, String account) {
        Log.i(TAG, "reportAccount " + account);
    }

    /**
     * 退出登录，清除账号
     */
    public static void removeAccount(Context context) {
        Log.i(TAG, "removeAccount");
    }
}
