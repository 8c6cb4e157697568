/*
 * Retrofit declarations for the community server's member, WeChat, company, version,
 * advertisement, log and H5 endpoints. Every method except getCompanyConfig returns a raw
 * ResponseBody Call for HttpService.executeHttp to parse. getCompanyConfig instead returns an
 * RxJava Observable that the Gson converter fills directly.
 */
package com.talvifen.doorapp.http.service;

import com.talvifen.doorapp.http.model.CompanyConfigBean;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * 社区服务器接口
 */
public interface HttpCommonServiceRx {

    /**
     * FormUrlEncoded with FieldMap sends the params as a form body, and HeaderMap adds headers
     * such as those built by generateHeaders.
     */
    @FormUrlEncoded
    @POST("member/login")
    Call<ResponseBody> doLogin(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**
     * Not form encoded: this POST carries its params in the query string and sends no headers.
     */
    @POST("member/securityCode")
    Call<ResponseBody> getSecurityCode(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("member/register")
    Call<ResponseBody> doRegister(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("member/resetPassword")
    Call<ResponseBody> resetPassword(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("member/editUserInfo")
    Call<ResponseBody> editUserInfo(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("member/changePassword")
    Call<ResponseBody> changePassword(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("member/state")
    Call<ResponseBody> sendMyState(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("wechat/login")
    Call<ResponseBody> doLoginByWechat(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("wechat/bind")
    Call<ResponseBody> doBindWechat(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**
     * Parsed by the Gson converter and delivered through the RxJava call adapter that the Retrofit
     * instances register.
     */
    @GET("company/config")
    Observable<CompanyConfigBean> getCompanyConfig(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("version/check")
    Call<ResponseBody> checkVersion(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**
     * As with getSecurityCode, the params go in the query string of a POST, but headers are sent
     * too.
     */
    @POST("version/ftp")
    Call<ResponseBody> checkVersionFTP(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("advertisement/list")
    Call<ResponseBody> getAPPAdvertisement(@FieldMap Map<String, String> params, @HeaderMap Map<String, String> headers);

    /**
     * memberId fills the path segment, so a value containing "/" is percent-encoded rather than
     * split.
     */
    @POST("log/appStart/{memberId}")
    Call<ResponseBody> appStartAddLog(@Path("memberId") String memberId, @QueryMap Map<String, String> params);

    /**
     * 离线H5包的更新信息（版本服务器）
     */
    @GET("h5/{appId}")
    Call<ResponseBody> getH5UpdateInfo(@Path("appId") String appId);
}
