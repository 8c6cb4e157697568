package com.talvifen.doorapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvifen.doorapp.BuildConfig;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.view.CordovaBaseActivity;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;

import java.io.File;

/**
 * H5 页面地址：优先使用已下载解压的离线包，否则使用服务器上的 H5 地址。
 */
public class H5Util {

    private Context context;

    public H5Util(Context context) {
        this.context = context;
    }

    public String getH5AppId() {
        return BuildConfig.h5Code;
    }

    /**
     * 离线包 index.html 存在时用本地文件，否则用服务器地址，结果保存在 "h5Url"。
     */
    public void initH5Url() {
        // The offline page is looked for at <CommonUtil.getFile dir>/<app id>/index.html, with the
        // app id used both for the base folder and for the subfolder.
        File index = new File(CommonUtil.getFile(context, getH5AppId()) + File.separator + getH5AppId() + File.separator + "index.html");
        String h5Url;
        if (index.exists()) {
            h5Url = "file://" + index.getAbsolutePath();
        } else {
            h5Url = HttpService.address(BuildConfig.serverAddr) + "h5/index.html";
        }
        SPManager.getInstance(context).put("h5Url", h5Url);
    }

    public String getH5Url() {
        String h5Url = SPManager.getInstance(context).get("h5Url", "");
        if (StringUtil.isStringNullOrEmpty(h5Url)) {
            initH5Url();
            h5Url = SPManager.getInstance(context).get("h5Url", "");
        }
        return h5Url;
    }

    public void skipToCordovaView(String path) {
        skipToCordovaView(path, null, false);
    }

    /**
     * 打开 H5 首页，path 不为空时跳到对应的路由（url#/path）。
     */
    public void skipToCordovaView(String path, Bundle bundle, boolean newTask) {
        String url = getH5Url();
        if (!StringUtil.isStringNullOrEmpty(path)) {
            // For path "a/b" the URL becomes <h5Url>#/a/b.
            url += "#/" + path;
        }
        Intent intent = new Intent(context, CordovaBaseActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Put after the bundle extras, so a "url" key in the bundle is overwritten by this value.
        intent.putExtra("url", url);
        // 非 Activity 的 Context 没有任务栈，必须新开
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
