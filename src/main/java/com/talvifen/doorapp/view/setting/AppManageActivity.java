/*
 * Shows the app-management layout with a titled bar and a visible back button. This class adds no
 * behaviour beyond the title bar.
 */
package com.talvifen.doorapp.view.setting;

import android.os.Bundle;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.view.BaseActivity;
import com.talvifen.library.ui.CommonTitleBar;

/**
 * 应用管理
 */
public class AppManageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_app_manage);
        CommonTitleBar titleBar = findViewById(R.id.ct_title);
        titleBar.setTitle(getString(R.string.ebei_app_manage));
        titleBar.setBtnBackVisible(true);
    }
}
