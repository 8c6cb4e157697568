/*
 * A DialogFragment with two modes. In alert mode it uses the same layout and binding as
 * CommonAlertDialog; in progress mode it inflates lib_dialog_progress and cannot be cancelled. Its
 * state is set in plain fields by the static factories. setCancelButtonVisible has to be called
 * before the fragment is created, because both onCreate and onCreateView read it. showOn adds the
 * fragment synchronously, so it can be dismissed as soon as showOn returns.
 */
package com.talvifen.library.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvifen.doorapp.R;

/**
 * 通用提示框（DialogFragment），也用作进度框。
 */
public class CommonAlertDialogFragment extends DialogFragment {

    public interface OnBtnClickListener {
        void onClick(View v, CommonAlertDialogFragment dialog);
    }

    private boolean isProgress;
    private String title;
    private String content;
    private OnBtnClickListener leftListener;
    private OnBtnClickListener rightListener;
    private String leftText;
    private String rightText;
    /**
     * Defaults to true, so both buttons are shown.
     */
    private boolean cancelButtonVisible = true;

    public static CommonAlertDialogFragment newInstance(String title, String content, OnBtnClickListener leftListener,
                                                        OnBtnClickListener rightListener, String leftText, String rightText) {
        CommonAlertDialogFragment fragment = new CommonAlertDialogFragment();
        fragment.title = title;
        fragment.content = content;
        fragment.leftListener = leftListener;
        fragment.rightListener = rightListener;
        fragment.leftText = leftText;
        fragment.rightText = rightText;
        return fragment;
    }

    public static CommonAlertDialogFragment newProgressInstance() {
        CommonAlertDialogFragment fragment = new CommonAlertDialogFragment();
        fragment.isProgress = true;
        return fragment;
    }

    public void setCancelButtonVisible(boolean visible) {
        // Takes effect only if set before onCreate and onCreateView run; a dialog already on
        // screen keeps its current state.
        cancelButtonVisible = visible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CommonDialog);
        // The back key and outside touches cancel only an alert whose cancel button is visible.
        // For example, a progress dialog gives false, and an alert with the cancel button hidden
        // also gives false, so the user must press the left button.
        setCancelable(!isProgress && cancelButtonVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isProgress) {
            // The progress layout has no buttons to bind, so the text and listener fields are not
            // used.
            return inflater.inflate(R.layout.lib_dialog_progress, container, false);
        }
        View root = inflater.inflate(R.layout.lib_dialog_alert, container, false);
        CommonAlertDialog.bindAlertViews(root, title, content, leftText, rightText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBtnClickListener listener = v.getId() == R.id.btn_dialog_left ? leftListener : rightListener;
                if (listener != null) {
                    listener.onClick(v, CommonAlertDialogFragment.this);
                } else {
                    // dismissAllowingStateLoss avoids an exception when the click arrives after
                    // the Activity has saved its state.
                    dismissAllowingStateLoss();
                }
            }
        });
        // Only the right button is hidden; the left one keeps its text and routing.
        root.findViewById(R.id.btn_dialog_right).setVisibility(cancelButtonVisible ? View.VISIBLE : View.GONE);
        return root;
    }

    /**
     * 立即显示在activity上，返回后即可关闭
     */
    public void showOn(FragmentActivity activity) {
        // The tag is "progress" or "alert". commitNow runs the transaction at once, so isAdded is
        // already true when this returns, and AllowingStateLoss avoids an exception after the
        // state is saved.
        activity.getSupportFragmentManager().beginTransaction().add(this, isProgress ? "progress" : "alert").commitNowAllowingStateLoss();
    }
}
