/*
 * Binds SendAndReciveActivity's views. The constructor finds four required views by id in source
 * and assigns them to the activity's fields. It also attaches a debouncing click listener to the
 * send button that forwards clicks to target.onClick. unbind reverses every assignment and
 * detaches the listener.
 */
package com.altemex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SendAndReciveActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which lets a second unbind be detected.
   */
  private SendAndReciveActivity target;

  private View viewSendButton;

  @UiThread
  public SendAndReciveActivity_ViewBinding(final SendAndReciveActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with the quoted field description if the id is missing from the
    // layout.
    target.mSendEdit = Utils.findRequiredViewAsType(source, R.id.sendEdit, "field 'mSendEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sendButton, "field 'mSendButton' and method 'onClick'");
    target.mSendButton = Utils.castView(view, R.id.sendButton, "field 'mSendButton'", Button.class);
    // Kept so that unbind can clear the listener on the same view.
    viewSendButton = view;
    // Rapid repeated clicks are suppressed before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mReciveText = Utils.findRequiredViewAsType(source, R.id.reciveText, "field 'mReciveText'", TextView.class);
    target.activitySendAndRecive = Utils.findRequiredViewAsType(source, R.id.activity_send_and_recive, "field 'activitySendAndRecive'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendAndReciveActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSendEdit = null;
    target.mSendButton = null;
    target.mReciveText = null;
    target.activitySendAndRecive = null;

    // Clears the listener so the button no longer holds a reference to the activity.
    viewSendButton.setOnClickListener(null);
    viewSendButton = null;
  }
}
