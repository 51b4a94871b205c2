/*
 * Shows the devices found by a WiFi network scan in a tabbed list and keeps them updated from BLE
 * notifications. onCreate seeds allDevices from an optional scan JSON extra through
 * loadServerDevices, then sends the start command to the session device. showDeviceNotifyData
 * unpacks each notification frame, answers messages whose command high byte is 0, and passes
 * CRC-checked 0x32 payloads to onReceiveData, which merges AP, station, signal and traffic records
 * into allDevices. An end record, or a 5 second timeout after the start record, calls
 * groupAndUploadDevices; it splits devices into camera, router and other lists, uploads them,
 * copies returned secrets back by MAC, and starts sortAndRefresh, which sorts by downstream
 * traffic every 15 seconds. The tabs choose which list backs the adapter, and onDestroy sends the
 * stop command.
 */
package com.altemex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.altemex.R;
import com.altemex.Bean.CameraAnaInfo;
import com.altemex.Bean.MessageEvent;
import com.altemex.Bean.ResultCommon;
import com.altemex.Bean.ResultSingleRs;
import com.altemex.Bean.StringPair;
import com.altemex.Tools.Encrypt.CrcEncrypt;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Orders.Orders;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.HexadecimalConver;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.base.BaseActivity;

import adapter.DeviceListAdapter;
import app.ble.BleChannelManager;
import device.BleDevice;
import event.DeviceNotifyEvent;
import eventbus.EventBusHolder;
import eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DeviceNetTotalActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.lv_device_net)
    ListView lvDeviceNet;
    @BindView(R.id.layout_position_device)
    LinearLayout layoutPositionDevice;

    @BindView(R.id.layout_device_all)
    LinearLayout layoutDeviceAll;
    @BindView(R.id.layout_device_camera)
    LinearLayout layoutDeviceCamera;

    @BindView(R.id.layout_device_other)
    LinearLayout layoutDeviceOther;

    @BindView(R.id.tv_device_all)
    TextView tvDeviceAll;
    @BindView(R.id.tv_device_camera)
    TextView tvDeviceCamera;

    @BindView(R.id.tv_device_other)
    TextView tvDeviceOther;

    @BindView(R.id.view_device_all)
    View viewDeviceAll;
    @BindView(R.id.view_device_camera)
    View viewDeviceCamera;

    @BindView(R.id.layout_device_router)
    LinearLayout layoutDeviceRouter;

    @BindView(R.id.view_device_other)
    View viewDeviceOther;

    @BindView(R.id.view_device_router)
    View viewDeviceRouter;

    @BindView(R.id.tv_device_router)
    TextView tvDeviceRouter;

    /**
     * Parallel arrays: entry i of layoutTabs, tabLabels and tabIndicators is the same tab, and
     * categoryTypes[i] is its category. The order built in onCreate (all, camera, router, other)
     * must therefore match categoryTypes.
     */
    LinearLayout[] layoutTabs = null;
    TextView[] tabLabels = null;
    View[] tabIndicators = null;

    //全部：1，摄像机：2，路由器：3，其他：4
    int[] categoryTypes = {1, 2, 3,4};
    /**
     * Category whose list backs the adapter. It starts at 1 because loadServerDevices binds
     * allDevices first. switchCategory ignores a click on this category, and sortAndRefresh uses
     * it to pick the list to sort.
     */
    private int currentCategory = 1;
    /**
     * Set by loadServerDevices in onCreate, so onReceiveData and the upload callbacks can call
     * notifyDataSetChanged on it. switchCategory and sortAndRefresh replace it with a new adapter
     * over currentList.
     */
    private DeviceListAdapter adapter = null;

    /**
     * allDevices holds every known device. After onCreate, currentList refers to one of the four
     * lists rather than a copy, so clearing or sorting it changes that list too. The camera,
     * router and other lists are refilled by groupAndUploadDevices, and the router and other lists
     * again by switchCategory.
     */
    List<DeviceInfo> allDevices;
    List<DeviceInfo> currentList;
    List<DeviceInfo> cameraList;
    List<DeviceInfo> otherList;
    List<DeviceInfo> routerList;

    /**
     * BLE device taken from BleChannelManager in onCreate. Every command is sent to it, and
     * notifications from any other address are ignored.
     */
    private BleDevice session = null;
    /**
     * Map id of the topology being received. 0 means none has been seen yet.
     */
    private int mapId = 0;

    /**
     * Scan JSON from the intent. When it is null or empty, no scan devices are loaded and going
     * back opens ScanSimpleActivity instead of just finishing.
     */
    private String jsonData = "";
    private CameraAnaInfo anaInfo;
    /**
     * True only while sortAndRefresh runs. onReceiveData then skips its end-of-payload adapter
     * refresh.
     */
    private boolean refreshing = false;
    /**
     * First visible row, recorded by dispatchTouchEvent on every touch. sortAndRefresh scrolls
     * back to it after binding a new adapter.
     */
    private int scrollPosition = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        scrollPosition = lvDeviceNet.getFirstVisiblePosition();
        LogUtils.e("当前距离index："+scrollPosition);
        // The event is still passed on unchanged, so recording the position does not alter touch
        // handling.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_net_total);
        // Views must be bound before the tab arrays below are built, because those arrays copy the
        // bound field values.
        ButterKnife.bind(this);
        // The greenrobot bus delivers MessageEvent to Event, and EventBusHolder delivers
        // DeviceNotifyEvent to showDeviceNotifyData. Event and onDestroy leave both buses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBusHolder.getInstance().register(this);
        session = BleChannelManager.getInstance().getDevice();


        layoutTabs = new LinearLayout[]{layoutDeviceAll, layoutDeviceCamera, layoutDeviceRouter, layoutDeviceOther};
        tabLabels = new TextView[]{tvDeviceAll, tvDeviceCamera, tvDeviceRouter, tvDeviceOther};
        tabIndicators = new View[]{viewDeviceAll, viewDeviceCamera, viewDeviceRouter,viewDeviceOther};

        LayoutClickListener listener = new LayoutClickListener();
        for (LinearLayout tab : layoutTabs
                ) {
            tab.setOnClickListener(listener);
        }
        // The lists must exist before loadServerDevices runs, because it appends to allDevices and
        // binds it to the adapter.
        currentList = new ArrayList<>();
        allDevices = new ArrayList<>();
        cameraList = new ArrayList<>();
        routerList = new ArrayList<>();
        otherList = new ArrayList<>();

        // A missing extra leaves jsonData null. loadServerDevices and the back handling treat null
        // and empty alike.
        jsonData = getIntent().getStringExtra(getString(R.string.intent_deepScanData));
        System.out.println("DeepPageData:" + jsonData);
        loadServerDevices();
        //发送指令,开始WiFi信息扫描
        byte[] wifiStartBody = OrderTool.makeWifiInfoStart(1, 1, 3000, 1, 0xFF);
        OrderTool orderTool = new OrderTool();
        byte[] frame = orderTool.makeDataFrame(Orders.WiFiInfoStart, Orders.STATUS_OK, wifiStartBody);
        // The start command goes to the session device. Its notifications arrive in
        // showDeviceNotifyData, and onDestroy sends the matching stop command.
        BleChannelManager.getInstance().send(this.session, frame);
    }

    /**
     * Runs on the main thread. When the simple scan stops or the BLE connection drops, the
     * activity leaves both buses, so no further frames reach showDeviceNotifyData and the list
     * keeps its last data.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getMesType() == MessageEvent.simpleScanStop || event.getMesType() == MessageEvent.bleConnDisCon) {
            EventBus.getDefault().unregister(this);
            EventBusHolder.getInstance().unregister(this);
        }
    }

    /**
     * One listener is shared by all four tabs. It finds the clicked tab by view id and highlights
     * it only when switchCategory reports that the shown list changed, so a refused or repeated
     * click leaves the highlight as it was.
     */
    private class LayoutClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            LogUtils.e("click is :" + view.getId());
            for (int i = 0; i < layoutTabs.length; i++) {
                if (layoutTabs[i].getId() == view.getId()) {
                    if (switchCategory(categoryTypes[i])) {
                        highlightTab(layoutTabs[i]);
                    }
                }
            }
        }
    }

    //切换显示的设备分类，切换成功返回true
    private boolean switchCategory(final int category) {
        boolean result = false;
        String switchText = "";
        // The camera, router and other lists are first filled by groupAndUploadDevices. Until a
        // transfer ends, all three are empty and only the all tab can be chosen. An empty target
        // shows a toast and returns false.
        if (category == 2 && cameraList.size() == 0) {
            switchText = "未找到摄像头哦";
            ToastUtils.showShort(switchText);
            return false;
        }
        if (category == 3  && routerList.size() == 0) {
            switchText = "未找到路由器哦";
            ToastUtils.showShort(switchText);
            return false;
        }
        if (category == 4 && otherList.size() == 0) {
            switchText = "未找到其他设备哦";
            ToastUtils.showShort(switchText);
            return false;
        }
        // Choosing the category already shown returns false without rebuilding the adapter.
        if (category != currentCategory) {
            result = true;
            currentCategory = category;

            if (category == 1) {
                currentList = allDevices;
            } else if (category == 2) {
                currentList = cameraList;
            } else if (category == 3) {
                // The router and other lists are rebuilt here with the same rules as
                // groupAndUploadDevices: offline, and router type or not. They therefore reflect
                // allDevices as it is now, while the camera list stays as last grouped.
                routerList.clear();
                for (int i = 0; i < allDevices.size(); i++) {
                    DeviceInfo info = allDevices.get(i);
                    if (info.getOnline() == 0 && info.getDevType() == AppUtils.getDevTypeByString("路由器设备")) {
                        routerList.add(info);
                    }
                }
                currentList = routerList;
            }else if (category == 4) {
                otherList.clear();
                for (int i = 0; i < allDevices.size(); i++) {
                    DeviceInfo info = allDevices.get(i);
                    if (info.getOnline() == 0 && info.getDevType() != AppUtils.getDevTypeByString("路由器设备") ) {
                        otherList.add(info);
                    }
                }
                currentList = otherList;
            }

            // A new adapter over the chosen list replaces the old one, so later
            // notifyDataSetChanged calls refresh this list.
            adapter = new DeviceListAdapter(getApplication(), currentList);
            lvDeviceNet.setAdapter(adapter);
        }
        return result;
    }

    /**
     * 切换状态
     *
     * @param view
     */
    private void highlightTab(View view) {
        // Colours the matching tab's label and indicator theme blue and resets every other tab, so
        // one tab is highlighted when view is one of layoutTabs.
        for (int i = 0; i < layoutTabs.length; i++) {
            if (layoutTabs[i].getId() == view.getId()) {
                tabLabels[i].setTextColor(getResources().getColor(R.color.theme_blue));
                tabIndicators[i].setBackground(getDrawable(R.color.theme_blue));
            } else {
                tabLabels[i].setTextColor(getResources().getColor(R.color.font_B3));
                tabIndicators[i].setBackground(getDrawable(R.color.dividing_line));
            }
        }
    }

    //离开时，结束WiFi信息
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("移除EventBus: " + DeviceNetTotalActivity.class.getName());
        // Both buses are left here as well, which covers the case where Event never ran.
        EventBus.getDefault().unregister(this);
        EventBusHolder.getInstance().unregister(this);

        OrderTool orderTool = new OrderTool();
        // Stops the WiFi info scan on the device with a frame that has no body. camMarkCancel is
        // then posted to other subscribers.
        byte[] frame = orderTool.makeDataFrame(Orders.WiFiInfoStop, Orders.STATUS_OK, null);
        BleChannelManager.getInstance().send(this.session, frame);
        EventBus.getDefault().post(new MessageEvent(MessageEvent.camMarkCancel));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key is handled. Without scan JSON,
        // ScanSimpleActivity is opened; otherwise the activity finishes. The super call still runs
        // afterwards in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("".equals(jsonData) || jsonData == null) {
                openActivity(ScanSimpleActivity.class);
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked(View view) {
        // Same choice as the back key: no scan JSON opens ScanSimpleActivity, otherwise the
        // activity finishes.
        if (view.getId() == R.id.tv_back) {
            if ("".equals(jsonData) || jsonData == null) {
                openActivity(ScanSimpleActivity.class);
            } else {
                finish();
            }
        }
    }

    /**
     * Unpacks one notification frame. The byte layout is: 0 head, 1 to 4 sync number, 5 and 6
     * command type, 7 error code, 8 to 11 payload length, then the payload, with the last byte as
     * the tail. Frames shorter than the 12 header bytes are dropped.
     */
    @Subscribe
    public void showDeviceNotifyData(DeviceNotifyEvent event) {
        if (event == null || event.getData() == null) return;
        // Frames whose device is null or whose address differs from the session address are
        // ignored.
        if (event.getDevice() == null || !event.getDevice().getAddress().equals(this.session.getAddress()))
            return;
        byte[] value = event.getData();
        if (value.length < 12) return;
        LogUtils.e(Thread.currentThread().getName() + "- id -" + Thread.currentThread().getId() + "收到数据:流量统计环节" + HexCodeUtils.bytesToHexString(value));
        byte[] head = {value[0]};
        byte[] syncNumber = new byte[4];
        byte[] commandType = new byte[2];
        byte[] errorCode = new byte[1];
        byte[] dataLength = new byte[4];
        byte[] tail = {value[value.length - 1]};
        //解析syncNumber
        System.arraycopy(value, 1, syncNumber, 0, 4);
        //解析commandType,注意byte的大小端
        for (int i = 0, j = 6; j > 4; i++, j--) {
            // Bytes 5 and 6 are stored low byte first, so they are reversed: commandType[0] is
            // value[6] and commandType[1] is value[5].
            commandType[i] = value[j];
        }
        //解析errorCode
        errorCode[0] = value[7];
        //解析dataLength
        for (int i = 0, j = 11; j > 7; i++, j--) {
            // The length field is also stored low byte first. For bytes 05 00 00 00 at 8 to 11,
            // dataLength becomes 00 00 00 05.
            dataLength[i] = value[j];
        }
        byte[] data = null;
        // Parsing the hex text as a long keeps a length with the top bit set positive; in the
        // example, 00000005 gives 5. A length larger than the bytes after the header drops the
        // frame, so the copy below cannot run past the end of value.
        long declaredLength = Long.parseLong(HexCodeUtils.bytesToHexString(dataLength), 16);
        if (declaredLength > value.length - 12) return;
        int length = (int) declaredLength;
        if (length > 0) {
            //数据内容
            data = new byte[length];
            // Copies the payload that starts right after the 12 header bytes. A zero length leaves
            // data null, and nothing further is parsed.
            for (int i = 12, j = 0; j < length; i++, j++) {
                data[i - 12] = value[i];

            }
        }
        LogUtils.e("onReceive: " + HexCodeUtils.bytesToHexString(head) + " "
                + HexCodeUtils.bytesToHexString(syncNumber) + " "
                + HexCodeUtils.bytesToHexString(commandType) + " "
                + HexCodeUtils.bytesToHexString(errorCode) + " "
                + HexCodeUtils.bytesToHexString(dataLength) + " "
                + HexCodeUtils.bytesToHexString(data) + " "
                + HexCodeUtils.bytesToHexString(tail));
        //需要判断，是否为主动消息，如果是主动消息，则需要立即回复
        if (commandType[0] == 0x00) {
            // A command type whose high byte is 0 is an unsolicited message. Every such message
            // except 0x05 is answered at once with command 80 followed by byte 5 in hex, so 0x32
            // is answered with 8032 and then also parsed below.
            if (commandType[1] != 0x05) {
                //非0x05的主动消息，需要立即回复
                String body = "80" + HexCodeUtils.bytesToHexString(new byte[]{value[5]});
                OrderTool orderTool = new OrderTool();
                byte[] frame = orderTool.makeDataFrame(body, Orders.STATUS_OK, null);
                BleChannelManager.getInstance().send(this.session, frame);
                LogUtils.e("收到主动消息，需要回应" + body);
            }
            //WiFi信息返回
            if (commandType[1] == 0x32) {
                if (data != null && data.length >= 2) {
                    // The payload ends with a CRC16/X-25 over the bytes before it, stored low byte
                    // first, so the last byte becomes the high half: trailing bytes 34 12 read as
                    // 0x1234. A mismatch shows a toast and discards the payload.
                    byte[] crcByte = new byte[2];
                    crcByte[0] = data[data.length - 1];
                    crcByte[1] = data[data.length - 2];
                    byte[] newData = new byte[data.length - 2];
                    System.arraycopy(data, 0, newData, 0, data.length - 2);
                    //CRC校验
                    int crcInt = CrcEncrypt.getCrc_CRC16_X25(newData);
                    int crcByteInt = Integer.valueOf(HexCodeUtils.bytesToHexString(crcByte), 16);
                    if (crcInt == crcByteInt) {
                        // The whole payload, CRC included, is passed on. onReceiveData stops
                        // parsing two bytes before its end.
                        onReceiveData(data);
                    } else {
                        ToastUtils.showShort("数据校验失败");
                    }
                }
            }
        }
    }

    /**
     * Parses one WiFi info payload. Bytes 0 and 1 are the map id, low byte first, followed by
     * tagged records from offset 2 up to the two CRC bytes. The tags are 0x00 start, 0x01 end,
     * 0x10 AP, 0x20 station, 0x21 probe, 0x40 signal list, 0x50 traffic list and 0x60 signal and
     * traffic list. Each tag other than start and end is followed by a length byte and that many
     * content bytes. An unknown tag or a record that does not fit stops the parse, keeping what
     * was merged so far.
     */
    public void onReceiveData(byte[] data) {
        LogUtils.e("onReceiveDoData:" + HexCodeUtils.bytesToHexString(data));

        //响应WiFi信息返回（0x32）
        int pos = 2;
        byte[] mac;
        int apId, apRssi, apChannel, apSecChannel,
                apUpStream, apDownStream, apSsidLen;
        byte[] mapIdBytes = new byte[2];
        byte apContentLength;
        //一条完整的内容包
        byte[] content;


        mapIdBytes[0] = data[1];
        mapIdBytes[1] = data[0];
        //获取mapId
        int frameMapId = Integer.parseInt(HexCodeUtils.bytesToHexString(mapIdBytes), 16);
        // The first payload's id is adopted without clearing anything.
        if (mapId == 0) {
            mapId = frameMapId;
            LogUtils.e("WifiInfoAna:设置MapId" + frameMapId);
        }
        //如果MapId发生变化，清空集合，重新添加数据
        if (frameMapId != mapId) {
            // A changed map id means a different topology. Every list is emptied, the adapter is
            // told, and loadServerDevices reloads the scan devices. That reload also points
            // currentList back at allDevices under a new adapter.
            ToastUtils.showShort("清除集合");
            mapId = frameMapId;
            allDevices.clear();
            currentList.clear();
            otherList.clear();
            routerList.clear();
            cameraList.clear();
            adapter.notifyDataSetChanged();

            loadServerDevices();
            LogUtils.e("WifiInfoAna:重新设置MapId" + frameMapId);
        }
        LogUtils.e("WifiInfoAna:开始处理数据:" + HexCodeUtils.bytesToHexString(data) + "-总数据长度:" + data.length);
        while (pos < data.length) {
            //只剩校验位，结束此次循环，更新显示
            if (pos >= data.length - 2) {
                // Only the two CRC bytes remain, so the payload is finished and the adapter
                // refreshes. The refresh is skipped while sortAndRefresh runs.
                if (refreshing) {
                    LogUtils.e("WifiInfoAna:数据排序中，停止");
                    return;
                }
                adapter.notifyDataSetChanged();
                LogUtils.e("WifiInfoAna:数据解析完成，更新数据");
                break;
                //校验，如果不合格，说明数据不对
            } else if (data[pos] != 0x00 && data[pos] != 0x01 && data[pos] != 0x10 && data[pos] != 0x20 && data[pos] != 0x21 && data[pos] != 0x40 && data[pos] != 0x50 && data[pos] != 0x60) {
                // Any byte other than the eight known tags at a record start means the parse is
                // out of step, so it stops here with a toast.
                ToastUtils.showShort("WiFi信息数据失败");
                LogUtils.e("WifiInfoAna:WiFi信息数据失败");
                break;
            } else {
                // Start of a topology transfer: the loading dialog is shown, and pos skips the tag
                // and the byte after it. The same pass then reads the next tag.
                if (data[pos] == 0x00) {
                    showTipDialog("数据加载中");
                    LogUtils.e("WifiInfoAna:网络拓扑结构传输开始");
                    pos += 2;
                    //5秒后加载窗口若仍未关闭，则关闭窗口并提交已解析的数据
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // If the dialog is still showing 5 seconds after the start record, the
                            // devices merged so far are grouped and uploaded anyway. Otherwise
                            // only a log line is written.
                            if (tipDialog.isShowing()) {
                                dismissTipDialog();
                                groupAndUploadDevices();
                                LogUtils.e("WifiInfoAna:加载窗口未关闭");
                            } else {
                                LogUtils.e("WifiInfoAna:加载窗口已经关闭");
                            }
                        }
                    }, 5000);
                }
                // Any tag other than 0x01 is a record to parse. 0x01 ends the transfer in the else
                // branch at the bottom.
                if (data[pos] != 0x01) {
                    if (data[pos] == 0x10) {
                        pos++;
                        // An AP record needs at least 13 content bytes: MAC (6), id, signal,
                        // channel, second channel, upstream, downstream and SSID length, followed
                        // by the SSID.
                        if (!recordFits(data, pos, 13)) {
                            ToastUtils.showShort("WiFi信息数据失败");
                            LogUtils.e("WifiInfoAna:WiFi信息数据失败");
                            break;
                        }
                        // content holds exactly the bytes counted by the length byte, and
                        // recordFits has confirmed they lie inside data.
                        apContentLength = data[pos];
                        content = new byte[apContentLength];
                        System.arraycopy(data, pos + 1, content, 0, apContentLength);
                        mac = new byte[6];
                        System.arraycopy(content, 0, mac, 0, 6);
                        // Masking with 0xFF reads each field as 0 to 255; without it, bytes above
                        // 0x7F would turn negative.
                        apId = (content[6] & 0xFF);
                        apRssi = (content[7] & 0xFF);
                        apChannel = (content[8] & 0xFF);
                        apSecChannel = (content[9] & 0xFF);
                        apUpStream = parseFlowByte(content[10]);
                        apDownStream = parseFlowByte(content[11]);
                        apSsidLen = (content[12] & 0xFF);
                        // The SSID must fit in the bytes after the 13 fixed ones. For a length
                        // byte of 17, the SSID can be at most 4 bytes.
                        if (apSsidLen > apContentLength - 13) {
                            ToastUtils.showShort("WiFi信息数据失败");
                            LogUtils.e("WifiInfoAna:WiFi信息数据失败");
                            break;
                        }
                        byte[] apSsid = new byte[apSsidLen];
                        System.arraycopy(content, 13, apSsid, 0, apSsidLen);
                        LogUtils.e("WifiInfoAna:ap信息结束-Mac:" + HexCodeUtils.bytesToHexString(mac) + "-Id:" + apId + "-apRssi:" + apRssi + "-apChannel:" + apChannel + "-apSecChannel:" + apSecChannel + "-apUpStream:" + apUpStream + "-apDownStream:" + apDownStream + "-apSsidLen:" + apSsidLen + "-apSsid:" + HexadecimalConver.decode(HexCodeUtils.bytesToHexString(apSsid)));
                        // Moves past the length byte and the content, so the next pass reads the
                        // next tag.
                        pos = pos + apContentLength + 1;
                        DeviceInfo deviceInfo;
                        //Id为255，为断开链接。否则为AP连接
                        if (apId == 255) {
                            // Id 255 marks an AP that left. The entry with the same MAC is
                            // removed, then every device whose apId equals the removed entry's id
                            // gets apId 0. The for-each breaks right after the removal, because
                            // advancing its iterator after a removal throws
                            // ConcurrentModificationException. If no MAC matches, removedApId
                            // stays 0.
                            int removedApId = 0;
                            for (DeviceInfo device : allDevices
                                    ) {
                                if (device.getMac().equals(HexCodeUtils.bytesToHexString(mac))) {
                                    removedApId = device.getId2();
                                    allDevices.remove(device);
                                    break;
                                }

                            }
                            for (int i = 0; i < allDevices.size(); i++) {
                                if (removedApId == allDevices.get(i).getApId()) {
                                    allDevices.get(i).setApId(0);
                                }
                            }
                        } else {
                            // A known AP replaces the entry with the same id and keeps that
                            // entry's online flag, type and name. If no id matches by the last
                            // index, the AP is appended as offline, type 1, named after its
                            // decoded SSID. Entries from the scan JSON have id -1, which no frame
                            // id equals.
                            deviceInfo = new DeviceInfo();
                            deviceInfo.setMac(HexCodeUtils.bytesToHexString(mac));
                            deviceInfo.setId(apId);
                            deviceInfo.setReservedF(apRssi);
                            deviceInfo.setReserved(apChannel);
                            deviceInfo.setReservedG(apSecChannel);
                            deviceInfo.setUpFlow(apUpStream);
                            deviceInfo.setDownFlow(apDownStream);
                            if (allDevices.size() != 0) {
                                for (int i = 0; i < allDevices.size(); i++) {
                                    if (deviceInfo.getId2() == allDevices.get(i).getId2()) {
                                        LogUtils.e("WifiInfoAna:设备信息-更新设备-" + HexCodeUtils.bytesToHexString(mac));
                                        deviceInfo.setOnline(allDevices.get(i).getOnline());
                                        deviceInfo.setDevType(allDevices.get(i).getDevType());
                                        deviceInfo.setName(allDevices.get(i).getName2());
                                        String oldMac = allDevices.get(i).getMac();
                                        allDevices.set(i, deviceInfo);
                                        //设备的MAC发生改变，需要清除所有以前连接此设备的状态
                                        if (!deviceInfo.getMac().equals(oldMac)) {
                                            // The id now belongs to a different MAC, so stations
                                            // that listed this AP id get apId -1.
                                            for (int j = 0; j < allDevices.size(); j++) {
                                                DeviceInfo device = allDevices.get(j);
                                                if (device.getApId() == apId) {
                                                    device.setApId(-1);
                                                }
                                                allDevices.set(j, device);
                                            }
                                        }
                                        break;
                                    } else if (i >= allDevices.size() - 1) {
                                        deviceInfo.setOnline(0);
                                        deviceInfo.setDevType(1);
                                        deviceInfo.setName(HexadecimalConver.decode(HexCodeUtils.bytesToHexString(apSsid)));
                                        LogUtils.e("WifiInfoAna:设备信息-添加设备-" + HexCodeUtils.bytesToHexString(mac));
                                        allDevices.add(deviceInfo);
                                    }
                                }
                            } else {
                                allDevices.add(deviceInfo);
                            }
                        }
                    } else if (data[pos] == 0x20) {
                        pos++;
                        // A station record needs 11 content bytes: MAC (6), id, signal, the id of
                        // its AP, upstream and downstream.
                        if (!recordFits(data, pos, 11)) {
                            ToastUtils.showShort("WiFi信息数据失败");
                            LogUtils.e("WifiInfoAna:WiFi信息数据失败");
                            break;
                        }
                        int staId, staRssi, staApId, staUpStream, staDownStream;
                        byte staContentLength = data[pos];
                        content = new byte[staContentLength];
                        System.arraycopy(data, pos + 1, content, 0, staContentLength);
                        mac = new byte[6];
                        System.arraycopy(content, 0, mac, 0, 6);
                        staId = (content[6] & 0xFF);
                        staRssi = (content[7] & 0xFF);
                        staApId = (content[8] & 0xFF);
                        staUpStream = parseFlowByte(content[9]);
                        staDownStream = parseFlowByte(content[10]);
                        LogUtils.e("WifiInfoAna:sta信息-staId:" + staId + "-staRssi:" + staRssi + "-staApId:" + staApId + "-staUpStream:" + staUpStream + "-staDownStream:" + staDownStream);
                        pos += staContentLength + 1;
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setMac(HexCodeUtils.bytesToHexString(mac));
                        deviceInfo.setId(staId);
                        deviceInfo.setReservedF(staRssi);
                        deviceInfo.setApId(staApId);
                        deviceInfo.setUpFlow(staUpStream);
                        deviceInfo.setDownFlow(staDownStream);
                        // Same merge as for APs: an entry with the same id is replaced and keeps
                        // its online flag, type and name. Otherwise the station is appended as
                        // offline with type 0 and no name.
                        if (allDevices.size() != 0) {
                            for (int i = 0; i < allDevices.size(); i++) {
                                if (deviceInfo.getId2() == allDevices.get(i).getId2()) {
                                    deviceInfo.setOnline(allDevices.get(i).getOnline());
                                    deviceInfo.setDevType( allDevices.get(i).getDevType());
                                    deviceInfo.setName(allDevices.get(i).getName2());
                                    allDevices.set(i, deviceInfo);
                                    break;
                                } else if (i == allDevices.size() - 1) {
                                    deviceInfo.setOnline(0);
                                    deviceInfo.setDevType(0);
                                    allDevices.add(deviceInfo);
                                }
                            }
                        } else {
                            allDevices.add(deviceInfo);
                        }
                    } else if (data[pos] == 0x21) {
                        byte probeRssi;
                        pos++;
                        // A probe record needs 7 content bytes: MAC (6) and a signal byte, which
                        // is read here as a signed value.
                        if (!recordFits(data, pos, 7)) {
                            ToastUtils.showShort("WiFi信息数据失败");
                            LogUtils.e("WifiInfoAna:WiFi信息数据失败");
                            break;
                        }
                        byte probeContentLength = data[pos];
                        content = new byte[probeContentLength];
                        System.arraycopy(data, pos + 1, content, 0, probeContentLength);
                        byte[] probeMac = new byte[6];
                        System.arraycopy(content, 0, probeMac, 0, 6);
                        probeRssi = content[6];
                        pos += probeContentLength + 1;
                        LogUtils.e("WifiInfoAna:probe信息结束-probeMac:" + probeMac + "-probeRssi:" + probeRssi);
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setMac(HexCodeUtils.bytesToHexString(probeMac));
                        deviceInfo.setReservedF(probeRssi);
                    } else if (data[pos] == 0x40) {
                        int rssId, rssRssi, rssVerify;
                        pos++;
                        // The signal list may be empty, so its minimum is 0. Its content is split
                        // into 3-byte groups of id, signal and check byte; a length of 7 gives two
                        // groups, and the last byte is ignored.
                        if (!recordFits(data, pos, 0)) {
                            ToastUtils.showShort("WiFi信息数据失败");
                            LogUtils.e("WifiInfoAna:WiFi信息数据失败");
                            break;
                        }
                        byte rssContentLength = data[pos];
                        content = new byte[rssContentLength];
                        System.arraycopy(data, pos + 1, content, 0, rssContentLength);
                        byte[] rssContent = new byte[3];
                        for (int i = 0; i + 3 <= content.length; i += 3) {
                            System.arraycopy(content, i, rssContent, 0, 3);
                            rssId = rssContent[0] & 0xFF;
                            rssRssi = rssContent[1] & 0xFF;
                            rssVerify = rssContent[2] & 0xFF;
                            LogUtils.e("WifiInfoAna:强度信息结束-rssId:" + rssId + "-rssRssi:" + rssRssi + "-rssVerify:" + rssVerify);
                            //更新设备强度，匹配id
                            for (int j = 0; j < allDevices.size(); j++) {
                                if (allDevices.get(j).getId2() == rssId) {
                                    DeviceInfo deviceInfo = allDevices.get(j);
                                    // The check byte must equal checksum of the stored MAC of the
                                    // device with that id, which rejects an update whose id now
                                    // belongs to another device. A mismatch only shows a toast,
                                    // and the entry stays as it was.
                                    byte[] macHex = HexCodeUtils.hexToBytes(deviceInfo.getMac());
                                    int macI = checksum(macHex);
                                    if (rssVerify == macI) {
                                        deviceInfo.setReservedF(rssRssi);
                                        allDevices.set(j, deviceInfo);
                                    } else {
                                        ToastUtils.showShort("rssId:" + rssId + "mac:" + Arrays.toString(macHex) + rssVerify + "id和mac对应错误" + macI);
                                        LogUtils.e("rssId:" + rssId + "mac:" + Arrays.toString(macHex) + rssVerify + "id和mac对应错误" + macI);
                                    }
                                    break;
                                }
                            }
                        }
                        pos += rssContentLength + 1;
                    } else if (data[pos] == 0x50) {
                        int flowId, flowUp, flowDown, flowVerify;
                        pos++;
                        if (!recordFits(data, pos, 0)) {
                            ToastUtils.showShort("WiFi信息数据失败");
                            LogUtils.e("WifiInfoAna:WiFi信息数据失败");
                            break;
                        }
                        byte flowContentLength = data[pos];
                        content = new byte[flowContentLength];
                        System.arraycopy(data, pos + 1, content, 0, flowContentLength);
                        byte[] flowContent = new byte[4];
                        // Traffic list: 4-byte groups of id, upstream, downstream and check byte,
                        // with both flows decoded by parseFlowByte.
                        for (int i = 0; i + 4 <= content.length; i += 4) {
                            System.arraycopy(content, i, flowContent, 0, 4);
                            flowId = flowContent[0] & 0xFF;
                            flowUp = parseFlowByte(flowContent[1]);
                            flowDown = parseFlowByte(flowContent[2]);
                            flowVerify = flowContent[3] & 0xFF;
                            LogUtils.e("WifiInfoAna:流量信息-flowId:" + flowId + "-flowUp:" + flowUp + "-flowDown:" + flowDown + "-flowVerify:" + flowVerify);
                            //更新设备上下行流量，匹配id
                            for (int j = 0; j < allDevices.size(); j++) {
                                if (allDevices.get(j).getId2() == flowId) {
                                    DeviceInfo deviceInfo = allDevices.get(j);
                                    byte[] macHex = HexCodeUtils.hexToBytes(deviceInfo.getMac());
                                    int macI = checksum(macHex);
                                    if (flowVerify == macI) {
                                        // Traffic is added to the stored totals rather than
                                        // replacing them, so values grow across payloads. For
                                        // example, an upstream byte 0x41 adds (1 + 16) * 4 = 68.
                                        deviceInfo.setUpFlow(deviceInfo.getUpFlow() + flowUp);
                                        deviceInfo.setDownFlow(deviceInfo.getDownFlow() + flowDown);
                                        allDevices.set(j, deviceInfo);
                                    } else {
                                        ToastUtils.showShort("WifiInfoAnarssId:" + flowId + "mac:" + Arrays.toString(macHex) + flowVerify + "id和mac对应错误" + macI);
                                        LogUtils.e("WifiInfoAnarssId:" + flowId + "mac:" + Arrays.toString(macHex) + flowVerify + "id和mac对应错误" + macI);
                                    }
                                    break;
                                }
                            }
                        }
                        pos += flowContentLength + 1;
                    } else if (data[pos] == 0x60) {
                        int rssiFlowId, rssiFlowRssi, rssiFlowUp, rssiFlowDown, rssiFlowVerify;
                        pos++;
                        if (!recordFits(data, pos, 0)) {
                            ToastUtils.showShort("WiFi信息数据失败");
                            LogUtils.e("WifiInfoAna:WiFi信息数据失败");
                            break;
                        }
                        byte rssFlowContentLength = data[pos];
                        content = new byte[rssFlowContentLength];
                        System.arraycopy(data, pos + 1, content, 0, rssFlowContentLength);
                        byte[] rssFlowContent = new byte[5];
                        // Combined list: 5-byte groups of id, signal, upstream, downstream and
                        // check byte. They are checked like the lists above, and both flows again
                        // add to the totals.
                        for (int i = 0; i + 5 <= content.length; i += 5) {
                            System.arraycopy(content, i, rssFlowContent, 0, 5);
                            rssiFlowId = rssFlowContent[0] & 0xFF;
                            rssiFlowRssi = rssFlowContent[1] & 0xFF;
                            rssiFlowUp = parseFlowByte(rssFlowContent[2]);
                            rssiFlowDown = parseFlowByte(rssFlowContent[3]);
                            rssiFlowVerify = rssFlowContent[4] & 0xFF;
                            LogUtils.e("WifiInfoAna:强度和流量信息-更新流量信息-rssiFlowId:" + rssiFlowId + "-rssiFlowRssi:" + rssiFlowRssi + "-rssiFlowUp:" + rssiFlowUp + "-rssiFlowDown:" + rssiFlowDown + "-rssiFlowVerify:" + rssiFlowVerify);
                            //更新设备强度和上下行流量，匹配id
                            for (int j = 0; j < allDevices.size(); j++) {
                                if (allDevices.get(j).getId2() == rssiFlowId) {
                                    DeviceInfo deviceInfo = allDevices.get(j);
                                    LogUtils.e(j + "更新流量信息:" + deviceInfo.getMac() + "-原流量:" + deviceInfo.getDownFlow() + "-此次传输:" + rssiFlowDown);
                                    byte[] macHex = HexCodeUtils.hexToBytes(deviceInfo.getMac());
                                    int macI = checksum(macHex);
                                    if (rssiFlowVerify == macI) {
                                        deviceInfo.setReservedF(rssiFlowRssi);
                                        deviceInfo.setUpFlow(deviceInfo.getUpFlow() + rssiFlowUp);
                                        deviceInfo.setDownFlow(deviceInfo.getDownFlow() + rssiFlowDown);
                                        allDevices.set(j, deviceInfo);
                                    } else {
                                        ToastUtils.showShort("WifiInfoAnarssId:" + rssiFlowId + "mac:" + Arrays.toString(macHex) + rssiFlowVerify + "id和mac对应错误" + macI);
                                        LogUtils.e("WifiInfoAna:rssId:" + rssiFlowId + "mac:" + Arrays.toString(macHex) + rssiFlowVerify + "id和mac对应错误" + macI);
                                    }
                                    break;
                                }
                            }
                        }
                        pos += rssFlowContentLength + 1;
                    }
                } else {
                    // End record: the dialog closes and the devices are grouped and uploaded.
                    // Anything after this tag in the payload is not read.
                    ToastUtils.showShort("拓扑结构传输结束");
                    dismissTipDialog();
                    groupAndUploadDevices();
                    LogUtils.e("WifiInfoAna:加载窗口--关闭中");
                    LogUtils.e("WifiInfoAna:网络拓扑结构传输结束:" + pos + "-总长度：" + data.length);
                    break;
                }
            }
        }
    }

    //流量解析单元
    private int parseFlowByte(byte bt) {
        // The top two bits pick a scale and the low six bits a count n from 0 to 63. Scale 0 gives
        // n, 1 gives (n+16)*4, 2 gives (n+10)*32 and 3 gives (n+9)*256. For example, 0x85 is scale
        // 2 with n 5, giving 480, and 0xFF gives the largest value, 18432.
        // The mask after the shift removes the sign bits a negative byte carries into the int.
        int kb = (bt >> 6) & 0x03;
        int num = bt & 0x3F;
        int KBNumber = 0;
        if (kb == 0) KBNumber = num;
        if (kb == 1) KBNumber = (num + 16) * 4;
        if (kb == 2) KBNumber = (num + 10) * 32;
        if (kb == 3) KBNumber = (num + 9) * 256;
        return KBNumber;
    }

    //长度字节位于pos处，其后的内容需完整位于data内，且长度不小于minLength
    private boolean recordFits(byte[] data, int pos, int minLength) {
        // A pos past the end means there is no length byte. The length is read as a signed byte,
        // so 0x80 and above give a negative length that fails even a minimum of 0. A length of 13
        // at pos 2 needs data to hold at least 16 bytes.
        if (pos >= data.length) return false;
        int len = data[pos];
        return len >= minLength && pos + 1 + len <= data.length;
    }

    //MAC字节累加和的低8位，用于校验id和mac是否对应
    private int checksum(byte[] bytes) {
        // Adds the bytes as signed values. Keeping the low 8 bits gives the same result as an
        // unsigned sum, because the two differ by multiples of 256. For bytes 01 02 FF the signed
        // sum is 1 + 2 - 1 = 2, and the unsigned sum 258 also gives 2.
        int sum = 0;
        for (byte b : bytes) {
            sum += b;
        }
        return sum & 0xFF;
    }

    /**
     * Reads the scan JSON as ResultSingleRs of CameraAnaInfo. Each result becomes an entry with id
     * -1, its name, its MAC, its type as the online flag, and its device type. With or without
     * JSON, currentList is pointed at allDevices and a new adapter is bound.
     */
    private void loadServerDevices() {
        if (!"".equals(jsonData) && jsonData != null) {
            Gson gson = new Gson();
            anaInfo = ((ResultSingleRs<CameraAnaInfo>) gson.fromJson(jsonData,
                    new TypeToken<ResultSingleRs<CameraAnaInfo>>() {
                    }.getType())).getRs();
            for (CameraAnaInfo.Results result : anaInfo.getResults()
                    ) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setId(-1);
                deviceInfo.setName(result.getName());
                // The MAC is stored without colons. The AP removal and the secret lookup compare
                // MACs as whole strings.
                deviceInfo.setMac(result.getMac().replace(":", ""));
                //在线设备
                deviceInfo.setOnline(result.getType());
                deviceInfo.setDevType(result.getDeviceType());
                allDevices.add(deviceInfo);
                LogUtils.e("HelloMacIs:" + deviceInfo.getMac());
            }
            currentList = allDevices;
            adapter = new DeviceListAdapter(this, currentList);
        } else {
            currentList = allDevices;
            adapter = new DeviceListAdapter(this, currentList);
        }
        lvDeviceNet.setAdapter(adapter);
    }

    //按类别分组设备，上传设备列表，并按MAC回填返回的信息
    private void groupAndUploadDevices() {
        // Each transfer regroups every device, so the groups of the last one are dropped first.
        cameraList.clear();
        routerList.clear();
        otherList.clear();
        // A non-zero online flag puts a device in the camera list whatever its type. Among the
        // rest, the router type from AppUtils chooses between router and other, so each device
        // lands in exactly one list.
        for (DeviceInfo deviceInfo : allDevices
                ) {
            if (deviceInfo.getOnline() != 0) {
                cameraList.add(deviceInfo);
            } else if(deviceInfo.getDevType()==AppUtils.getDevTypeByString("路由器设备")){
                routerList.add(deviceInfo);
            } else {
                otherList.add(deviceInfo);
            }
        }
        // The upload body is {"Data": [...]}, with each device written under the single-letter
        // names on DeviceInfo's fields and sent with wifi type 2.
        Gson gson = new Gson();
        String devs = gson.toJson(allDevices);
        // This local jsonData shadows the field, so the intent JSON used by loadServerDevices and
        // the back handling stays unchanged.
        String jsonData = "{\"Data\":" + devs + "}";
        Map<String, String> map = new HashMap<>();
        map.put(getString(R.string.intent_wifiBrJsonString), jsonData);
        map.put(getString(R.string.intent_wifiType), "2");
        // Both outcomes end in a refresh and sortAndRefresh. On error, the devices keep the
        // secrets they already had.
        okManager.TokenRequest(getString(R.string.api_getDeviceSecret), map, new OkManager.getJsonObjCallBack() {
            @Override
            public void onError(JSONObject error) {
                adapter.notifyDataSetChanged();
                sortAndRefresh();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {

                // Each response pair holds a secret (first) and a MAC (second). A pair is applied
                // to the first device whose MAC equals it. An empty secret leaves the old one in
                // place, and a MAC with no device is skipped.
                ResultCommon<StringPair> info = gson.fromJson(jsonObject.toString(),
                        new TypeToken<ResultCommon<StringPair>>() {
                        }.getType()
                );
                List<StringPair> secretList = info.getRs();
                for (StringPair secret:secretList
                     ) {
                    for (int j = 0; j < allDevices.size(); j++) {
                        DeviceInfo deviceInfo = allDevices.get(j);
                        if (secret.getSecond().equals(deviceInfo.getMac())) {
                            if(!"".equals(secret.getFirst())){
                                deviceInfo.setSecret(secret.getFirst());
                                allDevices.set(j, deviceInfo);
                            }
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                sortAndRefresh();
            }
        });
    }

    //时时刷新
    private void sortAndRefresh() {
        // Returns at once when isVisible() is false. Because the repost comes at the end, this
        // also ends the 15 second chain.
        if(!isVisible()){
            return;
        }
        LogUtils.e("网络拓扑结构传输结束 - 数据排序中");
        ToastUtils.showShort("数据刷新中");
        refreshing = true;
        List<DeviceInfo> deviceInfoList = null;
        // Picks the list shown for the current category. The sort works on that same list object,
        // so the field keeps pointing at the sorted list.
        if (currentCategory == 1) deviceInfoList = allDevices;
        if (currentCategory == 2) deviceInfoList = cameraList;
        if (currentCategory == 4) deviceInfoList = otherList;
        if (currentCategory == 3) deviceInfoList = routerList;
        if (deviceInfoList == null) {
            ToastUtils.showShort("待排序数据为空,程序暂停运行");
            return;
        }
        // Exchange sort into descending downstream traffic: after pass i, position i holds the
        // largest remaining value. For [3, 9, 5] the passes give [9, 3, 5], then [9, 5, 3]; equal
        // values are never swapped. The cost grows with the square of the list size, with a log
        // line for each comparison.
        for (int i = 0; i < deviceInfoList.size(); i++) {
            for (int j = i + 1; j < deviceInfoList.size(); j++) {
                LogUtils.e("交换数据" + deviceInfoList.get(i).getDownFlow() + "---" + deviceInfoList.get(j).getDownFlow());
                if (deviceInfoList.get(j).getDownFlow() > deviceInfoList.get(i).getDownFlow()) {
                    DeviceInfo deviceInfo = deviceInfoList.get(i);
                    deviceInfoList.set(i, deviceInfoList.get(j));
                    deviceInfoList.set(j, deviceInfo);
                }
            }
        }
        if (currentCategory == 1) {
            allDevices = deviceInfoList;
            currentList = allDevices;
        }
        if (currentCategory == 2) {
            cameraList = deviceInfoList;
            currentList = cameraList;
        }
        if (currentCategory == 4) {
            otherList = deviceInfoList;
            currentList = otherList;
        }
        if (currentCategory == 3) {
            routerList = deviceInfoList;
            currentList = routerList;
        }
        // A new adapter over the sorted list is bound, then the list scrolls back to the row
        // recorded by the last touch, with its top at offset 0.
        adapter = new DeviceListAdapter(this, currentList);
        lvDeviceNet.setAdapter(adapter);
        refreshing = false;
        lvDeviceNet.setSelectionFromTop(scrollPosition,0);
        Handler handler = new Handler();
        // Sorts and rebinds again in 15 seconds, repeating while isVisible() stays true.
        handler.postDelayed(new Runnable() {
            public void run() {
                sortAndRefresh();
            }
        }, 15000);
    }

    //上传时Gson使用的字段名
    public static class DeviceInfo {
        /**
         * Gson writes each field under the letter in its SerializedName, so the upload in
         * groupAndUploadDevices uses these keys, and renaming a Java field does not change the
         * body. mac is a hex string and the key for AP removal, the check bytes and the secret
         * lookup.
         */
        @SerializedName("c")
        private String mac;
        @SerializedName("e")
        private int upFlow;
        /**
         * downFlow is the sort key in sortAndRefresh. The 0x50 and 0x60 records add to it, while
         * AP and station records overwrite it.
         */
        @SerializedName("f")
        private int downFlow;
        /**
         * A non-zero online flag puts a device in the camera list. The value comes from the scan
         * JSON's type, and devices first seen in frames get 0.
         */
        @SerializedName("a")
        private int online;
        @SerializedName("h")
        private String name;
        /**
         * Frame records are matched on id, read through getId2. It is -1 for scan JSON entries and
         * a byte value from the frame otherwise.
         */
        @SerializedName("d")
        private int id;
        /**
         * Compared with the AppUtils router type when grouping. New APs get 1 and new stations get
         * 0.
         */
        @SerializedName("b")
        private int devType;
        /**
         * The AP id a station reported. It becomes 0 when that AP leaves and -1 when that AP id
         * moves to another MAC.
         */
        @SerializedName("g")
        private int apId;
        /**
         * Filled from the upload response, matched by MAC.
         */
        @SerializedName("i")
        private String secret;

        public int getApId() {
            return apId;
        }

        public void setApId(int apId) {
            this.apId = apId;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public String getSecret() {
            return secret;
        }

        public void setReserved(int rssi) {

        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public int getDevType() {
            return devType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDevType(int devType) {
            this.devType = devType;
        }

        public int getDownFlow() {
            return downFlow;
        }

        public void setDownFlow(int downFlow) {
            this.downFlow = downFlow;
        }

        public int getId2() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMac() {
            return mac;
        }

        public void setReservedF(int ch) {
        }

        public String getName2() {
            return name;
        }

        public void setReservedG(int second_ch) {
        }

        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public int getUpFlow() {
            return upFlow;
        }

        public void setUpFlow(int upFlow) {
            this.upFlow = upFlow;
        }
    }

}
