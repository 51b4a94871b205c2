/*
 * Connects DetectRecDetailActivity's view fields to the views under source and sends taps on the
 * three photo views and the delete label to the activity's onViewClicked. Each view that gets a
 * listener is also kept here, so unbind can detach it later. unbind clears the activity fields and
 * those listeners, and a second call throws.
 */
package com.altemex.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;
import com.altemex.widget.HorizontalListView;

public class DetectRecDetailActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; unbind sets it to null, which marks the binding as cleared.
     */
    private DetectRecDetailActivity target;

    /**
     * Views that carry click listeners, kept so unbind can remove the listeners after the activity
     * fields are cleared.
     */
    private View viewIvPho1;
    private View viewIvPho2;
    private View viewIvPho3;
    private View viewTvDetectDetailDelete;

    @UiThread
    public DetectRecDetailActivity_ViewBinding(final DetectRecDetailActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails when the id is missing or the view has another type, naming
        // the quoted field in the error.
        target.tvDetectDetailAdd = Utils.findRequiredViewAsType(source, R.id.tv_detect_detail_add, "field 'tvDetectDetailAdd'", TextView.class);
        target.holvCamList = Utils.findRequiredViewAsType(source, R.id.hlv_cam_list, "field 'holvCamList'", HorizontalListView.class);
        target.tvDetectDetailAddmore = Utils.findRequiredViewAsType(source, R.id.tv_detect_detail_addmore, "field 'tvDetectDetailAddmore'", TextView.class);
        target.tvDetectDetailTime = Utils.findRequiredViewAsType(source, R.id.tv_detect_detail_time, "field 'tvDetectDetailTime'", TextView.class);
        target.tvDetectDetailBrand = Utils.findRequiredViewAsType(source, R.id.tv_detect_detail_brand, "field 'tvDetectDetailBrand'", TextView.class);
        target.tvDetectDetailType = Utils.findRequiredViewAsType(source, R.id.tv_detect_detail_type, "field 'tvDetectDetailType'", TextView.class);
        target.holvCamPic = Utils.findRequiredViewAsType(source, R.id.hlv_cam_pic, "field 'holvCamPic'", HorizontalListView.class);
        // Each clickable view is found once, cast into its field, kept, and given a
        // DebouncingOnClickListener that forwards the tap to onViewClicked and ignores taps that
        // follow too closely on an earlier one.
        view = Utils.findRequiredView(source, R.id.iv_pho1, "field 'ivPho1' and method 'onViewClicked'");
        target.ivPho1 = Utils.castView(view, R.id.iv_pho1, "field 'ivPho1'", ImageView.class);
        viewIvPho1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_pho2, "field 'ivPho2' and method 'onViewClicked'");
        target.ivPho2 = Utils.castView(view, R.id.iv_pho2, "field 'ivPho2'", ImageView.class);
        viewIvPho2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_pho3, "field 'ivPho3' and method 'onViewClicked'");
        target.ivPho3 = Utils.castView(view, R.id.iv_pho3, "field 'ivPho3'", ImageView.class);
        viewIvPho3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // tvBack is only assigned here; no listener is attached to it in this binding.
        target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_detect_detail_delete, "field 'tvDetectDetailDelete' and method 'onViewClicked'");
        target.tvDetectDetailDelete = Utils.castView(view, R.id.tv_detect_detail_delete, "field 'tvDetectDetailDelete'", TextView.class);
        viewTvDetectDetailDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvDetectDetailPho = Utils.findRequiredViewAsType(source, R.id.tv_detect_detail_pho, "field 'tvDetectDetailPho'", TextView.class);
    }

    /**
     * Reads and nulls target first, so a second call hits the null check and throws instead of
     * clearing twice.
     */
    @CallSuper
    @Override
    public void unbind() {
        DetectRecDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field the constructor assigned, so the activity holds no views after unbind.
        target.tvDetectDetailAdd = null;
        target.holvCamList = null;
        target.tvDetectDetailAddmore = null;
        target.tvDetectDetailTime = null;
        target.tvDetectDetailBrand = null;
        target.tvDetectDetailType = null;
        target.holvCamPic = null;
        target.ivPho1 = null;
        target.ivPho2 = null;
        target.ivPho3 = null;
        target.tvBack = null;
        target.tvDetectDetailDelete = null;
        target.tvDetectDetailPho = null;

        // Listeners are removed because each anonymous listener captures target, which would keep
        // the activity reachable through its view.
        viewIvPho1.setOnClickListener(null);
        viewIvPho1 = null;
        viewIvPho2.setOnClickListener(null);
        viewIvPho2 = null;
        viewIvPho3.setOnClickListener(null);
        viewIvPho3 = null;
        viewTvDetectDetailDelete.setOnClickListener(null);
        viewTvDetectDetailDelete = null;
    }
}
