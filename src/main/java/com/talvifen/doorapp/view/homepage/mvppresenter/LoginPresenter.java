/*
 * Drives the login screen. doLogin posts the account and the hashed password and shows progress
 * while the request runs. On success it builds a User from the response, saves its token and the
 * user, and tells the view to continue. autoLogin skips the form when both a logged-in current
 * user and a stored token exist. It reads the token that doLogin stores, along with the saved
 * userAccount.
 */
package com.talvifen.doorapp.view.homepage.mvppresenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvifen.doorapp.R;
import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.doorapp.bean.Owner;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.domain.dao.UserDao;
import com.talvifen.doorapp.http.EbeiErrorCode;
import com.talvifen.doorapp.http.HttpListener;
import com.talvifen.doorapp.http.HttpService;
import com.talvifen.doorapp.http.service.HttpCommonServiceRx;
import com.talvifen.doorapp.view.homepage.mvpview.LoginContract;
import com.talvifen.library.util.MD5;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 登录：账号密码登录与自动登录
 */
public class LoginPresenter implements LoginContract.Presenter {
    /**
     * Set once through Dagger injection. Every callback reports back through it.
     */
    private final LoginContract.View view;

    @Inject
    public LoginPresenter(LoginContract.View view) {
        this.view = view;
    }

    @Override
    public void doLogin(String account, String password) {
        final Context context = EbeiApplication.getContext();
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        // The password goes to the server after MD5.getMD5ofStr, never as entered.
        params.put("password", new MD5().getMD5ofStr(password));
        HttpService httpService = HttpService.getInstance();
        // The same params map is passed to both the body builder and the header builder.
        Call<ResponseBody> call = httpService.getRxGsonRetrofit().create(HttpCommonServiceRx.class).doLogin(HttpService.generateParams(params), HttpService.generateHeaders(params));
        httpService.executeHttp(context, call, new HttpListener<String>() {
            @Override
            public void onStart() {
                view.showProgress(context.getString(R.string.ebei_login_doing));
            }

            @Override
            public void onError(EbeiErrorCode errorCode) {
                // Falls back to the generic failure string when the error carries no message, then
                // shows the form again so the user can retry.
                String errorMsg = errorCode.getErrorMsg();
                view.dismissProgress();
                view.showLoginResult(StringUtil.isStringNullOrEmpty(errorMsg) ? context.getString(R.string.ebei_login_failure) : errorMsg);
                view.showLoginFrame();
            }

            @Override
            public void onSuccess(String result) {
                view.dismissProgress();
                try {
                    // If data is missing, a JSONException is thrown and control falls through to
                    // the failure message below. A missing member, token or owner gives empty
                    // values instead, because the opt methods return defaults; an absent owner
                    // becomes an empty list.
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    User user = new User();
                    user.initWithJson(data.optString("member"));
                    user.setToken(data.optString("token"));
                    List<Owner> owners = new Gson().fromJson(data.optString("owner", "[]"), new TypeToken<List<Owner>>() {
                    }.getType());
                    user.setOwnerInfos(owners);
                    // Only a non-empty token counts as success. For example, {"data":{}} parses
                    // without error, but it yields token "" and ends at the failure message.
                    if (!StringUtil.isStringNullOrEmpty(user.getToken())) {
                        SPManager.getInstance(context).put("token", user.getToken());
                        SPManager.getInstance(context).put("isLoginOffline", false);
                        // Status "1" is the value that autoLogin later checks for.
                        user.setLoginStatus("1");
                        EbeiApplication.setUser(user);
                        UserDao.getInstance().insertOrUpdate(user);
                        view.loginSuccess();
                        // The return skips the shared failure handling below, which covers both
                        // parse errors and an empty token.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.showLoginResult(context.getString(R.string.ebei_login_failure));
                view.showLoginFrame();
            }
        }, String.class, false);
    }

    /**
     * 有保存的已登录用户和token时直接进入，否则显示登录表单并填入保存的账号
     */
    @Override
    public void autoLogin(Context context) {
        // All three conditions must hold. For example, a user with status "1" but no saved token
        // still gets the form.
        User user = EbeiApplication.getCurrentUser();
        String token = SPManager.getInstance(context).get("token", "");
        if (user != null && "1".equals(user.getLoginStatus()) && !StringUtil.isStringNullOrEmpty(token)) {
            // The update dialog flag is set only on this auto-login path; doLogin never sets it.
            view.setIsHomeShowVersionUpdateDialog(true);
            view.loginSuccess();
        } else {
            // Prefills the saved account, or "" if none was stored, with an empty password.
            view.showUserAccount(SPManager.getInstance(context).get("userAccount", ""), "");
            view.showLoginFrame();
        }
    }
}
