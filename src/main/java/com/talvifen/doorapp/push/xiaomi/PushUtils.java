/*
 * Registers and unregisters Xiaomi push and saves the registration id under channel_id. It also
 * reports a member's state to the server as a blocking call that sends that channel id with the
 * saved userId.
 */
package com.talvifen.doorapp.push.xiaomi;

import android.content.Context;

import com.talvifen.doorapp.BuildConfig;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.http.service.HttpCommonServiceRx;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 后台时的小米推送，以及向服务器上报用户状态
 */
public class PushUtils {
    private static final String TAG = "PushUtils";

    /**
     * 注册推送，保存得到的regId为channel_id
     */
    public static void startPushService(Context context) {
        MiPushClient.registerPush(context, BuildConfig.xmAppId, BuildConfig.xmAppKey);
        String regId = MiPushClient.getRegId(context);
        // An empty regId leaves any previously saved channel_id in place.
        if (!StringUtil.isStringNullOrEmpty(regId)) {
            SPManager.getInstance(context).put("channel_id", regId);
        }
        Log.i(TAG, "小米推送已注册：" + regId);
    }

    public static void stopPushService(Context context) {
        MiPushClient.unregisterPush(context);
        Log.i(TAG, "小米推送已停止");
    }

    /**
     * 同步上报状态（在io线程调用）
     *
     * @param state 状态，退出登录为"1"
     */
    public static void sendMyStateUrl(Context context, String state) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("memberId", SPManager.getInstance(context).get("userId", ""));
        params.put("channelId", SPManager.getInstance(context).get("channel_id", ""));
        params.put("state", state);
        try {
            Call<ResponseBody> call = HttpService.getInstance().getRxGsonRetrofit().create(HttpCommonServiceRx.class)
                    .sendMyState(HttpService.generateParams(params), HttpService.generateHeaders(params));
            // execute runs synchronously on the current thread, which is why this must not be the
            // main thread.
            Response<ResponseBody> response = call.execute();
            if (response.body() != null) {
                // Closing the body releases the connection; the body content itself is not used.
                response.body().close();
            }
            // Any status counts as sent: only the code is logged, and non-2xx bodies are not read.
            Log.i(TAG, "上报状态" + state + "：" + response.code());
        } catch (Exception e) {
            // Network and setup errors are logged and swallowed, and the caller gets no result.
            Log.i(TAG, "上报状态失败：" + e.getMessage());
        }
    }
}
