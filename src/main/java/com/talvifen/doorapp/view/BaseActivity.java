/*
 * Base activity that styles the status bar once creation is complete, unless the creation bundle
 * turns this off. It also checks the storage permissions and requests only the missing ones,
 * reporting the outcome to subclasses through a single onPermissionResult call.
 */
package com.talvifen.doorapp.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：状态栏适配与运行时权限。
 * 子类在调用super.onCreate前把IS_FIT_STATUS_BAR放入bundle，默认适配状态栏。
 */
public class BaseActivity extends FragmentActivity {
    private static final int REQUEST_PERMISSION = 100;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private boolean isFitStatusBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before super.onCreate so the flag is ready when onPostCreate runs; a null
            // bundle keeps the default of true.
            isFitStatusBar = savedInstanceState.getBoolean("IS_FIT_STATUS_BAR", true);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isFitStatusBar) {
            // onPostCreate runs after the subclass's onCreate, so its layout is already set when
            // the status bar is styled.
            PublicUtil.initStatusBar(this, R.color.ebei_white);
        }
    }

    /**
     * 申请应用需要的权限，结果回调onPermissionResult；已全部授予时立即回调
     */
    public void doPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Below Android M permissions are granted at install time, so no request is made;
        // otherwise only the missing permissions are requested.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionResult(true);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored here.
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // Starts false for an empty result array, as when the request is interrupted, and any
        // single denial turns it false: {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        onPermissionResult(granted);
    }

    /**
     * Empty hook that subclasses override to act on the permission outcome.
     */
    public void onPermissionResult(boolean isGranted) {
    }
}
