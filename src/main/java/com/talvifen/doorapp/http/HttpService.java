/*
 * Holds one shared OkHttpClient and two lazily built Retrofit instances, one per configured
 * server; a saved serverHost setting can redirect their base URLs. executeHttp and downloadFile
 * both run asynchronously: each calls onStart on the caller's thread and does its parsing or file
 * writing and onDoInBackground on OkHttp's thread. Each then posts onSuccess or onError to the
 * main thread through mainHandler. resetHttp drops the Retrofit instances so the next getter call
 * picks up a changed address.
 */
package com.talvifen.doorapp.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.talvifen.doorapp.BuildConfig;
import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求：Retrofit实例、请求执行与文件下载。
 */
public class HttpService {
    private static HttpService instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private OkHttpClient client;
    private Retrofit gsonRetrofit;
    private Retrofit updateInfoRetrofit;

    public static synchronized HttpService getInstance() {
        if (instance == null) {
            instance = new HttpService();
        }
        return instance;
    }

    private synchronized OkHttpClient getClient() {
        if (client == null) {
            // These timeouts, 15 seconds to connect and 30 seconds between reads, apply to every
            // request, downloads included.
            client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        }
        return client;
    }

    public synchronized Retrofit getRxGsonRetrofit() {
        if (gsonRetrofit == null) {
            gsonRetrofit = buildRetrofit(address(BuildConfig.serverAddr));
        }
        return gsonRetrofit;
    }

    public synchronized Retrofit getRxUpdateInfoGsonRetrofit() {
        if (updateInfoRetrofit == null) {
            updateInfoRetrofit = buildRetrofit(address(BuildConfig.serverVersionUpdateAddr));
        }
        return updateInfoRetrofit;
    }

    private Retrofit buildRetrofit(String baseUrl) {
        // 回调留在OkHttp线程：onDoInBackground在后台执行，onSuccess再切回主线程
        return new Retrofit.Builder().baseUrl(baseUrl).client(getClient())
                .callbackExecutor(Runnable::run)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * 重建Retrofit，使新的服务器地址生效
     */
    public synchronized void resetHttp() {
        // Only the Retrofit instances are dropped; the client is kept because it is not built from
        // the address.
        gsonRetrofit = null;
        updateInfoRetrofit = null;
    }

    /**
     * 设置项serverHost（如http://127.0.0.1:8080）替换BuildConfig地址中的协议、主机和端口
     */
    public static String address(String buildConfigAddress) {
        String serverHost = serverHost();
        if (StringUtil.isStringNullOrEmpty(serverHost)) {
            return buildConfigAddress;
        }
        // Trailing slashes on the setting are stripped, then the raw path of the build address is
        // appended. For example, a setting ending in "/" plus a build path "/api/" gives the
        // setting's scheme, host and port followed by "/api/". The build address's own scheme,
        // host, port and query are dropped.
        return serverHost.replaceAll("/+$", "") + URI.create(buildConfigAddress).getRawPath();
    }

    /**
     * MQTT等直连使用的主机名：BuildConfig.serverIp，设置了serverHost时为其主机
     */
    public static String host() {
        String serverHost = serverHost();
        // Only the host part of the setting is used; its scheme and port are discarded.
        return StringUtil.isStringNullOrEmpty(serverHost) ? BuildConfig.serverIp : URI.create(serverHost).getHost();
    }

    private static String serverHost() {
        // The setting is read on every call, so a new value reaches address and host at once.
        // Existing Retrofit instances keep their old base URL until resetHttp runs.
        return SPManager.getInstance(EbeiApplication.getContext()).get("serverHost", "");
    }

    /**
     * 请求参数：null值换成空串（Retrofit不接受null）
     */
    public static Map<String, String> generateParams(Map<String, String> params) {
        // Returns a new map and leaves the caller's map untouched.
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            result.put(entry.getKey(), StringUtil.getDefaultString(entry.getValue()));
        }
        return result;
    }

