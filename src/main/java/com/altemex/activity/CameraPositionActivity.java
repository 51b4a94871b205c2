/*
 * Shows the devices a network scan found, lets the user pick a wireless one, probes it over
 * Bluetooth LE and hands it on for marking. onCreate merges the API JSON and UDP JSON device lists
 * from the launching Intent and splits them into camera, router and other lists. It also writes a
 * detect_task row plus one detect_cam row per camera that has a MAC into SQLite. Selecting a row
 * with an empty IP sends a ScanTargetStart frame carrying its MAC, shows a loading dialog and
 * leaves a watchdog thread to dismiss it after three seconds without an answer. BLE notifications
 * parsed in showDeviceNotifyData update the battery views, close the dialog when the probed MAC
 * answers and drive the vertical signal bar. A camMarkFinish MessageEvent moves selectedIndex to
 * the next unmarked camera and probes it, so currentInfo and selectedIndex are the state every
 * handler shares.
 */
package com.altemex.activity;

import android.content.ContentValues;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eventbus.EventBusHolder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altemex.R;
import com.altemex.Bean.CameraAnaInfo;
import com.altemex.Bean.MessageEvent;
import com.altemex.Bean.ResultCommon;
import com.altemex.Bean.ResultSingleRs;
import com.altemex.Tools.DataBaseHelper;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Orders.Orders;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.HexadecimalConver;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.Tools.Util.udpDetectDevBean;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.base.BaseSlideActivity;
import com.altemex.widget.CoorDinatorMenu.CoordinatorMenu;
import com.altemex.widget.ScreenWidthDialog;
import com.altemex.widget.scan.VerticalProgressBar;

import adapter.CameraResultAdapter;

import app.ble.BleChannelManager;

import device.BleDevice;

import event.DeviceNotifyEvent;

import log.Log2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens on two buses: greenrobot EventBus for MessageEvent and EventBusHolder for
 * DeviceNotifyEvent. Both are registered in onCreate and unregistered in onDestroy or on a
 * scan-stop or disconnect message.
 */
public class CameraPositionActivity extends BaseSlideActivity {
    @BindView(R.id.layout_position_device)
    LinearLayout layoutPositionDevice;
    @BindView(R.id.layout_position_mark)
    LinearLayout layoutPositionMark;
    @BindView(R.id.tv_position_cam_position)
    TextView tvPositionCamPosition;
    @BindView(R.id.tv_position_sign_tips)
    TextView tvPositionSignTips;
    @BindView(R.id.tv_position_mark_toupai)
    TextView tvPositionMarkToupai;
    @BindView(R.id.tv_position_mark_normal)
    TextView tvPositionMarkNormal;
    @BindView(R.id.tv_position_mark_notcam)
    TextView tvPositionMarkNotcam;
    @BindView(R.id.lv_position_camera_list)
    ListView lvPositionCameraList;
    @BindView(R.id.vp_progress)
    VerticalProgressBar vpProgress;
    @BindView(R.id.tv_charge_stat)
    TextView tvChargeStat;
    @BindView(R.id.tv_charging)
    TextView tvCharging;
    @BindView(R.id.pb_power)
    ProgressBar pbPower;
    @BindView(R.id.tv_power)
    TextView tvPower;
    @BindView(R.id.cm_search_menu)
    CoordinatorMenu cmSearchMenu;
    @BindView(R.id.iv_search_set)
    ImageView ivSearchSet;
    @BindView(R.id.iv_search_back)
    ImageView ivSearchBack;
    @BindView(R.id.iv_search_doubt)
    ImageView ivSearchDoubt;
    @BindView(R.id.tv_camera_position_dev_name)
    TextView tvCameraPositionDevName;
    @BindView(R.id.tv_camera_tips)
    TextView tvCameraTips;
    @BindView(R.id.layout_device_all)
    LinearLayout layoutDeviceAll;
    @BindView(R.id.layout_device_camera)
    LinearLayout layoutDeviceCamera;
    @BindView(R.id.layout_device_router)
    LinearLayout layoutDeviceRouter;
    @BindView(R.id.layout_device_other)
    LinearLayout layoutDeviceOther;
    @BindView(R.id.tv_device_all)
    TextView tvDeviceAll;
    @BindView(R.id.view_device_all)
    View viewDeviceAll;
    @BindView(R.id.tv_device_camera)
    TextView tvDeviceCamera;
    @BindView(R.id.view_device_camera)
    View viewDeviceCamera;
    @BindView(R.id.tv_device_router)
    TextView tvDeviceRouter;
    @BindView(R.id.view_device_router)
    View viewDeviceRouter;
    @BindView(R.id.tv_device_other)
    TextView tvDeviceOther;
    @BindView(R.id.view_device_other)
    View viewDeviceOther;
    @BindView(R.id.ivSerachNet)
    ImageView ivSerachNet;
    /**
     * Replaced by a new CameraResultAdapter whenever currentInfo changes or a mark finishes; row
     * taps only call notifyDataSetChanged on it.
     */
    private CameraResultAdapter adapter;
    /**
     * Every device from both scans once onCreate has merged them. camInfo, apInfo and otherInfo
     * hold the same Results objects, so selection and mark flags set through one list show in the
     * others.
     */
    private CameraAnaInfo allInfo;
    private CameraAnaInfo camInfo;
    /**
     * The list the ListView shows and that selectedIndex indexes: camInfo, allInfo, apInfo or
     * otherInfo itself, never a copy.
     */
    private CameraAnaInfo currentInfo;
    private CameraAnaInfo apInfo;
    private CameraAnaInfo otherInfo;
    /**
     * Index of the selected row in currentInfo. onCreate starts it at the last row with an empty
     * IP, or at 0 when there is none.
     */
    private int selectedIndex = 0;
    /**
     * Value of selectedIndex when the last scan report arrived; a difference resets the signal bar
     * once.
     */
    private int lastSelectedIndex=0;
    /**
     * Snapshot of the BleChannelManager device taken in onCreate. Every frame is sent to it, and
     * notifications from any other device name are dropped.
     */
    private BleDevice connectedDevice;

    /**
     * Read only by the watchdog's timeout log line, together with recvTime.
     */
    private String recvMac = "test";//收到的指令中包含的MAC地址

    private long recvTime = 0;//探测响应时间

    /**
     * Set by startDetect without colons so it can equal the hex string of the MAC in a scan
     * report.
     */
    private String reqMac = "test";//请求探测的MAC地址

    /**
     * Reset by each startDetect send; the watchdog measures its three-second window from it.
     */
    private long requestTime = 0;//探测请求时间

    /**
     * One watchdog shared by all probes. It is interrupted in onDestroy and on a scan-stop or
     * disconnect message.
     */
    Thread detectThread = null;

    /**
     * Mark chosen by the last mark button. CameraMarkActivity receives it as an extra, and
     * camMarkFinish removes the row when it equals the 不是摄像头 type.
     */
    private int camType = AppUtils.getCamTypeByString("未标记摄像头");

    /**
     * Parallel arrays filled in onCreate. Index 0 to 3 is the all, camera, router and other tab,
     * and highlightDeviceTab and the tab listener rely on that order.
     */
    LinearLayout[] layoutDevices = null;
    TextView[] textDevices = null;
    View[] viewDevices = null;

    /**
     * Type code for each tab index, as switchDeviceType reads it: 1 all, 2 camera, 3 router, 4
     * other.
     */
    int[] deviceTypes = new int[]{1, 2, 3, 4};

