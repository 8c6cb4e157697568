/*
 * Delegate that Tinker's application shell constructs with launch flags and timing values, all
 * handed straight to the base class. When the base context is attached, it installs Tinker unless
 * an install has already run in this process.
 */
package com.talvifen.doorapp.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

/**
 * Tinker的ApplicationLike代理：在attachBaseContext时安装Tinker，补丁由EbeiApplication检测并加载。
 */
public class QPIApplicationLike extends DefaultApplicationLike {

    public QPIApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                              long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        // All six arguments are passed through unchanged, and the delegate stores nothing of its
        // own.
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Tinker每个进程只安装一次
        if (!Tinker.isTinkerInstalled()) {
            TinkerInstaller.install(this);
        }
    }
}
