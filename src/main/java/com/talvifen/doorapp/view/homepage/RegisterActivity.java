/*
 * Lets a user either register with a phone number and SMS code, or, when started with
 * ACTION_WX_BIND, bind a WeChat account to a phone number using the companyId and unionId of the
 * user passed in the intent. onCreate reads the intent first. initView then adapts the title and
 * button to the mode, creates the service later requests use, and asks the company config whether
 * to show the invite-code row. The get-code button runs a 60 s countdown that also blocks repeat
 * requests. Submit validates the fields and branches to doRegister or doWeiXinBind. Both success
 * paths end in loginSuccess.
 */
package com.talvifen.doorapp.view.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvifen.doorapp.BuildConfig;
import com.talvifen.doorapp.R;
import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.doorapp.bean.Owner;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.domain.dao.UserDao;
import com.talvifen.doorapp.http.EbeiErrorCode;
import com.talvifen.doorapp.http.HttpListener;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.http.model.BaseModel;
import com.talvifen.doorapp.http.model.CompanyConfigBean;
import com.talvifen.doorapp.http.service.HttpCommonServiceRx;
import com.talvifen.doorapp.util.PublicUtil;
import com.talvifen.doorapp.view.BaseActivity;
import com.talvifen.doorapp.view.CordovaBaseActivity;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterActivity extends BaseActivity {

    /**
     * Intent action that switches the screen into bind mode: the title and button text change, the
     * protocol area is hidden, and submit calls doWeiXinBind without requiring the protocol
     * checkbox.
     */
    public static final String ACTION_WX_BIND = "ACTION_WX_BIND";//微信绑定

    @BindView(R.id.etUserName)
    EditText etUserName;

    @BindView(R.id.etSecurityCode)
    EditText etSecurityCode;

    @BindView(R.id.etInviteCode)
    EditText etInviteCode;

    @BindView(R.id.llInviteCode)
    LinearLayout llInviteCode;

    @BindView(R.id.btnGetSecurityCode)
    TextView btnGetSecurityCode;

    @BindView(R.id.btnSubmit)
    TextView btnSubmit;

    @BindView(R.id.ckProtocol)
    CheckBox ckProtocol;

    /**
     * Holds the most recently shown progress dialog. Each request overwrites it, so a dismiss in
     * any callback closes whichever dialog was stored last.
     */
    private CommonAlertDialogFragment mProgressDialog;
    /**
     * Non-null while the countdown runs, and this is the only guard against repeated code
     * requests. It is cleared in onFinish, when the code request fails, and in onDestroy.
     */
    private CountDownTimer timer;
    /**
     * Assigned in initView, so getSecurityCode and doRegister rely on initView having run during
     * onCreate.
     */
    private HttpCommonServiceRx commonServiceRx;
    private Context mContext;
    /**
     * Intent action, compared with ACTION_WX_BIND to choose between register and bind mode.
     */
    private String mAction;
    /**
     * User from the "user" extra. In bind mode it supplies companyId and unionId to the bind
     * request.
     */
    private User user;
    private HttpCommonServiceRx serviceRx = HttpService.getInstance().getRxGsonRetrofit().create(HttpCommonServiceRx.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A bundle is created when none was saved, so the flag can always be set before the bundle
        // is handed to super.onCreate.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putBoolean("IS_FIT_STATUS_BAR", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_register);
        // Binding must come before initView and the click handlers, which all use the bound views.
        ButterKnife.bind(this);
        mContext = this;
        Intent intent = getIntent();
        // The action is read before initView, because initView uses mAction to pick the mode.
        if (intent != null){
            mAction = intent.getAction();
            user = (User) intent.getSerializableExtra("user");
        }
        initView();
        registerBroadCast();
    }

    @OnClick({R.id.tvProtocol, R.id.btnSubmit, R.id.btnGetSecurityCode})
    void onClick(View view){
        switch (view.getId()){
            case R.id.btnGetSecurityCode://获取验证码
                // A live timer means a code was requested less than 60 s ago, or the request is
                // still pending, so the tap is ignored.
                if (timer != null) {
                    return;
                }
                // An empty phone field shows the field's own hint as the toast and sends nothing.
                if (StringUtil.isStringNullOrEmpty(etUserName.getText().toString())) {
                    ViewUtil.toastMsg(this, etUserName.getHint().toString());
                    return;
                }
                btnGetSecurityCode.setText("60(s)");
                btnGetSecurityCode.setTextColor(Color.parseColor("#7E7E7E"));
                // 60 s countdown with 1 s ticks. Each tick shows the whole seconds left by integer
                // division, so 59 400 ms displays as "59(s)".
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        btnGetSecurityCode.setText(millisUntilFinished / 1000 + "(s)");
                    }

                    @Override
                    public void onFinish() {
                        btnGetSecurityCode.setText("获取验证码");
                        btnGetSecurityCode.setTextColor(Color.parseColor("#E3B12A"));
                        // Clearing the timer is what lets the next tap request a new code.
                        timer = null;
                    }
                }.start();
                // The countdown starts before the request, so the button is locked while the
                // request is in flight. A failed request cancels and resets it.
                getSecurityCode();
                break;
            case R.id.btnSubmit://注册/绑定
                // Checks run in order (phone, then code, then the protocol checkbox in register
                // mode), and only the first failure is reported.
                if (StringUtil.isStringNullOrEmpty(etUserName.getText().toString())) {
                    ViewUtil.toastMsg(this, etUserName.getHint().toString());
                    return;
                }
                if (StringUtil.isStringNullOrEmpty(etSecurityCode.getText().toString())) {
                    ViewUtil.toastMsg(this, etSecurityCode.getHint().toString());
                    return;
                }
                // Bind mode skips the protocol checkbox because its protocol area is hidden in
                // initView.
                if (ACTION_WX_BIND.equals(mAction)){
                    doWeiXinBind();
                }else {
                    if (!ckProtocol.isChecked()) {
                        ViewUtil.toastMsg(this, R.string.ebei_register_protocol);
                        return;
                    }
                    doRegister();
                }
                break;
            case R.id.tvProtocol://查看协议
                // Opens the user protocol in CordovaBaseActivity, passing the page address and
                // title as the "url" and "titleName" extras.
                Intent intent = new Intent(this, CordovaBaseActivity.class);
                intent.putExtra("url", "https://portal.example/ios/owner/protocol.html");
                intent.putExtra("titleName", "用户协议");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void initView() {
        PublicUtil.initStatusBar(this, R.color.ebei_transparent);
        TextView tv_title_tag = findViewById(R.id.tv_title_tag);
        tv_title_tag.getPaint().setFakeBoldText(true);
        // INVISIBLE hides the protocol area but keeps its layout space.
        if (ACTION_WX_BIND.equals(mAction)){
            tv_title_tag.setText("绑定手机号");
            btnSubmit.setText("绑定");
            findViewById(R.id.viewProtocol).setVisibility(View.INVISIBLE);
        }
        commonServiceRx = HttpService.getInstance().getRxGsonRetrofit().create(HttpCommonServiceRx.class);
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("companyId", BuildConfig.companyId);
        // The company-config request runs on the io scheduler and delivers on the main thread. The
        // invite-code row becomes visible only when enableInvitationCode equals "1". A null body,
        // other values or an error leave the row's visibility unchanged.
        commonServiceRx.getCompanyConfig(param)
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Subscriber<CompanyConfigBean>() {
                           @Override
                           public void onStart() {
                               super.onStart();
                               // onStart runs when subscribe is called, which here is on the main
                               // thread during onCreate. The dialog is dismissed on both
                               // completion and error.
                               mProgressDialog = ViewUtil.showProgressDialog(RegisterActivity.this);
                           }

                           @Override
                           public void onCompleted() {
                               ViewUtil.dismissDialog(mProgressDialog);
                           }

                           @Override
                           public void onError(Throwable e) {
                               ViewUtil.dismissDialog(mProgressDialog);
                           }

                           @Override
                           public void onNext(CompanyConfigBean companyConfigBean) {
                               if (companyConfigBean != null && companyConfigBean.getData() != null && "1".equals(companyConfigBean.getData().getEnableInvitationCode())) {
                                   llInviteCode.setVisibility(View.VISIBLE);
                               }
                           }
                       });
    }

    private void getSecurityCode() {
        // The progress dialog is shown only while the activity is not finishing, and the callbacks
        // use the same check before dismissing it.
        if (!isFinishing()) {
            mProgressDialog = ViewUtil.showProgressDialog(this);
        }
        Map<String, String> param = new HashMap<>();
        // The phone number is sent under the "mobiles" key; the only check on it is that it is
        // non-empty.
        param.put("mobiles", etUserName.getText().toString());
        Call<ResponseBody> call = commonServiceRx.getSecurityCode(param);
        HttpService.getInstance().executeHttp(this, call, new HttpListener<BaseModel>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseModel baseModel) {
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                // Only status "200" shows the sent toast. Any other status just closes the dialog.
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
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                ViewUtil.toastMsg(mContext, temp);
                // On failure the countdown is cancelled and the button restored, so the user can
                // retry at once instead of waiting 60 s.
                if (timer != null){
                    timer.cancel();
                    timer = null;
                    btnGetSecurityCode.setText("获取验证码");
                    btnGetSecurityCode.setTextColor(Color.parseColor("#E3B12A"));
                }
            }
        }, BaseModel.class, false);
    }

    private void doRegister() {
        if (!isFinishing()) {
            mProgressDialog = ViewUtil.showProgressDialog(this);
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("phoneNumber", etUserName.getText().toString());
        param.put("code", etSecurityCode.getText().toString());
        param.put("invitationCode", etInviteCode.getText().toString());
        // The same map feeds both generateParams and generateHeaders for the request.
        Call<ResponseBody> call = commonServiceRx.doRegister(HttpService.generateParams(param), HttpService.generateHeaders(param));
        HttpService.getInstance().executeHttp(RegisterActivity.this, call, new HttpListener<BaseModel>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseModel baseModel) {
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                // The failure message is the default. It is shown unless the success path returns
                // early.
                String result = getString(R.string.ebei_register_failure);
                if (baseModel != null && "200".equals(baseModel.getStatus())){
                    Object data = baseModel.getData();
                    if (data != null) {
                        String jsonString;
                        try {
                            User user = new User();
                            // getData returns an Object, so it is re-serialized with Gson and
                            // re-parsed as a JSONObject. Keys read: "member" (user JSON), "token"
                            // and an optional "owner" array.
                            jsonString = new Gson().toJson(data);
                            JSONObject jsonObject = new JSONObject(jsonString);
                            String memberStr = jsonObject.optString("member");
                            user.initWithJson(memberStr);
                            user.setToken(jsonObject.optString("token"));
                            // Success requires a non-empty token. The token is stored in SPManager
                            // and the offline-login flag is cleared before owners are parsed.
                            if (!StringUtil.isStringNullOrEmpty(user.getToken())) {
                                SPManager.getInstance(mContext).put("token", user.getToken());
                                SPManager.getInstance(mContext).put("isLoginOffline", false);
                                List<Owner> ownerInfos = new ArrayList<>();
                                JSONArray ownerArray = jsonObject.optJSONArray("owner");
                                Owner owner;
                                // Each "owner" entry is parsed with Gson, and null results are
                                // skipped. A missing array leaves an empty list.
                                if (ownerArray != null) {
                                    for (int i = 0; i < ownerArray.length(); i++) {
                                        memberStr = ownerArray.optString(i);
                                        owner = new Gson().fromJson(memberStr, Owner.class);
                                        if (owner != null) {
                                            ownerInfos.add(owner);
                                        }
                                    }
                                }
                                user.setOwnerInfos(ownerInfos);
                                ViewUtil.toastMsg(mContext, R.string.ebei_register_success);
                                loginSuccess(user);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Reached on a non-200 status, null data, an empty token or any exception while
                // parsing.
                ViewUtil.toastMsg(mContext, result);
            }

            @Override
            public void onError(EbeiErrorCode ebeiErrorCode) {
                // Falls back to the register-failure text when the error carries no message.
                String temp = ebeiErrorCode.getErrorMsg();
                if (StringUtil.isStringNullOrEmpty(temp)) {
                    temp = getString(R.string.ebei_register_failure);
                }
                if (!isFinishing()) {
                    ViewUtil.dismissDialog(mProgressDialog);
                }
                ViewUtil.toastMsg(mContext, temp);
            }
        }, BaseModel.class, false);
    }

    public void doWeiXinBind(){
        final Context context = mContext;
        // The stored token is emptied before binding, so a token is present afterwards only if
        // onDoInBackground stored a new one.
        SPManager.getInstance(context).put("token", "");
        HttpCommonServiceRx serviceRx = HttpService.getInstance().getRxGsonRetrofit().create(HttpCommonServiceRx.class);
        Map<String, String> params = new HashMap<>();
        // companyId and unionId come from the intent's user, not from the form.
        params.put("companyId", user.getCompanyId());
        params.put("phone", etUserName.getText().toString());
        params.put("code", etSecurityCode.getText().toString());
        params.put("unionId", user.getUnionId());
        Call<ResponseBody> call = serviceRx.doBindWechat(HttpService.generateParams(params), HttpService.generateHeaders(params));
        // A String listener, so the callbacks receive the raw response body. This path shows no
        // progress dialog.
        HttpService.getInstance().executeHttp(context, call, new HttpListener<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDoInBackground(String result) {
                super.onDoInBackground(result);
                // Runs before onSuccess with the same raw body. A non-empty token here is stored
                // in SPManager; onSuccess then completes the login.
                if (!StringUtil.isStringNullOrEmpty(result)){
                    try {
                        JSONObject resultJSON = new JSONObject(result);
                        String userStr = resultJSON.optString("data");
                        if (!StringUtil.isStringNullOrEmpty(userStr)){
                            User user = new User();
                            user.initWithJson(userStr);
                            if (!StringUtil.isStringNullOrEmpty(user.getToken())){
                                SPManager.getInstance(context).put("token", user.getToken());
                                SPManager.getInstance(context).put("isLoginOffline", false);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onSuccess(String result) {
                // Starts as the generic failure text and is replaced by the body's "message" when
                // that is non-empty.
                String msg = context.getString(R.string.ebei_operate_failure);
                if (!StringUtil.isStringNullOrEmpty(result)){
                    try {
                        JSONObject resultJSON = new JSONObject(result);
                        String userStr = resultJSON.optString("data");
                        if (!StringUtil.isStringNullOrEmpty(userStr)){
                            User user = new User();
                            user.initWithJson(userStr);
                            if (!StringUtil.isStringNullOrEmpty(user.getToken())){
                                // Login completes only when "data" parses to a user with a
                                // non-empty token. Everything else falls through to onError.
                                loginSuccess(user);
                                return;
                            }
                        }
                        String err = resultJSON.optString("message");
                        if (!StringUtil.isStringNullOrEmpty(err)){
                            msg = resultJSON.optString("message");
                        }
                    } catch (Exception e) {
                    }
                }
                // Failures are routed through onError so every unsuccessful outcome ends in the
                // same toast.
                EbeiErrorCode ebeiErrorCode = new EbeiErrorCode();
                ebeiErrorCode.setErrorMsg(msg);
                onError(ebeiErrorCode);
            }

            @Override
            public void onError(EbeiErrorCode ebeiErrorCode) {
                String errorMsg = ebeiErrorCode.getErrorMsg();
                if (StringUtil.isStringNullOrEmpty(errorMsg)) {
                    errorMsg = context.getString(R.string.ebei_login_failure);
                }
                ViewUtil.toastMsg(context, errorMsg);
            }
        }, String.class);
    }

    /**
     * Sets login status "1", makes the user the application's current user, saves it through
     * UserDao, then opens UserInfoCompleteActivity with the user and finishes this screen, so Back
     * does not return here.
     */
    public void loginSuccess(User user){
        user.setLoginStatus("1");
        EbeiApplication.setUser(user);
        UserDao.getInstance().insertOrUpdate(user);
        Intent intent = new Intent(mContext, UserInfoCompleteActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
        finish();
    }

    /**
     * Registered once from onCreate and paired with unregisterReceiver in onDestroy.
     */
    private void registerBroadCast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gzbfdc.community.ACTION_EXIT_APP");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Created as a field initializer, so it already exists when registerBroadCast runs in
     * onCreate. It finishes the screen on the exit-app action.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.gzbfdc.community.ACTION_EXIT_APP".equals(action)){
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // Cancelling stops onTick and onFinish from updating views after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
