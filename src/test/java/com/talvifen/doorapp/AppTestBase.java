/*
 * Base class for Robolectric app tests. Before each test it starts a MockWebServer and stores its
 * address as the app's serverHost. It then resets the HTTP client and, by reflection, clears the
 * stored user and activity list on EbeiApplication. Tests register canned replies per path with
 * answer or answerOk, inspect what was sent through requests, and use waitFor or idle to advance
 * the main looper while responses arrive on other threads. Helpers wait for toasts and for started
 * Activities.
 */
package com.talvifen.doorapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.library.util.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Runs the app under Robolectric against server answers given per path by each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected MockWebServer server;
    /**
     * Concurrent maps, because the dispatcher runs on the server's threads while the test thread
     * registers answers and reads requests.
     */
    protected final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Keeps only the latest request for each path; earlier ones are overwritten.
     */
    protected final Map<String, RecordedRequest> requests = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The query string is stripped, so "/a/b?x=1" is stored and answered as "/a/b".
                String path = request.getPath().replaceAll("\\?.*", "");
                requests.put(path, request);
                MockResponse answer = answers.get(path);
                // A path with no registered answer gets a 404 whose JSON body has status and
                // message fields.
                return answer != null ? answer : new MockResponse().setResponseCode(404).setBody("{\"status\":\"404\",\"message\":\"not found\"}");
            }
        });
        server.start();
        // getPort is valid only after start. Each test gets a new port, so the stored host is
        // rewritten every time.
        SPManager.getInstance(app).put("serverHost", "http://127.0.0.1:" + server.getPort());
        HttpService.getInstance().resetHttp();
        // A new process: the statics of the last test's process are gone.
        setStatic("mUser", null);
        ((List<?>) getStatic("mActivitys")).clear();
    }

    @After
    public void stopServer() throws Exception {
        // Shutting down after each test frees the port; the next test starts its own server.
        server.shutdown();
    }

    protected void answer(String path, int code, String json) {
        answers.put(path, new MockResponse().setResponseCode(code).setBody(json));
    }

    protected void answerOk(String path, String dataJson) {
        // Wraps the data in a success body. For example, answerOk("/x", "[]") gives
        // {"status":"200","message":"ok","data":[]}; dataJson must be a valid JSON value.
        answer(path, 200, "{\"status\":\"200\",\"message\":\"ok\",\"data\":" + dataJson + "}");
    }

    protected static String member(String id, String phone, String extra) {
        // extra is inserted before the closing brace, so it must be empty or start with a comma,
        // such as ",\"a\":1".
        return "{\"memberId\":\"" + id + "\",\"phone\":\"" + phone + "\",\"nickname\":\"小王\",\"projectName\":\"幸福里\"" + extra + "}";
    }

    /** Idles the main looper until the condition holds (requests run on OkHttp's threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Allows eight seconds of real time. Each round advances the looper by 50ms, then sleeps
        // 10ms so OkHttp threads can post their results.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            // Once the deadline passes, the assertion fails with a message naming what was
            // awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A picture file made from one of the app's own guide pictures. */
    protected File pictureFile(File file) throws Exception {
        try (InputStream in = app.getAssets().open("images/img_loading_one.png")) {
            // Files.copy throws when the target file already exists, so each call needs a new
            // path.
            Files.copy(in, file.toPath());
        }
        return file;
    }

    protected void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast that was followed by another one
        // is missed.
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    protected Intent waitForStarted(Class<?> activity) {
        Intent[] found = new Intent[1];
        waitFor("start of " + activity.getSimpleName(), () -> {
            Intent next;
            // Started intents are taken from the queue, and those before the match are dropped, so
            // a later call will not see them.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // waitFor fails unless the condition returned true, so the value returned here is never
        // null.
        return found[0];
    }

    protected static void setStatic(String name, Object value) throws Exception {
        // Only fields declared on EbeiApplication itself are found; a wrong name throws
        // NoSuchFieldException. The field is static, so null is passed as the target.
        Field field = EbeiApplication.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(String name) throws Exception {
        Field field = EbeiApplication.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
