/*
 * Wires SecretDialog's bound text field and click method to views under a given root. It looks up
 * the text view and both buttons by id, failing if any is missing, and routes both buttons through
 * debouncing listeners to onViewClicked. unbind clears the field and listeners and may run only
 * once.
 */
package com.talvifen.doorapp.view.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvifen.doorapp.R;

public class SecretDialog_ViewBinding implements Unbinder {
  private SecretDialog target;

  private View viewSecretNotAgree;

  private View viewSecretAgree;

  @UiThread
  public SecretDialog_ViewBinding(SecretDialog target) {
    // The single-argument form searches the dialog window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SecretDialog_ViewBinding(final SecretDialog target, View source) {
    this.target = target;

    View view;
    target.tvSecretContent = Utils.findRequiredViewAsType(source, R.id.tv_secret_content, "field 'tvSecretContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_secret_not_agree, "method 'onViewClicked'");
    // The button views are kept so unbind can remove their listeners.
    viewSecretNotAgree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_secret_agree, "method 'onViewClicked'");
    viewSecretAgree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SecretDialog target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSecretContent = null;

    viewSecretNotAgree.setOnClickListener(null);
    viewSecretNotAgree = null;
    viewSecretAgree.setOnClickListener(null);
    viewSecretAgree = null;
  }
}
