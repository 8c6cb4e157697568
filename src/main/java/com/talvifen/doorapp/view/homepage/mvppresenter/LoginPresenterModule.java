/*
 * A Dagger module that supplies the View passed at construction. It also binds
 * LoginContract.Presenter to LoginPresenter, whose @Inject constructor takes that View.
 */
package com.talvifen.doorapp.view.homepage.mvppresenter;

import com.talvifen.doorapp.view.homepage.mvpview.LoginContract;

import dagger.Module;
import dagger.Provides;

@Module
public class LoginPresenterModule {
    private final LoginContract.View view;

    public LoginPresenterModule(LoginContract.View view) {
        this.view = view;
    }

    @Provides
    LoginContract.View provideView() {
        return view;
    }

    /**
     * Dagger builds LoginPresenter itself, and this method exposes it under the interface.
     */
    @Provides
    LoginContract.Presenter providePresenter(LoginPresenter presenter) {
        return presenter;
    }
}
