/*
 * Binds WhiteListDetailActivity's ten view fields from its layout and wires the back view's clicks
 * to onViewClicked, then undoes both in unbind. The back view is also kept in its own field, so
 * its click listener can still be removed after the activity's fields are nulled.
 */
package com.altemex.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;

public class WhiteListDetailActivity_ViewBinding implements Unbinder {
  private WhiteListDetailActivity target;

  /**
   * Holds the back view independently of target.tvBack, so unbind can detach its listener even
   * after that field is cleared.
   */
  private View viewBack;

  @UiThread
  public WhiteListDetailActivity_ViewBinding(final WhiteListDetailActivity target, View source) {
    this.target = target;

    View view;
    // The back view is looked up once and then cast, because the same view serves as the tvBack
    // field and as the click source. The description names both uses for the failure message.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    viewBack = view;
    // The debouncing listener drops repeat clicks that arrive before the previous one has been
    // handled. It then forwards the view to onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The remaining nine fields have no handlers, so each is found and type-checked in one step; a
    // missing id or wrong view type fails with the field named.
    target.tvWhiteDevDetailAdd = Utils.findRequiredViewAsType(source, R.id.tv_white_dev_detail_add, "field 'tvWhiteDevDetailAdd'", TextView.class);
    target.tvWhiteDevDetailDelete = Utils.findRequiredViewAsType(source, R.id.tv_white_dev_detail_delete, "field 'tvWhiteDevDetailDelete'", TextView.class);
    target.tvWhiteDevDetailAddress = Utils.findRequiredViewAsType(source, R.id.tv_white_dev_detail_address, "field 'tvWhiteDevDetailAddress'", TextView.class);
    target.tvWhiteDevDetailTime = Utils.findRequiredViewAsType(source, R.id.tv_white_dev_detail_time, "field 'tvWhiteDevDetailTime'", TextView.class);
    target.tvWhiteDevDetailMac = Utils.findRequiredViewAsType(source, R.id.tv_white_dev_detail_mac, "field 'tvWhiteDevDetailMac'", TextView.class);
    target.tvWhiteDevDetailType = Utils.findRequiredViewAsType(source, R.id.tv_white_dev_detail_type, "field 'tvWhiteDevDetailType'", TextView.class);
    target.tvWhiteDevDetailMemo = Utils.findRequiredViewAsType(source, R.id.tv_white_dev_detail_memo, "field 'tvWhiteDevDetailMemo'", TextView.class);
    target.tvWhiteDevDetailAddressTitle = Utils.findRequiredViewAsType(source, R.id.tv_white_dev_detail_address_title, "field 'tvWhiteDevDetailAddressTitle'", TextView.class);
    target.tvWhiteDevDetailMemoTitle = Utils.findRequiredViewAsType(source, R.id.tv_white_dev_detail_memo_title, "field 'tvWhiteDevDetailMemoTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WhiteListDetailActivity target = this.target;
    // Throws on a second call, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvWhiteDevDetailAdd = null;
    target.tvWhiteDevDetailDelete = null;
    target.tvWhiteDevDetailAddress = null;
    target.tvWhiteDevDetailTime = null;
    target.tvWhiteDevDetailMac = null;
    target.tvWhiteDevDetailType = null;
    target.tvWhiteDevDetailMemo = null;
    target.tvWhiteDevDetailAddressTitle = null;
    target.tvWhiteDevDetailMemoTitle = null;

    // Removing the listener drops the anonymous class's reference to the activity, which nulling
    // the fields alone would not release.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
