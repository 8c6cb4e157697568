/*
 * A Dagger component that injects LoginActivity. Its LoginPresenterModule must be given the
 * activity's view when the component is built.
 */
package com.talvifen.doorapp.view.homepage.mvpview;

import com.talvifen.doorapp.view.homepage.LoginActivity;
import com.talvifen.doorapp.view.homepage.mvppresenter.LoginPresenterModule;

import dagger.Component;

@Component(modules = LoginPresenterModule.class)
public interface LoginComponent {
    void inject(LoginActivity activity);
}
