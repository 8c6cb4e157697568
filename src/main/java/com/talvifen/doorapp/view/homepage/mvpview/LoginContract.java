/*
 * Pairs the calls LoginPresenter makes on the login screen with the two entry points the screen
 * calls on it: doLogin for the form, and autoLogin.
 */
package com.talvifen.doorapp.view.homepage.mvpview;

import android.content.Context;

/**
 * 登录界面的View与Presenter
 */
public interface LoginContract {

    interface View {
        void showProgress(String msg);

        void dismissProgress();

        void showLoginResult(String msg);

        void loginSuccess();

        void setIsHomeShowVersionUpdateDialog(boolean isShowVersionDialog);

        void showLoginFrame();

        /**
         * LoginPresenter passes an empty password here, so only the account gets prefilled.
         */
        void showUserAccount(String userAccount, String userPassword);
    }

    interface Presenter {
        void doLogin(String account, String password);

        void autoLogin(Context context);
    }
}
