/*
 * Binds the camera-mark screen's views into a CameraMarkActivity and later releases them, using
 * the Butter Knife Unbinder pattern. The constructor looks up each required view under source by
 * id, casts it and stores it in the activity's field. Ten of these views also get a debounced
 * click listener that forwards to the activity's single onViewClicked handler: the three header
 * icons, the three image slots, their three delete icons and the submit text. Those ten views are
 * also kept in this object's own fields so unbind can detach their listeners. The constructor must
 * finish before the activity uses its bound fields, and unbind may run only once.
 */
package com.altemex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;
import com.altemex.widget.CoorDinatorMenu.CoordinatorMenu;

public class CameraMarkActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, and that null also marks the
   * binding as already released.
   */
  private CameraMarkActivity target;

  /**
   * This field and the nine like it below hold the clickable views only so that unbind can remove
   * their listeners.
   */
  private View viewSearchSet;

  private View viewSearchBack;

  private View viewSearchDoubt;

  private View viewMarkUpimg1;

  private View viewMarkUpimg2;

  private View viewMarkUpimg3;

  private View viewMarkSubmit;

  private View viewMarkUpimg1Delete;

  private View viewMarkUpimg2Delete;

  private View viewMarkUpimg3Delete;

  @UiThread
  public CameraMarkActivity_ViewBinding(final CameraMarkActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, with this description in the message, if the
    // layout has no view with this id. A layout change that drops the view therefore fails at bind
    // time instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.iv_search_set, "field 'ivSearchSet' and method 'onViewClicked'");
    // castView checks that the view is an ImageView and fails with a described error instead of a
    // bare ClassCastException.
    target.ivSearchSet = Utils.castView(view, R.id.iv_search_set, "field 'ivSearchSet'", ImageView.class);
    viewSearchSet = view;
    // The debounced listener ignores further clicks until the main thread has run the re-enable
    // step posted by the first click, so a quick double tap runs onViewClicked only once. The
    // anonymous class captures target, which is why unbind has to detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view routes to this one handler, which receives the clicked view and has
        // to tell the views apart from it.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search_back, "field 'ivSearchBack' and method 'onViewClicked'");
    target.ivSearchBack = Utils.castView(view, R.id.iv_search_back, "field 'ivSearchBack'", ImageView.class);
    viewSearchBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search_doubt, "field 'ivSearchDoubt' and method 'onViewClicked'");
    target.ivSearchDoubt = Utils.castView(view, R.id.iv_search_doubt, "field 'ivSearchDoubt'", ImageView.class);
    viewSearchDoubt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These are display-only views. findRequiredViewAsType does the lookup and the cast in one
    // call, and no listener or extra reference is kept for them.
    target.tvMarkTitle = Utils.findRequiredViewAsType(source, R.id.tv_mark_title, "field 'tvMarkTitle'", TextView.class);
    target.rlMarkMark = Utils.findRequiredViewAsType(source, R.id.rl_mark_mark, "field 'rlMarkMark'", RelativeLayout.class);
    target.layoutMarkCam = Utils.findRequiredViewAsType(source, R.id.ll_mark_camera_aready, "field 'layoutMarkCam'", LinearLayout.class);
    target.layoutMarkNotCam = Utils.findRequiredViewAsType(source, R.id.ll_mark_not_camera, "field 'layoutMarkNotCam'", LinearLayout.class);
    target.tvMarkPhone = Utils.findRequiredViewAsType(source, R.id.tv_mark_phone, "field 'tvMarkPhone'", TextView.class);
    target.tvMarkComputer = Utils.findRequiredViewAsType(source, R.id.tv_mark_computer, "field 'tvMarkComputer'", TextView.class);
    target.tvMarkRouter = Utils.findRequiredViewAsType(source, R.id.tv_mark_router, "field 'tvMarkRouter'", TextView.class);
    target.tvMarkOthers = Utils.findRequiredViewAsType(source, R.id.tv_mark_others, "field 'tvMarkOthers'", TextView.class);
    target.tvSearchType1 = Utils.findRequiredViewAsType(source, R.id.tv_search_type1, "field 'tvSearchType1'", TextView.class);
    target.tvSearchType2 = Utils.findRequiredViewAsType(source, R.id.tv_search_type2, "field 'tvSearchType2'", TextView.class);
    target.tvSearchType3 = Utils.findRequiredViewAsType(source, R.id.tv_search_type3, "field 'tvSearchType3'", TextView.class);
    target.tvSearchType4 = Utils.findRequiredViewAsType(source, R.id.tv_search_type4, "field 'tvSearchType4'", TextView.class);
    target.tvSearchType5 = Utils.findRequiredViewAsType(source, R.id.tv_search_type5, "field 'tvSearchType5'", TextView.class);
    target.tvSearchType6 = Utils.findRequiredViewAsType(source, R.id.tv_search_type6, "field 'tvSearchType6'", TextView.class);
    target.etMarkLocation = Utils.findRequiredViewAsType(source, R.id.et_mark_location, "field 'etMarkLocation'", EditText.class);
    target.etMarkLocationMore = Utils.findRequiredViewAsType(source, R.id.et_mark_location_more, "field 'etMarkLocationMore'", EditText.class);
    // Each image slot and, further down, each of its delete icons is a separate view with its own
    // listener, yet all of them lead into onViewClicked.
    view = Utils.findRequiredView(source, R.id.iv_mark_upimg1, "field 'ivMarkUpimg1' and method 'onViewClicked'");
    target.ivMarkUpimg1 = Utils.castView(view, R.id.iv_mark_upimg1, "field 'ivMarkUpimg1'", ImageView.class);
    viewMarkUpimg1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mark_upimg2, "field 'ivMarkUpimg2' and method 'onViewClicked'");
    target.ivMarkUpimg2 = Utils.castView(view, R.id.iv_mark_upimg2, "field 'ivMarkUpimg2'", ImageView.class);
    viewMarkUpimg2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mark_upimg3, "field 'ivMarkUpimg3' and method 'onViewClicked'");
    target.ivMarkUpimg3 = Utils.castView(view, R.id.iv_mark_upimg3, "field 'ivMarkUpimg3'", ImageView.class);
    viewMarkUpimg3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mark_submit, "field 'tvMarkSubmit' and method 'onViewClicked'");
    target.tvMarkSubmit = Utils.castView(view, R.id.tv_mark_submit, "field 'tvMarkSubmit'", TextView.class);
    viewMarkSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // cmSearchMenu must be the app's CoordinatorMenu class in the layout, or the cast fails when
    // the binding is built.
    target.cmSearchMenu = Utils.findRequiredViewAsType(source, R.id.cm_search_menu, "field 'cmSearchMenu'", CoordinatorMenu.class);
    view = Utils.findRequiredView(source, R.id.iv_mark_upimg1_delete, "field 'ivMarkUpimg1Delete' and method 'onViewClicked'");
    target.ivMarkUpimg1Delete = Utils.castView(view, R.id.iv_mark_upimg1_delete, "field 'ivMarkUpimg1Delete'", ImageView.class);
    viewMarkUpimg1Delete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mark_upimg2_delete, "field 'ivMarkUpimg2Delete' and method 'onViewClicked'");
    target.ivMarkUpimg2Delete = Utils.castView(view, R.id.iv_mark_upimg2_delete, "field 'ivMarkUpimg2Delete'", ImageView.class);
    viewMarkUpimg2Delete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mark_upimg3_delete, "field 'ivMarkUpimg3Delete' and method 'onViewClicked'");
    target.ivMarkUpimg3Delete = Utils.castView(view, R.id.iv_mark_upimg3_delete, "field 'ivMarkUpimg3Delete'", ImageView.class);
    viewMarkUpimg3Delete = view;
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
    // target is copied to a local and the field is nulled before any clearing. A second unbind
    // call therefore hits the null check and throws instead of touching the views again.
    CameraMarkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, so after unbinding the activity holds no
    // references into the view tree.
    target.ivSearchSet = null;
    target.ivSearchBack = null;
    target.ivSearchDoubt = null;
    target.tvMarkTitle = null;
    target.rlMarkMark = null;
    target.layoutMarkCam = null;
    target.layoutMarkNotCam = null;
    target.tvMarkPhone = null;
    target.tvMarkComputer = null;
    target.tvMarkRouter = null;
    target.tvMarkOthers = null;
    target.tvSearchType1 = null;
    target.tvSearchType2 = null;
    target.tvSearchType3 = null;
    target.tvSearchType4 = null;
    target.tvSearchType5 = null;
    target.tvSearchType6 = null;
    target.etMarkLocation = null;
    target.etMarkLocationMore = null;
    target.ivMarkUpimg1 = null;
    target.ivMarkUpimg2 = null;
    target.ivMarkUpimg3 = null;
    target.tvMarkSubmit = null;
    target.cmSearchMenu = null;
    target.ivMarkUpimg1Delete = null;
    target.ivMarkUpimg2Delete = null;
    target.ivMarkUpimg3Delete = null;

    // Removing each listener breaks the chain from view to listener to activity built in the
    // constructor. The local view reference is dropped right after.
    viewSearchSet.setOnClickListener(null);
    viewSearchSet = null;
    viewSearchBack.setOnClickListener(null);
    viewSearchBack = null;
    viewSearchDoubt.setOnClickListener(null);
    viewSearchDoubt = null;
    viewMarkUpimg1.setOnClickListener(null);
    viewMarkUpimg1 = null;
    viewMarkUpimg2.setOnClickListener(null);
    viewMarkUpimg2 = null;
    viewMarkUpimg3.setOnClickListener(null);
    viewMarkUpimg3 = null;
    viewMarkSubmit.setOnClickListener(null);
    viewMarkSubmit = null;
    viewMarkUpimg1Delete.setOnClickListener(null);
    viewMarkUpimg1Delete = null;
    viewMarkUpimg2Delete.setOnClickListener(null);
    viewMarkUpimg2Delete = null;
    viewMarkUpimg3Delete.setOnClickListener(null);
    viewMarkUpimg3Delete = null;
  }
}
