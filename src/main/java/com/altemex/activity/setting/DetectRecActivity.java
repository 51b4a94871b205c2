/*
 * Lists saved detection tasks from a local SQLite database and lets the user open one in
 * DetectRecDetailActivity. loadRecords reads every task with mark_stat 1, newest id first,
 * attaches each task's rows from detect_cam, and hands the result to DetectRecAdapter, which nests
 * a CamTypeAdapter in each row to show type labels side by side. The same full reload runs in
 * onCreate, in onResume, and two seconds after a pull-to-refresh or load-more gesture, so the list
 * shows the whole table rather than pages. A tap passes the chosen task's id, cam list and address
 * as intent extras once storage permission is granted.
 */
package com.altemex.activity.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altemex.Bean.DetectRecList;
import com.altemex.R;
import com.altemex.Tools.DataBaseHelper;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.ScreenUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.base.BaseActivity;
import com.altemex.widget.CustomListView;
import com.altemex.widget.HorizontalListView;

import adapter.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DetectRecActivity extends BaseActivity {
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_dectRec_deleteAll)
    TextView tvDectRecDeleteAll;
    @BindView(R.id.lv_dectRecord)
    CustomListView lvDectRecord;
    @BindView(R.id.layout_detect_record_null)
    LinearLayout layoutDetectRecordNull;
    private DetectRecAdapter adapter;
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Replaced on each load; the click listener reads from whichever list was loaded last.
     */
    List<DetectRecList> records=null;
    /**
     * Runs on the main thread and builds the list in two passes: first the tasks, then one query
     * per task for its cams.
     */
    private void loadRecords() {
        showTipDialog("");
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
        SQLiteDatabase writableDatabase = dataBaseHelper.getWritableDatabase();
        records = new ArrayList<DetectRecList>();
        /* 第一层结构，查询任务ID和检测地址 */
        Cursor taskDigCursor = writableDatabase.rawQuery("SELECT id,address FROM detect_task where mark_stat = 1 order by id desc", null);
        if(taskDigCursor.moveToFirst()){
            while (!taskDigCursor.isAfterLast()){
                DetectRecList info=new DetectRecList();
                // A null or non-numeric id makes Integer.parseInt throw NumberFormatException,
                // which aborts the whole load.
                info.setTaskId(Integer.parseInt(taskDigCursor.getString(0)));
                info.setAddress(taskDigCursor.getString(1));
                records.add(info);
                System.out.println(""+taskDigCursor.getColumnName(0)+":"+taskDigCursor.getString(0));
                taskDigCursor.moveToNext();
            }
        }
        taskDigCursor.close();
        /* 第二层结构，获取设备列表及创建时间 */
        for(int i=0;i<records.size();i++){
            DetectRecList rec=records.get(i);
            List<DetectRecList.Cams> cams = new ArrayList<DetectRecList.Cams>();
            // Columns below are read by position from SELECT *, so they depend on the column order
            // of detect_cam.
            Cursor camDigCursor = writableDatabase.rawQuery("SELECT * FROM detect_cam Where task_id ="+rec.getTaskId()+" order by cam_id desc", null);
            if(camDigCursor.moveToFirst()){
                while (!camDigCursor.isAfterLast()){
                    DetectRecList.Cams camDect = new DetectRecList.Cams();
                    camDect.setRecordCamId(Integer.parseInt(camDigCursor.getString(0)));
                    // Overwritten for every cam row, so the task ends with the time of the last
                    // row read; under cam_id desc with cams 7, 5 and 3, that is cam 3's time.
                    rec.setCreateTime(camDigCursor.getString(4));
                    camDect.setType(Integer.parseInt(camDigCursor.getString(6)));
                    cams.add(camDect);
                    camDigCursor.moveToNext();
                }
            }
            camDigCursor.close();
            rec.setCams(cams);
            records.set(i,rec);
            System.out.println(""+rec.getTaskId()+"\t"+rec.getAddress()+"\t"+rec.getCreateTime()+"\t"+rec.getCams().size());
        }
        // With no tasks only the empty placeholder is shown, and the list keeps whatever adapter
        // it already had.
        if(records.size() > 0){
            adapter = new DetectRecAdapter(getApplicationContext(), records);
            lvDectRecord.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            layoutDetectRecordNull.setVisibility(View.GONE);
        }else{
            layoutDetectRecordNull.setVisibility(View.VISIBLE);
        }
        dismissTipDialog();
        lvDectRecord.onRefreshComplete();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dect_rec);
        ButterKnife.bind(this);
        initBackButton();
        loadRecords();
        lvDectRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                /*请询问权限*/
                final String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // Only the write permission is checked; without it a request dialog is shown and
                // the tap does nothing else.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS[0]) != PermissionChecker.PERMISSION_GRANTED) {
                    AppUtils.showPerReqDialog(DetectRecActivity.this,"查看记录详情需要","使用手机存储来保存数据哦",PERMISSIONS);
                    return;
                }
                // List position n maps to records[n-1], so position 0 is rejected; a tap at
                // position 3 opens records[2].
                if(position<1){
                    ToastUtils.showShort("您点击的位置有问题奥");
                    return;
                }
                intent.putExtra(getString(R.string.intent_taskid),records.get(position-1).getTaskId());
                // The cast relies on the cam list being serializable so it can travel as an extra.
                intent.putExtra(getString(R.string.intent_list),(Serializable) records.get(position - 1).getCams());
                intent.putExtra(getString(R.string.intent_address),records.get(position - 1).getAddress());
                intent.setClass(DetectRecActivity.this,DetectRecDetailActivity.class);
                startActivity(intent);
            }
        });
        lvDectRecord.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The handler is created on the main thread, so the reload runs there after a 2000
                // ms delay.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadRecords();
                        lvDectRecord.onRefreshComplete();
                    }
                }, 2000);
            }
        });
        lvDectRecord.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more repeats the full reload instead of fetching another page.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadRecords();
                        lvDectRecord.onLoadMoreComplete();
                    }
                }, 2000);

            }
        });
    }
    /**
     * Lays out one label per cam type; every item after the first gets a 10 dp left margin so the
     * first sits flush.
     */
    private class CamTypeAdapter extends BaseAdapter{
        List<DetectRecList.Cams> cams;
        private LinearLayout.LayoutParams itemParams;
        private CamTypeAdapter(Context context,List<DetectRecList.Cams> cams){
            this.cams=cams;
            itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // One params object is shared by every item this adapter lays out.
            itemParams.setMargins(ScreenUtils.dp2px(10,getApplicationContext()),0,0,0);
        }
        @Override
        public int getCount() {
            if(cams!=null)
                return cams.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself rather than a cam.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.obtain(getApplicationContext(), convertView, parent, R.layout.item_mt_cam_name, position);
            TextView tv_camType = holder.getRootView().findViewById(R.id.tv_camType);
            tv_camType.setText(AppUtils.getCamStringByType(cams.get(position).getType()));
            if(position>0){
                tv_camType.setLayoutParams(itemParams);
            }
            return holder.getRootView();
        }
    }
    /**
     * getItem and getItemId return placeholders, so clicks look up records directly instead of
     * going through the adapter.
     */
    public class DetectRecAdapter extends BaseAdapter {
        Context context;
        List<DetectRecList> records;
        private DetectRecAdapter(Context context,List<DetectRecList> records){
            this.context=context;
            this.records=records;
        }
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            System.out.println(""+records.get(position).toString());
            ViewHolder holder = ViewHolder.obtain(getApplicationContext(), convertView, parent, R.layout.item_dectect_record, position);
            LinearLayout layout_item_dectRecord = holder.getRootView().findViewById(R.id.layout_item_dectRecord);
            TextView tv_dect_address = holder.getRootView().findViewById(R.id.tv_dect_address);
            TextView tv_dect_time = holder.getRootView().findViewById(R.id.tv_dect_time);
            TextView tv_dect_count = holder.getRootView().findViewById(R.id.tv_dect_count);
            HorizontalListView lv_camTypeList = holder.getRootView().findViewById(R.id.lv_camTypeList);

            List<DetectRecList.Cams> camTypeList = records.get(position).getCams();

            // Builds a new nested adapter on every getView call for this row's cams.
            CamTypeAdapter camAdapter = new CamTypeAdapter(context,camTypeList);
            lv_camTypeList.setAdapter(camAdapter);
            tv_dect_address.setText(records.get(position).getAddress());
            tv_dect_time.setText(records.get(position).getCreateTime());
            // The count label is only set when the cam list is not null.
            if(records.get(position).getCams()!=null)
                tv_dect_count.setText(String.format(getString(R.string.template_dect_label),records.get(position).getCams().size()));
            return holder.getRootView();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first display loads the records twice, and a
        // return from the detail screen shows fresh data.
        loadRecords();
    }
}
