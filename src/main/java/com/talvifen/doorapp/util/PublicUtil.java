/*
 * Shared static helpers for the Android app. Logout runs its account teardown on an RxJava io
 * thread, then returns to the main thread to restart at the login screen. Version checks ask the
 * server for the latest release and turn the reply into a VersionInfo; a once-per-day gate
 * compares the stored "checkUpdateTime" with the current time, and a dialog offers the download.
 * Other helpers render a QR code with ZXing to a JPEG file with an optional centred logo, and open
 * files by MIME type, sending images to the in-app previewer and other files to ACTION_VIEW. The
 * rest build notifications with a channel per id on API 26+, set up the status bar through
 * ImmersionBar, and throttle repeated taps through a view's tag.
 */
package com.talvifen.doorapp.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.MimeTypeMap;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.doorapp.bean.VersionInfo;
import com.talvifen.doorapp.domain.dao.UserDao;
import com.talvifen.doorapp.http.EbeiErrorCode;
import com.talvifen.doorapp.http.HttpListener;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.http.model.VersionModel;
import com.talvifen.doorapp.http.service.HttpCommonServiceRx;
import com.talvifen.doorapp.mqtt.MQTTHelper;
import com.talvifen.doorapp.push.xiaomi.PushUtils;
import com.talvifen.doorapp.view.OnLoadFinishListener;
import com.talvifen.doorapp.view.PreviewPictureActivity;
import com.talvifen.doorapp.view.VersionUpdateDialog;
import com.talvifen.doorapp.view.homepage.LoginActivity;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.TimeUtil;
import com.talvifen.library.util.VersionUtil;
import com.talvifen.library.util.ViewUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Has no fields and only static methods; the state these helpers share lives in SPManager under
 * the keys "isLoginOffline", "checkUpdateTime" and "appId", and in view tags used by shouldCommit.
 */
public class PublicUtil {

    /**
     * Runs the teardown (mark the account logged out in UserDao, stop MQTT, report state "1"
     * through PushUtils, set isLoginOffline) off the main thread, then handles UI work on the main
     * thread. onError is empty, so if any teardown step throws, the app neither exits nor shows
     * the login screen.
     */
    public static void doLogout(final Context context) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                UserDao.getInstance().setUserLogout(EbeiApplication.getUserAccount());
                MQTTHelper.stopWork(context);
                PushUtils.sendMyStateUrl(context, "1");

                SPManager.getInstance(context).put("isLoginOffline", true);

