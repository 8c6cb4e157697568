/*
 * A single entry point for toasts, both dialog kinds and screen measurements. Dialogs are built by
 * the factory methods and shown through helpers that skip finishing Activities. A fragment alert
 * given a non-Activity context goes to the application's top Activity. The dismiss helpers accept
 * null dialogs and dialogs that are not showing.
 */
package com.talvifen.library.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;

public class ViewUtil {

    public static void toastMsg(Context context, int resId) {
        toastMsg(context, context.getString(resId));
    }

    public static void toastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastMsg(Context context, int resId, int duration) {
        // duration is passed straight to Toast, so it should be LENGTH_SHORT or LENGTH_LONG.
        Toast.makeText(context, resId, duration).show();
    }

    public static CommonAlertDialog getCommonAlertDialog(Context context, String title, String content,
                                                         CommonAlertDialog.OnBtnClickListener leftListener,
                                                         CommonAlertDialog.OnBtnClickListener rightListener,
                                                         String leftText, String rightText) {
        return new CommonAlertDialog(context, title, content, leftListener, rightListener, leftText, rightText);
    }

    public static void showAlertDialog(CommonAlertDialog dialog) {
        Context context = dialog.getActivityContext();
        // Skips without a trace when the dialog's Activity is finishing. Contexts that are not
        // Activities are shown without this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    public static CommonAlertDialogFragment getAlertDialog(Context context, String title, String content,
                                                           CommonAlertDialogFragment.OnBtnClickListener leftListener,
                                                           CommonAlertDialogFragment.OnBtnClickListener rightListener,
                                                           String leftText, String rightText) {
        return CommonAlertDialogFragment.newInstance(title, content, leftListener, rightListener, leftText, rightText);
    }

    /**
     * 显示提示框；非Activity的context（如Application）显示在栈顶的Activity上
     */
    public static void showCommonDialog(Context context, CommonAlertDialogFragment dialog) {
        // When the context is not a FragmentActivity, the application's top Activity is used. If
        // that is null or not a FragmentActivity, the instanceof test fails and nothing is shown.
        Context target = context instanceof FragmentActivity ? context : EbeiApplication.getTopActivity();
        if (target instanceof FragmentActivity && !((FragmentActivity) target).isFinishing()) {
            dialog.showOn((FragmentActivity) target);
        }
    }

    public static CommonAlertDialogFragment showProgressDialog(Activity activity) {
        CommonAlertDialogFragment dialog = CommonAlertDialogFragment.newProgressInstance();
        // The dialog is returned even when it was not shown, so callers can always pass it to
        // dismissDialog, which skips it because it is not added.
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            dialog.showOn((FragmentActivity) activity);
        }
        return dialog;
    }

    public static void dismissDialog(CommonAlertDialog dialog) {
        // Checking isShowing lets the method be called on a dialog that is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissDialog(CommonAlertDialogFragment dialog) {
        // isAdded is false before showOn and after the dialog is removed, so calling this again is
        // harmless.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public static DisplayMetrics getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics are those of the default display, in pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int dp2px(Context context, int dp) {
        // The cast truncates: 12dp at density 1.5 gives 18px, but 1dp at density 2.75 gives 2px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
