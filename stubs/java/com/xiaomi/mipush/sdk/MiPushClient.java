package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 小米推送SDK的替身（stand-in, not the Xiaomi SDK）：只有应用调用的成员。
 * 注册时由appId和本机id得到regId，保存在自己的SharedPreferences里，不连接任何推送服务。
 */
public class MiPushClient {
    private static final String TAG = "MiPushClient";
    private static final String SP_NAME = "mipush_stand_in";

    public static void registerPush(Context context, String appID, String appKey) {
        SharedPreferences sp = prefs(context);
        String deviceId = sp.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        String regId = UUID.nameUUIDFromBytes((appID + ":" + deviceId).getBytes(StandardCharsets.UTF_8)).toString();
        sp.edit().putString("device_id", deviceId).putString("reg_id", regId).putBoolean("registered", true).apply();
        Log.i(TAG, "registerPush appId=" + appID + " regId=" + regId);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().putBoolean("registered", false).apply();
        Log.i(TAG, "unregisterPush");
    }

    /**
     * 已注册时的regId，否则null
     */
    public static String getRegId(Context context) {
        SharedPreferences sp = prefs(context);
        return sp.getBoolean("registered", false) ? sp.getString("reg_id", null) : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
