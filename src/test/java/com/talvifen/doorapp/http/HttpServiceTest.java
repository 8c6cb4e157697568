/*
 * Runs HttpService requests against the test's local mock server and checks the order of listener
 * callbacks, the token header, and how server and connection errors reach the listener. It also
 * covers how the stored serverHost preference rewrites configured addresses, and how users are
 * stored in a database chosen per account. The execute helper appends one string per callback to
 * the shared events list and blocks until the request has finished. Because events outlives each
 * call, a test clears it before each new request and then compares the whole sequence.
 */
package com.talvifen.doorapp.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.talvifen.doorapp.AppTestBase;
import com.talvifen.doorapp.BuildConfig;
import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.doorapp.db.CommonDBHelper;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.domain.dao.UserDao;
import com.talvifen.doorapp.http.model.BaseModel;
import com.talvifen.doorapp.http.service.HttpCommonServiceRx;
import com.talvifen.library.util.SPManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpServiceTest extends AppTestBase {

    /**
     * Callback record in arrival order, such as "start", "background", then "success ok"; it is
     * never cleared here, only by the tests.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Sends changePassword with a params map whose only entry is a null memberId, so only the
     * stored token and the mocked answer matter; path serves only as the waitFor label, and type
     * decides whether the body is parsed into BaseModel or delivered as a String.
     */
    private <T> void execute(String path, Class<T> type) {
        Map<String, String> params = new HashMap<>();
        params.put("memberId", null);
        HttpService service = HttpService.getInstance();
        service.executeHttp(app, service.getRxGsonRetrofit().create(HttpCommonServiceRx.class).changePassword(HttpService.generateParams(params), HttpService.generateHeaders(params)), new HttpListener<T>() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                events.add("error " + errorCode.getErrorCode() + " " + errorCode.getErrorMsg());
            }

            @Override
            public void onDoInBackground(T t) {
                // onDoInBackground must run on a worker thread, so parsing never blocks the main
                // looper.
                assertNotSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                events.add("background");
            }

            @Override
            public void onSuccess(T t) {
                // BaseModel results record only the server message, while any other type records
                // the value itself, which is how the String call shows the whole body.
                events.add("success " + (t instanceof BaseModel ? ((BaseModel) t).getMessage() : t));
            }
        }, type);
        // Waiting for more than one event is not enough, because "background" arrives before
        // "success"; both [start, background, success] and [start, error] satisfy this stop
        // condition.
        waitFor(path, () -> events.size() > 1 && !events.get(events.size() - 1).equals("background"));
    }

    @Test
    public void executeHttpParsesTheBodyOffTheMainThreadAndGivesTheServersMessageOnError() throws Exception {
        // The token stored in preferences must come back as the request's "token" header, which is
        // checked below.
        SPManager.getInstance(app).put("token", "t9");
        answerOk("/community/member/changePassword", "null");
        execute("/community/member/changePassword", BaseModel.class);
        assertEquals("[start, background, success ok]", events.toString());
        assertEquals("t9", requests.get("/community/member/changePassword").getHeader("token"));
        events.clear();
        execute("/community/member/changePassword", String.class);
        // Index 2 is the success entry after start and background; the String form shows the
        // envelope the mock answer wraps around the "null" data.
        assertEquals("success {\"status\":\"200\",\"message\":\"ok\",\"data\":null}", events.get(2));

        events.clear();
        // A 400 with a JSON body yields onError with the body's status and message and no
        // background step.
        answer("/community/member/changePassword", 400, "{\"status\":\"400\",\"message\":\"原密码错误\"}");
        execute("/community/member/changePassword", BaseModel.class);
        assertEquals("[start, error 400 原密码错误]", events.toString());
        events.clear();
        // With the server gone the connection itself fails, which reports code 0 and a null
        // message.
        server.shutdown();
        execute("/community/member/changePassword", BaseModel.class);
        assertEquals("[start, error 0 null]", events.toString());
    }

    @Test
    public void serverHostStandsInForTheSchemeHostAndPort() {
        // The serverHost preference is present before this test runs, so both the address and the
        // host point at the mock server while the "/version/" path is kept.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/version/", HttpService.address(BuildConfig.serverVersionUpdateAddr));
        assertEquals("127.0.0.1", HttpService.host());
        // Without the preference, both calls fall back to the BuildConfig values unchanged.
        SPManager.getInstance(app).remove("serverHost");
        assertEquals(BuildConfig.serverAddr, HttpService.address(BuildConfig.serverAddr));
        assertEquals(BuildConfig.serverIp, HttpService.host());
    }

    @Test
    public void theUserStoreKeepsTheUserInItsAccountsDatabaseAcrossARestart() throws Exception {
        User user = new User();
        user.initWithJson("{\"memberId\":\"m5\",\"phone\":\"13500000000\",\"nickname\":\"老李\"}");
        user.setLoginStatus("1");
        EbeiApplication.setUser(user);
        UserDao.getInstance().insertOrUpdate(user);
        // The open database is named after the user's phone: "13500000000" gives
        // "13500000000_ebei.db".
        assertEquals("13500000000_ebei.db", CommonDBHelper.getInstance().getDatabaseName());

        // Clearing the cached static user forces getCurrentUser to load from whichever account
        // database is open.
        setStatic("mUser", null);
        CommonDBHelper.changeDBHelper("other");
        // Another account's database must not see this user.
        assertNull(UserDao.getInstance().getUserByAccount("13500000000"));
        CommonDBHelper.changeDBHelper("13500000000");
        // The nickname from the JSON comes back as getUserName after the reload.
        assertEquals("老李", EbeiApplication.getCurrentUser().getUserName());
        // Logging out keeps the row and sets its login status to "0".
        UserDao.getInstance().setUserLogout("13500000000");
        assertEquals("0", UserDao.getInstance().getUserByAccount("13500000000").getLoginStatus());
    }
}
