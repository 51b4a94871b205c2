/*
 * Binds the four view fields of DetectRecActivity to views looked up by id under a root view, and
 * clears them again on unbind. The constructor must run before the activity touches these fields,
 * and unbind may be called only once.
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

public class DetectRecActivity_ViewBinding implements Unbinder {
  private DetectRecActivity target;

  @UiThread
  public DetectRecActivity_ViewBinding(DetectRecActivity target, View source) {
    this.target = target;

    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    target.tvDectRecDeleteAll = Utils.findRequiredViewAsType(source, R.id.tv_dectRec_deleteAll, "field 'tvDectRecDeleteAll'", TextView.class);
    target.lvDectRecord = Utils.findRequiredViewAsType(source, R.id.lv_dectRecord, "field 'lvDectRecord'", CustomListView.class);
    target.layoutDetectRecordNull = Utils.findRequiredViewAsType(source, R.id.layout_detect_record_null, "field 'layoutDetectRecordNull'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetectRecActivity target = this.target;
    // The target is cleared right after this check, so a second unbind throws
    // IllegalStateException instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvDectRecDeleteAll = null;
    target.lvDectRecord = null;
    target.layoutDetectRecordNull = null;
  }
}
