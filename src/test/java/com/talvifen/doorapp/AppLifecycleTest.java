/*
 * Covers the switch between foreground and background. It sets a fresh user and the offline flag,
 * registers push, then opens a screen and checks the foreground flag, the cleared push id and
 * Tinker. It then publishes a retained MQTT message on the user's topic and waits for the
 * notification it produces. Finally it pauses and stops the screen and checks the background flag,
 * the push id saved as channel_id and the last broadcast action.
 */
package com.talvifen.doorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.mqtt.MQTTHelper;
import com.talvifen.doorapp.view.setting.AboutActivity;
import com.talvifen.library.util.SPManager;
import com.tencent.tinker.lib.tinker.Tinker;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Foreground and background work. MQTT needs the broker that .ci/run starts (mosquitto on 1883).
 */
public class AppLifecycleTest extends AppTestBase {

    @Test
    public void foregroundStartsMqttAndStopsPushBackgroundStartsPush() throws Exception {
        // A unique member id per run keeps this topic apart from retained messages left by earlier
        // runs.
        String userId = "m" + System.nanoTime();
        User user = new User();
        user.initWithJson("{\"memberId\":\"" + userId + "\",\"phone\":\"13800000000\"}");
        EbeiApplication.setUser(user);
        SPManager.getInstance(app).put("isLoginOffline", false);
        // Push is registered before the screen opens, so the null reg id asserted afterwards shows
        // that the foreground step cleared it.
        MiPushClient.registerPush(app, "id", "key");

        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        assertTrue(SPManager.getInstance(app).get("isAPPForeground", false));
        assertNull(MiPushClient.getRegId(app));
        assertTrue(Tinker.isTinkerInstalled());

        // A message on the user's topic (retained, so it arrives once the app has subscribed).
        MqttClient publisher = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        publisher.connect();
        MqttMessage message = new MqttMessage("{\"title\":\"访客到访\",\"content\":\"您有一位访客\"}".getBytes("UTF-8"));
        message.setRetained(true);
        publisher.publish("community/member/" + userId, message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            waitFor("notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        } finally {
            // Publishing an empty retained payload clears the retained message on the broker. This
            // cleanup and stopping MQTT work also run when the wait times out.
            publisher.publish("community/member/" + userId, new byte[0], 1, true);
            publisher.disconnect();
            MQTTHelper.stopWork(app);
        }
        // waitFor has already ensured the list is not empty.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("访客到访", notification.extras.getString(Notification.EXTRA_TITLE));

        // Pausing and then stopping the only screen takes the app to the background.
        screen.pause().stop();
        assertFalse(SPManager.getInstance(app).get("isAPPForeground", true));
        // The stored channel_id must match whatever reg id the push client holds once the app is
        // in the background.
        assertEquals(MiPushClient.getRegId(app), SPManager.getInstance(app).get("channel_id", ""));
        // Only the most recent broadcast is checked.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.gzbfdc.community.APP_BACKGROUND_ACTION", last.getAction());
    }
}
