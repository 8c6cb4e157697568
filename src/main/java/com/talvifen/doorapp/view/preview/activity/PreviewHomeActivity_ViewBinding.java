/*
 * Connects PreviewHomeActivity's title bar and web view fields to views in its layout and clears
 * them again on unbind. The one-argument constructor searches the window's decor view.
 * findRequiredViewAsType throws when an id is missing or has the wrong type.
 */
package com.talvifen.doorapp.view.preview.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvifen.doorapp.R;
import com.talvifen.library.ui.CommonTitleBar;

public class PreviewHomeActivity_ViewBinding implements Unbinder {
  private PreviewHomeActivity target;

  public PreviewHomeActivity_ViewBinding(PreviewHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PreviewHomeActivity_ViewBinding(PreviewHomeActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.ct_title, "field 'titleBar'", CommonTitleBar.class);
    target.wbPreview = Utils.findRequiredViewAsType(source, R.id.wb_preview, "field 'wbPreview'", WebView.class);
  }

  @Override
  public void unbind() {
    PreviewHomeActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.wbPreview = null;
  }
}
