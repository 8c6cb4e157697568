/*
 * Keeps at most one MQTT connection, for the current user, in the static client, with automatic
 * reconnect. Each message on that user's topic becomes a separate notification that opens
 * LoginActivity. startWork and stopWork are synchronized on the class, and the connect-failure
 * callback takes the same lock, so the field is only swapped under it. client is set before the
 * connect finishes, so a second startWork during a pending connect does nothing.
 */
package com.talvifen.doorapp.mqtt;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talvifen.doorapp.BuildConfig;
import com.talvifen.doorapp.R;
import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.util.PublicUtil;
import com.talvifen.doorapp.view.homepage.LoginActivity;
import com.talvifen.library.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 前台MQTT：登录用户一个连接，订阅 community/member/<userId>，消息转为通知栏通知。
 */
public class MQTTHelper {
    private static final String TAG = "MQTTHelper";
    private static final int NOTIFY_ID = 1001;

    /**
     * Non-null from the start of a connect until stopWork, or a failed connect, clears it.
     */
    private static MqttAsyncClient client;
    /**
     * Grows by one per message and is never reset, giving ids 1001, 1002 and so on.
     */
    private static int notifyCount = 0;

    /**
     * 连接并订阅，已有连接（或正在连接）时不做任何事
     */
    public static synchronized void startWork(Context context) {
        User user = EbeiApplication.getCurrentUser();
        if (client != null || user == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final String topic = "community/member/" + user.getUserId();
        try {
            // The broker host follows HttpService.host, so a saved serverHost redirects MQTT too.
            // Each startWork uses a fresh random client id and in-memory persistence.
            final MqttAsyncClient c = new MqttAsyncClient("tcp://" + HttpService.host() + ":" + BuildConfig.mqttPort,
                    MqttAsyncClient.generateClientId(), new MemoryPersistence());
            c.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // 每次（重新）连接后订阅
                    try {
                        // The QoS 1 subscription is repeated on every connect because, with the
                        // default clean session, a reconnect starts with no subscriptions.
                        c.subscribe(topic, 1);
                    } catch (Exception e) {
                        Log.i(TAG, "MQTT订阅失败：" + e.getMessage());
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.i(TAG, "MQTT连接断开");
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    showMessage(appContext, message);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            client = c;
            c.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    Log.i(TAG, "MQTT连接失败：" + (e == null ? "" : e.getMessage()));
                    synchronized (MQTTHelper.class) {
                        // Clears the field only if it still holds this client, so an older failure
                        // cannot wipe a client from a later startWork.
                        if (client == c) {
                            client = null;
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "MQTT启动失败：" + e.getMessage());
        }
    }

    /**
     * 断开并丢弃连接
     */
    public static synchronized void stopWork(Context context) {
        if (client == null) {
            return;
        }
        try {
            // Waits up to 1000 ms to quiesce and 1000 ms to disconnect before closing the client.
            client.disconnectForcibly(1000, 1000);
            client.close();
        } catch (Exception e) {
            Log.i(TAG, "MQTT断开：" + e.getMessage());
        }
        // Cleared even when disconnect or close threw, so startWork can connect again.
        client = null;
    }

    /**
     * 消息转为通知：JSON {"title":..,"content":..} 或纯文本
     */
    private static void showMessage(Context context, MqttMessage message) {
        String text = new String(message.getPayload(), StandardCharsets.UTF_8);
        String title = context.getString(R.string.app_name);
        String content = text;
        try {
            JSONObject jo = new JSONObject(text);
            // Missing keys fall back: title to the app name and content to the whole text.
            // Non-JSON text keeps both defaults, so a payload of hello shows the app name over
            // hello.
            title = jo.optString("title", title);
            content = jo.optString("content", text);
        } catch (Exception e) {
            // 纯文本消息
        }
        Intent intent = new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The same id serves as both notification id and PendingIntent request code, so each
        // message gets its own notification and intent instead of replacing the last.
        int id = NOTIFY_ID + notifyCount++;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, PublicUtil.getNotification(title, content, pendingIntent, NOTIFY_ID).setAutoCancel(true).build());
    }
}
