/*
 * Binds the device-network summary screen's views into a DeviceNetTotalActivity and releases them
 * on unbind. tvBack is the only view given a debounced click listener, which forwards to
 * onViewClicked. The device-category rows and the lvDeviceNet list are bound as plain references.
 * Building the binding fails if any id is missing or has an incompatible type, and calling unbind
 * a second time throws.
 */
package com.altemex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;

public class DeviceNetTotalActivity_ViewBinding implements Unbinder {
  private DeviceNetTotalActivity target;

  /**
   * Held only so unbind can remove the back view's listener.
   */
  private View viewBack;

  @UiThread
  public DeviceNetTotalActivity_ViewBinding(final DeviceNetTotalActivity target, View source) {
    this.target = target;

    View view;
    // If tv_back is absent from the layout, this description string goes into the
    // IllegalStateException message.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    viewBack = view;
    // A quick double tap on back runs onViewClicked only once, because the debouncing listener
    // ignores clicks until the main thread re-enables it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Each of the four device categories is bound as a label, an untyped View and a LinearLayout,
    // in the same order for every category.
    target.tvDeviceAll = Utils.findRequiredViewAsType(source, R.id.tv_device_all, "field 'tvDeviceAll'", TextView.class);
    target.viewDeviceAll = Utils.findRequiredView(source, R.id.view_device_all, "field 'viewDeviceAll'");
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
    // lvDeviceNet must be a ListView in the layout, or the cast fails at bind time.
    target.lvDeviceNet = Utils.findRequiredViewAsType(source, R.id.lv_device_net, "field 'lvDeviceNet'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled before the fields are cleared, so a second call fails the null check.
    DeviceNetTotalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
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
    target.lvDeviceNet = null;

    // Detaching the listener drops the view's reference to the activity, which the anonymous
    // listener class captured.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
