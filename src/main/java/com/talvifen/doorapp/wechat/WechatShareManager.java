/*
 * Lazily creates one process-wide instance that holds the application context. It checks whether
 * the WeChat app is installed and starts a WeChat authorization request. The reply arrives
 * separately in WXEntryActivity, which is why doLogin returns nothing.
 */
package com.talvifen.doorapp.wechat;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talvifen.doorapp.BuildConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：检查微信是否安装、发起授权请求（结果由 wxapi.WXEntryActivity 接收）。
 */
public class WechatShareManager {

    private static WechatShareManager instance;
    private Context context;

    private WechatShareManager(Context context) {
        // The application context is kept so the singleton does not hold the caller's activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized makes concurrent first calls share one instance. The context given on later
     * calls is ignored.
     */
    public static synchronized WechatShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WechatShareManager(context);
        }
        return instance;
    }

    public boolean isWeixinAvilible(Context context) {
        try {
            // Throws NameNotFoundException when the WeChat package is absent, and that becomes
            // false.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doLogin() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, BuildConfig.wxAppId, true);
        // A new API object is created and registered with the app id on each call.
        api.registerApp(BuildConfig.wxAppId);
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope. The state value comes back with the response.
        req.scope = "snsapi_userinfo";
        req.state = "ebei_wx_login";
        api.sendReq(req);
    }
}
