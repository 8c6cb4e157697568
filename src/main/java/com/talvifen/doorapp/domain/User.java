/*
 * Holds a signed-in member, filled from the server's member JSON and extended with a login status
 * and an owner list. Gson serializes the whole object into the user table's data column.
 */
package com.talvifen.doorapp.domain;

import com.talvifen.doorapp.bean.Owner;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 登录用户
 */
public class User implements Serializable {
    private String userId;
    private String userAccount;
    private String userName;
    private String userSig;
    private String userAvatar;
    private String projectName;
    private String companyId;
    private String unionId;
    private String isBind;
    private String token;
    /**
     * Not read from JSON; UserDao sets it from the login_status column, where setUserLogout writes
     * "0".
     */
    private String loginStatus;
    /**
     * Not read from JSON here; only setOwnerInfos fills it.
     */
    private List<Owner> ownerInfos;

    /**
     * 读取服务器返回的会员信息
     */
    public void initWithJson(String json) {
        // optString returns an empty string for a missing key, so absent fields become "" rather
        // than null. Invalid JSON throws from the JSONObject constructor before any assignment,
        // which leaves every field as it was.
        try {
            JSONObject jo = new JSONObject(json);
            // Server keys differ from the field names: memberId fills userId, phone fills
            // userAccount (the database key) and nickname fills userName.
            userId = jo.optString("memberId");
            userAccount = jo.optString("phone");
            userName = jo.optString("nickname");
            userSig = jo.optString("userSig");
            userAvatar = jo.optString("avatar");
            projectName = jo.optString("projectName");
            companyId = jo.optString("companyId");
            unionId = jo.optString("unionId");
            isBind = jo.optString("isBind");
            token = jo.optString("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserSig() {
        return userSig;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getIsBind() {
        return isBind;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public List<Owner> getOwnerInfos() {
        return ownerInfos;
    }

    public void setOwnerInfos(List<Owner> ownerInfos) {
        this.ownerInfos = ownerInfos;
    }
}
