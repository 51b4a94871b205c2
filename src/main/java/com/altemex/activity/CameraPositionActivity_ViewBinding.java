/*
 * Binds the camera-position screen's views into a CameraPositionActivity and releases them, using
 * the same Butter Knife lookup-and-cast pattern. The constructor resolves each required view by id
 * and stores it on the activity, failing at bind time if an id is missing or the view has the
 * wrong type. Only four views get a debounced click listener forwarding to onViewClicked: the
 * three mark options and ivSerachNet. The header icons are bound here without listeners. Those
 * four views are also kept in this object so unbind can detach their listeners after clearing the
 * activity's fields.
 */
package com.altemex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;
import com.altemex.widget.CoorDinatorMenu.CoordinatorMenu;
import com.altemex.widget.scan.VerticalProgressBar;

public class CameraPositionActivity_ViewBinding implements Unbinder {
  /**
   * target is non-null from construction until unbind. unbind nulls it and throws if it is already
   * null.
   */
  private CameraPositionActivity target;

  /**
   * This field and the three like it below exist only so unbind can clear the listeners on these
   * four views.
   */
  private View viewPositionMarkToupai;

  private View viewPositionMarkNormal;

  private View viewPositionMarkNotcam;

  private View viewSerachNet;

  @UiThread
  public CameraPositionActivity_ViewBinding(final CameraPositionActivity target, View source) {
    this.target = target;

    View view;
    // In this binding the three header icons get no click listener, only a typed reference.
    target.ivSearchSet = Utils.findRequiredViewAsType(source, R.id.iv_search_set, "field 'ivSearchSet'", ImageView.class);
    target.ivSearchBack = Utils.findRequiredViewAsType(source, R.id.iv_search_back, "field 'ivSearchBack'", ImageView.class);
    target.ivSearchDoubt = Utils.findRequiredViewAsType(source, R.id.iv_search_doubt, "field 'ivSearchDoubt'", ImageView.class);
    target.lvPositionCameraList = Utils.findRequiredViewAsType(source, R.id.lv_position_camera_list, "field 'lvPositionCameraList'", ListView.class);
    // vpProgress must be the app's VerticalProgressBar in the layout, or the cast fails when the
    // binding is built.
    target.vpProgress = Utils.findRequiredViewAsType(source, R.id.vp_progress, "field 'vpProgress'", VerticalProgressBar.class);
    // findRequiredView comes first and castView second. That way the untyped View can be kept for
    // removing the listener while the activity gets the typed TextView.
    view = Utils.findRequiredView(source, R.id.tv_position_mark_toupai, "field 'tvPositionMarkToupai' and method 'onViewClicked'");
    target.tvPositionMarkToupai = Utils.castView(view, R.id.tv_position_mark_toupai, "field 'tvPositionMarkToupai'", TextView.class);
    viewPositionMarkToupai = view;
    // Clicks after the first are ignored until the main thread runs the posted re-enable step, so
    // a double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_position_mark_normal, "field 'tvPositionMarkNormal' and method 'onViewClicked'");
    target.tvPositionMarkNormal = Utils.castView(view, R.id.tv_position_mark_normal, "field 'tvPositionMarkNormal'", TextView.class);
    viewPositionMarkNormal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_position_mark_notcam, "field 'tvPositionMarkNotcam' and method 'onViewClicked'");
    target.tvPositionMarkNotcam = Utils.castView(view, R.id.tv_position_mark_notcam, "field 'tvPositionMarkNotcam'", TextView.class);
    viewPositionMarkNotcam = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The views from here up to tvPositionSignTips are display-only and get no listener.
    target.layoutPositionMark = Utils.findRequiredViewAsType(source, R.id.layout_position_mark, "field 'layoutPositionMark'", LinearLayout.class);
    target.cmSearchMenu = Utils.findRequiredViewAsType(source, R.id.cm_search_menu, "field 'cmSearchMenu'", CoordinatorMenu.class);
    target.tvCameraTips = Utils.findRequiredViewAsType(source, R.id.tv_camera_tips, "field 'tvCameraTips'", TextView.class);
    target.tvPositionCamPosition = Utils.findRequiredViewAsType(source, R.id.tv_position_cam_position, "field 'tvPositionCamPosition'", TextView.class);
    // pbPower is bound as a standard ProgressBar, separate from the custom vertical bar above.
    target.pbPower = Utils.findRequiredViewAsType(source, R.id.pb_power, "field 'pbPower'", ProgressBar.class);
    target.tvCharging = Utils.findRequiredViewAsType(source, R.id.tv_charging, "field 'tvCharging'", TextView.class);
    target.tvChargeStat = Utils.findRequiredViewAsType(source, R.id.tv_charge_stat, "field 'tvChargeStat'", TextView.class);
    target.tvPower = Utils.findRequiredViewAsType(source, R.id.tv_power, "field 'tvPower'", TextView.class);
    target.tvCameraPositionDevName = Utils.findRequiredViewAsType(source, R.id.tv_camera_position_dev_name, "field 'tvCameraPositionDevName'", TextView.class);
    target.tvDeviceAll = Utils.findRequiredViewAsType(source, R.id.tv_device_all, "field 'tvDeviceAll'", TextView.class);
    // The view_device_* ids go through findRequiredView with no cast, so any View subclass in the
    // layout is accepted.
    target.viewDeviceAll = Utils.findRequiredView(source, R.id.view_device_all, "field 'viewDeviceAll'");
    // Each device category (all, camera, router, other) is bound as the same triple: a label, an
    // untyped View and a LinearLayout.
    target.layoutDeviceAll = Utils.findRequiredViewAsType(source, R.id.layout_device_all, "field 'layoutDeviceAll'", LinearLayout.class);
    target.tvDeviceCamera = Utils.findRequiredViewAsType(source, R.id.tv_device_camera, "field 'tvDeviceCamera'", TextView.class);
    target.viewDeviceCamera = Utils.findRequiredView(source, R.id.view_device_camera, "field 'viewDeviceCamera'");
    target.layoutDeviceCamera = Utils.findRequiredViewAsType(source, R.id.layout_device_camera, "field 'layoutDeviceCamera'", LinearLayout.class);
    target.tvDeviceRouter = Utils.findRequiredViewAsType(source, R.id.tv_device_router, "field 'tvDeviceRouter'", TextView.class);
    target.viewDeviceRouter = Utils.findRequiredView(source, R.id.view_device_router, "field 'viewDeviceRouter'");
    target.layoutDeviceRouter = Utils.findRequiredViewAsType(source, R.id.layout_device_router, "field 'layoutDeviceRouter'", LinearLayout.class);
    target.tvDeviceOther = Utils.findRequiredViewAsType(source, R.id.tv_device_other, "field 'tvDeviceOther'", TextView.class);
    target.viewDeviceOther = Utils.findRequiredView(source, R.id.view_device_other, "field 'viewDeviceOther'");
    target.layoutDeviceOther = Utils.findRequiredViewAsType(source, R.id.layout_device_other, "field 'layoutDeviceOther'", LinearLayout.class);
    target.layoutPositionDevice = Utils.findRequiredViewAsType(source, R.id.layout_position_device, "field 'layoutPositionDevice'", LinearLayout.class);
    target.tvPositionSignTips = Utils.findRequiredViewAsType(source, R.id.tv_position_sign_tips, "field 'tvPositionSignTips'", TextView.class);
    // This is the last clickable view, and its listener leads to the same onViewClicked as the
    // mark options.
    view = Utils.findRequiredView(source, R.id.ivSerachNet, "field 'ivSerachNet' and method 'onViewClicked'");
    target.ivSerachNet = Utils.castView(view, R.id.ivSerachNet, "field 'ivSerachNet'", ImageView.class);
    viewSerachNet = view;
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
    // Reading target and then nulling the field means a repeated unbind throws
    // IllegalStateException instead of clearing twice.
    CameraPositionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, including the header icons that have no
    // listener.
    target.ivSearchSet = null;
    target.ivSearchBack = null;
    target.ivSearchDoubt = null;
    target.lvPositionCameraList = null;
    target.vpProgress = null;
    target.tvPositionMarkToupai = null;
    target.tvPositionMarkNormal = null;
    target.tvPositionMarkNotcam = null;
    target.layoutPositionMark = null;
    target.cmSearchMenu = null;
    target.tvCameraTips = null;
    target.tvPositionCamPosition = null;
    target.pbPower = null;
    target.tvCharging = null;
    target.tvChargeStat = null;
    target.tvPower = null;
    target.tvCameraPositionDevName = null;
    target.tvDeviceAll = null;
    target.viewDeviceAll = null;
    target.layoutDeviceAll = null;
    target.tvDeviceCamera = null;
    target.viewDeviceCamera = null;
    target.layoutDeviceCamera = null;
    target.tvDeviceRouter = null;
    target.viewDeviceRouter = null;
    target.layoutDeviceRouter = null;
    target.tvDeviceOther = null;
    target.viewDeviceOther = null;
    target.layoutDeviceOther = null;
    target.layoutPositionDevice = null;
    target.tvPositionSignTips = null;
    target.ivSerachNet = null;

    // Only the four views given listeners need detaching. Until then, the target captured by each
    // listener stays reachable from its view.
    viewPositionMarkToupai.setOnClickListener(null);
    viewPositionMarkToupai = null;
    viewPositionMarkNormal.setOnClickListener(null);
    viewPositionMarkNormal = null;
    viewPositionMarkNotcam.setOnClickListener(null);
    viewPositionMarkNotcam = null;
    viewSerachNet.setOnClickListener(null);
    viewSerachNet = null;
  }
}
