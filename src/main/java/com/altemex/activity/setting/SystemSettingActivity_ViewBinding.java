/*
 * Connects a SystemSettingActivity to its layout. The constructor looks up eight required views by
 * id, casts each one to its field type and stores it in the activity. Six of them get a click
 * listener that forwards to target.onViewClicked: the scan-repeat, device-light, auto-connect and
 * notify switches and the interval and clear texts. Those six views are also kept here so unbind
 * can detach their listeners. unbind clears the activity's fields and may run only once.
 */
package com.altemex.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;

public class SystemSettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to reject a second call.
   */
  private SystemSettingActivity target;

  private View viewScanRepeat;

  private View viewInterval;

  private View viewDeviceLight;

  private View viewAutoConn;

  private View viewNotify;

  private View viewClear;

  /**
   * Each required lookup throws if its id is missing from source, naming the field in the message,
   * so a mismatched layout fails at bind time rather than at first use.
   */
  @UiThread
  public SystemSettingActivity_ViewBinding(final SystemSettingActivity target, View source) {
    this.target = target;

    View view;
    // tvBack gets no listener here, and onViewClicked has no case for it; layoutSysSetInterval is
    // likewise bound without a listener.
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    view = Utils.findRequiredView(source, R.id.switch_sys_set_scan_repeat, "field 'switchSysSetScanRepeat' and method 'onViewClicked'");
    target.switchSysSetScanRepeat = Utils.castView(view, R.id.switch_sys_set_scan_repeat, "field 'switchSysSetScanRepeat'", Switch.class);
    viewScanRepeat = view;
    // The debouncing listener ignores a repeat click until the main thread re-enables clicks, so a
    // quick double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sys_set_interval, "field 'tvSysSetInterval' and method 'onViewClicked'");
    target.tvSysSetInterval = Utils.castView(view, R.id.tv_sys_set_interval, "field 'tvSysSetInterval'", TextView.class);
    viewInterval = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.layoutSysSetInterval = Utils.findRequiredViewAsType(source, R.id.layout_sys_set_interval, "field 'layoutSysSetInterval'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.switch_sys_set_device_light, "field 'switchSysSetDeviceLight' and method 'onViewClicked'");
    target.switchSysSetDeviceLight = Utils.castView(view, R.id.switch_sys_set_device_light, "field 'switchSysSetDeviceLight'", Switch.class);
    viewDeviceLight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_sys_set_auto_conn, "field 'switchSysSetAutoConn' and method 'onViewClicked'");
    target.switchSysSetAutoConn = Utils.castView(view, R.id.switch_sys_set_auto_conn, "field 'switchSysSetAutoConn'", Switch.class);
    viewAutoConn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_sys_set_notify, "field 'switchSysSetNotify' and method 'onViewClicked'");
    target.switchSysSetNotify = Utils.castView(view, R.id.switch_sys_set_notify, "field 'switchSysSetNotify'", Switch.class);
    viewNotify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sys_set_clear, "field 'tvSysSetClear' and method 'onViewClicked'");
    target.tvSysSetClear = Utils.castView(view, R.id.tv_sys_set_clear, "field 'tvSysSetClear'", TextView.class);
    viewClear = view;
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
    SystemSettingActivity target = this.target;
    // A second call throws rather than touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.switchSysSetScanRepeat = null;
    target.tvSysSetInterval = null;
    target.layoutSysSetInterval = null;
    target.switchSysSetDeviceLight = null;
    target.switchSysSetAutoConn = null;
    target.switchSysSetNotify = null;
    target.tvSysSetClear = null;

    // Detaching the listeners stops the retained views from calling into the activity after
    // unbind.
    viewScanRepeat.setOnClickListener(null);
    viewScanRepeat = null;
    viewInterval.setOnClickListener(null);
    viewInterval = null;
    viewDeviceLight.setOnClickListener(null);
    viewDeviceLight = null;
    viewAutoConn.setOnClickListener(null);
    viewAutoConn = null;
    viewNotify.setOnClickListener(null);
    viewNotify = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
  }
}
