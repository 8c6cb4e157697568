/*
 * Receives WeChat's callback intents. handleIntent passes each intent to the WeChat API, which
 * then calls onReq or onResp. onResp broadcasts a login action limited to this app's package. It
 * adds the authorization code only for a successful SendAuth response.
 */
package com.talvifen.doorapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvifen.doorapp.BuildConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 接收微信授权结果，把 code 广播给登录页（没有 code 时登录页提示登录失败）。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, BuildConfig.wxAppId, true);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when an existing instance is reused.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // 不是微信发来的 Intent 时直接关闭
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // setPackage limits delivery to receivers in this app.
        Intent intent = new Intent("com.gzbfdc.community.ACTION_WEIXIN_LOGIN").setPackage(getPackageName());
        // Errors and non-auth responses still send the broadcast, only without the weChatCode
        // extra.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            intent.putExtra("weChatCode", ((SendAuth.Resp) resp).code);
        }
        sendBroadcast(intent);
        finish();
    }
}
