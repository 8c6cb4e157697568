/*
 * Looks up LoginActivity's views by id, assigns them to its fields, and wires six clickable views
 * to its onClick. Binding must happen on the UI thread after the layout is set. unbind reverses
 * every field assignment and listener, and it can succeed only once.
 */
package com.talvifen.doorapp.view.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.talvifen.doorapp.R;

import me.relex.circleindicator.CircleIndicator;

/**
 * Binds LoginActivity's welcome, guide, advertisement and login views, and routes the six clicks
 * to onClick.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which also uses its null value to detect a second call.
   */
  private LoginActivity target;

  /**
   * The six clickable views are kept in fields only so that unbind can remove their listeners.
   */
  private View viewBtnLoginWX;

  private View viewAdvertisementImage;

  private View viewTimeCountText;

  private View viewBtnLogin;

  private View viewTvRegister;

  private View viewTvForgetPassword;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired* calls throw IllegalStateException with the given description when an id is
    // missing or the view has another type, so a layout mismatch fails at bind time.
    target.guidePage = Utils.findRequiredViewAsType(source, R.id.guide_page, "field 'guidePage'", RelativeLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    target.welcomeView = Utils.findRequiredView(source, R.id.welcome_view, "field 'welcomeView'");
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pbProgress'", NumberProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.mAdvertisementView = Utils.findRequiredView(source, R.id.advertisement_view, "field 'mAdvertisementView'");
    target.loginFrame = Utils.findRequiredViewAsType(source, R.id.login_frame, "field 'loginFrame'", RelativeLayout.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.etUserName, "field 'etUserName'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    // Bound only for clicks, with no matching field in LoginActivity.
    view = Utils.findRequiredView(source, R.id.btnLoginWX, "method 'onClick'");
    viewBtnLoginWX = view;
    // Debounced, so quick repeat taps do not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener calls the same onClick with the clicked view, so onClick has to tell the
        // views apart by id.
        target.onClick(v);
      }
    });
    // Bound both to a field and to the click handler, using the same view object for each.
    view = Utils.findRequiredView(source, R.id.advertisementImage, "field 'mAdvertisementImage' and method 'onClick'");
    target.mAdvertisementImage = Utils.castView(view, R.id.advertisementImage, "field 'mAdvertisementImage'", ImageView.class);
    viewAdvertisementImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.timeCountText, "field 'mTimeCountText' and method 'onClick'");
    target.mTimeCountText = Utils.castView(view, R.id.timeCountText, "field 'mTimeCountText'", TextView.class);
    viewTimeCountText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", TextView.class);
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRegister, "method 'onClick'");
    viewTvRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvForgetPassword, "method 'onClick'");
    viewTvForgetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references into the view tree.
    target.guidePage = null;
    target.viewpager = null;
    target.indicator = null;
    target.welcomeView = null;
    target.pbProgress = null;
    target.tvProgress = null;
    target.mAdvertisementView = null;
    target.loginFrame = null;
    target.etUserName = null;
    target.etPassword = null;
    target.mAdvertisementImage = null;
    target.mTimeCountText = null;
    target.btnLogin = null;

    // The listeners capture target, so removing them breaks the reference from the views back to
    // the activity.
    viewBtnLoginWX.setOnClickListener(null);
    viewBtnLoginWX = null;
    viewAdvertisementImage.setOnClickListener(null);
    viewAdvertisementImage = null;
    viewTimeCountText.setOnClickListener(null);
    viewTimeCountText = null;
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewTvRegister.setOnClickListener(null);
    viewTvRegister = null;
    viewTvForgetPassword.setOnClickListener(null);
    viewTvForgetPassword = null;
  }
}
