/*
 * Connects WhiteListActivity's five annotated view fields to views found in its layout and clears
 * them again when unbind is called.
 */
package com.altemex.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altemex.R;
import com.altemex.widget.CustomListView;

public class WhiteListActivity_ViewBinding implements Unbinder {
  private WhiteListActivity target;

  /**
   * Each lookup fails with an error naming the field if the layout lacks that id or holds a view
   * of another type.
   */
  @UiThread
  public WhiteListActivity_ViewBinding(WhiteListActivity target, View source) {
    this.target = target;

    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    target.lvWhiteList = Utils.findRequiredViewAsType(source, R.id.lv_white_list, "field 'lvWhiteList'", CustomListView.class);
    target.layoutWhitelistNull = Utils.findRequiredViewAsType(source, R.id.layout_whitelist_null, "field 'layoutWhitelistNull'", LinearLayout.class);
    target.layoutWhitelistContent = Utils.findRequiredViewAsType(source, R.id.layout_whitelist_content, "field 'layoutWhitelistContent'", LinearLayout.class);
    target.layoutWhitelistFootview = Utils.findRequiredViewAsType(source, R.id.layout_whitelist_footview, "field 'layoutWhitelistFootview'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WhiteListActivity target = this.target;
    // A second unbind call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.lvWhiteList = null;
    target.layoutWhitelistNull = null;
    target.layoutWhitelistContent = null;
    target.layoutWhitelistFootview = null;
  }
}
