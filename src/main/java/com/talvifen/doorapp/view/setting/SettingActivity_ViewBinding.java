/*
 * Copies SettingActivity's portrait image, name and range texts, content container and title bar
 * from a root view into the activity's fields. No listeners are attached here. unbind therefore
 * only clears those five fields, after first checking that it has not already run.
 */
package com.talvifen.doorapp.view.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.view.customviews.CircleImageView;
import com.talvifen.library.ui.CommonTitleBar;

/**
 * Binds SettingActivity's title bar, user card and the container of its rows.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, where a null value means the bindings are already gone.
   */
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Using the decor view as the root requires setContentView to have run already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.viewPortraits = Utils.findRequiredViewAsType(source, R.id.viewPortraits, "field 'viewPortraits'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvRange = Utils.findRequiredViewAsType(source, R.id.tvRange, "field 'tvRange'", TextView.class);
    // This is only the container; the binding adds no rows to it.
    target.viewContent = Utils.findRequiredViewAsType(source, R.id.viewContent, "field 'viewContent'", LinearLayout.class);
    target.mTitleBarView = Utils.findRequiredViewAsType(source, R.id.mTitleBarView, "field 'mTitleBarView'", CommonTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPortraits = null;
    target.tvName = null;
    target.tvRange = null;
    target.viewContent = null;
    target.mTitleBarView = null;
  }
}
