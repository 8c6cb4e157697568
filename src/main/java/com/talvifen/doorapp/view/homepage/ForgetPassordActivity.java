/*
 * Password reset screen for a phone account. The code button checks the phone field, starts a
 * 60-second countdown and requests a code; a failed request ends the countdown early. Submit runs
 * checkInput and, if it passes, sends the phone, the code and the MD5 hash of the new password. A
 * "200" status sets RESULT_OK and finishes. The timer field doubles as the countdown flag:
 * non-null while counting, and null after a reset, finish or destroy.
 */
package com.talvifen.doorapp.view.homepage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.http.EbeiErrorCode;
import com.talvifen.doorapp.http.HttpListener;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.http.model.BaseModel;
import com.talvifen.doorapp.http.service.HttpCommonServiceRx;
import com.talvifen.doorapp.view.BaseActivity;
import com.talvifen.library.ui.CommonTitleBar;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;
import com.talvifen.library.util.MD5;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 忘记密码：手机号 + 验证码 + 新密码重置密码，成功后返回登录页。
 */
public class ForgetPassordActivity extends BaseActivity {

    private EditText etUserName;
    private EditText etSecurityCode;
    private EditText etPassword;
    private EditText etPasswordAgain;
    private TextView btnGetSecurityCode;

    private CommonAlertDialogFragment mProgressDialog;
    /**
     * Non-null exactly while a countdown runs; resetTimer and onDestroy set it back to null.
     */
    private CountDownTimer timer;
    private Context mContext;
    private HttpCommonServiceRx commonServiceRx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_forget_password);
        mContext = this;
        CommonTitleBar titleBar = findViewById(R.id.ct_title);
        titleBar.setTitle(getString(R.string.ebei_forget_password_title));
        titleBar.setBtnBackVisible(true);
        etUserName = findViewById(R.id.etUserName);
        etSecurityCode = findViewById(R.id.etSecurityCode);
        etPassword = findViewById(R.id.etPassword);
        etPasswordAgain = findViewById(R.id.etPasswordAgain);
        btnGetSecurityCode = findViewById(R.id.btnGetSecurityCode);
        btnGetSecurityCode.setOnClickListener(mClickListener);
        findViewById(R.id.btnSubmit).setOnClickListener(mClickListener);
        // Built once here and reused by both requests.
        commonServiceRx = HttpService.getInstance().getRxGsonRetrofit().create(HttpCommonServiceRx.class);
    }

    /**
     * A field initializer, so the listener already exists when onCreate assigns it to the two
     * buttons.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnGetSecurityCode) {
                // 倒计时进行中不重复发送
                if (timer != null) {
                    return;
                }
                if (StringUtil.isStringNullOrEmpty(etUserName.getText().toString())) {
                    ViewUtil.toastMsg(mContext, etUserName.getHint().toString());
                    return;
                }
                // The countdown starts before the request, so repeat taps are blocked even while
                // the request is in flight.
                startTimer();
                getSecurityCode();
            } else if (v.getId() == R.id.btnSubmit) {
                if (checkInput()) {
                    resetPassword();
                }
            }
        }
    };

    private boolean checkInput() {
        // Checked in this order, and only the first empty field is reported, with its hint as the
        // message.
        EditText[] required = {etUserName, etSecurityCode, etPassword};
        for (EditText editText : required) {
            if (StringUtil.isStringNullOrEmpty(editText.getText().toString())) {
                ViewUtil.toastMsg(this, editText.getHint().toString());
                return false;
            }
        }
        String password = etPassword.getText().toString();
        // Passwords shorter than 6 characters, such as "abc12", are rejected, as are strings that
        // StringUtil.isNumberStr accepts.
        if (password.length() < 6 || StringUtil.isNumberStr(password)) {
            ViewUtil.toastMsg(this, getString(R.string.ebei_password_not_valid));
            return false;
        }
        // The confirmation is checked only after the password itself has passed.
        if (StringUtil.isStringNullOrEmpty(etPasswordAgain.getText().toString())) {
            ViewUtil.toastMsg(this, etPasswordAgain.getHint().toString());
            return false;
        }
        // Exact, case-sensitive comparison.
        if (!password.equals(etPasswordAgain.getText().toString())) {
            ViewUtil.toastMsg(this, R.string.ebei_password_inconsitent);
            return false;
        }
        return true;
    }

    private void startTimer() {
        btnGetSecurityCode.setText("60(s)");
        btnGetSecurityCode.setTextColor(Color.parseColor("#7E7E7E"));
        // onTick divides by 1000 with truncation, so 59,990 ms left shows "59(s)".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetSecurityCode.setText(millisUntilFinished / 1000 + "(s)");
            }

            @Override
            public void onFinish() {
                // Clearing the timer when the countdown ends is what lets the code button send
                // again.
                resetTimer();
            }
        }.start();
    }

    private void resetTimer() {
        // Also works with no countdown running; the label and color are restored either way.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        btnGetSecurityCode.setText("获取验证码");
        btnGetSecurityCode.setTextColor(Color.parseColor("#E3B12A"));
    }

    private void getSecurityCode() {
        if (!isFinishing()) {
            // No dialog is shown once the activity is finishing.
            mProgressDialog = ViewUtil.showProgressDialog(this);
        }
        Map<String, String> param = new HashMap<>();
        // The code request uses the key "mobiles", while the reset request below uses "phone".
        param.put("mobiles", etUserName.getText().toString());
        Call<ResponseBody> call = commonServiceRx.getSecurityCode(param);
        HttpService.getInstance().executeHttp(this, call, new HttpListener<BaseModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseModel baseModel) {
                ViewUtil.dismissDialog(mProgressDialog);
                // A status other than "200" closes the dialog without a message and leaves the
                // countdown running.
                if ("200".equals(baseModel.getStatus())) {
                    ViewUtil.toastMsg(mContext, "发送成功");
                }
            }

            @Override
            public void onError(EbeiErrorCode ebeiErrorCode) {
                String temp = ebeiErrorCode.getErrorMsg();
                if (StringUtil.isStringNullOrEmpty(temp)) {
                    temp = "发送失败";
                }
                ViewUtil.dismissDialog(mProgressDialog);
                ViewUtil.toastMsg(mContext, temp);
                // 失败后可立即重新获取
                resetTimer();
            }
        }, BaseModel.class, false);
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        if (!isFinishing()) {
            mProgressDialog = ViewUtil.showProgressDialog(this);
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", etUserName.getText().toString());
        params.put("code", etSecurityCode.getText().toString());
        // Only the MD5 hash of the new password is sent.
        params.put("password", new MD5().getMD5ofStr(etPassword.getText().toString()));
        // Body parameters and headers are both derived from the same map.
        Call<ResponseBody> call = commonServiceRx.resetPassword(HttpService.generateParams(params), HttpService.generateHeaders(params));
        HttpService.getInstance().executeHttp(this, call, new HttpListener<BaseModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseModel model) {
                ViewUtil.dismissDialog(mProgressDialog);
                if ("200".equals(model.getStatus())) {
                    ViewUtil.toastMsg(mContext, R.string.ebei_reset_password_success);
                    // RESULT_OK tells the opener that the password was changed.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The screen stays open so the user can correct the input and retry.
                    ViewUtil.toastMsg(mContext, R.string.ebei_reset_password_failure);
                }
            }

            @Override
            public void onError(EbeiErrorCode errorInfo) {
                String errorMsgStr = errorInfo.getErrorMsg();
                if (StringUtil.isStringNullOrEmpty(errorMsgStr)) {
                    errorMsgStr = getString(R.string.ebei_reset_password_failure);
                }
                ViewUtil.dismissDialog(mProgressDialog);
                ViewUtil.toastMsg(mContext, errorMsgStr);
            }
        }, BaseModel.class, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches this activity's views after it is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
