/*
 * Wires the device-search layout into the fields of a SearchActivity. The constructor resolves
 * eleven required views, among them a SearchDeviceView, a ListView and a CoordinatorMenu. Four
 * TextViews get debounced click listeners that all forward to target.onViewClicked(View), which
 * must tell them apart by the view it receives. The binder keeps its own references to those four
 * views. unbind() throws if called twice; otherwise it nulls every target field and then removes
 * the four listeners.
 */
package com.altemex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altemex.R;
import com.altemex.widget.CoorDinatorMenu.CoordinatorMenu;
import com.altemex.widget.SearchDeviceView;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  /**
   * Held separately from the target's fields so unbind() can detach listeners from the same
   * objects they were set on.
   */
  private View viewTvSearchConn;

  private View viewTvSearchSearch;

  private View viewTvSearchStart;

  private View viewTvSearchResearch;

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type throws IllegalStateException naming the quoted field, so
    // layout and field declarations must stay in step.
    target.ivSearchSet = Utils.findRequiredViewAsType(source, R.id.iv_search_set, "field 'ivSearchSet'", ImageView.class);
    target.tvSearchTips = Utils.findRequiredViewAsType(source, R.id.tv_search_tips, "field 'tvSearchTips'", TextView.class);
    target.ivSearchDoubt = Utils.findRequiredViewAsType(source, R.id.iv_search_doubt, "field 'ivSearchDoubt'", ImageView.class);
    target.svSearchGif = Utils.findRequiredViewAsType(source, R.id.sv_search_gif, "field 'svSearchGif'", SearchDeviceView.class);
    // The id lv_search_deviceList mixes cases and must match the layout resource exactly.
    target.lvSearchDeviceList = Utils.findRequiredViewAsType(source, R.id.lv_search_deviceList, "field 'lvSearchDeviceList'", ListView.class);
    target.cmSearchMenu = Utils.findRequiredViewAsType(source, R.id.cm_search_menu, "field 'cmSearchMenu'", CoordinatorMenu.class);
    target.ivSearchLogo = Utils.findRequiredViewAsType(source, R.id.iv_search_logo, "field 'ivSearchLogo'", ImageView.class);
    // For each clickable view, the view is found untyped, cast, stored on the target and kept
    // here, and then given the listener.
    view = Utils.findRequiredView(source, R.id.tv_search_conn, "field 'tvSearchConn' and method 'onViewClicked'");
    target.tvSearchConn = Utils.castView(view, R.id.tv_search_conn, "field 'tvSearchConn'", TextView.class);
    viewTvSearchConn = view;
    // All four handlers call the same onViewClicked. The debounce ignores further clicks until its
    // reset runs on the main thread, so a quick second tap on any of these views is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search_search, "field 'tvSearchSearch' and method 'onViewClicked'");
    target.tvSearchSearch = Utils.castView(view, R.id.tv_search_search, "field 'tvSearchSearch'", TextView.class);
    viewTvSearchSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search_start, "field 'tvSearchStart' and method 'onViewClicked'");
    target.tvSearchStart = Utils.castView(view, R.id.tv_search_start, "field 'tvSearchStart'", TextView.class);
    viewTvSearchStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_search_research, "field 'tvSearchResearch' and method 'onViewClicked'");
    target.tvSearchResearch = Utils.castView(view, R.id.tv_search_research, "field 'tvSearchResearch'", TextView.class);
    viewTvSearchResearch = view;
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
    SearchActivity target = this.target;
    // Calling unbind() a second time throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the activity's references to views of the old hierarchy.
    target.ivSearchSet = null;
    target.tvSearchTips = null;
    target.ivSearchDoubt = null;
    target.svSearchGif = null;
    target.lvSearchDeviceList = null;
    target.cmSearchMenu = null;
    target.ivSearchLogo = null;
    target.tvSearchConn = null;
    target.tvSearchSearch = null;
    target.tvSearchStart = null;
    target.tvSearchResearch = null;

    // Removing the listeners breaks each view's link back to the activity through the anonymous
    // listener.
    viewTvSearchConn.setOnClickListener(null);
    viewTvSearchConn = null;
    viewTvSearchSearch.setOnClickListener(null);
    viewTvSearchSearch = null;
    viewTvSearchStart.setOnClickListener(null);
    viewTvSearchStart = null;
    viewTvSearchResearch.setOnClickListener(null);
    viewTvSearchResearch = null;
  }
}
