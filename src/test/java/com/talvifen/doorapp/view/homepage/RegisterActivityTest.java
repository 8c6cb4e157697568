/*
 * Tests the phone registration, WeChat binding, profile completion and password reset screens
 * under Robolectric. Each test types into fields by id, clicks by id with a short idle, and sets
 * the server answer for an endpoint just before the click that sends it. Results are read from
 * toasts, from started intents, and from the request bodies recorded for each path. Refusals that
 * need no server, such as empty or mismatched fields, are checked with lastToast right after the
 * click.
 */
package com.talvifen.doorapp.view.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvifen.doorapp.AppTestBase;
import com.talvifen.doorapp.R;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.view.CordovaBaseActivity;
import com.talvifen.library.util.MD5;
import com.talvifen.library.util.SPManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

    /**
     * Idles after the click so posted handlers have run before the test checks toasts or intents.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(10);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerSendsTheCodeShowsTheInviteRowAndOpensTheProfile() {
        // The company config turns on invitation codes, which makes the invite row appear once it
        // arrives.
        answerOk("/community/company/config", "{\"enableInvitationCode\":\"1\"}");
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity activity = screen.get();
        waitFor("invite row", () -> activity.llInviteCode.getVisibility() == View.VISIBLE);

        click(activity, R.id.btnGetSecurityCode);
        // Without a phone number, no code request is sent.
        assertEquals("请输入手机号", lastToast());
        type(activity, R.id.etUserName, "13800000000");
        answer("/community/member/securityCode", 400, "{\"status\":\"400\",\"message\":\"发送太频繁\"}");
        click(activity, R.id.btnGetSecurityCode);
        waitForToast("发送太频繁");
        // A refused send leaves the button label unchanged, so no countdown has started.
        assertEquals("获取验证码", activity.btnGetSecurityCode.getText().toString());
        answerOk("/community/member/securityCode", "null");
        click(activity, R.id.btnGetSecurityCode);
        waitForToast("发送成功");
        // A successful send starts the countdown, whose label ends in "(s)".
        assertTrue(activity.btnGetSecurityCode.getText().toString().endsWith("(s)"));

        type(activity, R.id.etSecurityCode, "000000");
        click(activity, R.id.btnSubmit);
        // Submitting without ticking the protocol box is refused before any request.
        assertEquals(app.getString(R.string.ebei_register_protocol), lastToast());
        activity.ckProtocol.setChecked(true);
        answer("/community/member/register", 400, "{\"status\":\"400\",\"message\":\"验证码错误或已失效\"}");
        click(activity, R.id.btnSubmit);
        waitForToast("验证码错误或已失效");
        // Resetting the toasts makes the count below include only the next submit.
        ShadowToast.reset();
        answerOk("/community/member/register", "{\"member\":" + member("m1", "13800000000", "") + "}");
        click(activity, R.id.btnSubmit);
        // A member answer with no token counts as a failed registration, and exactly one toast,
        // the failure, is shown.
        waitForToast(app.getString(R.string.ebei_register_failure));
        assertEquals("no success toast without a token", 1, ShadowToast.shownToastCount());

        answerOk("/community/member/register", "{\"member\":" + member("m1", "13800000000", "") + ",\"token\":\"t1\",\"owner\":[{\"ownerId\":\"o1\"}]}");
        click(activity, R.id.btnSubmit);
        // With a token, the profile screen receives the user together with its single owner entry.
        Intent profile = waitForStarted(UserInfoCompleteActivity.class);
        assertEquals(1, ((User) profile.getSerializableExtra("user")).getOwnerInfos().size());
        assertEquals("t1", SPManager.getInstance(app).get("token", ""));

        click(activity, R.id.tvProtocol);
        // The protocol link opens the home web page titled with the agreement name.
        assertEquals("用户协议", waitForStarted(CordovaBaseActivity.class).getStringExtra("titleName"));

        // Destroying the screen must stop the countdown, so its label is frozen at whatever it
        // showed just before.
        String countdown = activity.btnGetSecurityCode.getText().toString();
        screen.pause().stop().destroy();
        idle(3000);
        assertEquals("the countdown ends with the screen", countdown, activity.btnGetSecurityCode.getText().toString());
    }

    @Test
    public void bindingHasItsOwnTitleNoProtocolAndBindsTheUnionId() {
        User user = new User();
        user.initWithJson("{\"unionId\":\"wx-c1\",\"companyId\":\"264\",\"isBind\":\"0\"}");
        // Bind mode is chosen by the intent action, and the user from the WeChat login supplies
        // the unionId.
        Intent intent = new Intent(app, RegisterActivity.class).setAction(RegisterActivity.ACTION_WX_BIND).putExtra("user", user);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertEquals("绑定手机号", ((TextView) activity.findViewById(R.id.tv_title_tag)).getText().toString());
        // Binding hides the protocol row, so no protocol check blocks the submit.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.viewProtocol).getVisibility());

        type(activity, R.id.etUserName, "13900000000");
        type(activity, R.id.etSecurityCode, "123456");
        answerOk("/community/wechat/bind", member("m2", "13900000000", ",\"unionId\":\"wx-c1\",\"token\":\"t2\""));
        click(activity, R.id.btnSubmit);
        waitForStarted(UserInfoCompleteActivity.class);
        // The wait and idle give a duplicate start time to happen, so the null check shows only
        // one profile screen opened.
        sleep(100);
        idle(100);
        assertNull("one profile screen", shadowOf(app).getNextStartedActivity());
        // The bind request carries the WeChat unionId next to the phone and code.
        assertTrue(requests.get("/community/wechat/bind").getBody().readUtf8().contains("unionId=wx-c1"));
        assertEquals("t2", SPManager.getInstance(app).get("token", ""));
    }

    @Test
    public void profileChecksItsFieldsThenOpensTheHomePage() {
        User user = new User();
        user.initWithJson(member("m1", "13800000000", ""));
        Intent intent = new Intent(app, UserInfoCompleteActivity.class).putExtra("user", user);
        UserInfoCompleteActivity activity = Robolectric.buildActivity(UserInfoCompleteActivity.class, intent).setup().get();
        click(activity, R.id.btnSubmit);
        // Checks run in order, and the empty real name is reported first.
        assertEquals("请输入真实姓名", lastToast());
        type(activity, R.id.etFullName, "王小明");
        type(activity, R.id.etNickName, "小明");
        type(activity, R.id.etPassword, "123456");
        click(activity, R.id.btnSubmit);
        // "123456" fails the password rule while "abc123" passes it.
        assertEquals(app.getString(R.string.ebei_password_not_valid), lastToast());
        type(activity, R.id.etPassword, "abc123");
        type(activity, R.id.etPasswordAgain, "abc124");
        click(activity, R.id.btnSubmit);
        assertEquals(app.getString(R.string.ebei_password_inconsitent), lastToast());

        type(activity, R.id.etPasswordAgain, "abc123");
        answerOk("/community/member/editUserInfo", member("m1", "13800000000", ""));
        click(activity, R.id.btnSubmit);
        waitForStarted(CordovaBaseActivity.class);
        assertTrue(activity.isFinishing());
        // The new password is sent as its MD5, as in login.
        assertTrue(requests.get("/community/member/editUserInfo").getBody().readUtf8().contains("password=" + new MD5().getMD5ofStr("abc123")));
        // Completing the profile sends the "userInfoCompleteSuccess" broadcast.
        assertEquals("userInfoCompleteSuccess", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void forgotPasswordResetsThroughTheServer() {
        ForgetPassordActivity activity = Robolectric.buildActivity(ForgetPassordActivity.class).setup().get();
        type(activity, R.id.etUserName, "13800000000");
        type(activity, R.id.etSecurityCode, "111111");
        type(activity, R.id.etPassword, "newpass1");
        click(activity, R.id.btnSubmit);
        // A missing confirmation is refused before any request.
        assertEquals(app.getString(R.string.ebei_input_new_password_again), lastToast());
        type(activity, R.id.etPasswordAgain, "newpass1");
        answer("/community/member/resetPassword", 400, "{\"status\":\"400\",\"message\":\"验证码错误或已失效\"}");
        click(activity, R.id.btnSubmit);
        waitForToast("验证码错误或已失效");

        answerOk("/community/member/resetPassword", "null");
        click(activity, R.id.btnSubmit);
        // A successful reset finishes the screen with RESULT_OK.
        waitFor("finish", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(requests.get("/community/member/resetPassword").getBody().readUtf8().contains("password=" + new MD5().getMD5ofStr("newpass1")));
    }
}
