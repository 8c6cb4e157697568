/*
 * Global application object started through Tinker's loader, holding static handles to itself, its
 * context, the signed-in user and the list of live activities. It tells foreground from background
 * by counting started activities. On entering the foreground it starts MQTT for a logged-in user,
 * stops third-party push, checks for a hot patch and re-shows remembered alert dialogs on the top
 * activity; on entering the background it starts push and broadcasts a background intent. Dialog
 * keys live both in an in-memory map and in SPManager, as a true flag per key plus a
 * comma-terminated dialogKeys list, so the two are updated together. Static accessors depend on
 * onCreate having run init, which fills the context and the account.
 */
package com.talvifen.doorapp.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.talvifen.doorapp.BuildConfig;
import com.talvifen.doorapp.db.CommonDBHelper;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.domain.dao.UserDao;
import com.talvifen.doorapp.http.EbeiErrorCode;
import com.talvifen.doorapp.http.HttpListener;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.mqtt.MQTTHelper;
import com.talvifen.doorapp.push.xiaomi.PushUtils;
import com.talvifen.doorapp.util.Utils;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 应用全局初始化。
 *
 */
public class EbeiApplication extends TinkerApplication {
    /**
     * Assigned in init during onCreate; before that getApplication() and getCipApplication()
     * return null.
     */
    private static EbeiApplication cipApplication;
    /**
     * 主Activity堆栈
     */
    private static List<Activity> mActivitys = new ArrayList<Activity>();

    /**
     * The application itself, so it can be used after any activity is gone; SPManager, UserDao
     * lookups and patch paths all read it.
     */
    private static Context context;

    /**
     * Cached signed-in user, filled lazily by getCurrentUser or directly by setUser; mUserAccount
     * is seeded from the stored "userAccount" in init even while mUser is still null.
     */
    private static User mUser;
    private static String mUserAccount;
    /**
     * 控制dialog属于app
     */
    private static Map<String, CommonAlertDialogFragment> dialogFragmentMap = new HashMap<String, CommonAlertDialogFragment>();
    /**
     * 用于控制dailog属于activity
     */
    private static Map<String, CommonAlertDialog> dialogMap = new HashMap<String, CommonAlertDialog>();

