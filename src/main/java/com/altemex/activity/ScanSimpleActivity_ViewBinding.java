/*
 * Wires the simple-scan layout into the fields of a ScanSimpleActivity. The constructor resolves
 * fourteen required views and assigns them to the target. Two of them, the jump text and the
 * device row layout, get debounced click listeners that both call target.onViewClicked(View), so
 * that handler tells them apart by the view passed in. The binder keeps its own references to
 * those two views. unbind() uses them to remove the listeners after nulling the target's fields,
 * and throws if it is called again.
 */
package com.altemex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;
import com.altemex.widget.CoorDinatorMenu.CoordinatorMenu;
import com.altemex.widget.scan.ScanView;

public class ScanSimpleActivity_ViewBinding implements Unbinder {
  private ScanSimpleActivity target;

  /**
   * These two references exist only so unbind() can remove the listeners from the exact views they
   * were set on.
   */
  private View viewTvScanSimpleJump;

  private View viewLayoutScanSimpleDev;

  @UiThread
  public ScanSimpleActivity_ViewBinding(final ScanSimpleActivity target, View source) {
    this.target = target;

    View view;
    // pbPower, tvCharging, tvChargeStat and tvPower share names with the deep-scan binding but are
    // found here under snake_case ids such as pb_power. The two layouts are not interchangeable.
    target.ivSearchSet = Utils.findRequiredViewAsType(source, R.id.iv_search_set, "field 'ivSearchSet'", ImageView.class);
    target.ivSearchDoubt = Utils.findRequiredViewAsType(source, R.id.iv_search_doubt, "field 'ivSearchDoubt'", ImageView.class);
    target.layoutScanSimpleText = Utils.findRequiredViewAsType(source, R.id.layout_scan_simple_text, "field 'layoutScanSimpleText'", LinearLayout.class);
    target.tvScanSimpleTime = Utils.findRequiredViewAsType(source, R.id.tv_scan_simple_time, "field 'tvScanSimpleTime'", TextView.class);
    target.svScanSimpleGif = Utils.findRequiredViewAsType(source, R.id.sv_scan_simple_gif, "field 'svScanSimpleGif'", ScanView.class);
    target.cmSearchMenu = Utils.findRequiredViewAsType(source, R.id.cm_search_menu, "field 'cmSearchMenu'", CoordinatorMenu.class);
    target.pbPower = Utils.findRequiredViewAsType(source, R.id.pb_power, "field 'pbPower'", ProgressBar.class);
    target.tvCharging = Utils.findRequiredViewAsType(source, R.id.tv_charging, "field 'tvCharging'", TextView.class);
    target.tvChargeStat = Utils.findRequiredViewAsType(source, R.id.tv_charge_stat, "field 'tvChargeStat'", TextView.class);
    target.tvPower = Utils.findRequiredViewAsType(source, R.id.tv_power, "field 'tvPower'", TextView.class);
    // The view is found untyped and then cast to TextView, so the stored field and the view given
    // the listener are the same object.
    view = Utils.findRequiredView(source, R.id.tv_scan_simple_jump, "field 'tvScanSimpleJump' and method 'onViewClicked'");
    target.tvScanSimpleJump = Utils.castView(view, R.id.tv_scan_simple_jump, "field 'tvScanSimpleJump'", TextView.class);
    viewTvScanSimpleJump = view;
    // The debounced listener ignores further clicks until its reset runs on the main thread, so a
    // quick double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // A plain field binding with no listener.
    target.tvScanSimpleDevname = Utils.findRequiredViewAsType(source, R.id.tv_scan_simple_devname, "field 'tvScanSimpleDevname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_scan_simple_dev, "field 'layoutScanSimpleDev' and method 'onViewClicked'");
    target.layoutScanSimpleDev = Utils.castView(view, R.id.layout_scan_simple_dev, "field 'layoutScanSimpleDev'", LinearLayout.class);
    viewLayoutScanSimpleDev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This is the last lookup. If the id is missing it throws after the two earlier views already
    // have listeners attached.
    target.layoutScanSimplePower = Utils.findRequiredViewAsType(source, R.id.layout_scan_simple_power, "field 'layoutScanSimplePower'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanSimpleActivity target = this.target;
    // A second unbind() throws instead of working on a cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSearchSet = null;
    target.ivSearchDoubt = null;
    target.layoutScanSimpleText = null;
    target.tvScanSimpleTime = null;
    target.svScanSimpleGif = null;
    target.cmSearchMenu = null;
    target.pbPower = null;
    target.tvCharging = null;
    target.tvChargeStat = null;
    target.tvPower = null;
    target.tvScanSimpleJump = null;
    target.tvScanSimpleDevname = null;
    target.layoutScanSimpleDev = null;
    target.layoutScanSimplePower = null;

    // Both listeners are removed so the views stop referencing the activity through the anonymous
    // listeners.
    viewTvScanSimpleJump.setOnClickListener(null);
    viewTvScanSimpleJump = null;
    viewLayoutScanSimpleDev.setOnClickListener(null);
    viewLayoutScanSimpleDev = null;
  }
}
