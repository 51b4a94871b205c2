/*
 * Connects the phone login layout to the fields of a PhoneLoginActivity. The constructor looks up
 * each required view in the source hierarchy and stores it on the target. Clicks from five views
 * are routed to the one target.onViewClicked(View) handler, which receives the clicked view and so
 * can tell them apart. The binder also keeps its own reference to each clickable view, so unbind()
 * can detach those listeners later. Construction runs on the UI thread. unbind() may be called
 * only once; afterwards the target's bound fields are null.
 */
package com.altemex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;

public class PhoneLoginActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled. unbind() sets this to null, and that null is how a second unbind()
   * call is detected.
   */
  private PhoneLoginActivity target;

  private View viewTvPhoneLoginGetValid;

  private View viewTvPhoneLoginLogin;

  private View viewTvPhoneLoginSafe;

  private View viewTvPhoneLoginPrivate;

  /**
   * The password-login view has a click handler but no field on the target, so this is the only
   * reference unbind() can use to remove its listener.
   */
  private View viewTvPhoneLoginPasswordLogin;

  @UiThread
  public PhoneLoginActivity_ViewBinding(final PhoneLoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the quoted field if the id is missing or the
    // view has another type. A layout change therefore fails here rather than later as a null
    // field.
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    target.etPhoneLoginPhone = Utils.findRequiredViewAsType(source, R.id.et_phone_login_phone, "field 'etPhoneLoginPhone'", EditText.class);
    target.etPhoneLoginValid = Utils.findRequiredViewAsType(source, R.id.et_phone_login_valid, "field 'etPhoneLoginValid'", EditText.class);
    // A view with both a field and a handler is found untyped and then cast. The same object is
    // stored on the target and given the listener.
    view = Utils.findRequiredView(source, R.id.tv_phone_login_get_valid, "field 'tvPhoneLoginGetValid' and method 'onViewClicked'");
    target.tvPhoneLoginGetValid = Utils.castView(view, R.id.tv_phone_login_get_valid, "field 'tvPhoneLoginGetValid'", TextView.class);
    viewTvPhoneLoginGetValid = view;
    // DebouncingOnClickListener ignores further clicks until its reset runs on the main thread, so
    // a quick double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_phone_login_login, "field 'tvPhoneLoginLogin' and method 'onViewClicked'");
    target.tvPhoneLoginLogin = Utils.castView(view, R.id.tv_phone_login_login, "field 'tvPhoneLoginLogin'", TextView.class);
    viewTvPhoneLoginLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The checkbox gets only a field; no click listener is attached to it here.
    target.cbPhoneLoginSafePrivate = Utils.findRequiredViewAsType(source, R.id.cb_phone_login, "field 'cbPhoneLoginSafePrivate'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_phone_login_safe_private, "field 'tvPhoneLoginSafe' and method 'onViewClicked'");
    target.tvPhoneLoginSafe = Utils.castView(view, R.id.tv_phone_login_safe_private, "field 'tvPhoneLoginSafe'", TextView.class);
    viewTvPhoneLoginSafe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_phone_login_private, "field 'tvPhoneLoginPrivate' and method 'onViewClicked'");
    target.tvPhoneLoginPrivate = Utils.castView(view, R.id.tv_phone_login_private, "field 'tvPhoneLoginPrivate'", TextView.class);
    viewTvPhoneLoginPrivate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This is a method binding only: the view is neither cast nor stored on the target.
    view = Utils.findRequiredView(source, R.id.tv_phone_login_password, "method 'onViewClicked'");
    viewTvPhoneLoginPasswordLogin = view;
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
    PhoneLoginActivity target = this.target;
    // A second call fails at once instead of working on state that is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to views of the old hierarchy.
    target.tvBack = null;
    target.etPhoneLoginPhone = null;
    target.etPhoneLoginValid = null;
    target.tvPhoneLoginGetValid = null;
    target.tvPhoneLoginLogin = null;
    target.cbPhoneLoginSafePrivate = null;
    target.tvPhoneLoginSafe = null;
    target.tvPhoneLoginPrivate = null;

    // Removing each listener breaks the link from the view back to the target through the
    // anonymous listener, so the view no longer keeps the activity reachable.
    viewTvPhoneLoginGetValid.setOnClickListener(null);
    viewTvPhoneLoginGetValid = null;
    viewTvPhoneLoginLogin.setOnClickListener(null);
    viewTvPhoneLoginLogin = null;
    viewTvPhoneLoginSafe.setOnClickListener(null);
    viewTvPhoneLoginSafe = null;
    viewTvPhoneLoginPrivate.setOnClickListener(null);
    viewTvPhoneLoginPrivate = null;
    viewTvPhoneLoginPasswordLogin.setOnClickListener(null);
    viewTvPhoneLoginPasswordLogin = null;
  }
}
