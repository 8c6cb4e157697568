/*
 * Callback for a version check: the VersionInfo on success, or an EbeiErrorCode on failure.
 */
package com.talvifen.doorapp.view;

import com.talvifen.doorapp.bean.VersionInfo;
import com.talvifen.doorapp.http.EbeiErrorCode;

/**
 * 版本检查结果回调
 */
public interface OnLoadFinishListener {
    void onSuccess(VersionInfo versionInfo);

    void onFailure(EbeiErrorCode errorCode);
}
