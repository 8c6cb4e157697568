/*
 * Dialog that cannot be cancelled and starts downloading an APK from the given URL when it is
 * created. It shows percent progress while downloading and then opens the system installer. OkHttp
 * runs its callbacks on a background thread, so every UI change is posted to mHandler on the main
 * looper. Failures show a toast and close the dialog.
 */
package com.talvifen.doorapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.talvifen.doorapp.BuildConfig;
import com.talvifen.doorapp.R;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.util.PublicUtil;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 新版本下载对话框：显示下载进度，下载完成后打开安装界面。
 */
public class VersionUpdateDialog extends Dialog {

    private Context context;
    private String url;
    private NumberProgressBar pbProgress;
    /**
     * Bound to the main looper so work posted from OkHttp threads can touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public VersionUpdateDialog(Context context, String url) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_dialog_version_update);
        setCancelable(false);
        pbProgress = findViewById(R.id.pb_progress);
        pbProgress.setMax(100);
        pbProgress.setProgress(0);
        // The download begins the first time the dialog is shown, because onCreate runs then.
        download();
    }

    private void download() {
        // One fixed file name per app, so each download overwrites the previous APK.
        final File apkFile = new File(CommonUtil.getExternalCacheFile(context, "apk"), BuildConfig.appNameCode + ".apk");
        Request request;
        try {
            // Request.Builder.url throws on a malformed or non-HTTP URL; this is reported as an
            // ordinary download failure.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            onFailure();
            return;
        }
        HttpService.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("apk download failure: " + e.getMessage());
                // Qualified because, inside the Callback, the plain name onFailure refers to the
                // callback's own two-argument method.
                VersionUpdateDialog.this.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        // A non-2xx status or a missing body is turned into an exception, so it
                        // takes the same cleanup path as a write error.
                        throw new IOException("http " + response.code());
                    }
                    saveFile(body.byteStream(), body.contentLength(), apkFile);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Install runs only after saveFile has written and closed the whole
                            // file.
                            dismissSafely();
                            install(apkFile);
                        }
                    });
                } catch (Exception e) {
                    Log.i("apk download failure: " + e.getMessage());
                    apkFile.delete();
                    VersionUpdateDialog.this.onFailure();
                } finally {
                    // Closing the response in finally releases the connection on success and on
                    // failure alike.
                    response.close();
                }
            }
        });
    }

    private void saveFile(InputStream is, final long total, File file) throws IOException {
        // try-with-resources closes both the network stream and the file, even when copying fails.
        try (InputStream in = is; OutputStream os = new FileOutputStream(file)) {
            FileUtil.copy(in, os, new FileUtil.ProgressListener() {
                private int lastPercent;

                @Override
                public void onProgress(long current) {
                    // 长度未知时不显示进度
                    final int percent = total > 0 ? (int) (current * 100 / total) : 0;
                    // Only changed percentages are posted, so the main thread gets at most one
                    // update per percent rather than one per copied chunk.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pbProgress.setProgress(percent);
                            }
                        });
                    }
                }
            });
        }
    }

    private void install(File apkFile) {
        try {
            // A FileProvider content URI with a read grant lets the installer open a file inside
            // the app's cache.
            Uri uri = FileProvider.getUriForFile(context, PublicUtil.getFileProviderAuthority(), apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is added because context need not be an Activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // 未配置 FileProvider 路径或没有安装程序
            ViewUtil.toastMsg(context, R.string.ebei_activity_cannot_start);
        }
    }

    private void onFailure() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewUtil.toastMsg(context, R.string.ebei_download_failure);
                dismissSafely();
            }
        });
    }

    private void dismissSafely() {
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            // 所在页面已关闭
        }
    }
}
