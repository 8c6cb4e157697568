/*
 * Builds the system settings screen. It has a title bar, one change-password row created in code
 * and appended to the content container, and a logout button. The row opens
 * ChangePasswordActivity. The button shows a confirm dialog, and only that dialog's confirm button
 * calls PublicUtil.doLogout with the application context.
 */
package com.talvifen.doorapp.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.util.PublicUtil;
import com.talvifen.doorapp.view.BaseActivity;
import com.talvifen.library.ui.CommonItemView;
import com.talvifen.library.ui.CommonTitleBar;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.util.ViewUtil;

/**
 * 系统设置：修改密码、退出登录
 */
public class SettingSystemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_setting_system);
        CommonTitleBar titleBar = findViewById(R.id.ct_title);
        titleBar.setTitle(getString(R.string.ebei_setting_system));
        titleBar.setBtnBackVisible(true);

        // Built in code rather than in the layout. The SELECT style shows the trailing arrow that
        // marks the row as leading somewhere.
        CommonItemView itemView = new CommonItemView(this);
        itemView.setTitle(getString(R.string.ebei_modify_password));
        // An empty hint leaves the right side blank apart from the arrow.
        itemView.setHint("");
        itemView.setItemStyle(CommonItemView.ItemStyle.SELECT);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingSystemActivity.this, ChangePasswordActivity.class));
            }
        });
        ((LinearLayout) findViewById(R.id.ll_setting_content)).addView(itemView);

        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    /**
     * Both listeners dismiss the dialog first, so it does not stay open after either choice.
     */
    private void showLogoutDialog() {
        CommonAlertDialog.OnBtnClickListener confirmListener = new CommonAlertDialog.OnBtnClickListener() {
            @Override
            public void onClick(View v, CommonAlertDialog dialog) {
                ViewUtil.dismissDialog(dialog);
                // Passes the application context, so the call does not hold on to this activity.
                PublicUtil.doLogout(getApplicationContext());
            }
        };
        CommonAlertDialog.OnBtnClickListener cancelListener = new CommonAlertDialog.OnBtnClickListener() {
            @Override
            public void onClick(View v, CommonAlertDialog dialog) {
                ViewUtil.dismissDialog(dialog);
            }
        };
        // The confirm listener and label come before the cancel ones. Swapping either pair would
        // attach logout to the wrong button.
        ViewUtil.showAlertDialog(ViewUtil.getCommonAlertDialog(this, getString(R.string.ebei_tips), getString(R.string.ebei_logout_confirm),
                confirmListener, cancelListener, getString(R.string.ebei_confirm), getString(R.string.lib_cancel)));
    }
}