    /**
     * Type of the tab last switched to. It is 0 until a tab is chosen and is set to 2 when marking
     * is cancelled; onResume re-enables the mark buttons for 1 and 2.
     */
    private int currentType = 0;
    /**
     * Raw API JSON from the Intent, passed unchanged to DeviceNetTotalActivity by the all tab and
     * the network icon.
     */
    private String apiScanResult = "";
    private String udpScanResult = "";

    /**
     * Tabs are matched by view id, so v may be the tab itself or any view with the same id. Every
     * other tab is greyed.
     */
    private void highlightDeviceTab(View v) {
        for (int i = 0; i < layoutDevices.length; i++) {
            if (layoutDevices[i].getId() == v.getId()) {
                textDevices[i].setTextColor(getResources().getColor(R.color.color_scan));
                viewDevices[i].setBackground(getDrawable(R.color.color_scan));
            } else {
                textDevices[i].setTextColor(getResources().getColor(R.color.main_black));
                viewDevices[i].setBackground(getDrawable(R.color.light_gray));

            }
        }
    }

    /**
     * Highlights a tab only when switchDeviceType accepts the switch. An empty category or the
     * current tab leaves the highlight where it was.
     */
    private class DeviceTypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LogUtils.e("click is :" + v.getId());
            for (int i = 0; i < layoutDevices.length; i++) {
                if (layoutDevices[i].getId() == v.getId()) {
                    if (switchDeviceType(deviceTypes[i])) {
                        highlightDeviceTab(layoutDevices[i]);
                    }
                }
            }
        }
    }

    /**
     * Greys or restores the two camera mark buttons and the hint; the tvPositionMarkNotcam button
     * is left as it is.
     */
    private void setMarkButtonsEnabled(boolean enabled) {
        if (enabled) {
            tvPositionMarkToupai.setEnabled(true);
            tvPositionMarkNormal.setEnabled(true);
            tvPositionSignTips.setTextColor(getResources().getColor(R.color.color_scan));
            tvPositionMarkToupai.setTextColor(getResources().getColor(R.color.color_scan));
            tvPositionMarkNormal.setTextColor(getResources().getColor(R.color.color_scan));
            tvPositionMarkToupai.setBackground(getResources().getDrawable(R.drawable.round_scan));
            tvPositionMarkNormal.setBackground(getResources().getDrawable(R.drawable.round_scan));
        } else {
            tvPositionMarkToupai.setEnabled(false);
            tvPositionMarkNormal.setEnabled(false);
            tvPositionSignTips.setTextColor(getResources().getColor(R.color.light_gray));
            tvPositionMarkToupai.setTextColor(getResources().getColor(R.color.light_gray));
            tvPositionMarkNormal.setTextColor(getResources().getColor(R.color.light_gray));
            tvPositionMarkToupai.setBackground(getResources().getDrawable(R.drawable.round_gray));
            tvPositionMarkNormal.setBackground(getResources().getDrawable(R.drawable.round_gray));
        }
    }

    /**
     * Probes the selected row. For an empty IP it sends ScanTargetStart and returns whether the
     * send worked; for a row with an IP it disables the signal bar and returns false. Every caller
     * passes selectedIndex, so the checks on selectedIndex and the frame built from position
     * concern the same row.
     */
    private boolean startDetect(int position) {
        // An empty MAC greys the mark buttons; the probe below still runs when the IP is also
        // empty.
        if ("".equals(currentInfo.getResults().get(selectedIndex).getMac())) {
            setMarkButtonsEnabled(false);
        }
        if ("".equals(currentInfo.getResults().get(selectedIndex).getIp())) {
            LogUtils.e("CamPosDetect探测:" + currentInfo.getResults().get(position).getMac() + "-position:" + position + "-time:" + System.currentTimeMillis());

            // HexCodeUtils turns the MAC text into the bytes sent as the frame payload.
            byte macBuff[] = HexCodeUtils.getMacByString(currentInfo.getResults().get(position).getMac());
            OrderTool orderTool = new OrderTool();
            byte[] mesurePosition = orderTool.makeDataFrame(Orders.ScanTargetStart, Orders.STATUS_OK, macBuff);
            // Colons are removed so reqMac can equal the hex string of the answering MAC in
            // showDeviceNotifyData.
            reqMac = currentInfo.getResults().get(position).getMac().replace(":", "");
            // Set before the send so the watchdog's window covers the whole wait. It moves on
            // every new probe, which restarts the window.
            requestTime = System.currentTimeMillis();
            // The dialog and position text change only when the frame was handed to BLE. The
            // delayed loop in onCreate retries when this returns false.
            if (BleChannelManager.getInstance().send(connectedDevice, mesurePosition)) {
                showTipDialog("加载中...");
                // Rows are shown one-based: position 0 is displayed as 1.
                tvPositionCamPosition.setText(String.format(getString(R.string.camera_now_position), position + 1));
                // One watchdog thread serves every request. A new request only moves requestTime,
                // which restarts its three-second window. A watchdog that a scan stop ended is
                // replaced.
                if (detectThread == null || !detectThread.isAlive()) {
                    // Polls every 300 ms rather than sleeping the full three seconds, so a newer
                    // requestTime extends the wait without a new thread.
                    detectThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (true) {
                                    Thread.sleep(300);
                                    // slideDialog comes from BaseSlideActivity. When an answer or
                                    // a failure frame has already closed it, no timeout toast
                                    // appears. Example: requestTime at t, answer at t+1200 closes
                                    // the dialog, and later polls skip this branch.
                                    if (slideDialog.isShowing()) {
                                        if ((System.currentTimeMillis() - requestTime) > 3000) {
                                            //超过三秒钟没有响应 认为失败
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showShort("加载超时");
                                                    LogUtils.e("加载超时:" + "请求地址:" + reqMac + "-请求时间" + requestTime + "-收到地址:" + recvMac + "-收到时间:" + recvTime + "-响应时间:" + (recvTime - requestTime));
                                                    dismissTipDialog();
                                                }
                                            });

                                        }
                                    }
                                    // An interrupt during sleep ends the thread through the catch
                                    // below. This check covers an interrupt that lands while the
                                    // loop is between sleeps.
                                    if (Thread.currentThread().isInterrupted()) {
                                        //如果线程被中断
                                        LogUtils.e("检测超时线程终止");
                                        return;
                                    }

                                    LogUtils.e(Thread.currentThread().getId() + "检测超时线程运行" + System.currentTimeMillis());
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // The thread is started only when new. Later calls reuse the running one.
                if (!detectThread.isAlive()) {
                    // A Thread can be started only once, so a watchdog that is already running is
                    // left alone.
                    detectThread.start();
                }
                return true;
            } else {
                return false;
            }
        } else {
            // Rows with an IP are not probed, so the bar and position text are hidden.
            vpProgress.setEnable(false);
            tvPositionCamPosition.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Changes the shown list to the given tab type and reports whether it changed. An empty
     * camera, router or other list, or the current type, is refused with no change. Type 1 opens
     * DeviceNetTotalActivity with the API JSON instead of changing the list, yet still records
     * currentType 1.
     */
    private boolean switchDeviceType(int type) {

        if (type == 2 && camInfo.getResults().size() == 0) {
            ToastUtils.showShort("暂时没找到摄像头设备哦");
            return false;
        }
        if (type == 3 && apInfo.getResults().size() == 0) {
            ToastUtils.showShort("暂时没找到路由器设备哦");
            return false;
        }
        if (type == 4 && otherInfo.getResults().size() == 0) {
            ToastUtils.showShort("暂时没找到其他设备哦");
            return false;
        }
        // Checked after the empty-list checks, so tapping the current tab of a non-empty list does
        // nothing and shows no toast.
        if (type == currentType) {
            return false;
        }
        currentType = type;
        if (type == 1) {
            Intent intent = new Intent();
            intent.setClass(this, DeviceNetTotalActivity.class);
            intent.putExtra(getString(R.string.ScanResult), apiScanResult);
            startActivity(intent);
            return true;

        }
        //设置不选中
        for (CameraAnaInfo.Results res : allInfo.getResults()) {
            // Selection flags are cleared in all four lists because they share Results objects and
            // only one row may look selected.
            res.setIsSelected(false);
        }
        for (CameraAnaInfo.Results res : camInfo.getResults()) {
            res.setIsSelected(false);
        }
        for (CameraAnaInfo.Results res : otherInfo.getResults()) {
            res.setIsSelected(false);
        }
        for (CameraAnaInfo.Results res : apInfo.getResults()) {
            res.setIsSelected(false);
        }
        currentInfo = null;
        switch (type) {
            case 1:
                LogUtils.e("typeAll");
                currentInfo = allInfo;
                break;
            case 2:
                LogUtils.e("typeCamera");
                currentInfo = camInfo;
                break;
            case 3:
                LogUtils.e("typeAp");
                currentInfo = apInfo;
                break;
            case 4:
                LogUtils.e("typeOther");
                currentInfo = otherInfo;
                break;
        }
        if (currentInfo != null) {
            // The new list opens on its last row. The empty-list checks above keep this index at 0
            // or more.
            selectedIndex = currentInfo.getResults().size() - 1;
            CameraAnaInfo.Results res = currentInfo.getResults().get(selectedIndex);
            res.setIsSelected(true);
            // set stores back the same object, so the list content itself does not change.
            currentInfo.getResults().set(selectedIndex, res);
            //将居中的数据重新加载
            adapter = new CameraResultAdapter(getApplicationContext(), currentInfo);
            // A new adapter is built rather than calling notifyDataSetChanged, because each
            // adapter is made from one CameraAnaInfo and the shown list is now a different one.
            lvPositionCameraList.setAdapter(adapter);

            // Mark buttons are live only for a row with a non-zero type. Switching tabs does not
            // start a probe.
            setMarkButtonsEnabled(res.getType() != 0);
            return true;
        }
        return false;
    }

    /**
     * 处理接收到的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // Runs on the main thread for each MessageEvent. Cancel re-probes the current row and
        // moves the highlight to the camera tab. Scan stop or BLE disconnect detaches this screen
        // from both buses and stops the watchdog. Finish records the mark and moves on to the next
        // unmarked camera.
        if (event.getMesType() == MessageEvent.camMarkCancel) {
            LogUtils.e("Event:探测取消");
            if ("".equals(currentInfo.getResults().get(selectedIndex).getIp())) {
                startDetect(selectedIndex);
            }
            // layoutDevices[1] is the camera tab, matching currentType 2.
            highlightDeviceTab(layoutDevices[1]);
            currentType = 2;
        }
        if (event.getMesType() == MessageEvent.simpleScanStop || event.getMesType() == MessageEvent.bleConnDisCon) {
            // After this no MessageEvent or device notification reaches the screen, though it
            // stays open.
            EventBus.getDefault().unregister(this);
            EventBusHolder.getInstance().unregister(this);
            if (null != detectThread)
                detectThread.interrupt();
        }
        if (event.getMesType() == MessageEvent.camMarkFinish) {
            LogUtils.e("Event:探测完成" + selectedIndex);
            tvPositionMarkToupai.setBackground(getResources().getDrawable(R.drawable.round_scan));
            tvPositionMarkToupai.setTextColor(getResources().getColor(R.color.color_scan));
            tvPositionMarkNormal.setBackground(getResources().getDrawable(R.drawable.round_scan));
            tvPositionMarkNormal.setTextColor(getResources().getColor(R.color.color_scan));
            // The finished row loses its selection here; the next row to probe gains it further
            // down.
            currentInfo.getResults().get(selectedIndex).setIsSelected(false);
            currentInfo.getResults().get(selectedIndex).setMarked(true);
            // Walks marked rows from the top and stops at the first unmarked one; it only writes
            // log lines.
            for (int i = 0; i < currentInfo.getResults().size(); i++) {
                if (currentInfo.getResults().get(i).isMarked()) {
                    LogUtils.e("Event:数据已执行完毕 ");
                } else {
                    break;
                }
            }
            // camType is the value set by the mark button that opened CameraMarkActivity. A 不是摄像头
            // mark drops the row from currentInfo only, which shifts every later row down by one.
            if (AppUtils.getCamTypeByString("不是摄像头") == camType) {
                currentInfo.getResults().remove(selectedIndex);
            } else {
                // Otherwise the row's type is read back from the cam_type string kept in SPUtils
                // and converted by AppUtils; an absent key gives an empty string.
                String camtype = SPUtils.getInstance().getString(getString(R.string.cam_type), "");
                currentInfo.getResults().get(selectedIndex).setType(AppUtils.getCamTypeByString(camtype));
            }
            // With the last row gone there is nothing left to select or probe.
            if (currentInfo.getResults().size() == 0) {
                adapter.notifyDataSetChanged();
                setMarkButtonsEnabled(false);
                return;
            }

            // Searches upward from the finished row for the nearest row with a non-zero type that
            // is unmarked; without a hit selectedIndex ends at 0. Because the index is decremented
            // before it is read, it stays inside the list even after a removal.
            while (selectedIndex >= 1) {
                selectedIndex--;
                if (currentInfo.getResults().get(selectedIndex).getType() != 0 && !currentInfo.getResults().get(selectedIndex).isMarked()) {
                    break;
                }
            }
            // Stopping at 0 counts as a hit only when row 0 is an unmarked camera; otherwise the
            // search wraps to the bottom. Example: five rows, row 2 just marked, rows 1 and 0
            // already marked: the upward walk ends at 0 and the backward scan picks row 4 if it is
            // an unmarked camera.
            if ((selectedIndex == 0 && currentInfo.getResults().get(selectedIndex).getType() == 0) || (selectedIndex == 0 && currentInfo.getResults().get(selectedIndex).getType() != 0 && currentInfo.getResults().get(selectedIndex).isMarked())) {
                //如果都无线设备都已经标记或不是摄像头
                for (int i = currentInfo.getResults().size() - 1; i >= 0; i--) {
                    CameraAnaInfo.Results res = currentInfo.getResults().get(i);
                    // Row 0 is never taken here. A camera at 0 breaks the loop and a non-camera at
                    // 0 falls through, so selectedIndex stays 0 when nothing is left to mark.
                    if (i == 0 && currentInfo.getResults().get(i).getType() != 0) {
                        break;
                    } else if (res.getType() != 0 && !res.isMarked()) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            CameraAnaInfo.Results res = currentInfo.getResults().get(selectedIndex);
            res.setIsSelected(true);
            // A fresh adapter again, since a row may have been removed.
            adapter = new CameraResultAdapter(getApplicationContext(), currentInfo);
            lvPositionCameraList.setAdapter(adapter);
            // index and top are only written to the log below.
            int index = lvPositionCameraList.getFirstVisiblePosition();
            View v = lvPositionCameraList.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            // Scrolls so the selected row sits about ten rows below the top, with an 11 pixel
            // offset. Example: selectedIndex 25 puts row 15 at the top, while any index up to 11
            // scrolls to row 0.
            if (selectedIndex - 11 <= 0) {
                lvPositionCameraList.setSelectionFromTop(0, 11);
            } else {
                lvPositionCameraList.setSelectionFromTop(selectedIndex - 10, 11);
            }
            LogUtils.e("EventIndex:" + index + "-top:" + top + "-lastTouPos:" + selectedIndex);
            lvPositionCameraList.post(new Runnable() {
                @Override
                public void run() {
                }
            });


            // The next row is probed at once; startDetect itself declines rows that have an IP.
            startDetect(selectedIndex);
        }
    }
    /**
     * Builds the device lists from the Intent, stores them in SQLite, selects the first row and
     * schedules its probe. An empty device list returns early, before the row click listener and
     * the probe loop are set up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_position);
        ButterKnife.bind(this);
        // The order of these arrays must match deviceTypes: all, camera, router, other.
        layoutDevices = new LinearLayout[]{layoutDeviceAll, layoutDeviceCamera, layoutDeviceRouter, layoutDeviceOther};
        textDevices = new TextView[]{tvDeviceAll, tvDeviceCamera, tvDeviceRouter, tvDeviceOther};
        viewDevices = new View[]{viewDeviceAll, viewDeviceCamera, viewDeviceRouter, viewDeviceOther};
        DeviceTypeClickListener deviceTypeClickListener = new DeviceTypeClickListener();
        for (LinearLayout layoutDevice : layoutDevices) {
            layoutDevice.setOnClickListener(deviceTypeClickListener);
        }

        // greenrobot EventBus throws when the same subscriber registers twice, hence the
        // isRegistered check.
        if (!EventBus.getDefault().isRegistered(this)) {
            LogUtils.e("EventBusRegister");
            EventBus.getDefault().register(this);
        }
        // EventBusHolder is the bus that reaches the eventbus.Subscribe method
        // showDeviceNotifyData.
        EventBusHolder.getInstance().register(this);
        // May be null; the battery and name views are filled only when a device is present.
        connectedDevice = BleChannelManager.getInstance().getDevice();
        initSlideMenu();

        if (connectedDevice != null) {
            // Any non-zero charge state shows the charging label; showDeviceNotifyData stores 0 or
            // 0x40 here.
            if (connectedDevice.getChargeState() == 0) {
                tvCharging.setVisibility(View.GONE);
            } else {
                tvCharging.setVisibility(View.VISIBLE);
            }
            pbPower.setProgress(connectedDevice.getPower());
            tvPower.setText(String.format(getString(R.string.power_data), connectedDevice.getPower()));
            tvCameraPositionDevName.setText(connectedDevice.getName());
        }
        ivSearchSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cmSearchMenu.isMenuOpen()) {
                    cmSearchMenu.closeMenu();
                } else {
                    cmSearchMenu.openMenu();
                }
            }
        });
        // Back asks for confirmation first. Only a successful ScanTargetStop send leads to
        // ScanSimpleActivity and finishes this screen.
        ivSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_for_normal, null);
                final ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(CameraPositionActivity.this).create(layout);
                dialog.setCancelable(false);
                ImageView ivClose = layout.findViewById(R.id.iv_close);
                ImageView ivTop = layout.findViewById(R.id.iv_top);
                ivTop.setImageResource(R.drawable.pic_subit);
                TextView tvTiltle = layout.findViewById(R.id.tv_title);
                TextView tvNo = layout.findViewById(R.id.tv_no);
                TextView tvYes = layout.findViewById(R.id.tv_yes);
                tvNo.setVisibility(View.GONE);

                tvYes.setVisibility(View.VISIBLE);
                tvYes.setText("返回");
                tvTiltle.setText("返回将丢失扫描结果");
                tvYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderTool orderTool = new OrderTool();
                        byte[] disConnect = orderTool.makeDataFrame(Orders.ScanTargetStop, Orders.STATUS_OK, null);
                        if (
                                BleChannelManager.getInstance().send(connectedDevice, disConnect)) {
                            openActivity(ScanSimpleActivity.class);
                            finish();
                        } else {
                            ToastUtils.showShort("结束扫描失败，请重试");
                        }
                        // The dialog closes whether or not the stop frame was sent, so a failed
                        // send leaves the user here with a toast.
                        dialog.dismiss();
                    }
                });
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        ivSearchDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.launch(getApplicationContext(), "帮助问题", AppConstants.urlHelpQues);
            }
        });
        //获取所有被扫描到的摄像头的mac和ip地址
        apiScanResult = getIntent().getStringExtra(getString(R.string.ScanResult));
        System.out.println(CameraPositionActivity.class.getName() + "api扫出来的Result" + apiScanResult);

        udpScanResult = getIntent().getStringExtra(getString(R.string.ScanUdpResult));
        System.out.println(CameraPositionActivity.class.getName() + "udp扫出来的Result" + udpScanResult);

        // A null or empty extra leaves allInfo to the fallback below; otherwise the rs object of
        // the JSON becomes allInfo.
        if (!"".equals(apiScanResult) && apiScanResult != null) {
            ResultSingleRs<CameraAnaInfo> cameraCtrlSingleRs = new Gson().fromJson(apiScanResult, new TypeToken<ResultSingleRs<CameraAnaInfo>>() {
            }.getType());
            allInfo = cameraCtrlSingleRs.getRs();
            LogUtils.e("-CameraResult: " + apiScanResult);

        }

        // The new CameraAnaInfo may carry a null results list, which the UDP merge and the check
        // after it handle.
        if ("".equals(apiScanResult) || apiScanResult == null) {
                    /*无线探测数据为空*/
            allInfo = new CameraAnaInfo();
            System.out.println("udp扫出来camAll = new CameraAnaInfo();");
        }


        // Adds each UDP device whose IP matches no row already in the list. New rows go into the
        // same list, so a repeated UDP IP is added once. Example: API IPs A and B with UDP IPs B,
        // C, C gives A, B, C.
        if (!"".equals(udpScanResult) && udpScanResult != null) {
            ResultCommon<udpDetectDevBean> camUdpBeanResultRs = new Gson().fromJson(udpScanResult, new TypeToken<ResultCommon<udpDetectDevBean>>() {
            }.getType());
            if (camUdpBeanResultRs.getRs() != null && camUdpBeanResultRs.getRs().size() > 0) {
                udpDetectDevBean camUdpBean = null;
                CameraAnaInfo.Results camera = null;
                // results is the list inside allInfo when one exists, so adding to it changes
                // allInfo directly.
                List<CameraAnaInfo.Results> results = allInfo.getResults();
                for (int i = 0; i < camUdpBeanResultRs.getRs().size(); i++) {
                    camUdpBean = camUdpBeanResultRs.getRs().get(i);
                    // camera stays null when the device is already present, which makes the loop
                    // skip it below.
                    camera = null;
                    if (results != null) {
                        if (results.size() > 0) {
                            /*如果不为空*/
                            for (int j = 0; j < results.size(); j++) {
                                // A matching IP ends the search with camera still null.
                                if (results.get(j).getIp().equals(camUdpBean.getIp())) {
                                    break;
                                }
                                // A new row is created only after the last existing row has failed
                                // to match.
                                if (j < results.size() - 1) {
                                    continue;
                                } else {
                                    System.out.println("udp扫ADD" + j);
                                    camera = new CameraAnaInfo.Results();
                                    break;
                                }
                            }
                        } else {
                            // An empty API list takes every UDP device.
                            camera = new CameraAnaInfo.Results();
                        }
                        if (camera == null) {
                            //无需新增时跳过
                            continue;
                        }
                    } else {
                        // With no list yet, one is created and the first UDP device always goes
                        // in; later devices take the non-null branch.
                        if (results == null) {
                            results = new ArrayList<>();
                            camera = new CameraAnaInfo.Results();
                        }
                    }
                    // The MAC is stored in upper case and the type comes from the UDP bean, so a
                    // non-zero UDP type puts the row in the camera list.
                    camera.setMac(camUdpBean.getMac().toUpperCase());
                    camera.setType(camUdpBean.getType());
                    camera.setIp(camUdpBean.getIp());
                    results.add(camera);
                }
                System.out.println("扫出来camNewAll" + results.size());
                // Needed when results was created above, since allInfo did not hold that list yet.
                allInfo.setResults(results);
            } else {
                System.out.println("udp扫出的数量" + camUdpBeanResultRs.getRs().size());
            }
        }
        // Without any device list the screen shows an empty one.
        if (allInfo.getResults() == null) {
            allInfo.setResults(new ArrayList<CameraAnaInfo.Results>());
        }
        System.out.println("扫出来camAll" + allInfo.getResults().size());
        // Fresh containers for the shown list and the three categories; their rows are filled
        // below.
        currentInfo = new CameraAnaInfo();
        camInfo = new CameraAnaInfo();
        apInfo = new CameraAnaInfo();
        otherInfo = new CameraAnaInfo();
        // These copy the API task id; only allInfo receives the new database id further down.
        currentInfo.setTaskId(allInfo.getTaskId());
        camInfo.setTaskId(allInfo.getTaskId());
        apInfo.setTaskId(allInfo.getTaskId());
        otherInfo.setTaskId(allInfo.getTaskId());
        List<CameraAnaInfo.Results> camResult = new ArrayList<CameraAnaInfo.Results>();
        List<CameraAnaInfo.Results> apResult = new ArrayList<CameraAnaInfo.Results>();
        List<CameraAnaInfo.Results> otherResult = new ArrayList<CameraAnaInfo.Results>();
        // A non-zero type always wins over deviceType, so such a row is a camera even if
        // deviceType names a router. Of the rest, router devices go to apInfo and the remainder to
        // otherInfo.
        if (allInfo.getResults() != null) {
            for (int i = 0; i < allInfo.getResults().size(); i++) {
                if (allInfo.getResults().get(i).getType() != 0) {
                    camResult.add(allInfo.getResults().get(i));
                } else if (allInfo.getResults().get(i).getDeviceType() == AppUtils.getDevTypeByString("路由器设备")) {
                    apResult.add(allInfo.getResults().get(i));
                } else {
                    otherResult.add(allInfo.getResults().get(i));
                }
            }
        }
        camInfo.setResults(camResult);
        apInfo.setResults(apResult);
        otherInfo.setResults(otherResult);
        int taskId = -1;
        // Opened once here and used for the task row and for every camera row below.
        SQLiteDatabase mSqLtDb = new DataBaseHelper(this).getWritableDatabase();
        ContentValues detectTask = new ContentValues();
        detectTask.put("address", "该记录未进行标记,暂无地址");
        detectTask.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        detectTask.put("memo", "");
        // SQLiteDatabase.insert returns the new row id, or -1 on error.
        long insert = mSqLtDb.insert("detect_task", null, detectTask);
        System.out.println("sql操作-插入扫描任务后总记录行数:" + insert);
        // last_insert_rowid() gives the same value on every row of detect_task, so the first row
        // is enough; taskId stays -1 when the cursor is empty.
        Cursor taskIdCursor = mSqLtDb.rawQuery("select last_insert_rowid() from detect_task", null);
        if (taskIdCursor.moveToFirst()) {
            taskId = taskIdCursor.getInt(0);
        }
        taskIdCursor.close();
        // From here allInfo.getTaskId() is the database id stored with each camera row and passed
        // to CameraMarkActivity.
        allInfo.setTaskId(taskId);
        System.out.println("sql操作-插入扫描任务Id:" + taskId);
        // Each camera row with a MAC gets its type corrected from stored data and is saved under
        // the new task, and its row id is kept as recordCamId.
        for (CameraAnaInfo.Results result : camInfo.getResults()) {
            System.out.println("数据集分类:我是摄像头Before:\tCamId:" + result.getRecordCamId() + "\tType:" + AppUtils.getCamStringByType(result.getType()) + "\t" + result.getMac() + "\t" + result.getIp());

            if (!"".equals(result.getMac())) {
                // The whitelist decides first. Columns 4 and 5 are parsed as cam type and device
                // type, and with several matching rows the last one wins; a non-numeric value
                // throws NumberFormatException.
                Cursor cursor = mSqLtDb.rawQuery("SELECT * FROM detect_white Where mac = ?", new String[]{String.valueOf(result.getMac())});
                if (cursor.moveToFirst()) {
                    /*匹配到白名单MAC*/
                    while (!cursor.isAfterLast()) {
                        result.setType(Integer.parseInt(cursor.getString(4)));
                        result.setDeviceType(Integer.parseInt(cursor.getString(5)));
                        cursor.moveToNext();
                    }
                    cursor.close();
                } else {
                    cursor.close();
                    /*匹配不到白名单 从已被标记的地址的最后扫描结果类型进行匹配*/
                    cursor = mSqLtDb.rawQuery("SELECT * FROM detect_cam Where mac = ? and cam_type <> 1 order by cam_id desc LIMIT 1 ", new String[]{String.valueOf(result.getMac())});
                    // Without a whitelist hit, the newest earlier detect_cam row for this MAC
                    // whose cam_type is not 1 supplies columns 6 and 7. With no such row the
                    // scanned type stays.
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            result.setType(Integer.parseInt(cursor.getString(6)));
                            result.setDeviceType(Integer.parseInt(cursor.getString(7)));
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }


                // Saved after the lookups, so the stored cam_type and device_type are the
                // corrected ones.
                ContentValues values = new ContentValues();
                values.put("task_id", allInfo.getTaskId());
                values.put("mac", result.getMac());
                values.put("address_detail", "");
                values.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                values.put("brand", result.getManufacturer());
                values.put("cam_type", result.getType());
                values.put("device_type", result.getDeviceType());
                values.put("pic", "");//不存图片
                long id = mSqLtDb.insert("detect_cam", null, values);
                System.out.println("sql操作-插入返回值:" + id);
                System.out.println("sql操作-数据集分类:我是摄像头After:\tCamId:" + result.getRecordCamId() + "\tType:" + AppUtils.getCamStringByType(result.getType()) + "\t" + result.getMac() + "\t" + result.getIp());

                // Same pattern as the task id: camId is -1 if nothing is read.
                Cursor camIdCursor = mSqLtDb.rawQuery("select last_insert_rowid() from detect_cam", null);
                int camId = -1;
                if (camIdCursor.moveToFirst()) {
                    camId = camIdCursor.getInt(0);
                }
                camIdCursor.close();
                result.setRecordCamId(camId);
                System.out.println("插入摄像头Id:" + camId);
            } else {
                // Rows without a MAC are neither looked up nor stored, and keep their recordCamId.
                System.out.println("数据集分类:我是摄像头没有Mac:\tCamId:" + result.getRecordCamId() + "\tType:" + AppUtils.getCamStringByType(result.getType()) + "\t" + result.getMac() + "\t" + result.getIp());
            }


        }
        // Router and other rows are only logged, never stored.
        for (CameraAnaInfo.Results result : apInfo.getResults()) {
            System.out.println("数据集分类:我是路由器 " + AppUtils.getDevStringByType(result.getDeviceType()) + "\t" + result.getMac() + "\t" + result.getIp());

        }
        for (CameraAnaInfo.Results result : otherInfo.getResults()) {
            System.out.println("数据集分类:我是其他设备 " + AppUtils.getDevStringByType(result.getDeviceType()) + "\t" + result.getMac() + "\t" + result.getIp());

        }
        // The camera list is shown first, or every device when no row is a camera; currentType
        // stays 0.
        currentInfo = camInfo.getResults().size() > 0 ? camInfo : allInfo;

        //将居中的数据重新加载
        if (currentInfo.getResults() != null) {
            // Scans from the end, so the last wireless row becomes the first to probe; with none
            // selectedIndex stays 0.
            for (int i = currentInfo.getResults().size() - 1; i >= 0; i--) {
                if ("".equals(currentInfo.getResults().get(i).getIp())) {
                    //IP为空即无线设备
                    selectedIndex = i;
                    break;
                }
            }
        }
        adapter = new CameraResultAdapter(getApplicationContext(), currentInfo);
        // With no device at all there is no row to select, mark or probe.
        if (currentInfo.getResults().size() == 0) {
            lvPositionCameraList.setAdapter(adapter);
            setMarkButtonsEnabled(false);
            return;
        }
        // The row is selected even when it has an IP; the delayed loop below then only hides the
        // probe views.
        CameraAnaInfo.Results res = currentInfo.getResults().get(selectedIndex);
        res.setIsSelected(true);
        currentInfo.getResults().set(selectedIndex, res);
        lvPositionCameraList.setAdapter(adapter);
        // Mark buttons follow the row's type, as in switchDeviceType.
        setMarkButtonsEnabled(res.getType() != 0);
        lvPositionCameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row that is already selected does nothing.
                if (position != selectedIndex) {
                    CameraAnaInfo.Results result = currentInfo.getResults().get(position);
                    result.setIsSelected(true);
                    currentInfo.getResults().set(position, result);
                    // The old row is unselected through selectedIndex before selectedIndex moves
                    // to position.
                    CameraAnaInfo.Results result2 = currentInfo.getResults().get(selectedIndex);
                    result2.setIsSelected(false);
                    currentInfo.getResults().set(selectedIndex, result2);
                    adapter.notifyDataSetChanged();
                    selectedIndex = position;
                    // For rows with an empty IP the type check below overrides this, so it lasts
                    // only for rows that have an IP.
                    if ("".equals(result.getMac())) {
                        //mac地址为空
                        setMarkButtonsEnabled(false);
                    }

                    // Wireless rows are probed and the bar is enabled; the mark buttons follow the
                    // type whatever the probe returns.
                    if ("".equals(result.getIp())) {
                        startDetect(position);
                        vpProgress.setEnable(true);
                        setMarkButtonsEnabled(result.getType() != 0);
                    } else {
                        ToastUtils.showShort("暂不支持对非无线设备进行探测哦");
                        tvPositionCamPosition.setText("");
                        tvCameraTips.setText(getString(R.string.camera_tips));
                        // Tapping a row with an IP stops any running device scan; the bar is reset
                        // only if the stop frame was sent.
                        OrderTool orderTool = new OrderTool();
                        byte[] mesure = orderTool.makeDataFrame(Orders.ScanTargetStop, Orders.STATUS_OK, null);
                        if (BleChannelManager.getInstance().
                                send(connectedDevice, mesure)) {
                            vpProgress.setMaxProgress(0);
                            vpProgress.setProgress(0);
                            vpProgress.setEnable(false);
                        }
                    }
                }
            }
        });
        /*蓝牙扫描获取信号强度*/
        new Handler().postDelayed(new Runnable() {
            // Runs 500 ms after onCreate on the Handler's thread, here the main thread, so the
            // loop and its sleeps run there. It tries startDetect up to five times with 500 ms
            // between failures and stops at the first successful send. For a row with an IP each
            // pass only hides the probe views.
            public void run() {
                int i = 5;
                while (i > 0) {
                    try {
                        if ("".equals(currentInfo.getResults().get(selectedIndex).getIp())) {
                            if (startDetect(selectedIndex)) {
                                break;
                            } else {
                                Thread.sleep(500);
                            }
                        } else {
                            if ("".equals(currentInfo.getResults().get(selectedIndex).getMac())) {
                                setMarkButtonsEnabled(false);
                            }
                            vpProgress.setEnable(false);
                            tvPositionCamPosition.setVisibility(View.GONE);
                        }
                        // Counted once per pass, whether the send failed or the row has an IP.
                        i--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("移除EventBus: " + CameraPositionActivity.class.getName());
        // Paired with the registrations in onCreate; the watchdog is interrupted so it does not
        // outlive the screen.
        EventBus.getDefault().unregister(this);
        EventBusHolder.getInstance().unregister(this);
        if (null != detectThread)
            detectThread.interrupt();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // currentType is 1 after the all tab opened DeviceNetTotalActivity and 2 after a cancelled
        // mark; both re-enable the camera mark buttons.
        if (currentType == 1 || currentType == 2) {
            tvPositionMarkToupai.setEnabled(true);
            tvPositionMarkNormal.setEnabled(true);
            tvPositionSignTips.setTextColor(getResources().getColor(R.color.color_scan));
            tvPositionMarkToupai.setTextColor(getResources().getColor(R.color.color_scan));
            tvPositionMarkToupai.setBackground(getResources().getDrawable(R.drawable.round_scan));
            tvPositionMarkNormal.setTextColor(getResources().getColor(R.color.color_scan));
            tvPositionMarkNormal.setBackground(getResources().getDrawable(R.drawable.round_scan));
        }
    }

    /**
     * The network icon opens DeviceNetTotalActivity. Each mark button records camType and opens
     * CameraMarkActivity for the selected row. With no rows left the mark buttons do nothing.
     */
    @OnClick({R.id.tv_position_mark_toupai, R.id.tv_position_mark_normal, R.id.tv_position_mark_notcam, R.id.ivSerachNet})
    public void onViewClicked(View view) {
        Intent intent = null;
        if (R.id.ivSerachNet == view.getId()) {
            intent = new Intent();
            intent.setClass(this, DeviceNetTotalActivity.class);
            intent.putExtra(getString(R.string.ScanResult), apiScanResult);
        } else if (currentInfo.getResults().size() == 0) {
            // No row is left to mark.
            return;
        } else {
            switch (view.getId()) {
                case R.id.tv_position_mark_toupai:
                    // The chosen button turns green and the other camera button returns to scan
                    // style.
                    camType = AppUtils.getCamTypeByString("偷拍摄像头");
                    tvPositionMarkToupai.setBackground(getResources().getDrawable(R.drawable.round_green));
                    tvPositionMarkToupai.setTextColor(getResources().getColor(R.color.color_green));
                    tvPositionMarkNormal.setBackground(getResources().getDrawable(R.drawable.round_scan));
                    tvPositionMarkNormal.setTextColor(getResources().getColor(R.color.color_scan));
                    break;
                case R.id.tv_position_mark_normal:
                    camType = AppUtils.getCamTypeByString("安防摄像头");
                    tvPositionMarkNormal.setBackground(getResources().getDrawable(R.drawable.round_green));
                    tvPositionMarkNormal.setTextColor(getResources().getColor(R.color.color_green));
                    tvPositionMarkToupai.setBackground(getResources().getDrawable(R.drawable.round_scan));
                    tvPositionMarkToupai.setTextColor(getResources().getColor(R.color.color_scan));
                    break;
                case R.id.tv_position_mark_notcam:
                    camType = AppUtils.getCamTypeByString("不是摄像头");
                    tvPositionMarkNotcam.setBackground(getResources().getDrawable(R.drawable.round_green));
                    tvPositionMarkNotcam.setTextColor(getResources().getColor(R.color.color_green));
                    tvPositionMarkNotcam.setBackground(getResources().getDrawable(R.drawable.round_scan));
                    tvPositionMarkNotcam.setTextColor(getResources().getColor(R.color.color_scan));
                    break;
            }
            //当且仅当未标记数量为1时 传递最后一个
            intent = new Intent();
            intent.setClass(this, CameraMarkActivity.class);
            // flag counts the rows still to mark: unmarked, with a non-zero type and a non-empty
            // MAC.
            int flag = 0;
            for (int i = 0; i < currentInfo.getResults().size(); i++) {
                if (currentInfo.getResults().get(i).isMarked() || currentInfo.getResults().get(i).getType() == 0 || currentInfo.getResults().get(i).getMac().equals("")) {

                } else {
                    flag++;
                }
            }
            // isLast is sent only when exactly one such row is left and the selected row is
            // unmarked. Example: three camera rows with MACs, two of them marked, gives flag 1.
            if (flag == 1 && !currentInfo.getResults().get(selectedIndex).isMarked()) {
                intent.putExtra(getString(R.string.isLast), true);
            }
            // The marking screen gets the selected row, the database task id from allInfo and the
            // chosen camType.
            intent.putExtra(getString(R.string.camera_result), currentInfo.getResults().get(selectedIndex));
            intent.putExtra(getString(R.string.checkTaskId), allInfo.getTaskId());
            intent.putExtra(getString(R.string.camera_type), camType);
            intent.putExtra(getString(R.string.memo), "");
        }
        // intent is set on every path that reaches here: by the network icon or by the mark path.
        startActivity(intent);
    }

    /**
     * Parses each notification frame from the connected device. Bytes 5 and 6 carry the protocol,
     * bytes 8 to 11 a little-endian body length, and the body starts at byte 12. Frames that need
     * an answer update the battery views, the probe state and the signal bar, and are then
     * acknowledged. Frames with 0x80 in byte 6 report a probe failure or a scan stop.
     */
    @eventbus.Subscribe
    public void showDeviceNotifyData(DeviceNotifyEvent deviceNotifyEvent) {
        // Null events, frames from another device name and frames shorter than the 12-byte header
        // are dropped.
        if (deviceNotifyEvent == null || deviceNotifyEvent.getData() == null) {
            return;
        }
        if (deviceNotifyEvent.getDevice() == null) {
            return;
        }
        if (!deviceNotifyEvent.getDevice().getName().equals(connectedDevice.getName())) {
            return;
        }

        byte[] value = deviceNotifyEvent.getData();
        if (value.length < 12) {
            return;
        }
        LogUtils.e(Thread.currentThread().getName() + "- id -" + Thread.currentThread().getId() + "收到数据:位置探测 " + HexCodeUtils.bytesToHexString(value));

        byte[] head = new byte[]{value[0]};
        // Bytes 1 to 4 are only logged.
        byte[] mac = new byte[4];
        for (int i = 1; i < 5; i++) {
            mac[i - 1] = value[i];
        }
        byte[] protocolType = new byte[2];
        int proIndex = 0;
        // Byte 6 is copied first and then byte 5, so protocolType reads as a big-endian number and
        // protocolType[1] is value[5].
        for (int i = 6; i > 4; i--) {
            protocolType[proIndex] = value[i];
            proIndex++;
        }
        byte[] operType = new byte[1];
        operType[0] = value[7];
        byte[] dataLenB = new byte[4];
        int dataLenBIndex = 0;
        // The four length bytes are reversed into dataLenB so the hex string parses as a number.
        // Example: bytes 8 to 11 = 10 00 00 00 give 00000010, a length of 16.
        for (int i = 11; i > 7; i--) {
            dataLenB[dataLenBIndex] = value[i];
            dataLenBIndex++;
        }
        long dataLenValue = Long.parseLong(HexCodeUtils.bytesToHexString(dataLenB), 16);
        // A length longer than the bytes after the header drops the frame, so the body copy below
        // stays inside value.
        if (dataLenValue > value.length - 12) {
            return;
        }
        int dataLenL = (int) dataLenValue;
        byte[] dataBody = null;
        // With a zero length dataBody stays null, and each branch below checks for that.
        if (dataLenL > 0) {
            dataBody = new byte[dataLenL];

            int dataBodyIndex = 12;
            for (int i = 0; i < dataLenL; i++) {
                dataBody[dataBodyIndex - 12] = value[dataBodyIndex];
                dataBodyIndex++;
            }
        }
        // The last byte is only logged; when nothing follows the body it is the last body byte.
        byte[] end = new byte[]{value[value.length - 1]};
        LogUtils.e("onReceived: " + HexCodeUtils.bytesToHexString(head) + " " + HexCodeUtils.bytesToHexString(mac) + " " + HexCodeUtils.bytesToHexString(protocolType) + " " + HexCodeUtils.bytesToHexString(operType) + " " + HexCodeUtils.bytesToHexString(dataLenB) + " " + HexCodeUtils.bytesToHexString(dataBody) + " " + HexCodeUtils.bytesToHexString(end));
        // Frames with byte 6 zero and a protocol other than 0x05 are handled here and acknowledged
        // at the end.
        if (value[6] == 0x00 && value[5] != 0x05) {
            //0x05 不需要回应
            String backProtcol = "80";
            backProtcol += HexCodeUtils.bytesToHexString(new byte[]{value[5]});
            // Protocol 0x12 carries the device settings: a power byte, light, repeat count and a
            // little-endian repeat interval.
            if (protocolType[1] == 0x12 && dataBody != null && dataBody.length >= 5) {
                LogUtils.e("showDeviceNotifyData: 收到设备信息");
                byte currPower = dataBody[0];
                byte deviceLight = dataBody[1];
                byte scanRepeat = dataBody[2];
                // Bytes 4 and 3 are swapped into big-endian order for parsing. Example: 2C 01
                // gives 012C, an interval of 300.
                byte[] repeatIntervalBytes = new byte[2];
                repeatIntervalBytes[0] = dataBody[4];
                repeatIntervalBytes[1] = dataBody[3];
                int repeatInterval = Integer.parseInt(HexCodeUtils.bytesToHexString(repeatIntervalBytes), 16);
                LogUtils.e("showDeviceNotifyData: -currPower:" + HexCodeUtils.bytesToHexString(dataBody) + "-deviceLight:" + deviceLight + "-scanRepeat:" + scanRepeat + "-repeatInterval:" + repeatInterval);

                // currPower is sign-extended, so powerFlag is non-zero exactly when bit 7 is set.
                // chargeBit is bit 6 and levelBits is the low six bits, 0 to 63.
                int powerFlag = currPower & ~0x7F;//未知
                int chargeBit = currPower & 0x40;//是否正在充电
                int levelBits = currPower & 0x3F;//电量
                LogUtils.e("thePowerIs: " + powerFlag + "-b:" + chargeBit + "-c:" + levelBits);
                if (powerFlag == 0x00) {
                    tvChargeStat.setText("电量");
                    tvCharging.setVisibility(View.GONE);
                } else {
                    if (chargeBit == 0x00) {
                        tvChargeStat.setText("充满");
                        tvCharging.setVisibility(View.GONE);
                    } else {
                        tvChargeStat.setText("充电");
                        tvCharging.setVisibility(View.VISIBLE);
                    }
                }
                // Example: currPower 0x43 gives chargeBit = 0x40, levelBits = 3 and power = 52.
                int power = levelBits * 16 + 4;
                tvPower.setText(String.format(getString(R.string.power_data), power));
                pbPower.setProgress(power);
                // chargeBit is stored as 0 or 0x40, and onCreate treats any non-zero value as
                // charging.
                connectedDevice.setChargeState(chargeBit);
                connectedDevice.setPower(power);
                connectedDevice.setDeviceLight(deviceLight);
                connectedDevice.setScanRepeat(scanRepeat);
                connectedDevice.setRepeatInterval(repeatInterval);
                // Written back so the device held by the manager carries the new values.
                BleChannelManager.getInstance().setDevice(connectedDevice);
            }
            // Protocol 0x13 is a power-only update decoded the same way; the light and repeat
            // settings are left unchanged.
            if (protocolType[1] == 0x13 && dataBody != null && dataBody.length >= 1) {
                LogUtils.e("showDeviceNotifyData: 收到电量信息\n" + HexCodeUtils.bytesToHexString(value));
                byte currPower = dataBody[0];
                int powerFlag = currPower & ~0x7F;//未知
                int chargeBit = currPower & 0x40;//是否正在充电
                int levelBits = currPower & 0x3F;//电量
                LogUtils.e("thePowerIs: " + powerFlag + "-b:" + chargeBit + "-c:" + levelBits);
                if (powerFlag == 0x00) {
                    tvChargeStat.setText("电量");
                    tvCharging.setVisibility(View.GONE);
                } else {
                    if (chargeBit == 0x00) {
                        tvChargeStat.setText("充满");
                        tvCharging.setVisibility(View.GONE);
                    } else {
                        tvChargeStat.setText("充电");
                        tvCharging.setVisibility(View.VISIBLE);
                    }
                }
                int power = levelBits * 16 + 4;
                tvPower.setText(String.format(getString(R.string.power_data), power));
                pbPower.setProgress(power);
                connectedDevice.setChargeState(chargeBit);
                connectedDevice.setPower(power);
                BleChannelManager.getInstance().setDevice(connectedDevice);
            }
            // Protocol 0x09 is a scan report for one MAC; at least 16 body bytes are needed to
            // reach the SSID length byte.
            if (value[5] == 0x09 && dataBody != null && dataBody.length >= 16) {
                LogUtils.e("收到扫描信息数据需要回应");
                byte[] apIssi = new byte[1];
                apIssi[0] = dataBody[0];

                byte[] apType = new byte[1];
                apType[0] = dataBody[1];

                byte[] apChannel = new byte[1];
                apChannel[0] = dataBody[2];

                byte[] apSecChannel = new byte[1];
                apSecChannel[0] = dataBody[3];

                // Bytes 5 and 4, then 7 and 6, are reversed into big-endian pairs; both are only
                // logged.
                byte[] flowUp = new byte[2];
                int flowIndex = 0;
                for (int i2 = 5; i2 > 3; i2--) {
                    flowUp[flowIndex] = dataBody[i2];
                    flowIndex++;
                }
                byte[] flowDown = new byte[2];
                flowIndex = 0;
                for (int i2 = 7; i2 > 5; i2--) {
                    flowDown[flowIndex] = dataBody[i2];
                    flowIndex++;
                }
                // Body bytes 8 to 13 are the reported MAC, which is compared with reqMac below.
                byte[] apMac = new byte[6];
                for (int i2 = 0; i2 < 6; i2++) {
                    apMac[i2] = dataBody[i2 + 8];
                }
                byte[] rev = new byte[1];
                rev[0] = dataBody[14];
                byte[] ssidLenByte = new byte[1];
                ssidLenByte[0] = dataBody[15];
                // The SSID length is capped at dataBody.length - 10 so the copy from offset 10
                // stays in the body. Example: a 16-byte body declaring 20 gives min(20, 6) = 6,
                // bytes 10 to 15.
                int ssidLen = Math.min(Integer.valueOf(HexCodeUtils.bytesToHexString(ssidLenByte), 16), dataBody.length - 10);
                byte[] ssid = new byte[ssidLen];
                for (int i2 = 10; i2 < 10 + ssidLen; i2++) {
                    ssid[i2 - 10] = dataBody[i2];
                }
                // Only a report for the MAC last probed counts as the answer. It records the time
                // and closes the loading dialog, which also keeps the watchdog from timing out.
                if (this.reqMac.equals(HexCodeUtils.bytesToHexString(apMac))) {
                    /*扫描到的MAC地址与请求探测的MAC地址一致时*/
                    recvMac = HexCodeUtils.bytesToHexString(apMac);
                    recvTime = System.currentTimeMillis();
                    if (slideDialog.isShowing()) {
                        dismissTipDialog();
                    }
                    LogUtils.e("CamPosDect探测收到:" + HexCodeUtils.bytesToHexString(apMac) + "-time:" + recvTime);

                }
                Log2.info("-ApIssi:" + HexCodeUtils.bytesToHexString(apIssi) + "-Type:" + HexCodeUtils.bytesToHexString(apType) + "-Channel:" + HexCodeUtils.bytesToHexString(apChannel) + "-SecChannel:" + HexCodeUtils.bytesToHexString(apSecChannel) + "-FlowUp:" + HexCodeUtils.bytesToHexString(flowUp) + "-FlowDown:" + HexCodeUtils.bytesToHexString(flowDown) + "-Mac:" + HexCodeUtils.bytesToHexString(apMac) + "-Rev:" + HexCodeUtils.bytesToHexString(rev) + "-SSIDLen:" + HexCodeUtils.bytesToHexString(ssidLenByte) + "+" + ssidLen + "-SSID:" + HexadecimalConver.decode(HexCodeUtils.bytesToHexString(ssid)));
                // The signed signal byte is shifted by 110 and capped at 100. Example: -60 gives
                // 50.
                int signalLevel = apIssi[0] + 110;
                if (signalLevel > 100)
                    signalLevel = 100;
                // The level is shown for any scan report, matching or not, while the selected row
                // is wireless; otherwise the bar is reset and disabled.
                if (currentInfo.getResults().size() > 0 && "".equals(currentInfo.getResults().get(selectedIndex).getIp())) {
                    tvCameraTips.setText(getString(R.string.camera_tips2));
                    vpProgress.setProgress(signalLevel);
                } else {
                    vpProgress.setMaxProgress(0);
                    vpProgress.setProgress(0);
                    vpProgress.setEnable(false);

                }
                // A selection change since the last report zeroes the bar once, after the level
                // above was set, and then records the new index.
                if (selectedIndex != lastSelectedIndex) {
                    vpProgress.setMaxProgress(0);
                    vpProgress.setProgress(0);
                    lastSelectedIndex = selectedIndex;
                }

            }
            OrderTool orderTool = new OrderTool();

            byte[] replyBlueToothStatus = orderTool.makeDataFrame(backProtcol, Orders.STATUS_OK, null);
            // The acknowledgement goes out for every frame that passed the byte 6 and byte 5 test,
            // whether or not a branch above handled it.
            BleChannelManager.getInstance().send(connectedDevice, replyBlueToothStatus);
        }

        // The (byte) cast is needed because value[6] is a signed byte; 0x80 alone is the int 128
        // and would never match.
        if (value[6] == (byte)(0x80)) {
            /*当手机发送的区域探测失败后 蓝牙设备返回监测失败的指令*/
            if (value[5] == 0x08) {
                /*返回探测失败*/
                if (value.length > 12 && value[12] == 0x00) {
                    // A 0x08 frame with a first body byte of 0 reports a failed probe. It counts
                    // as an answer for recvTime, and the toast naming reqMac shows only while the
                    // dialog is open.
                    recvTime = System.currentTimeMillis();
                    if (slideDialog.isShowing()) {
                        ToastUtils.showShort("扫描" + reqMac + "失败");
                        dismissTipDialog();

                    }
                }
            }
            if (value[5] == 0x0A) {
                /*结束扫描的回应*/
                vpProgress.setProgress(0);
                // Both the progress and the maximum are zeroed once the device confirms the stop.
                vpProgress.setMaxProgress(0);
            }
        }
    }
}
