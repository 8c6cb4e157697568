/*
 * A Dialog with a title, content and two buttons, inflated from lib_dialog_alert and filled by
 * bindAlertViews, which the fragment variant reuses. The constructor only stores its arguments,
 * and the views are bound in onCreate. Each button click goes to that side's listener together
 * with the dialog; a side without a listener simply dismisses. The constructor context is kept so
 * ViewUtil can check its Activity, and getClone rebuilds the same dialog on another Activity.
 */
package com.talvifen.library.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvifen.doorapp.R;
import com.talvifen.library.util.StringUtil;

/**
 * 通用提示框：标题、内容、左右两个按钮。
 */
public class CommonAlertDialog extends Dialog {

    public interface OnBtnClickListener {
        void onClick(View v, CommonAlertDialog dialog);
    }

    private final Context activityContext;
    private final String title;
    private final String content;
    private final OnBtnClickListener leftListener;
    private final OnBtnClickListener rightListener;
    private final String leftText;
    private final String rightText;

    public CommonAlertDialog(Context context, String title, String content, OnBtnClickListener leftListener,
                             OnBtnClickListener rightListener, String leftText, String rightText) {
        super(context, R.style.CommonDialog);
        this.activityContext = context;
        this.title = title;
        this.content = content;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_dialog_alert);
        // Only the buttons can close it through touch; taps outside the window are ignored.
        setCanceledOnTouchOutside(false);
        bindAlertViews(getWindow().getDecorView(), title, content, leftText, rightText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than the left button is treated as the right one, since only
                // these two views get this listener.
                OnBtnClickListener listener = v.getId() == R.id.btn_dialog_left ? leftListener : rightListener;
                if (listener != null) {
                    // With a listener set, the dialog stays open unless the listener itself
                    // dismisses it.
                    listener.onClick(v, CommonAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * 填充提示框布局，两种提示框共用。空的按钮文字使用默认的“确定”“取消”。
     */
    static void bindAlertViews(View root, String title, String content, String leftText, String rightText, View.OnClickListener clickListener) {
        // root must contain the views of lib_dialog_alert, otherwise findViewById returns null and
        // the calls below fail.
        TextView tvTitle = root.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(StringUtil.getDefaultString(title));
        // isStringNullOrEmpty trims first, so a title of only spaces, such as "  ", also hides the
        // title view.
        tvTitle.setVisibility(StringUtil.isStringNullOrEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) root.findViewById(R.id.tv_dialog_content)).setText(StringUtil.getDefaultString(content));
        TextView btnLeft = root.findViewById(R.id.btn_dialog_left);
        TextView btnRight = root.findViewById(R.id.btn_dialog_right);
        // Whitespace-only texts count as empty as well: the left button falls back to lib_confirm
        // and the right to lib_cancel.
        btnLeft.setText(StringUtil.isStringNullOrEmpty(leftText) ? root.getContext().getString(R.string.lib_confirm) : leftText);
        btnRight.setText(StringUtil.isStringNullOrEmpty(rightText) ? root.getContext().getString(R.string.lib_cancel) : rightText);
        // Both buttons share one listener, which tells them apart by view id.
        btnLeft.setOnClickListener(clickListener);
        btnRight.setOnClickListener(clickListener);
    }

    /**
     * Returns the context given to the constructor; ViewUtil.showAlertDialog uses it to skip
     * Activities that are finishing.
     */
    public Context getActivityContext() {
        return activityContext;
    }

    /**
     * 在另一个Activity上重建同样的提示框
     */
    public CommonAlertDialog getClone(Activity activity) {
        // The clone reuses the same strings and listener objects, but the listeners receive the
        // clone as their dialog argument.
        return new CommonAlertDialog(activity, title, content, leftListener, rightListener, leftText, rightText);
    }
}
