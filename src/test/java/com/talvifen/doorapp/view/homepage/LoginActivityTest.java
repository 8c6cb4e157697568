/*
 * Drives LoginActivity under Robolectric from a launcher intent through the consent dialog, the
 * welcome with its ad and guide pages, the H5 package download, password login, automatic login on
 * a later start, and WeChat login. Each test queues the server answer for a path before the action
 * that calls it. It then waits with waitFor, waitForStarted or waitForToast, because results
 * arrive on background threads. launchConsented stores the same showSecret=false that the agree
 * button stores, so those tests skip the dialog.
 */
package com.talvifen.doorapp.view.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.doorapp.AppTestBase;
import com.talvifen.doorapp.R;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.util.H5Util;
import com.talvifen.doorapp.view.CordovaBaseActivity;
import com.talvifen.doorapp.view.preview.activity.PreviewHomeActivity;
import com.talvifen.doorapp.wxapi.WXEntryActivity;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.MD5;
import com.talvifen.library.util.SPManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;

public class LoginActivityTest extends AppTestBase {

    /**
     * Returns the controller rather than the activity so a test can end the screen's lifecycle
     * itself.
     */
    private ActivityController<LoginActivity> start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    private LoginActivity launch() {
        return start().get();
    }

    private LoginActivity launchConsented() {
        SPManager.getInstance(app).put("showSecret", false);
        return launch();
    }

    /**
     * Idles after the click so the handlers the click posts have run before the test checks the
     * result.
     */
    private static void click(View view) {
        view.performClick();
        idle(10);
    }

