/*
 * Looks up RegisterActivity's views in a root view, stores them in the activity's fields, and
 * attaches debounced click listeners to the security-code button, the submit button and the
 * protocol text. Each listener forwards to target.onClick. The constructor must run after the
 * layout is set, because every lookup is a required one. unbind reverses the binding by clearing
 * the fields and listeners, and it can do so only once.
 */
package com.talvifen.doorapp.view.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvifen.doorapp.R;

/**
 * Binds RegisterActivity's form and routes the protocol, submit and security-code clicks to
 * onClick.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the bound views. It is null after unbind, which is how a second
   * unbind is detected.
   */
  private RegisterActivity target;

  /**
   * Kept only so unbind can detach the protocol listener, because the protocol text is not stored
   * on the activity.
   */
  private View viewTvProtocol;

  private View viewBtnSubmit;

  private View viewBtnGetSecurityCode;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.etUserName, "field 'etUserName'", EditText.class);
    target.etSecurityCode = Utils.findRequiredViewAsType(source, R.id.etSecurityCode, "field 'etSecurityCode'", EditText.class);
    target.etInviteCode = Utils.findRequiredViewAsType(source, R.id.etInviteCode, "field 'etInviteCode'", EditText.class);
    target.llInviteCode = Utils.findRequiredViewAsType(source, R.id.llInviteCode, "field 'llInviteCode'", LinearLayout.class);
    // One lookup serves both the field and the listener, and castView then checks that the view is
    // a TextView.
    view = Utils.findRequiredView(source, R.id.btnGetSecurityCode, "field 'btnGetSecurityCode' and method 'onClick'");
    target.btnGetSecurityCode = Utils.castView(view, R.id.btnGetSecurityCode, "field 'btnGetSecurityCode'", TextView.class);
    viewBtnGetSecurityCode = view;
    // Debounced, so quick repeat taps do not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
    viewBtnSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The checkbox is bound but gets no listener here. Only the protocol text is made clickable.
    target.ckProtocol = Utils.findRequiredViewAsType(source, R.id.ckProtocol, "field 'ckProtocol'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tvProtocol, "method 'onClick'");
    viewTvProtocol = view;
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
    RegisterActivity target = this.target;
    // Fails fast on a second unbind instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUserName = null;
    target.etSecurityCode = null;
    target.etInviteCode = null;
    target.llInviteCode = null;
    target.btnGetSecurityCode = null;
    target.btnSubmit = null;
    target.ckProtocol = null;

    // The listeners are removed so the views no longer hold the anonymous listeners, which
    // reference the activity.
    viewTvProtocol.setOnClickListener(null);
    viewTvProtocol = null;
    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
    viewBtnGetSecurityCode.setOnClickListener(null);
    viewBtnGetSecurityCode = null;
  }
}
