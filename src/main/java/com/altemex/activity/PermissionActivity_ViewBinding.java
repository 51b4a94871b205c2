/*
 * Connects PermissionActivity to its inflated layout. The constructor looks up eleven views by id,
 * assigns them to the activity's fields, and routes clicks on the text, confirm and cancel views
 * to onViewClicked. It keeps those three views so that unbind can remove their listeners. unbind
 * works once: a second call finds target null and throws.
 */
package com.altemex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;

public class PermissionActivity_ViewBinding implements Unbinder {
    /**
     * Set to null in unbind; null marks the bindings as already released.
     */
    private PermissionActivity target;

    private View privacyTextView;
    private View confirmView;
    private View cancelView;

    @UiThread
    public PermissionActivity_ViewBinding(final PermissionActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // missing from the layout or the view is not a TextView. A layout edit that drops one of
        // these ids therefore fails here, at bind time.
        target.tvImgPhone = Utils.findRequiredViewAsType(source, R.id.tv_img_phone, "field 'tvImgPhone'", TextView.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        target.tvImgStorage = Utils.findRequiredViewAsType(source, R.id.tv_img_storage, "field 'tvImgStorage'", TextView.class);
        target.tvStorage = Utils.findRequiredViewAsType(source, R.id.tv_storage, "field 'tvStorage'", TextView.class);
        target.tvImgLocation = Utils.findRequiredViewAsType(source, R.id.tv_img_location, "field 'tvImgLocation'", TextView.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
        target.tvImgCamera = Utils.findRequiredViewAsType(source, R.id.tv_img_camera, "field 'tvImgCamera'", TextView.class);
        target.tvCamera = Utils.findRequiredViewAsType(source, R.id.tv_camera, "field 'tvCamera'", TextView.class);
        // One lookup serves both the field cast and the click listener; the description string
        // names both uses for the error message.
        View view = Utils.findRequiredView(source, R.id.tv_permission_text, "field 'tvPermissionText' and method 'onViewClicked'");
        target.tvPermissionText = Utils.castView(view, R.id.tv_permission_text, "field 'tvPermissionText'", TextView.class);
        privacyTextView = view;
        // DebouncingOnClickListener drops clicks that arrive before its reset is posted back to
        // the main thread, so a double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_permission_confirm, "field 'tvPermissionConfirm' and method 'onViewClicked'");
        target.tvPermissionConfirm = Utils.castView(view, R.id.tv_permission_confirm, "field 'tvPermissionConfirm'", TextView.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_permission_cancel, "field 'tvPermissionCancel' and method 'onViewClicked'");
        target.tvPermissionCancel = Utils.castView(view, R.id.tv_permission_cancel, "field 'tvPermissionCancel'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PermissionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a repeated unbind stops at the null check above.
        this.target = null;

        target.tvImgPhone = null;
        target.tvPhone = null;
        target.tvImgStorage = null;
        target.tvStorage = null;
        target.tvImgLocation = null;
        target.tvLocation = null;
        target.tvImgCamera = null;
        target.tvCamera = null;
        target.tvPermissionText = null;
        target.tvPermissionConfirm = null;
        target.tvPermissionCancel = null;

        // The anonymous listeners hold the activity; removing them stops the views from keeping it
        // reachable.
        privacyTextView.setOnClickListener(null);
        privacyTextView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
