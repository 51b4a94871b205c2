/*
 * Shows the rows of the detect_white SQLite table as a list, opens one row in
 * WhiteListDetailActivity, and deletes rows after a confirmation dialog. onCreate binds views and
 * calls loadDevices, which queries every row, rebuilds the devices list and a new adapter, and
 * switches between the empty and content layouts. An adapter item click opens showDeleteConfirm,
 * whose remaining button calls deleteDevice. deleteDevice removes rows by MAC and, when a row was
 * removed, calls loadDevices again, so the list and both click listeners are rebuilt. The
 * pull-to-refresh and load-more handlers only redraw the current adapter after a delay and do not
 * query the database.
 */
package com.altemex.activity.setting;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altemex.R;
import com.altemex.Bean.whiteListDev;
import com.altemex.Tools.DataBaseHelper;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.base.BaseActivity;
import com.altemex.widget.CustomListView;
import com.altemex.widget.ScreenWidthDialog;

import adapter.WhiteListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 白名单列表 */
public class WhiteListActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;

    @BindView(R.id.lv_white_list) CustomListView lvWhiteList;
    @BindView(R.id.layout_whitelist_null) LinearLayout layoutWhitelistNull;
    @BindView(R.id.layout_whitelist_content) LinearLayout layoutWhitelistContent;
    /**
     * Replaced by a new instance on each loadDevices call that finds rows; the refresh handlers
     * use whichever instance is current.
     */
    private WhiteListAdapter adapter;
    /**
     * Rows from the latest loadDevices call, in cursor order; both click listeners index into this
     * list.
     */
    private List<whiteListDev> devices;
    @BindView(R.id.layout_whitelist_footview) LinearLayout layoutWhitelistFootview;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_whitelist);
        ButterKnife.bind(this);
        initBackButton();
        loadDevices();
        lvWhiteList.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override public void onRefresh() {
                // Waits 2000 ms on the main thread, then redraws from the existing devices list
                // without reading the database, and ends the refresh state.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        adapter.notifyDataSetChanged();
                        lvWhiteList.onRefreshComplete();
                    }
                }, 2000);
            }
        });
        lvWhiteList.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                // Same delayed redraw as the refresh handler, ending the load-more state instead;
                // no further rows are fetched.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        adapter.notifyDataSetChanged();
                        lvWhiteList.onLoadMoreComplete();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Deletes every detect_white row whose mac column equals the given value; when zero rows are
     * affected, no toast is shown and nothing is reloaded.
     */
    private void deleteDevice(String mac){
        DataBaseHelper dataBaseHelper=new DataBaseHelper(getApplicationContext());
        SQLiteDatabase database=dataBaseHelper.getWritableDatabase();

        int result=database.delete("detect_white", "mac = ? ", new String[]{mac});
        dataBaseHelper.close();
        if(result>0){
            ToastUtils.showShort("删除成功");
            loadDevices();
        }
    }

    /**
     * Builds the confirmation from dialog_tip_two. tvSure is hidden, so tvCancle is the only
     * button and its handler performs the deletion, while the close icon only dismisses the
     * dialog.
     */
    private void showDeleteConfirm(final String mac){
        View layout=LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_tip_two,null);
        final ScreenWidthDialog dialog=new ScreenWidthDialog.Builder(WhiteListActivity.this).create(layout);

        final ImageView ivClose=layout.findViewById(R.id.iv_dialog_alert_close);
        TextView tvTitle=layout.findViewById(R.id.tv_dialog_ble_msg);
        TextView tvSure=layout.findViewById(R.id.tv_dialog_tip_sure);
        TextView tvCancle=layout.findViewById(R.id.tv_dialog_tip_cancel);

        tvTitle.setText("您确定要删除当前记录吗?");
        tvSure.setVisibility(View.GONE);
        tvCancle.setVisibility(View.VISIBLE);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                deleteDevice(mac);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void loadDevices(){
        // The tip dialog stays up for the whole synchronous query and is dismissed at the end on
        // both the empty and the non-empty path.
        showTipDialog("加载中...");
        devices=new ArrayList<>();
        DataBaseHelper dataBaseHelper=new DataBaseHelper(WhiteListActivity.this);
        SQLiteDatabase database=dataBaseHelper.getWritableDatabase();
        String sql=" select * from detect_white";

        // Columns are read by index, so the table's column order must be id, mac, address, create
        // time, type, device type, memo. The two type columns are read as strings and parsed, so a
        // null or non-numeric value throws NumberFormatException.
        Cursor cursor=database.rawQuery(sql,null);
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                whiteListDev device=new whiteListDev();
                device.setId(cursor.getInt(0));
                device.setMac(cursor.getString(1));
                device.setAddress(cursor.getString(2));
                device.setCreateTime(cursor.getString(3));
                device.setType(Integer.parseInt(cursor.getString(4)));
                device.setDeviceType(Integer.parseInt(cursor.getString(5)));
                device.setMemo(cursor.getString(6));
                devices.add(device);
                cursor.moveToNext();
            }
        }
        cursor.close();
        dataBaseHelper.close();

        if(devices.size()>0){
            layoutWhitelistNull.setVisibility(View.GONE);
            layoutWhitelistContent.setVisibility(View.VISIBLE);
            adapter=new WhiteListAdapter(getApplicationContext(),devices);
            lvWhiteList.setAdapter(adapter);

            lvWhiteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent=new Intent();
                    intent.setClass(getApplicationContext(),WhiteListDetailActivity.class);
                    // The list view's click position runs one ahead of the devices index, so
                    // position 1 opens devices[0]. The row is passed under the key_Bluetooth
                    // string that WhiteListDetailActivity reads back.
                    intent.putExtra(getString(R.string.key_Bluetooth),(Serializable)devices.get(i-1));
                    startActivity(intent);
                }
            });
            adapter.setListener(new WhiteListAdapter.OnItemClickListener() {
                @Override public void onItemClick(int position) {
                    // The adapter reports its own position, which is used directly without the
                    // offset applied to list-view clicks.
                    showDeleteConfirm(devices.get(position).getMac());
                }
            });
        }else{
            layoutWhitelistNull.setVisibility(View.VISIBLE);
            layoutWhitelistContent.setVisibility(View.GONE);
        }
        dismissTipDialog();
    }

}
