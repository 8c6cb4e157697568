/*
 * Lets the signed-in user change their password. The old password, a new one and its confirmation
 * are checked locally, then sent to the changePassword endpoint with the user id from SPManager.
 * initView builds the Retrofit service once in onCreate, and changePassword reuses it for each
 * call. A "200" reply shows a success toast and closes the screen. An app-wide exit broadcast also
 * closes it, with the receiver registered in onCreate and released in onDestroy.
 */
package com.talvifen.doorapp.view.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.http.EbeiErrorCode;
import com.talvifen.doorapp.http.HttpListener;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.http.model.BaseModel;
import com.talvifen.doorapp.http.service.HttpCommonServiceRx;
import com.talvifen.doorapp.view.BaseActivity;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;
import com.talvifen.library.util.MD5;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ChangePasswordActivity extends BaseActivity {
    @BindView(R.id.etOldPassword)
    EditText etOldPassword;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etPasswordAgain)
    EditText etPasswordAgain;
    @BindView(R.id.btnSubmit)
    TextView btnSubmit;
    private String mUserId;
    private CommonAlertDialogFragment mProgressDialog;
    /**
     * Built in initView during onCreate and reused for every submit.
     */
    private HttpCommonServiceRx commonServiceRx;
    private Context mContext;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_change_password);
        ButterKnife.bind(this);
        mContext = this;
        SPManager spRef = SPManager.getInstance(this);
        // Empty string when no userId has been stored; sent unchanged as memberId.
        mUserId = spRef.get("userId", "");
        initView();
        registerBroadCast();
    }

    @OnClick(R.id.btnSubmit)
    void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            // Checks stop at the first problem, toasting that field's hint as the message; only
            // the new password is held to the length rule.
            if (StringUtil.isStringNullOrEmpty(etOldPassword.getText().toString())) {
                ViewUtil.toastMsg(this, etOldPassword.getHint().toString());
                return;
            }
            String password = etPassword.getText().toString();
            if (StringUtil.isStringNullOrEmpty(password)) {
                ViewUtil.toastMsg(this, etPassword.getHint().toString());
                return;
            }
            // Refuses passwords under six characters or for which StringUtil.isNumberStr is true;
            // for example "pass1" has five characters and is refused.
            if (password.length() < 6 || StringUtil.isNumberStr(password)) {
                ViewUtil.toastMsg(this, getString(R.string.ebei_password_not_valid));
                return;
            }
            if (StringUtil.isStringNullOrEmpty(etPasswordAgain.getText().toString())) {
                ViewUtil.toastMsg(this, etPasswordAgain.getHint().toString());
                return;
            }
            // Exact string equality, so case and whitespace must match in both fields.
            if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
                ViewUtil.toastMsg(this, R.string.ebei_password_inconsitent);
                return;
            }
            changePassword();
        }
    }

    private void initView() {
        HttpService httpService = HttpService.getInstance();
        commonServiceRx = httpService.getRxGsonRetrofit().create(HttpCommonServiceRx.class);
    }

    /**
     * 修改密码
     */
    private void changePassword() {
        if (!isFinishing()) {
            mProgressDialog = ViewUtil.showProgressDialog(this);
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("memberId", mUserId);
        MD5 md5 = new MD5();
        // Both passwords go through getMD5ofStr: the new one first, then the old one with a fresh
        // MD5 instance. Only the digests enter the map.
        String md5Str = md5.getMD5ofStr(etPassword.getText().toString());
        paramsMap.put("newPassword", md5Str);
        md5Str = new MD5().getMD5ofStr(etOldPassword.getText().toString());
        paramsMap.put("oldPassword", md5Str);
        HttpService service = HttpService.getInstance();
        // generateParams and generateHeaders are both built from the same map.
        Call<ResponseBody> call = commonServiceRx.changePassword(HttpService.generateParams(paramsMap), HttpService.generateHeaders(paramsMap));
        service.executeHttp(this, call,
                new HttpListener<BaseModel>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(EbeiErrorCode errorInfo) {
                        String errorMsgStr = errorInfo.getErrorMsg();
                        // Without a server message, the password-change failure string is shown
                        // instead.
                        if (StringUtil.isStringNullOrEmpty(errorMsgStr)) {
                            errorMsgStr = getString(R.string.ebei_modify_password_failure);
                        }
                        // The dismiss is skipped once the activity is finishing.
                        if (!isFinishing()) {
                            ViewUtil.dismissDialog(mProgressDialog);
                        }
                        ViewUtil.toastMsg(mContext, errorMsgStr);
                    }

                    @Override
                    public void onSuccess(BaseModel model) {
                        if (!isFinishing()) {
                            ViewUtil.dismissDialog(mProgressDialog);
                        }
                        String status = model.getStatus();
                        // Only the string status "200" shows the success toast and closes the
                        // screen; any other status just dismisses the dialog and leaves the form
                        // as typed.
                        if ("200".equals(status)) {
                            ViewUtil.toastMsg(mContext, R.string.ebei_modify_password_success);
                            finish();
                        }
                    }
                }, BaseModel.class, false);
    }

    /**
     * Closes this screen when the app-wide exit action arrives.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.gzbfdc.community.ACTION_EXIT_APP".equals(intent.getAction())) {
                finish();
            }
        }
    };

    private void registerBroadCast() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.gzbfdc.community.ACTION_EXIT_APP");
        registerReceiver(mBroadcastReceiver, mFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerBroadCast from onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
