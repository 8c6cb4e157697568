package com.talvifen.doorapp.mqtt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talvifen.doorapp.BuildConfig;
import com.talvifen.doorapp.R;
import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.util.PublicUtil;
import com.talvifen.doorapp.view.homepage.LoginActivity;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 前台MQTT：登录用户一个连接，订阅 community/member/<userId>，消息转为通知栏通知。
 */
public class MQTTHelper {
    private static final String TAG = "MQTTHelper";
    static final String TOPIC_PREFIX = "community/member/";
    static final int NOTIFY_ID = 1001;

    private static MqttAsyncClient client;
    private static int notifyCount = 0;

    /**
     * 连接并订阅，已有连接(或正在连接)时不做任何事
     */
    public static synchronized void startWork(Context context) {
        if (client != null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        User user = EbeiApplication.getUser_2();
        final String userId = user != null ? user.getUserId() : SPManager.getInstance(appContext).get("userId", "");
        if (StringUtil.isStringNullOrEmpty(userId)) {
            Log.i(TAG, "MQTT未启动：没有登录用户");
            return;
        }
        String serverUri = "tcp://" + HttpService.host() + ":" + BuildConfig.mqttPort;
        try {
            final MqttAsyncClient c = new MqttAsyncClient(serverUri, userId + "_" + getDeviceId(appContext), new MemoryPersistence());
            c.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Log.i(TAG, "MQTT连接断开：" + (cause == null ? "" : cause.getMessage()));
                    if (drop(c) && SPManager.getInstance(appContext).get("isAPPForeground", false)) {
                        // 仍在前台时重连一次
                        startWork(appContext);
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    showMessage(appContext, topic, message);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(60);
            client = c;
            // 异步连接，结果在paho的线程回调
            c.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    if (!isCurrent(c)) {
                        // 连接期间已stopWork
                        release(c);
                        return;
                    }
                    Log.i(TAG, "MQTT已连接：" + c.getServerURI());
                    try {
                        c.subscribe(TOPIC_PREFIX + userId, 1);
                    } catch (Exception e) {
                        Log.i(TAG, "MQTT订阅失败：" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    Log.i(TAG, "MQTT连接失败：" + (e == null ? "" : e.getMessage()));
                    drop(c);
                    closeQuietly(c);
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "MQTT启动失败：" + e.getMessage());
            client = null;
        }
    }

    /**
     * 断开并丢弃连接
     */
    public static void stopWork(Context context) {
        MqttAsyncClient c;
        synchronized (MQTTHelper.class) {
            c = client;
            client = null;
        }
        if (c != null) {
            release(c);
        }
    }

    /**
     * 是否有连接(含正在连接)
     */
    public static synchronized boolean isWorking() {
        return client != null;
    }

    private static synchronized boolean isCurrent(MqttAsyncClient c) {
        return client == c;
    }

    private static synchronized boolean drop(MqttAsyncClient c) {
        if (client == c) {
            client = null;
            return true;
        }
        return false;
    }

    private static void release(final MqttAsyncClient c) {
        try {
            if (c.isConnected()) {
                c.disconnect(null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken token) {
                        closeQuietly(c);
                    }

                    @Override
                    public void onFailure(IMqttToken token, Throwable e) {
                        closeQuietly(c);
                    }
                });
            } else {
                // 正在连接时关闭会失败，由连接回调再释放
                c.close();
            }
        } catch (Exception e) {
            Log.i(TAG, "MQTT断开：" + e.getMessage());
        }
    }

    private static void closeQuietly(MqttAsyncClient c) {
        try {
            c.close();
        } catch (Exception e) {
            Log.i(TAG, "MQTT关闭：" + e.getMessage());
        }
    }

    /**
     * 每台设备一个随机id，与userId组成clientId
     */
    private static String getDeviceId(Context context) {
        String deviceId = SPManager.getInstance(context).get("mqttDeviceId", "");
        if (StringUtil.isStringNullOrEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            SPManager.getInstance(context).put("mqttDeviceId", deviceId);
        }
        return deviceId;
    }

    /**
     * 消息转为通知：JSON {"title":..,"content":..} 或纯文本
     */
    static void showMessage(Context context, String topic, MqttMessage message) {
        try {
            String text = new String(message.getPayload(), StandardCharsets.UTF_8).trim();
            Log.i(TAG, "MQTT消息 " + topic + "：" + text);
            String title = context.getString(R.string.app_name);
            String content = text;
            if (text.startsWith("{")) {
                try {
                    JSONObject jo = new JSONObject(text);
                    title = jo.optString("title", title);
                    content = jo.optString("content", text);
                } catch (Exception e) {
                    Log.i(TAG, "MQTT消息不是JSON：" + e.getMessage());
                }
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                intent = new Intent(context, LoginActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            int id;
            synchronized (MQTTHelper.class) {
                id = NOTIFY_ID + (notifyCount++ % 100);
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
            Notification notification = PublicUtil.getNotification(title, content, pendingIntent, NOTIFY_ID)
                    .setAutoCancel(true).build();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(id, notification);
        } catch (Exception e) {
            Log.i(TAG, "MQTT通知失败：" + e.getMessage());
        }
    }
}
