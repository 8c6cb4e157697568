/*
 * Hosts the H5 app in a WebView, with a title bar shown only when a "titleName" extra is given.
 * The page comes from the "url" extra, or from H5Util when that extra is missing. Links that start
 * with the app's own prefix are caught by the WebViewClient and opened as native screens instead
 * of being loaded. Back first walks the WebView history and closes the activity only when no
 * history is left.
 */
package com.talvifen.doorapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.util.H5Util;
import com.talvifen.doorapp.util.PublicUtil;
import com.talvifen.doorapp.view.setting.SettingActivity;
import com.talvifen.library.ui.CommonTitleBar;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.StringUtil;

/**
 * 首页：加载 H5 页面，应用自己的协议（ebeiapp://）打开原生页面。
 */
public class CordovaBaseActivity extends BaseActivity {

    private CommonTitleBar mTitleBar;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_cordova);
        mTitleBar = findViewById(R.id.ct_title);
        mWebView = findViewById(R.id.wb_cordova);
        Intent intent = getIntent();
        String titleName = intent.getStringExtra("titleName");
        if (StringUtil.isStringNullOrEmpty(titleName)) {
            mTitleBar.setVisibility(View.GONE);
        } else {
            mTitleBar.setTitle(titleName);
            mTitleBar.setBtnBackVisible(true);
        }
        initWebView();
        String url = intent.getStringExtra("url");
        if (StringUtil.isStringNullOrEmpty(url)) {
            H5Util h5Util = new H5Util(this);
            // initH5Url runs first, so a newly unpacked offline package replaces any previously
            // stored URL.
            h5Util.initH5Url();
            url = h5Util.getH5Url();
        }
        mWebView.loadUrl(url);
        if (intent.getBooleanExtra("isHomeShowVersionDialog", false)) {
            // Runs only when the opener asks for it, and passes no listener.
            PublicUtil.checkVersionOnce(this, null);
        }
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 离线包从 file:// 加载
        settings.setAllowFileAccess(true);
        // Both overloads are needed: older platform versions call the String one and newer ones
        // call the request one.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openNativePage(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openNativePage(request.getUrl().toString());
            }
        });
    }

    /**
     * 处理应用自己的协议链接，返回 true 表示已处理（不交给 WebView 加载）。
     */
    public boolean openNativePage(String url) {
        String prefix = PublicUtil.getCordovaPrefix(this);
        // Any URL without the prefix returns false, so the WebView loads it itself.
        if (url == null || !url.startsWith(prefix)) {
            return false;
        }
        // For <prefix>setting/profile the page is "setting/profile", which passes the
        // startsWith("setting") check.
        String page = url.substring(prefix.length());
        if (page.startsWith("setting")) {
            startActivity(new Intent(this, SettingActivity.class));
        } else {
            // 未知的原生页面，WebView 也无法加载，直接忽略
            Log.i("unknown native page: " + url);
        }
        // Prefixed links are always consumed, whether a page matched or not.
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
