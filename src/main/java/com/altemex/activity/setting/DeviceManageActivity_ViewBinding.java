/*
 * Binds DeviceManageActivity's name, power, version and search views from source and sends taps on
 * the name text, the power-remaining text, the search layout and the firmware layout to the
 * activity's onViewClicked. Each clickable view is kept in a field so unbind can drop its listener
 * later. unbind also nulls the activity's view fields and throws if called a second time.
 */
package com.altemex.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;

public class DeviceManageActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; set to null by unbind, which is how a repeated unbind is detected.
     */
    private DeviceManageActivity target;

    /**
     * Views that carry click listeners; the firmware layout is among them even though the activity
     * has no field for it.
     */
    private View viewTvDevManaName;
    private View viewTvDevManaPowerRemain;
    private View viewLayoutDevSearchDevice;
    private View viewLayoutDevFirmware;

    @UiThread
    public DeviceManageActivity_ViewBinding(final DeviceManageActivity target, View source) {
        this.target = target;

        View view;
        // Each clickable view is found once, cast into its field, kept, and given a
        // DebouncingOnClickListener that forwards to onViewClicked and ignores taps that follow
        // too closely on an earlier one.
        view = Utils.findRequiredView(source, R.id.tv_dev_mana_name, "field 'tvDevManaName' and method 'onViewClicked'");
        target.tvDevManaName = Utils.castView(view, R.id.tv_dev_mana_name, "field 'tvDevManaName'", TextView.class);
        viewTvDevManaName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_dev_mana_power_remain, "field 'tvDevManaPowerRemain' and method 'onViewClicked'");
        target.tvDevManaPowerRemain = Utils.castView(view, R.id.tv_dev_mana_power_remain, "field 'tvDevManaPowerRemain'", TextView.class);
        viewTvDevManaPowerRemain = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Progress bar and text views below are display-only: assigned with a type check and given
        // no listener.
        target.pbDevManaPowerRemain = Utils.findRequiredViewAsType(source, R.id.pb_dev_mana_power_remain, "field 'pbDevManaPowerRemain'", ProgressBar.class);
        target.tvDevManaVersion = Utils.findRequiredViewAsType(source, R.id.tv_dev_mana_version, "field 'tvDevManaVersion'", TextView.class);
        target.tvDevManaNewVersion = Utils.findRequiredViewAsType(source, R.id.tv_dev_mana_new_version, "field 'tvDevManaNewVersion'", TextView.class);
        target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
        target.tvDevSearchDevice = Utils.findRequiredViewAsType(source, R.id.tv_dev_search_device, "field 'tvDevSearchDevice'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_dev_search_device, "field 'layoutDevSearchDevice' and method 'onViewClicked'");
        target.layoutDevSearchDevice = Utils.castView(view, R.id.layout_dev_search_device, "field 'layoutDevSearchDevice'", LinearLayout.class);
        viewLayoutDevSearchDevice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // layout_dev_firmware is bound for its click only and has no field on the activity. It is
        // still kept here so unbind can remove its listener.
        view = Utils.findRequiredView(source, R.id.layout_dev_firmware, "method 'onViewClicked'");
        viewLayoutDevFirmware = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        DeviceManageActivity target = this.target;
        // Throwing here makes a second unbind fail instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only fields the constructor assigned are cleared; the firmware layout has no activity
        // field to null.
        target.tvDevManaName = null;
        target.tvDevManaPowerRemain = null;
        target.pbDevManaPowerRemain = null;
        target.tvDevManaVersion = null;
        target.tvDevManaNewVersion = null;
        target.tvBack = null;
        target.tvDevSearchDevice = null;
        target.layoutDevSearchDevice = null;

        // Listeners are removed because each one captures target, which would keep the activity
        // reachable from its view.
        viewTvDevManaName.setOnClickListener(null);
        viewTvDevManaName = null;
        viewTvDevManaPowerRemain.setOnClickListener(null);
        viewTvDevManaPowerRemain = null;
        viewLayoutDevSearchDevice.setOnClickListener(null);
        viewLayoutDevSearchDevice = null;
        viewLayoutDevFirmware.setOnClickListener(null);
        viewLayoutDevFirmware = null;
    }
}
