/*
 * Connects a FeedBackActivity to its inflated layout. The constructor looks up six required views
 * by id, casts each one and stores it in the activity's field. The hardware, software, submit and
 * back views also get a click listener that forwards each click to target.onViewClicked, and they
 * are kept here so unbind can detach them. The constructor must run before the activity reads any
 * of these fields. unbind may run once, after which those fields are null.
 */
package com.altemex.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; unbind treats null as a sign that it has already
   * run.
   */
  private FeedBackActivity target;

  private View viewFeedbackSubmit;

  private View viewFeedbackSoftware;

  private View viewBack;

  private View viewFeedbackHardware;

  /**
   * A required lookup throws if its id is absent from source, with the quoted text naming the
   * field, so a layout lacking any of the six ids fails here rather than at first use.
   */
  @UiThread
  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    View view;
    target.etFeedbackTitle = Utils.findRequiredViewAsType(source, R.id.et_feedback_title, "field 'etFeedbackTitle'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_feedback_hardware, "field 'tvFeedbackHardware' and method 'onViewClicked'");
    target.tvFeedbackHardware = Utils.castView(view, R.id.tv_feedback_hardware, "field 'tvFeedbackHardware'", TextView.class);
    viewFeedbackHardware = view;
    // The debouncing listener ignores a repeat click until the main thread re-enables clicks, so a
    // quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback_software, "field 'tvFeedbackSoftware' and method 'onViewClicked'");
    target.tvFeedbackSoftware = Utils.castView(view, R.id.tv_feedback_software, "field 'tvFeedbackSoftware'", TextView.class);
    viewFeedbackSoftware = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etFeedbackContent = Utils.findRequiredViewAsType(source, R.id.et_feedback_content, "field 'etFeedbackContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_feedback_submit, "field 'tvFeedbackSubmit' and method 'onViewClicked'");
    target.tvFeedbackSubmit = Utils.castView(view, R.id.tv_feedback_submit, "field 'tvFeedbackSubmit'", TextView.class);
    viewFeedbackSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    viewBack = view;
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
    FeedBackActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFeedbackTitle = null;
    target.tvFeedbackHardware = null;
    target.tvFeedbackSoftware = null;
    target.etFeedbackContent = null;
    target.tvFeedbackSubmit = null;
    target.tvBack = null;

    // Removing the listeners from the retained views stops them from calling into the activity
    // after unbind.
    viewFeedbackHardware.setOnClickListener(null);
    viewFeedbackHardware = null;
    viewFeedbackSoftware.setOnClickListener(null);
    viewFeedbackSoftware = null;
    viewFeedbackSubmit.setOnClickListener(null);
    viewFeedbackSubmit = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
