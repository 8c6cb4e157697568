/*
 * Binds UserInfoCompleteActivity's four text fields and its submit button from a root view into
 * the activity's fields. A debounced listener wires the submit button to the activity's onClick.
 * unbind clears those fields, detaches the listener and can be called only once.
 */
package com.talvifen.doorapp.view.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvifen.doorapp.R;

/**
 * Binds UserInfoCompleteActivity's form and routes the submit click to onClick.
 */
public class UserInfoCompleteActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, and the null check in unbind relies on this.
   */
  private UserInfoCompleteActivity target;

  /**
   * Held so that unbind can remove the click listener set on this view.
   */
  private View viewBtnSubmit;

  @UiThread
  public UserInfoCompleteActivity_ViewBinding(UserInfoCompleteActivity target) {
    // Defaults the root to the window decor view. Call it after setContentView so the required
    // views exist.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoCompleteActivity_ViewBinding(final UserInfoCompleteActivity target, View source) {
    this.target = target;

    View view;
    target.etFullName = Utils.findRequiredViewAsType(source, R.id.etFullName, "field 'etFullName'", EditText.class);
    target.etNickName = Utils.findRequiredViewAsType(source, R.id.etNickName, "field 'etNickName'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.etPasswordAgain = Utils.findRequiredViewAsType(source, R.id.etPasswordAgain, "field 'etPasswordAgain'", EditText.class);
    // Fetched as a plain View first, so the same reference can be cast into the field and also
    // given the listener.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", TextView.class);
    viewBtnSubmit = view;
    // Debounced, so quick repeat taps do not submit twice.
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
    UserInfoCompleteActivity target = this.target;
    // A second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFullName = null;
    target.etNickName = null;
    target.etPassword = null;
    target.etPasswordAgain = null;
    target.btnSubmit = null;

    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
  }
}
