package com.talvifen.doorapp.view.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.doorapp.AppTestBase;
import com.talvifen.doorapp.R;
import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.domain.dao.UserDao;
import com.talvifen.doorapp.util.PublicUtil;
import com.talvifen.doorapp.view.CordovaBaseActivity;
import com.talvifen.doorapp.view.PreviewPictureActivity;
import com.talvifen.doorapp.view.VersionUpdateDialog;
import com.talvifen.doorapp.view.homepage.LoginActivity;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.SPManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class SettingActivityTest extends AppTestBase {

    /**
     * Version answer template: hasNewVersion true, the details under key "1", and %s filled with
     * the package URL.
     */
    private static final String NEWER = "{\"hasNewVersion\":true,\"1\":{\"version\":\"1.20\",\"url\":\"%s\",\"updateDesc\":\"修复问题\"}}";

    private void logIn() {
        User user = new User();
        user.initWithJson(member("m1", "13800000000", ""));
        user.setLoginStatus("1");
        EbeiApplication.setUser(user);
        UserDao.getInstance().insertOrUpdate(user);
        // Marks the login as online.
        SPManager.getInstance(app).put("isLoginOffline", false);
    }

    private SettingActivity openSettings() {
        logIn();
        CordovaBaseActivity home = Robolectric.buildActivity(CordovaBaseActivity.class).setup().get();
        // openNativePage returns true when it handles the app scheme.
        assertTrue(home.openNativePage("ebeiapp://setting"));
        return Robolectric.buildActivity(SettingActivity.class, waitForStarted(SettingActivity.class)).setup().get();
    }

    /**
     * Clicks every row tagged with title; none is clicked when no tag matches, and the idle runs
     * once after the loop.
     */
    private static void clickRow(SettingActivity activity, String title) {
        LinearLayout rows = activity.findViewById(R.id.viewContent);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(rows.getChildAt(i).getTag())) {
                rows.getChildAt(i).performClick();
            }
        }
        idle(10);
    }

    @Test
    public void appSchemeOpensSettingsWithTheStoredUsersNameAndProject() {
        SettingActivity activity = openSettings();
        assertEquals("小王", activity.tvName.getText().toString());
        // The project name comes from the stored user's data.
        assertEquals("幸福里", activity.tvRange.getText().toString());
        clickRow(activity, "关于我们");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, waitForStarted(AboutActivity.class)).setup().get();
        // The about page shows the app's current version.
        assertEquals("当前版本：1.19", about.versionText.getText().toString());
        // The QR code image must hold a real bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) about.findViewById(R.id.iv_qrc_code)).getDrawable()).getBitmap());
    }

    @Test
    public void checkVersionShowsTheDialogTheLatestToastOrTheFailureAndDownloadsToTheInstaller() {
        SettingActivity activity = openSettings();
        // A 500 answer is reported with the network failure toast.
        answer("/community/version/check", 500, "{}");
        clickRow(activity, "检查版本");
        waitForToast("网络加载失败，请稍后重试");
        answerOk("/community/version/check", "{\"hasNewVersion\":false}");
        clickRow(activity, "检查版本");
        waitForToast("当前已是最新版本");

        // A newer version shows a dialog titled with its version number.
        answerOk("/community/version/check", String.format(NEWER, server.url("/files/app.apk")));
        answer("/files/app.apk", 200, "apk-bytes");
        clickRow(activity, "检查版本");
        waitFor("version dialog", () -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本1.20", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // The left button starts the download dialog, and when the package arrives an installer
        // intent with the package-archive type is started.
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
        waitFor("installer", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
    }

    @Test
    public void homePageChecksTheVersionOnceADay() {
        logIn();
        // The home page checks versions only when the intent asks with isHomeShowVersionDialog.
        answerOk("/community/version/check", String.format(NEWER, "http://127.0.0.1/app.apk"));
        Intent intent = new Intent(app, CordovaBaseActivity.class).putExtra("isHomeShowVersionDialog", true);
        Robolectric.buildActivity(CordovaBaseActivity.class, intent).setup();
        waitFor("version dialog", () -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        // The server count includes every request, so exactly one means the home page sent only
        // the version check.
        assertEquals(1, server.getRequestCount());
        Robolectric.buildActivity(CordovaBaseActivity.class, intent).setup();
        sleep(300);
        idle(100);
        // A second start on the same day sends no further check.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void changePasswordRefusesABadNewPasswordAndSucceeds() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etOldPassword)).setText("oldpass1");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("12345678");
        activity.btnSubmit.performClick();
        // "12345678" fails the password rule, so nothing is sent.
        assertEquals(app.getString(R.string.ebei_password_not_valid), lastToast());
        ((EditText) activity.findViewById(R.id.etPassword)).setText("newpass1");
        ((EditText) activity.findViewById(R.id.etPasswordAgain)).setText("newpass1");
        answer("/community/member/changePassword", 400, "{\"status\":\"400\",\"message\":\"原密码错误\"}");
        idle(10);
        activity.btnSubmit.performClick();
        waitForToast("原密码错误");
        answerOk("/community/member/changePassword", "null");
        activity.btnSubmit.performClick();
        waitForToast("密码修改成功");
        // A successful change finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutReportsStateOneAndReturnsToTheLoginFormWithTheAccount() {
        logIn();
        answerOk("/community/member/state", "null");
        SettingSystemActivity activity = Robolectric.buildActivity(SettingSystemActivity.class).setup().get();
        ((LinearLayout) activity.findViewById(R.id.ll_setting_content)).getChildAt(0).performClick();
        // The first row of the system settings list opens the password change screen.
        waitForStarted(ChangePasswordActivity.class);
        activity.findViewById(R.id.btn_logout).performClick();
        // The left dialog button confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
        Intent login = waitForStarted(LoginActivity.class);
        assertTrue(login.getBooleanExtra("isLogout", false));
        // Logout reports state=1 to the server and sets the stored user's login status to "0".
        assertTrue(requests.get("/community/member/state").getBody().readUtf8().contains("state=1"));
        assertEquals("0", UserDao.getInstance().getUserByAccount("13800000000").getLoginStatus());

        // Consent is stored first, so no dialog covers the login form.
        SPManager.getInstance(app).put("showSecret", false);
        Activity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        idle(100);
        // A start marked isLogout fills in the last account and shows the form at once.
        assertEquals("13800000000", ((TextView) screen.findViewById(R.id.etUserName)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_frame).getVisibility());
    }

    @Test
    public void dataExportZipsTheAccountDatabaseAndImportCopiesItFromTheCacheFolder() throws Exception {
        SettingActivity activity = openSettings();
        clickRow(activity, "数据导出");
        waitForToast("导出成功");
        // The export is a zip in the files folder named "data_" plus eight digits plus the version
        // "1_19".
        assertEquals(1, app.getFilesDir().list((dir, name) -> name.matches("data_\\d{8}_1_19\\.zip")).length);

        clickRow(activity, "数据导入");
        // Nothing sits in the external cache folder yet, so import fails.
        waitForToast("导入失败");
        File database = app.getDatabasePath("13800000000_ebei.db");
        byte[] saved = Files.readAllBytes(database.toPath());
        File backup = new File(CommonUtil.getExternalCacheFile(app), database.getName());
        // A directory at the backup path cannot be copied, so the import fails while the database
        // bytes stay the same.
        backup.mkdir(); // a copy that cannot be read
        ShadowToast.reset();
        clickRow(activity, "数据导入");
        waitForToast("导入失败");
        assertArrayEquals("a failed import keeps the database", saved, Files.readAllBytes(database.toPath()));
        backup.delete();
        // A real copy in the cache folder is imported over the account database.
        Files.write(backup.toPath(), saved);
        clickRow(activity, "数据导入");
        waitForToast("导入成功");
        assertArrayEquals(saved, Files.readAllBytes(database.toPath()));
    }

    @Test
    public void openPhotoShowsThePictures() throws Exception {
        File photo = pictureFile(new File(app.getFilesDir(), "gate.png"));
        // Only the first path exists; the second checks that the indicator still counts both
        // pictures.
        PublicUtil.openPhoto(Robolectric.buildActivity(CordovaBaseActivity.class).setup().get(), new ArrayList<>(Arrays.asList(photo.getPath(), "/b.png")));
        Intent intent = waitForStarted(PreviewPictureActivity.class);
        Activity preview = Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_indicator)).getText().toString());
        ImageView shown = (ImageView) ((ViewGroup) preview.findViewById(R.id.vp_picture)).getChildAt(0);
        // The first page shows the existing picture once it has loaded.
        waitFor("photo", () -> shown.getDrawable() != null);
    }
}