    @Test
    public void consentDisagreeClosesAndAgreeGoesOnThroughTheGuide() {
        LoginActivity first = launch();
        // Disagreeing finishes the screen and leaves showSecret at its default true, so the next
        // start asks again.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_secret_not_agree));
        assertTrue(first.isFinishing());
        assertTrue(SPManager.getInstance(app).get("showSecret", true));

        LoginActivity second = launch();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_secret_agree));
        assertFalse(SPManager.getInstance(app).get("showSecret", true));
        // The first start's welcome ends in the guide pages; the last page's button leads to login.
        waitFor("guide", () -> second.guidePage.getVisibility() == View.VISIBLE);
        // The guide has three pages, and the button that leaves it is on the last one, index 2.
        assertEquals(3, second.viewpager.getAdapter().getCount());
        ImageView firstPicture = second.viewpager.getChildAt(0).findViewById(R.id.iv_loading_page);
        // The first picture loads asynchronously, so the test waits for it before moving on.
        waitFor("first guide picture", () -> firstPicture.getDrawable() != null);
        // The last page's view is taken from the adapter by position instead of from viewpager's
        // children.
        click(((View) second.viewpager.getAdapter().instantiateItem(second.viewpager, 2)).findViewById(R.id.tv_go_next));
        assertEquals(View.GONE, second.guidePage.getVisibility());
        assertEquals(View.VISIBLE, second.loginFrame.getVisibility());
    }

    @Test
    public void consentLinkOpensTheAgreementPage() {
        launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_secret_content);
        // The consent text carries two links, and the first one opens the user agreement.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent intent = waitForStarted(PreviewHomeActivity.class);
        assertEquals("用户协议", intent.getStringExtra("title"));

        // Building the preview from the captured intent shows that its "url" extra is what the
        // WebView loads.
        PreviewHomeActivity page = Robolectric.buildActivity(PreviewHomeActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.wb_preview)).getLastLoadedUrl());
    }

    @Test
    public void grantedStartDownloadsTheNewerH5Package() throws Exception {
        // A one-entry zip holding index.html stands as the H5 package.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<a href=\"ebeiapp://setting\">设置</a>".getBytes("UTF-8"));
        }
        // Package 10057 reports a version far ahead, so it counts as newer and its packageUrl on
        // the mock server is fetched.
        answer("/version/h5/10057", 200, "{\"retData\":{\"appPack\":{\"version\":\"20990101000000000\",\"packageUrl\":\"" + server.url("/files/h5.zip") + "\"}}}");
        // The zip is binary, so it goes into answers as a raw MockResponse buffer instead of
        // through the text-bodied answer helper.
        answers.put("/files/h5.zip", new okhttp3.mockwebserver.MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        LoginActivity activity = launchConsented();

        waitFor("login form", () -> activity.loginFrame.getVisibility() == View.VISIBLE);
        // The installed version is stored as "<package>-<version>", here
        // "10057-20990101000000000".
        assertEquals("10057-20990101000000000", SPManager.getInstance(app).get("updateVersion", ""));
        // The package unzips under CommonUtil.getFile(app, "10057") into a "10057" folder.
        File index = new File(CommonUtil.getFile(app, "10057") + "/10057/index.html");
        assertTrue(index.exists());
        H5Util h5Util = new H5Util(app);
        h5Util.initH5Url();
        // After the download, initH5Url resolves to the local index.html as a file URL.
        assertEquals("file://" + index.getAbsolutePath(), h5Util.getH5Url());
    }

    @Test
    public void storedAdShowsWithCountdownAndSkipAndTheNextAdIsFetched() throws Exception {
        // A stored ad file makes the welcome show the ad first, while the list request fetches the
        // next ad for a later start.
        File ad = pictureFile(new File(app.getCacheDir(), "ad.png"));
        SPManager.getInstance(app).put("advertisementFile", ad.getPath());
        answerOk("/community/advertisement/list", "[{\"gmId\":\"g2\",\"picture\":\"" + server.url("/files/next.png") + "\"}]");
        answer("/files/next.png", 200, "png");
        LoginActivity activity = launchConsented();

        waitFor("ad", () -> activity.mAdvertisementView.getVisibility() == View.VISIBLE);
        waitFor("ad picture", () -> activity.mAdvertisementImage.getDrawable() != null);
        // The countdown text is one digit from 1 to 5 followed by the skip label.
        assertTrue(activity.mTimeCountText.getText().toString().matches("[1-5]跳过"));
        click(activity.mTimeCountText);
        waitFor("login form", () -> activity.loginFrame.getVisibility() == View.VISIBLE);
        // The next ad's id and its downloaded file replace the stored ones, so the file name
        // becomes next.png.
        waitFor("next ad stored", () -> "g2".equals(SPManager.getInstance(app).get("advertisementId", "")));
        assertTrue(new File(SPManager.getInstance(app).get("advertisementFile", "")).getName().equals("next.png"));
    }

    @Test
    public void loginChecksFieldsShowsServerErrorsAndALaterStartLogsInByItself() throws Exception {
        SPManager.getInstance(app).put("showSecret", false);
        ActivityController<LoginActivity> left = start();
        // Waiting for the ad request makes sure the welcome is running when the screen is
        // destroyed.
        waitFor("welcome's ad request", () -> requests.containsKey("/community/advertisement/list"));
        left.pause().stop().destroy();
        idle(3000);
        assertEquals("the welcome ends with the screen", View.GONE, left.get().loginFrame.getVisibility());

        LoginActivity activity = launch();
        waitFor("login form", () -> activity.loginFrame.getVisibility() == View.VISIBLE);
        // An empty account and then an empty password are refused with toasts before any request
        // is made.
        click(activity.btnLogin);
        assertEquals("请输入账号", lastToast());
        activity.etUserName.setText("13800000000");
        click(activity.btnLogin);
        assertEquals("请输入密码", lastToast());

        answer("/community/member/login", 400, "{\"status\":\"400\",\"message\":\"账号或密码错误\"}");
        activity.etPassword.setText("bad-pass");
        click(activity.btnLogin);
        waitForToast("账号或密码错误");
        // A refused login keeps the form on screen.
        assertEquals(View.VISIBLE, activity.loginFrame.getVisibility());

        answerOk("/community/member/login", "{\"member\":" + member("m1", "13800000000", "") + ",\"token\":\"t1\",\"owner\":[]}");
        activity.etPassword.setText("good-pass1");
        click(activity.btnLogin);
        waitForStarted(CordovaBaseActivity.class);
        // The password is sent as the MD5 of the typed text, never as plain text.
        assertTrue(requests.get("/community/member/login").getBody().readUtf8().contains("password=" + new MD5().getMD5ofStr("good-pass1")));
        assertEquals("t1", SPManager.getInstance(app).get("token", ""));

        setStatic("mUser", null); // the app's process ends
        // With a logged-in user in the database and no cached user, a fresh start goes straight to
        // the home page and finishes itself.
        LoginActivity later = launch();
        waitForStarted(CordovaBaseActivity.class);
        assertTrue(later.isFinishing());
        assertEquals("小王", com.talvifen.doorapp.application.EbeiApplication.getCurrentUser().getUserName());
    }

    @Test
    public void weChatNeedsTheAppAndItsCodeLogsInOrOpensBinding() {
        LoginActivity activity = launchConsented();
        waitFor("login form", () -> activity.loginFrame.getVisibility() == View.VISIBLE);
        // The test device has no WeChat installed, so the button only shows the install toast.
        click(activity.findViewById(R.id.btnLoginWX));
        assertEquals("请安装微信", lastToast());

        // isBind "0" means the WeChat account has no phone yet, so the code opens RegisterActivity
        // in bind mode with a user carrying the returned unionId.
        answerOk("/community/wechat/login", "{\"unionId\":\"wx-c1\",\"companyId\":\"264\",\"isBind\":\"0\"}");
        sendAuthAnswer("c1");
        Intent bind = waitForStarted(RegisterActivity.class);
        assertEquals(RegisterActivity.ACTION_WX_BIND, bind.getAction());
        assertEquals("wx-c1", ((User) bind.getSerializableExtra("user")).getUnionId());
        assertTrue(requests.get("/community/wechat/login").getBody().readUtf8().contains("code=c1"));

        // With isBind "1" and a token, the same callback logs in directly and stores the token.
        answerOk("/community/wechat/login", member("m2", "13900000000", ",\"isBind\":\"1\",\"token\":\"t2\""));
        sendAuthAnswer("c2");
        waitForStarted(CordovaBaseActivity.class);
        assertEquals("t2", SPManager.getInstance(app).get("token", ""));
    }

    /**
     * Simulates WeChat returning an authorization code by delivering a successful SendAuth
     * response to WXEntryActivity.
     */
    private void sendAuthAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        idle(10);
    }
}