    /**
     * 请求头：带上登录后保存的token
     */
    public static Map<String, String> generateHeaders(Map<String, String> params) {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", SPManager.getInstance(EbeiApplication.getContext()).get("token", ""));
        return headers;
    }

    public <T> void executeHttp(Context context, Call<ResponseBody> call, HttpListener<T> listener, Class<T> clazz) {
        executeHttp(context, call, listener, clazz, false);
    }

    /**
     * 异步执行请求。String.class得到响应原文，其他类型按Gson解析；
     * 网络失败或错误状态码回调onError，带上服务器返回的message。
     */
    public <T> void executeHttp(Context context, Call<ResponseBody> call, final HttpListener<T> listener, final Class<T> clazz, boolean showProgress) {
        // onStart runs before the request is queued, on the caller's thread.
        listener.onStart();
        // A dialog is shown only when requested and when the context is an Activity; otherwise
        // progress is null and is passed to dismissDialog as null.
        final CommonAlertDialogFragment progress = showProgress && context instanceof Activity ? ViewUtil.showProgressDialog((Activity) context) : null;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) {
                        // Non-2xx responses report the HTTP code plus the error body's "message"
                        // field. For example, a 401 whose body is {"message":"x"} reports code 401
                        // with message "x".
                        postError(listener, progress, response.code(), readMessage(response.errorBody()));
                        return;
                    }
                    String body = response.body() == null ? "" : response.body().string();
                    // String.class bypasses Gson and hands back the body text unchanged; any other
                    // type is parsed from that text.
                    final T result = clazz == String.class ? clazz.cast(body) : gson.fromJson(body, clazz);
                    // Runs on OkHttp's thread because the Retrofit callback executor runs inline.
                    // An exception thrown here is caught below and reported as an error carrying
                    // the success code, such as 200.
                    listener.onDoInBackground(result);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil.dismissDialog(progress);
                            listener.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    // Failures in reading the body, parsing it or running onDoInBackground report
                    // the response's status code with a null message.
                    postError(listener, progress, response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure before any response reports code 0.
                postError(listener, progress, 0, null);
            }
        });
    }

    private String readMessage(ResponseBody body) {
        try {
            // A null body, non-JSON text or any other read error gives null; JSON without a
            // message key gives an empty string.
            return new JSONObject(body.string()).optString("message");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the error on the background thread and posts the dismiss and onError together, so the
     * dialog closes before the listener sees the error.
     */
    private void postError(final HttpListener<?> listener, final CommonAlertDialogFragment progress, int code, String message) {
        final EbeiErrorCode errorCode = new EbeiErrorCode();
        errorCode.setErrorCode(code);
        errorCode.setErrorMsg(message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewUtil.dismissDialog(progress);
                listener.onError(errorCode);
            }
        });
    }

    /**
     * 异步下载文件到savePath，成功回调onSuccess(savePath)
     */
    public void downloadFile(Context context, final HttpListener<String> listener, Map<String, String> headers, String url, final String savePath) {
        listener.onStart();
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            // A malformed URL fails before any request is made and is reported as code 0, like a
            // network failure, still posted to the main thread.
            postError(listener, null, 0, null);
            return;
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        getClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                postError(listener, null, 0, null);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Non-2xx downloads report only the code; the body is not read for a
                        // message.
                        postError(listener, null, response.code(), null);
                        return;
                    }
                    File file = new File(savePath);
                    file.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        FileUtil.copy(in, out, null);
                    }
                    // Runs after the file is fully written and both streams are closed, still on
                    // OkHttp's thread.
                    listener.onDoInBackground(savePath);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(savePath);
                        }
                    });
                } catch (Exception e) {
                    postError(listener, null, response.code(), null);
                } finally {
                    // Closes the response on every path, including the early return for error
                    // codes.
                    response.close();
                }
            }
        });
    }

    /**
     * Exposes the shared client so other downloads reuse its timeouts and connection pool.
     */
    public OkHttpClient getOkHttpClient() {
        return getClient();
    }
}
