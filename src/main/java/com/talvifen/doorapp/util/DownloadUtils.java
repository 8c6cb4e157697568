/*
 * Fetches one zip through the shared HttpService client and streams it to name.zip in the chosen
 * folder while posting throttled progress. It then replaces the name directory with the zip's
 * contents and deletes the zip. onStart runs on the caller's thread; every other listener callback
 * is posted to the main thread through mHandler. unzip refuses any entry whose path would resolve
 * outside the target directory.
 */
package com.talvifen.doorapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvifen.doorapp.http.HttpService;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载 H5 离线包（zip）并解压到 CommonUtil.getFile(context, folder)/name/。
 */
public class DownloadUtils {

    private Context context;
    /**
     * Fallback URL used when downloadFile is given null.
     */
    private String url;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface DownloadListener {
        void onStart();

        void onProgress(long currentLength);

        void onFinish(String path);

        void onFailure();
    }

    public DownloadUtils(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public void downloadFile(String url, String folder, String name, final DownloadListener listener) {
        if (url == null) {
            url = this.url;
        }
        final String dir = CommonUtil.getFile(context, folder);
        final File zipFile = new File(dir, name + ".zip");
        final File unzipDir = new File(dir, name);
        listener.onStart();
        Request request;
        try {
            // A malformed URL throws here and is reported as onFailure without any request being
            // made.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            postFailure(listener);
            return;
        }
        HttpService.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("download failure: " + e.getMessage());
                postFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status or a missing body goes to the same failure path, with the
                    // code written to the log.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("http " + response.code());
                    }
                    saveFile(response.body().byteStream(), zipFile, listener);
                    // 替换旧的离线包
                    FileUtil.deleteFile(unzipDir);
                    // Extraction starts only after the zip is fully saved and the old directory is
                    // deleted. If extraction fails, the catch deletes the zip and unzipDir keeps
                    // whatever was already extracted.
                    unzip(zipFile, unzipDir);
                    // The zip is only a staging file and is removed once extracted.
                    zipFile.delete();
                    final String path = unzipDir.getAbsolutePath();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(path);
                        }
                    });
                } catch (Exception e) {
                    Log.i("download failure: " + e.getMessage());
                    // A partial or failed zip is removed so a later attempt starts from nothing.
                    zipFile.delete();
                    postFailure(listener);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void saveFile(InputStream is, File file, final DownloadListener listener) throws IOException {
        try (InputStream in = is; OutputStream os = new FileOutputStream(file)) {
            long saved = FileUtil.copy(in, os, new FileUtil.ProgressListener() {
                private long lastPost;

                @Override
                public void onProgress(long current) {
                    // 每 100ms 最多刷新一次进度
                    long now = System.currentTimeMillis();
                    // lastPost starts at 0, so the first callback always posts. After that, a call
                    // within 100 ms of the last post, such as one at 40 ms, is dropped.
                    if (now - lastPost > 100) {
                        lastPost = now;
                        postProgress(listener, current);
                    }
                }
            });
            // The final byte count is always posted, so the last onProgress matches the saved size
            // even when the throttle skipped it.
            postProgress(listener, saved);
        }
    }

    private void postProgress(final DownloadListener listener, final long current) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(current);
            }
        });
    }

    private void postFailure(final DownloadListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
            }
        });
    }

    /**
     * 解压 zip，拒绝指向目标目录之外的条目（如 ../）
     */
    private static void unzip(File zipFile, File targetDir) throws IOException {
        targetDir.mkdirs();
        // The trailing separator stops a sibling directory such as name2 from passing a prefix
        // check against name.
        String targetPath = targetDir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // Canonical paths resolve .. and symlinks, so an entry such as ../x that ends up
                // outside targetDir aborts the whole extraction.
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are created because a file entry can come before its directory entry, or
                // without one.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    FileUtil.copy(zis, os, null);
                }
            }
        } finally {
            zis.close();
        }
    }
}
