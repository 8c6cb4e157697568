/*
 * Shows a web page in a WebView under a title bar, taking both the title and the address from the
 * launching intent's extras. Back moves through the WebView's history before it leaves the
 * activity. The WebView is destroyed together with the activity.
 */
package com.talvifen.doorapp.view.preview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.view.BaseActivity;
import com.talvifen.library.ui.CommonTitleBar;
import com.talvifen.library.util.StringUtil;

/**
 * 网页预览（用户协议、隐私政策等）：标题取 "title"，地址取 "url"。
 */
public class PreviewHomeActivity extends BaseActivity {

    @BindView(R.id.ct_title)
    CommonTitleBar titleBar;
    @BindView(R.id.wb_preview)
    WebView wbPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_preview_home);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // A missing extra gives null, so the title goes through getDefaultString first.
        titleBar.setTitle(StringUtil.getDefaultString(intent.getStringExtra("title")));
        titleBar.setBtnBackVisible(true);
        WebSettings settings = wbPreview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        wbPreview.setWebViewClient(new WebViewClient());
        String url = intent.getStringExtra("url");
        // With no url the page stays blank rather than trying to load null.
        if (!StringUtil.isStringNullOrEmpty(url)) {
            wbPreview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (wbPreview.canGoBack()) {
            wbPreview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources, so it must not be used after this point.
        wbPreview.destroy();
        super.onDestroy();
    }
}
