/*
 * Finds the version TextView and the QR code ImageView under a root view and stores them on
 * AboutActivity. unbind nulls them again and may run only once. No listeners are set here, so
 * there is nothing else to release.
 */
package com.talvifen.doorapp.view.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvifen.doorapp.R;

/**
 * Binds AboutActivity's version text and QR code image.
 */
public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // The root is the decor view, so this must follow setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.versionText = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'versionText'", TextView.class);
    target.qrcCodeImage = Utils.findRequiredViewAsType(source, R.id.iv_qrc_code, "field 'qrcCodeImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionText = null;
    target.qrcCodeImage = null;
  }
}
