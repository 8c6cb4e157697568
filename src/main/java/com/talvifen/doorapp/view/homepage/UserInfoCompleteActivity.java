/*
 * Collects full name, nickname and a new password, checks them locally, and submits them with the
 * stored user id to the editUserInfo endpoint. onCreate reads the id from SPManager and the User
 * from the launching intent, then registers an exit receiver that onDestroy later unregisters. A
 * submit click runs the field checks in order and only then calls completeUserInfo. Its HTTP
 * callbacks close the progress dialog and, on a "200" status, open the H5 view, broadcast success
 * and finish.
 */
package com.talvifen.doorapp.view.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.bean.Owner;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.http.EbeiErrorCode;
import com.talvifen.doorapp.http.HttpListener;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.http.model.BaseModel;
import com.talvifen.doorapp.http.service.HttpCommonServiceRx;
import com.talvifen.doorapp.util.H5Util;
import com.talvifen.doorapp.view.BaseActivity;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;
import com.talvifen.library.util.MD5;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class UserInfoCompleteActivity extends BaseActivity {
    @BindView(R.id.etFullName)
    EditText etFullName;
    @BindView(R.id.etNickName)
    EditText etNickName;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etPasswordAgain)
    EditText etPasswordAgain;
    @BindView(R.id.btnSubmit)
    TextView btnSubmit;
    /**
     * Holds the activity so the anonymous listeners below can use it where "this" would mean the
     * listener.
     */
    private Context mContext;
    private CommonAlertDialogFragment mProgressDialog;
    /**
     * Comes from the "user" intent extra; completeUserInfo reads its owner list to decide whether
     * to flag the account as associated.
     */
    private User mUser;
    /**
     * Read once in onCreate from SPManager key "userId", defaulting to an empty string, and sent
     * as memberId.
     */
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_userinfo_complete);
        // Binding must follow setContentView, because the @BindView fields are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        mContext = this;
        SPManager spRef = SPManager.getInstance(this);
        mUserId = spRef.get("userId", "");
        Intent intent = getIntent();
        if (intent != null) {
            // getSerializableExtra returns null when the intent carries no "user" extra, so mUser
            // stays null in that case.
            mUser = (User) intent.getSerializableExtra("user");
        }
        initView();
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerBroadCast();
    }

    private void initView() {

    }

    @OnClick(R.id.btnSubmit)
    void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            // Reused for each field in turn; the first empty or invalid field stops the click with
            // a toast, so completeUserInfo runs only when every check passes.
            String temp;
            temp = etFullName.getText().toString();
            if (StringUtil.isStringNullOrEmpty(temp)) {
                // The field's hint doubles as the error message, so changing a hint in the layout
                // changes this toast.
                ViewUtil.toastMsg(this, etFullName.getHint().toString());
                return;
            }
            temp = etNickName.getText().toString();
            if (StringUtil.isStringNullOrEmpty(temp)) {
                ViewUtil.toastMsg(this, etNickName.getHint().toString());
                return;
            }
            temp = etPassword.getText().toString();
            if (StringUtil.isStringNullOrEmpty(temp)) {
                ViewUtil.toastMsg(this, etPassword.getHint().toString());
                return;
            }
            // Rejects passwords under six characters or for which StringUtil.isNumberStr is true;
            // for example "abc12" has five characters and stops here.
            if (temp.length() < 6 || StringUtil.isNumberStr(temp)) {
                ViewUtil.toastMsg(this, getString(R.string.ebei_password_not_valid));
                return;
            }
            temp = etPasswordAgain.getText().toString();
            if (StringUtil.isStringNullOrEmpty(temp)) {
                ViewUtil.toastMsg(this, etPasswordAgain.getHint().toString());
                return;
            }
            // Compares the raw texts exactly, so a trailing space in only one field is enough to
            // fail the match.
            if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
                ViewUtil.toastMsg(this, R.string.ebei_password_inconsitent);
                return;
            }
            completeUserInfo();
        }
    }

    /**
     * 完善用户信息
     */
    private void completeUserInfo() {
        // The dialog is skipped while the activity is finishing; both callbacks below guard their
        // dismiss the same way.
        if (!isFinishing()) {
            mProgressDialog = ViewUtil.showProgressDialog(this);
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("memberId", mUserId);
        paramsMap.put("nickname", etNickName.getText().toString());
        MD5 md5 = new MD5();
        // Only the result of getMD5ofStr goes into the request; the typed password itself is never
        // put in the map.
        String md5Str = md5.getMD5ofStr(etPassword.getText().toString());
        paramsMap.put("password", md5Str);
        paramsMap.put("fullName", etFullName.getText().toString());
        List<Owner> ownerInfos = mUser.getOwnerInfos();
        // isAssociation is sent as "1" only when the user has at least one owner entry; otherwise
        // the key is left out of the map entirely.
        if (ownerInfos != null && ownerInfos.size() > 0) {
            paramsMap.put("isAssociation", "1");
        }
        HttpService service = HttpService.getInstance();
        // The same map feeds both generateParams and generateHeaders, so every key put above
        // reaches both.
        Call<ResponseBody> call = service.getRxGsonRetrofit().create(HttpCommonServiceRx.class).editUserInfo(HttpService.generateParams(paramsMap), HttpService.generateHeaders(paramsMap));
        service.executeHttp(this, call,
                new HttpListener<BaseModel>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(EbeiErrorCode errorInfo) {
                        String errorMsgStr = errorInfo.getErrorMsg();
                        // Falls back to the generic failure string when the server error carries
                        // no message.
                        if (StringUtil.isStringNullOrEmpty(errorMsgStr)) {
                            errorMsgStr = getString(R.string.ebei_operate_failure);
                        }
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
                        // Status is compared as the string "200"; any other value, including null,
                        // takes the failure toast in the else branch.
                        if ("200".equals(status)) {
                            ViewUtil.toastMsg(mContext, R.string.ebei_operate_success);
                            H5Util h5Util = new H5Util(mContext);
                            h5Util.initH5Url();
                            h5Util.skipToCordovaView(null, null, false);
                            Intent intent = new Intent();
                            // Receivers registered for the "userInfoCompleteSuccess" action are
                            // notified before this screen closes.
                            intent.setAction("userInfoCompleteSuccess");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            ViewUtil.toastMsg(mContext, R.string.ebei_operate_failure);
                        }
                    }
                }, BaseModel.class, false);
    }

    /**
     * Finishes this screen when the app-wide exit action arrives, so it does not outlive the rest
     * of the app.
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
        // Balances registerReceiver from onCreate; unregistering a receiver that is not registered
        // throws, so the two calls must stay paired.
        unregisterReceiver(mBroadcastReceiver);
    }
}