                // Emits a single value and never calls onCompleted; only onNext on the subscriber
                // does any work.
                subscriber.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(Boolean bool) {
                MtaUtil.doLogout(context);

                // The application state is cleared before the login screen starts.
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an Activity.
                EbeiApplication.exit();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isLogout", true);
                EbeiApplication.getContext().startActivity(intent);
            }
        });
    }

    /**
     * With an empty or null description, the title is the generic tips text and the version name
     * goes in the body; otherwise the version name becomes the title and the description the body.
     * The dialog is returned unshown, so callers wrap it in ViewUtil.showAlertDialog.
     */
    public static CommonAlertDialog showCheckVersionDialog(final Context context, final String downloadUrl, String versionName, String version_desc) {
        String title;
        String content;
        if (StringUtil.isStringNullOrEmpty(version_desc)) {
            title = context.getString(R.string.ebei_tips);
            content = context.getString(R.string.ebei_new_version_x, versionName);
        } else {
            title = context.getString(R.string.ebei_new_version_x, versionName);
            content = version_desc;
        }

        CommonAlertDialog.OnBtnClickListener leftOnBtnClickListener = new CommonAlertDialog.OnBtnClickListener() {
            @Override
            public void onClick(View v, CommonAlertDialog dialog) {
                ViewUtil.dismissDialog(dialog);

                // The "download now" button replaces this dialog with a VersionUpdateDialog for
                // downloadUrl; the other button only dismisses.
                VersionUpdateDialog dialog_loading = new VersionUpdateDialog(context, downloadUrl);
                dialog_loading.show();
            }
        };

        CommonAlertDialog.OnBtnClickListener rightOnBtnClickListener = new CommonAlertDialog.OnBtnClickListener() {
            @Override
            public void onClick(View v, CommonAlertDialog dialog) {
                ViewUtil.dismissDialog(dialog);
            }
        };

        return ViewUtil.getCommonAlertDialog(context, title, content, leftOnBtnClickListener, rightOnBtnClickListener, context.getString(R.string.ebei_download_right_now), context.getString(R.string.ebei_download_later));
    }

    /**
     * Has no date gate, unlike the overload below: it always queries the server. It stores
     * checkUpdateTime on every successful reply, including one with no new version. Network
     * failures and any exception while building or showing the dialog are silently dropped.
     */
    public static void checkVersionOnce(final Context context) {
        checkVersion(context, new OnLoadFinishListener() {

            @Override
            public void onSuccess(VersionInfo versionInfo) {
                SPManager.getInstance(context).put("checkUpdateTime", TimeUtil.getCurrentTime());

                if (versionInfo == null) {
                    return;
                }

                if (versionInfo.isHasNewVersion()) {
                    try {
                        ViewUtil.showAlertDialog(showCheckVersionDialog(context, versionInfo.getUrl(), "" + versionInfo.getVersionName(), versionInfo.getVersionDesc()));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(EbeiErrorCode errorCode) {
            }
        });
    }

    /**
     * Queries only when the stored time is empty or its first ten characters sort after the same
     * prefix of the stored value. If both prefixes are equal, compareTo returns 0 and no request
     * is made. A stored value of nine characters or fewer is not empty, fails the length test, and
     * so blocks every later check.
     */
    public static void checkVersionOnce(final Context context, OnLoadFinishListener onLoadFinishListener) {
        String checkUpdateTime = SPManager.getInstance(context).get("checkUpdateTime", "");
        String currentTime = TimeUtil.getCurrentTime();
        boolean isDateChanged = StringUtil.isStringNullOrEmpty(checkUpdateTime) || (checkUpdateTime.length() > 9 && currentTime.substring(0, 10).compareTo(checkUpdateTime.substring(0, 10)) > 0);

        if (isDateChanged) {
            // Only this default listener records checkUpdateTime. A caller that passes its own
            // listener must store the time itself, or the gate stays open and the check repeats on
            // every call.
            if (onLoadFinishListener == null) {
                onLoadFinishListener = new OnLoadFinishListener() {

                    @Override
                    public void onSuccess(VersionInfo versionInfo) {
                        // Stores the time captured before the request was sent, not the time the
                        // reply arrived.
                        SPManager.getInstance(context).put("checkUpdateTime", currentTime);

                        if (versionInfo == null) {
                            return;
                        }

                        if (versionInfo.isHasNewVersion()) {
                            try {
                                ViewUtil.showAlertDialog(showCheckVersionDialog(context, versionInfo.getUrl(), "" + versionInfo.getVersionName(), versionInfo.getVersionDesc()));
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(EbeiErrorCode errorCode) {
                    }
                };
            }

            checkVersion(context, onLoadFinishListener);
        }
    }

    /**
     * User-triggered check. Unlike the silent variants, it toasts when the app is already up to
     * date and when the request fails.
     */
    public static void checkVersion(final Context context) {
        checkVersion(context, new OnLoadFinishListener() {

            @Override
            public void onSuccess(VersionInfo versionInfo) {
                if (versionInfo == null) {
                    return;
                }

                if (!versionInfo.isHasNewVersion()) {
                    ViewUtil.toastMsg(context, R.string.ebei_current_version_is_latest);
                } else {
                    try {
                        ViewUtil.showAlertDialog(showCheckVersionDialog(context, versionInfo.getUrl(), "" + versionInfo.getVersionName(), versionInfo.getVersionDesc()));
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(EbeiErrorCode errorCode) {
                ViewUtil.toastMsg(context, R.string.ebei_network_load_failure);
            }
        });
    }

    /**
     * Sends platform "1" and the installed version name, and signs the headers from the same
     * params map. On success it always passes a new VersionInfo, never null. It does nothing when
     * finishListener is null.
     */
    public static void checkVersion(final Context context, final OnLoadFinishListener finishListener) {

        final String currentVersionName = VersionUtil.getVersionName(context);

        Map<String, String> params = new HashMap<>();
        params.put("platform", "1");
        params.put("version", currentVersionName);

        HttpService httpService = HttpService.getInstance();
        httpService.executeHttp(context, httpService.getRxGsonRetrofit().create(HttpCommonServiceRx.class).checkVersion(params, httpService.generateHeaders(params)), new HttpListener<VersionModel>() {

            // Held on the listener instance and replaced on each successful reply.
            private VersionInfo versionInfo;

            @Override
            public void onStart() {
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                if (finishListener != null) {
                    finishListener.onFailure(errorCode);
                }
            }

            @Override
            public void onSuccess(VersionModel baseModel) {
                if (finishListener != null) {
                    versionInfo = new VersionInfo();

                    // When the reply has no newVersion object, the VersionInfo is passed on with
                    // only the defaults of a fresh instance.
                    if (null != baseModel.getData().getNewVersion()) {
                        versionInfo.setHasNewVersion(baseModel.getData().isHasNewVersion());
                        versionInfo.setVersionName(baseModel.getData().getNewVersion().getVersion());
                        versionInfo.setUrl(baseModel.getData().getNewVersion().getUrl());
                        versionInfo.setVersionDesc(baseModel.getData().getNewVersion().getUpdateDesc());
                    }
                    finishListener.onSuccess(versionInfo);
                }
            }
        }, VersionModel.class, false);
    }

    /**
     * Alternative check that compares the integer "appVersion" from a JSON reply with the local
     * version code. For example, with a local code of 12, "13" sets hasNewVersion and "12" leaves
     * it unset. The listener's onSuccess is called even for an empty body or unparsable JSON; in
     * that case the VersionInfo is left at its defaults or only partly filled.
     */
    public static void checkVersionFTP(final Context context, final OnLoadFinishListener finishListener) {
        final int appCode = VersionUtil.getVersionCode(context);

        Map<String, String> params = new HashMap<>();

        HttpService httpService = HttpService.getInstance();
        httpService.executeHttp(context, httpService.getRxGsonRetrofit().create(HttpCommonServiceRx.class).checkVersionFTP(HttpService.generateParams(params), httpService.generateHeaders(params)), new HttpListener<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                if (finishListener != null) {
                    finishListener.onFailure(errorCode);
                }
            }

            @Override
            public void onSuccess(String t) {
                VersionInfo versionInfo = new VersionInfo();

                // Parse errors are only printed, so the caller cannot tell a bad reply from an
                // empty one.
                if (!StringUtil.isStringNullOrEmpty(t)) {
                    try {
                        JSONObject json = new JSONObject(t);
                        int version = StringUtil.parseInt(json.optString("appVersion"));
                        String url = json.optString("appUrl");
                        String version_name = json.optString("appVersionName");

                        versionInfo.setUrl(url);
                        versionInfo.setVersionName(version_name);
                        if (version > appCode) {
                            versionInfo.setHasNewVersion(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (finishListener != null) {
                    finishListener.onSuccess(versionInfo);
                }
            }
        }, String.class, false);
    }

    /**
     * Builds the folder name "Doc", plus a separator and the stored appId when one is set; for
     * example, appId "7" gives "Doc/7" on Android. The folder name is resolved to a path by
     * CommonUtil.getFile.
     */
    public static String getAppFile(Context context) {
        String folder = "Doc";
        String appIdStr = SPManager.getInstance(context).get("appId", "");
        if (!StringUtil.isStringNullOrEmpty(appIdStr)) {
            folder += File.separator + appIdStr;
        }
        return CommonUtil.getFile(context, folder);
    }

    /**
     * Before Honeycomb there is no View.setRotation. Instead a 100 ms animation from 0 degrees
     * around the view centre is used, and fillAfter keeps the final frame. Because it always
     * starts from 0, each call visually jumps back before turning. The view's real bounds and hit
     * area are not rotated.
     */
    public static void setRotation(View view, float rotation) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotateAnimation = new RotateAnimation(0, rotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(100);
            rotateAnimation.setFillAfter(true);
            view.startAnimation(rotateAnimation);
        } else {
            view.setRotation(rotation);
        }
    }

    /**
     * Tap throttle that keeps the last call time, in milliseconds as a String, in the view's tag.
     * The tag must be absent or a String, or the cast throws. The first call sees "0" and returns
     * true. The tag is updated on rejected calls too, so taps spaced 2.9 s apart are all rejected
     * after the first: tag 1000, taps at 3900 and 6800 each see a gap of 2900.
     */
    public static boolean shouldCommit(View view) {
        String lastClick = (String) view.getTag();
        lastClick = StringUtil.isStringNullOrEmpty(lastClick) ? "0" : lastClick;

        long time = Long.parseLong(lastClick);
        long currentTime = System.currentTimeMillis();
        view.setTag(String.valueOf(System.currentTimeMillis()));

        // abs also treats a clock that moved backwards by 3 s or more as enough time passed.
        return Math.abs(currentTime - time) >= 3 * 1000;// 3000ms
    }

    /**
     * Always returns a list, never null. A missing or unrecognised "fileType" (the default is 0)
     * gives an empty list. Types 274 and 278 copy the list under "PHOTOS_KEY" or "mediapaths".
     * Types 275 and 276 add the single "mediapath" extra, which needs extras to be present and
     * adds null when the key is absent.
     */
    public static ArrayList<String> getMediaPathsFromIntent(Intent intent) {
        ArrayList<String> mediaPaths = new ArrayList<String>();
        int fileType = intent.getIntExtra("fileType", 0);
        ArrayList<String> arrayList = null;
        switch (fileType) {
            case 274:
                arrayList = intent.getStringArrayListExtra("PHOTOS_KEY");
                if (arrayList != null && arrayList.size() > 0) {
                    Iterator<String> iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        mediaPaths.add(iterator.next());
                    }
                }
                break;
            case 275:
                mediaPaths.add(intent.getExtras().getString("mediapath"));
                break;
            case 276:
                mediaPaths.add(intent.getExtras().getString("mediapath"));
                break;
            case 278:
                arrayList = intent.getStringArrayListExtra("mediapaths");
                if (arrayList != null && arrayList.size() > 0) {
                    Iterator<String> iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        mediaPaths.add(iterator.next());
                    }
                }
                break;
            default:
                break;
        }
        return mediaPaths;
    }

    /**
     * Returns null for a null or empty uuid, and on an encoding or file error.
     * ErrorCorrectionLevel.H keeps the code readable when the centre is covered by a logo. The
     * image is also written to qrImgPath as a full-quality JPEG, overwriting any existing file.
     */
    public static Bitmap createQRImage(String uuid, int swidth, int sheight, Bitmap mBitmap, String qrImgPath) {
        try {
            if (uuid == null || "".equals(uuid)) {
                return null;
            }
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(uuid, BarcodeFormat.QR_CODE, swidth, sheight, hints);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[swidth * sheight];
            // Row-major mapping: with swidth 200, the module at x=3, y=1 goes to index 203. Set
            // modules become opaque black and all others opaque white.
            for (int y = 0; y < sheight; y++) {
                for (int x = 0; x < swidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * swidth + x] = 0xff000000;
                    } else {
                        pixels[y * swidth + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(swidth, sheight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, swidth, 0, 0, swidth, sheight);
            if (mBitmap != null) {
                // -1f is outside 0..1, so addLogo falls back to a logo one fifth of the code's
                // size.
                bitmap = addLogo(bitmap, mBitmap, -1f);
            }
            if (bitmap != null) {
                // The stream is closed automatically. If the file cannot be opened or written, the
                // IOException path returns null even though the bitmap was built.
                try (FileOutputStream out = new FileOutputStream(qrImgPath)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在二维码中间添加Logo图案
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo, float ratio) {
        // Draws the source unscaled. It then scales the canvas around the source centre and draws
        // the logo centred in the unscaled coordinates, so the logo ends up centred at ratio times
        // the source size. A ratio of exactly 0 is accepted and gives a logo of zero size.
        if (src == null) {
            return null;
        }
        if (logo == null) {
            return src;
        }
        // 比例不在0~1之间时，logo占二维码的1/5
        if (ratio < 0f || ratio > 1f) {
            ratio = 0.2f;
        }
        // 获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // For example, a 500 px code with a 50 px logo and ratio 0.2 gives a scale of 2.0. The
        // logo is drawn at 225..275, and scaling about 250 maps it to 200..300, a 100 px square in
        // the middle.
        float scaleWidth = srcWidth * ratio / logoWidth;
        float scaleHeight = srcHeight * ratio / logoHeight;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.scale(scaleWidth, scaleHeight, srcWidth / 2, srcHeight / 2);
        canvas.drawBitmap(logo, srcWidth / 2 - logoWidth / 2, srcHeight / 2 - logoHeight / 2, null);
        return bitmap;
    }

    /**
     * Open an exist document file.
     *
     * @param context
     * @param path
     * @return Boolean Value.
     */
    public static boolean openFile(Context context, String path) {
        // Needs a path containing "/", otherwise it returns false without a toast. The extension
        // is the text after the last dot of the last segment, lowercased: "/sdcard/a/Report.PDF"
        // gives "pdf". With no dot the whole file name is looked up, for example "readme".
        if (path != null && path.contains("/")) {
            String extendsion = path.substring(path.lastIndexOf("/") + 1);
            int index1 = extendsion.lastIndexOf(".");
            if (index1 > -1) {
                extendsion = extendsion.subSequence(index1 + 1, extendsion.length()).toString().toLowerCase();
            }
            String type = null;
            if (MimeTypeMap.getSingleton().hasExtension(extendsion)) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extendsion);
            } else {
                // Unknown extensions fall back to a wildcard type, so some viewer can still be
                // offered.
                type = "*/*";
            }
            Log.i("wisely extendsion:" + extendsion);
            Log.i("wisely type:" + type);
            if (StringUtil.isStringNullOrEmpty(type)) {
                ViewUtil.toastMsg(context, R.string.ebei_activity_cannot_start);
                return false;
            } else if (type.startsWith("image/")) {
                PublicUtil.openPhoto(context, path);
                return true;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                // Any path containing an http or https scheme is handed over as a web URI, with no
                // file lookup.
                if (path.contains("http://") || path.contains("https://")) {
                    uri = Uri.parse(path);
                } else {
                    // From API 24, file URIs cannot be shared with other apps, so a content URI is
                    // used with a temporary read grant. FileProvider throws
                    // IllegalArgumentException when the file lies outside the paths configured for
                    // that authority; this is not caught here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context, getFileProviderAuthority(), new File(path));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(new File(path));
                    }
                }
                try {
                    if (type != null) {
                        intent.setDataAndType(uri, type);
                    }
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    ViewUtil.toastMsg(context, R.string.ebei_activity_cannot_start);
                }
            }
        }
        return false;
    }

    public static void openPhoto(Context context, String path) {
        List<String> list = new ArrayList<String>();
        list.add(path);
        openPhoto(context, list);
    }

    public static void openPhoto(Context context, List<String> list) {
        Intent intent = new Intent(context, PreviewPictureActivity.class);
        // The cast needs an ArrayList; any other List throws ClassCastException here.
        intent.putExtra("photos", (ArrayList<String>) list);
        context.startActivity(intent);
    }

    /**
     * 获取通知栏builder
     *
     * @param content
     * @param pendingIntent
     * @return
     */
    public static Notification.Builder getNotification(String content, String content_desc, PendingIntent pendingIntent, int notifyId) {
        // Defaults to an ongoing notification.
        return getNotification(content, content_desc, true, pendingIntent, notifyId);
    }

    /**
     * 获取通知栏builder
     *
     * @param content
     * @param ongoing
     * @param pendingIntent
     * @return
     */
    public static Notification.Builder getNotification(String content, String content_desc, boolean ongoing, PendingIntent pendingIntent, int notifyId) {
        // Returns the builder unbuilt, so callers still build it and post it with the same
        // notifyId. The channel is created each time through the application context. Re-creating
        // a channel with an existing id does not reset the importance the user has chosen.
        Context context = EbeiApplication.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        Notification.Builder notification = new Notification.Builder(context);
        notification.setContentTitle(content)
                .setContentText(content_desc)
                .setSmallIcon(R.mipmap.ebei_ic_launcher)
                // 通知首次出现在通知栏，带上升动画效果的
                .setTicker(content)
                // 通知产生的时间，会在通知信息里显示
                .setWhen(when).setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each notifyId gets its own channel: the fixed prefix followed by the id, so id 3
            // gives a channel id ending in "3". All such channels share the app-name label and low
            // importance.
            String CHANNEL_ONE_ID = "com.gzbfdc.community" + notifyId;
            String CHANNEL_ONE_NAME = context.getString(R.string.app_name);
            notification.setChannelId(CHANNEL_ONE_ID);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
            // On API 26 and above the notification is ongoing as asked and alerts only once.
            notification.setOngoing(ongoing);
            notification.setOnlyAlertOnce(true);
        }
        return notification;
    }


    public static String getMimeType(String url) {
        String type = url;
        int lastDot = url.lastIndexOf('.');
        if (lastDot != -1) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(url.substring(lastDot + 1).toLowerCase());
        }
        return type;
    }

    public static String getAppId() {
        // Creates a new H5Util on each call with the application context.
        H5Util h5util = new H5Util(EbeiApplication.getContext());
        return h5util.getH5AppId();
    }

    /**
     * Authority used by openFile when building content URIs.
     */
    public static String getFileProviderAuthority() {
        return "com.gzbfdc.community.fileprovider";
    }

    public static String getCordovaFilePrefix(Context context) {
        return "ebeifile://";
    }

    public static String getCordovaPrefix(Context context) {
        return "ebeiapp://";
    }


    /**
     * Must run after the content view is set. If the content root has no child, null is passed on
     * as the title view; if the first child is not a ViewGroup, that child itself is used.
     */
    public static void initStatusBar(Activity activity, int color) {
        // 取内容布局第一个子View的第一个子View作为标题栏
        View view;
        View child = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (child != null
                && child instanceof ViewGroup) {
            view = ((ViewGroup) child).getChildAt(0);
        } else {
            view = child;
        }

        initStatusBar(activity, view, color);
    }

    public static void initStatusBar(Activity activity, View topView, int color) {
        // Dark status bar icons on the given colour, with topView as the title bar; nothing
        // applies until init().
        ImmersionBar.with(activity).statusBarDarkFont(true).statusBarColor(color).titleBar(topView)
                .fitsSystemWindows(true)//使用该属性必须指定状态栏颜色
                .init();
    }

    /**
     * Same setup for a support-library Fragment; ImmersionBar is bound to the fragment rather than
     * to its activity.
     */
    public static void initStatusBar(Fragment fragment, View topView, int color) {
        ImmersionBar.with(fragment).statusBarDarkFont(true).statusBarColor(color).titleBar(topView)
                .fitsSystemWindows(true)//使用该属性必须指定状态栏颜色
                .init();
    }
}
