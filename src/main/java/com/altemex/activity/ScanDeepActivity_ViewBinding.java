/*
 * Wires the deep-scan layout into the fields of a ScanDeepActivity. The constructor resolves
 * thirteen required views, including the custom HProgress, ScanView and CoordinatorMenu widgets,
 * and assigns them to the target. Only the device row layout gets a click listener, which forwards
 * to target.onViewClicked(View). unbind() throws if it was already called; otherwise it nulls
 * every field it set and removes that one listener.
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
import com.altemex.widget.scan.HProgress;
import com.altemex.widget.scan.ScanView;

public class ScanDeepActivity_ViewBinding implements Unbinder {
  private ScanDeepActivity target;

  /**
   * Kept apart from the target's field, so unbind() clears the listener on the same view object it
   * was set on.
   */
  private View viewLayoutScanDeepDev;

  @UiThread
  public ScanDeepActivity_ViewBinding(final ScanDeepActivity target, View source) {
    this.target = target;

    View view;
    // These ids are camel-case, while the simple-scan binding looks up several fields of the same
    // name under snake_case ids. This layout must define exactly these ids, or the lookup throws
    // IllegalStateException.
    target.hprogress = Utils.findRequiredViewAsType(source, R.id.hprogress, "field 'hprogress'", HProgress.class);
    target.layoutScanDeepText = Utils.findRequiredViewAsType(source, R.id.layoutScanDeepText, "field 'layoutScanDeepText'", LinearLayout.class);
    target.svScanDeepGif = Utils.findRequiredViewAsType(source, R.id.svScanDeepGif, "field 'svScanDeepGif'", ScanView.class);
    target.ivSearchSet = Utils.findRequiredViewAsType(source, R.id.iv_search_set, "field 'ivSearchSet'", ImageView.class);
    target.ivSearchDoubt = Utils.findRequiredViewAsType(source, R.id.iv_search_doubt, "field 'ivSearchDoubt'", ImageView.class);
    target.cmSearchMenu = Utils.findRequiredViewAsType(source, R.id.cm_search_menu, "field 'cmSearchMenu'", CoordinatorMenu.class);
    target.ivSearchBack = Utils.findRequiredViewAsType(source, R.id.iv_search_back, "field 'ivSearchBack'", ImageView.class);
    target.pbPower = Utils.findRequiredViewAsType(source, R.id.pbPower, "field 'pbPower'", ProgressBar.class);
    target.tvCharging = Utils.findRequiredViewAsType(source, R.id.tvCharging, "field 'tvCharging'", TextView.class);
    target.tvChargeStat = Utils.findRequiredViewAsType(source, R.id.tvChargeStat, "field 'tvChargeStat'", TextView.class);
    target.tvPower = Utils.findRequiredViewAsType(source, R.id.tvPower, "field 'tvPower'", TextView.class);
    target.tvScanDeepDevname = Utils.findRequiredViewAsType(source, R.id.tvScanDeepDevname, "field 'tvScanDeepDevname'", TextView.class);
    // The view is found untyped and cast to LinearLayout, and that same instance is then given the
    // debounced listener.
    view = Utils.findRequiredView(source, R.id.layoutScanDeepDev, "field 'layoutScanDeepDev' and method 'onViewClicked'");
    target.layoutScanDeepDev = Utils.castView(view, R.id.layoutScanDeepDev, "field 'layoutScanDeepDev'", LinearLayout.class);
    viewLayoutScanDeepDev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing the clicked view lets onViewClicked branch on its id.
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanDeepActivity target = this.target;
    // Guards against a second unbind(), which would otherwise run on a cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hprogress = null;
    target.layoutScanDeepText = null;
    target.svScanDeepGif = null;
    target.ivSearchSet = null;
    target.ivSearchDoubt = null;
    target.cmSearchMenu = null;
    target.ivSearchBack = null;
    target.pbPower = null;
    target.tvCharging = null;
    target.tvChargeStat = null;
    target.tvPower = null;
    target.tvScanDeepDevname = null;
    target.layoutScanDeepDev = null;

    // Detaching the listener stops the view from holding the anonymous listener, and through it
    // the activity.
    viewLayoutScanDeepDev.setOnClickListener(null);
    viewLayoutScanDeepDev = null;
  }
}