    /**
     * TINKER_ENABLE_ALL lets Tinker patch dex, native libraries and resources; the string names
     * the delegate class Tinker loads to carry the real application logic.
     */
    public EbeiApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.talvifen.doorapp.application.QPIApplicationLike");
    }

    public static EbeiApplication getApplication() {
        return cipApplication;
    }

    @Override
    public void onCreate() {
        // Tinker's loader runs first, then init must set cipApplication and context before
        // Utils.init and the SPManager calls below read them.
        super.onCreate();
        try {
            init();
            Utils.init(getApplication());
        } catch (Exception e) {
            // A failure here is only logged, so startup continues.
            e.printStackTrace();
        }
        // The stored channel id is reset to empty on every process start.
        SPManager.getInstance(context).put("channel_id", "");
        // These callbacks drive the activity list, the foreground count, dialog restore and patch
        // checks, so none of that happens until this registration.
        getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * 禁止弹窗
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preinit callback for the Tencent X5 web core; it only logs whether the view and core
     * finished initialising.
     */
    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean arg0) {
            Log.e("QPIApplication", " onViewInitFinished is " + arg0);
        }

        @Override
        public void onCoreInitFinished() {
            Log.e("QPIApplication", " onCoreInitFinished");
        }
    };

    /**
     * Number of activities started but not yet stopped; 0 means the app is in the background. For
     * example, opening A then B gives 2, and stopping both brings it back to 0.
     */
    private int activityAount = 0;
    //提供判断前后台功能
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Checked before the increment, so this block runs once per background-to-foreground
            // transition.
            if (activityAount == 0) {
                com.talvifen.library.util.Log.i("APP重新进入前台");
                // The default true counts as offline, so MQTT starts only after "isLoginOffline"
                // has been stored as false.
                if (!SPManager.getInstance(context).get("isLoginOffline", true)) {
                    com.talvifen.library.util.Log.i("MQTT正在登录");
                    MQTTHelper.startWork(activity);
                }
                com.talvifen.library.util.Log.i("不再接收第三方推送");
                PushUtils.stopPushService(activity);
            }
            SPManager.getInstance(context).put("isAPPForeground", true);
            activityAount++;
            // True only for the first started activity after the count was 0, so a patch check
            // runs once per transition to the foreground.
            if (activityAount == 1) {
                //1.在应用进入前台的时候检测更新tinker相关的版本
                queryAndLoadNewPatch();
            }
            // A patch downloaded earlier that Tinker could not yet apply is retried on every
            // activity start until tinkerUpdate clears the flag.
            if (isTinkerUpdated) {
                tinkerUpdate();
            }
            // 遍历副本，removeDialog会修改dialogMap
            for (String s : new ArrayList<String>(dialogMap.keySet())) {
                // A key whose stored flag is still true is re-shown on the current top activity,
                // using a clone bound to it when the saved dialog belongs to another activity.
                // Keys whose flag is gone are purged from both the map and the list.
                if (SPManager.getInstance(context).get(s, false)) {
                    CommonAlertDialog dialog = dialogMap.get(s);
                    if (dialog != null && dialog.getActivityContext() != getTopActivity()) {
                        dialog = dialog.getClone(getTopActivity());
                        ViewUtil.showAlertDialog(dialog);
                    }
                } else {
                    removeDialog(s);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decrement mirrors the increment in onActivityStarted; reaching 0 marks the app as
            // backgrounded.
            activityAount--;
            if (activityAount == 0) {
                com.talvifen.library.util.Log.i("APP进入后台");
                SPManager.getInstance(context).put("isAPPForeground", false);
                // The same stored login flag as in onActivityStarted decides whether third-party
                // push takes over while the app is in the background.
                if (!SPManager.getInstance(context).get("isLoginOffline", true)) {
                    com.talvifen.library.util.Log.i("启动第三方推送");
                    PushUtils.startPushService(activity);
                }
                // Broadcast sent once per transition to the background, from the activity that was
                // stopped last.
                activity.sendBroadcast(new Intent("com.gzbfdc.community.APP_BACKGROUND_ACTION"));
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }
    };


    @Override
    public void onTerminate() {
        super.onTerminate();
        // The callbacks are removed to match the registration in onCreate.
        getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public EbeiApplication getCipApplication() {
        return cipApplication;
    }

    public static Context getContext() {
        return context;
    }

    public static User getCurrentUser() {
        // Reloads the user from the database by the stored account whenever no user is cached or
        // the cached one has no account. A found user is kept only if its account is non-empty;
        // otherwise the old value, possibly null, is returned.
        if (mUser == null || StringUtil.isStringNullOrEmpty(mUser.getUserAccount())) {
            User user = UserDao.getInstance().getUserByAccount(SPManager.getInstance(context).get("userAccount", ""));
            if (user != null && !StringUtil.isStringNullOrEmpty(user.getUserAccount())) {
                setUser(user);
            }
        }
        return mUser;
    }

    /**
     * Requires a non-null user. It caches the user, persists account, id, name and sig to
     * SPManager, and switches CommonDBHelper to the database for this account.
     */
    public static void setUser(User user) {
        mUser = user;
        mUserAccount = user.getUserAccount();
        SPManager.getInstance(context).put("userAccount", user.getUserAccount());
        SPManager.getInstance(context).put("userId", user.getUserId());
        SPManager.getInstance(context).put("userName", user.getUserName());
        SPManager.getInstance(context).put("userSig", user.getUserSig());
        CommonDBHelper.changeDBHelper(mUserAccount);
    }

    public static String getUserAccount() {
        return mUserAccount;
    }

    /**
     * Marks the key as active in SPManager and appends "key," to dialogKeys. For example, "a,"
     * becomes "a,b," after setDialog("b", d). Setting the same key twice appends it twice.
     */
    public static void setDialog(String key, CommonAlertDialog dialog) {
        SPManager.getInstance(getContext()).put(key, true);
        dialogMap.put(key, dialog);
        String keys = SPManager.getInstance(context).get("dialogKeys", null);
        keys = StringUtil.getDefaultString(keys) + key + ",";
        SPManager.getInstance(context).put("dialogKeys", keys);
    }

    public static void removeDialog(String key) {
        SPManager.getInstance(context).remove(key);
        dialogMap.remove(key);
        String keys = SPManager.getInstance(context).get("dialogKeys", null);
        if (!StringUtil.isStringNullOrEmpty(keys)) {
            // The lookbehind matches only where the key starts the string or follows a comma, and
            // Pattern.quote treats the key literally. Removing "a" from "a,ba," leaves "ba,", and
            // every duplicate entry is removed.
            keys = keys.replaceAll("(?<![^,])" + Pattern.quote(key) + ",", "");
            SPManager.getInstance(context).put("dialogKeys", keys);
        }
    }

    /**
     * Clears the activity-bound dialog map and all persisted flags and keys; dialogFragmentMap is
     * left untouched.
     */
    public static void removeAllDialog() {
        dialogMap.clear();
        String keys = SPManager.getInstance(context).get("dialogKeys", null);
        if (!StringUtil.isStringNullOrEmpty(keys)) {
            // The list ends with a comma, and String.split drops the trailing empty piece, so only
            // real keys are removed.
            String[] values = keys.split(",");
            for (String s : values) {
                SPManager.getInstance(context).remove(s);
            }
            SPManager.getInstance(context).remove("dialogKeys");
        }
    }

    public static CommonAlertDialog getDialog(String key) {
        return dialogMap.get(key);
    }

    /**
     * The fragment dialog is kept in memory only: no SPManager flag and no dialogKeys entry, so it
     * is neither restored nor cleared by removeAllDialog.
     */
    public static void setDialog(String key, CommonAlertDialogFragment dialog) {
        dialogFragmentMap.put(key, dialog);
    }

    public static CommonAlertDialogFragment getDialogFragment(String key) {
        return dialogFragmentMap.get(key);
    }

    private void init() {
        cipApplication = this;

        // getApplication() returns cipApplication, which was assigned on the previous line.
        context = getApplication();

        // With no stored account, mUserAccount becomes an empty string rather than null.
        mUserAccount = SPManager.getInstance(context).get("userAccount", "");
    }

    public static void initData() {
        removeAllDialog();
    }

    /**
     * 将Activity加入到主堆栈内
     *
     * @param activity
     */
    public static void addActivity(Activity activity) {
        // Activities are appended in creation order and removed in onActivityDestroyed, so the
        // last element is the most recently created live activity, not necessarily the resumed
        // one.
        mActivitys.add(activity);
    }

    public static void removeActivity(Activity activity) {
        mActivitys.remove(activity);
    }

    public static boolean isAppAlive() {
        return mActivitys.size() > 0;
    }

    public static int getActivityCount() {
        return mActivitys.size();
    }

    /**
     * 退出程序
     */
    public static void exit() {
        try {
            // Walks from newest to oldest. finish() does not remove the activity from the list
            // right away; removal happens later in onActivityDestroyed, so the indices stay valid
            // during the loop.
            for (int i = mActivitys.size() - 1; i >= 0; i--) {
                Activity activity = mActivitys.get(i);
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Activity getTopActivity() {
        if (mActivitys.size() == 0) {
            return null;
        }
        return mActivitys.get(mActivitys.size() - 1);
    }

    public static boolean isActivityTop(String activityName) {
        if (mActivitys.size() == 0) {
            return false;
        }
        try {
            Activity activity = getTopActivity();
            String name = activity.getClass().getName();
            // Compares the fully qualified class name, for example the value of
            // SomeActivity.class.getName().
            if (activity != null && name.equals(activityName)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 如果当前Activity不是最后一个Activity则关闭
     *
     * @param activityName
     */
    public static void removeActivityIfNeed(String activityName) {
        try {
            //不判断最后一个元素
            for (int i = mActivitys.size() - 2; i >= 0; i--) {
                Activity activity = mActivitys.get(i);
                String name = activity.getClass().getName();
                if (activity != null && name.equals(activityName)) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once a patch file has been downloaded, and cleared only after Tinker accepts it in
     * tinkerUpdate.
     */
    private boolean isTinkerUpdated = false;

    /**
     * Guards against starting a second patch check while one is still running.
     */
    private boolean isLoadingTinkerPatch = false;

    public void queryAndLoadNewPatch() {
        // init is re-run if the static context was not set.
        if (context == null) {
            init();
        }
        // A patch is already downloaded, so it is applied and no new check is made.
        if (isTinkerUpdated) {
            tinkerUpdate();
            isLoadingTinkerPatch = false;
            return;
        }
        if (CommonUtil.isNetworkAvailable(context)) {
            if (!isLoadingTinkerPatch) {
                isLoadingTinkerPatch = true;
                //检测是否有新的patch
                new AsyncTask<Void, Void, Void>() {
                    private String downloadFile;
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The remote path is built from appNameCode and appVersion, giving
                        // segments gzbowner and 1.0.0 before versionInfo.txt.
                        String versionUrl = "http://patch.example/ios/" + BuildConfig.appNameCode + File.separator + BuildConfig.appVersion + File.separator + "versionInfo.txt";
                        final String downloadFilePathVersion = CommonUtil.getCacheFile(context) + File.separator + "versionInfo.txt";
                        HttpService.getInstance().downloadFile(context, new HttpListener<String>() {
                            boolean isNeedUpdate = false;

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onError(EbeiErrorCode code) {
                                onFinish();
                            }

                            @Override
                            public void onDoInBackground(String result) {
                                super.onDoInBackground(result);
                                try {
                                    // Reads the downloaded version file from the cache and expects
                                    // JSON with a "patchVersion" field.
                                    InputStream inputStream = new FileInputStream(downloadFilePathVersion);
                                    String content = null;
                                    if (inputStream != null) {
                                        byte[] bytes = FileUtil.readInputStream(inputStream);
                                        content = new String(bytes);
                                    }
                                    if (!StringUtil.isStringNullOrEmpty(content)) {
                                        JSONObject jo = new JSONObject(content);
                                        String newPatchVersion = jo.optString("patchVersion");
                                        // The remote version is stored as "patchVersionWeb"
                                        // whether or not an update follows.
                                        SPManager.getInstance(context).put("patchVersionWeb", newPatchVersion);

                                        // When no "patchVersionLocal" is stored, the baseline is
                                        // BuildConfig.patchVersion. An update is marked only when
                                        // the remote value is non-empty and StringUtil.compareTo
                                        // ranks it above the baseline.
                                        String oldPatchVersion = SPManager.getInstance(context).get("patchVersionLocal", BuildConfig.patchVersion);
                                        if (!StringUtil.isStringNullOrEmpty(newPatchVersion) && StringUtil.compareTo(newPatchVersion, oldPatchVersion) > 0) {
                                            isNeedUpdate = true;
                                        }
                                    }
                                } catch (Exception e) {}
                            }

                            @Override
                            public void onSuccess(String result) {
                                if (!isNeedUpdate) {
                                    onFinish();
                                    return;
                                }
                                // The patch goes to the same cache path that tinkerUpdate later
                                // reads, so the two file names must stay in step.
                                final String downloadPatchFilePath = CommonUtil.getCacheFile(context) + File.separator + "patch_signed_7zip.apk";
                                File patchFile = new File(downloadPatchFilePath);
                                File downloadPatchFileDir = patchFile.getParentFile();
                                if (!downloadPatchFileDir.exists()) {
                                    downloadPatchFileDir.mkdirs();
                                }

                                String updateUrl = "http://patch.example/ios/" + BuildConfig.appNameCode + File.separator + BuildConfig.appVersion + File.separator + "patch_signed_7zip.apk";
                                HttpService.getInstance().downloadFile(context, new HttpListener<String>() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onError(EbeiErrorCode code) {
                                        onFinish();
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        // downloadFile is set only by a successful patch download.
                                        downloadFile = downloadPatchFilePath;
                                        onFinish();
                                    }
                                }, null, updateUrl, downloadPatchFilePath);
                            }
                        }, null, versionUrl, downloadFilePathVersion);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                    }

                    // Applies the patch only when downloadFile is set. It always clears
                    // isLoadingTinkerPatch so a later foreground start can check again.
                    private void onFinish() {
                        if (!StringUtil.isStringNullOrEmpty(downloadFile)) {
                            isTinkerUpdated = true;
                            tinkerUpdate();
                        }
                        isLoadingTinkerPatch = false;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                com.talvifen.library.util.Log.i("Tinker", "Tinker is already queryAndLoadNewPatch Now");
            }
        }
    }


    private void tinkerUpdate() {
        // When Tinker is not installed, isTinkerUpdated stays true and the patch is retried on the
        // next activity start.
        if (Tinker.isTinkerInstalled()) {
            try {
                String downloadFilePath = CommonUtil.getCacheFile(context) + File.separator + "patch_signed_7zip.apk";
                File patchFile = new File(downloadFilePath);
                File downloadPatchFileDir = patchFile.getParentFile();
                if (!downloadPatchFileDir.exists()) {
                    downloadPatchFileDir.mkdirs();
                }
                // Passes the cached patch to Tinker for installation. isTinkerUpdated is reset
                // only if this call does not throw.
                TinkerInstaller.onReceiveUpgradePatch(context, downloadFilePath);
                //重置标志
                isTinkerUpdated = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            com.talvifen.library.util.Log.i("Tinker", "Tinker is not installed");
        }
    }
}
