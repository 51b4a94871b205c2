/*
 * Binds the agree TextView of the safety-and-privacy screen into its activity field and clears it
 * on unbind(). No listener is attached here; the activity sets its own click handler in onCreate.
 */
package com.altemex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altemex.R;

public class SafeAndPriActivity_ViewBinding implements Unbinder {
  private SafeAndPriActivity target;

  @UiThread
  public SafeAndPriActivity_ViewBinding(SafeAndPriActivity target, View source) {
    this.target = target;

    target.tvSafePriAgree = Utils.findRequiredViewAsType(source, R.id.tvSafePriAgree, "field 'tvSafePriAgree'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SafeAndPriActivity target = this.target;
    // Calling unbind() a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSafePriAgree = null;
  }
}
