/*
 * Lets the user view and change settings of the connected BLE device and two app preferences.
 * onCreate takes the shared BleDevice from BleChannelManager and registers for DeviceNotifyEvent.
 * When the device's info state is 0, it asks the device for its info after a short delay. The
 * reply arrives in showDeviceNotifyData, which parses the frame, copies the values into the device
 * and stores it back. Switch clicks send command frames and update the local device, while the
 * auto-connect and notification choices go to SPUtils preferences. redrawSwitches rebuilds the UI
 * from the device and preferences and runs after most of these changes.
 */
package com.altemex.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eventbus.EventBusHolder;
import eventbus.Subscribe;

import app.ble.BleChannelManager;

import com.altemex.R;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Orders.Orders;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.base.BaseActivity;
import com.altemex.widget.PickerView;
import com.altemex.widget.ScreenWidthDialog;

import java.io.File;
import java.util.ArrayList;

import device.BleDevice;

import event.DeviceNotifyEvent;

public class SystemSettingActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.switch_sys_set_scan_repeat)
    Switch switchSysSetScanRepeat;
    @BindView(R.id.tv_sys_set_interval)
    TextView tvSysSetInterval;
    @BindView(R.id.layout_sys_set_interval)
    LinearLayout layoutSysSetInterval;
    @BindView(R.id.switch_sys_set_device_light)
    Switch switchSysSetDeviceLight;
    @BindView(R.id.switch_sys_set_auto_conn)
    Switch switchSysSetAutoConn;
    @BindView(R.id.switch_sys_set_notify)
    Switch switchSysSetNotify;
    @BindView(R.id.tv_sys_set_clear)
    TextView tvSysSetClear;

    /**
     * Holds the picker's choice between opening the interval dialog and pressing OK. It is seeded
     * from the device, replaced by each picker selection and sent as a two-byte payload only on
     * OK.
     */
    private int pendingInterval = 0;//要配置的间隔时间
    /**
     * The shared BleDevice from BleChannelManager. Handlers change it in place and hand it back
     * with setDevice. Every handler dereferences it, so it must be non-null from onCreate on.
     */
    private BleDevice device;

    /**
     * Deletes every file under savePaths and recurses into subdirectories, which are emptied but
     * not removed. Returns false with the empty toast when the path is missing or is not a
     * directory, and false on any exception, here or in a subdirectory.
     */
    private boolean clearFolder(String savePaths) {
        // Shown again by each recursive call; each call dismisses it before showing its own toast.
        showTipDialog("清理中");
        try {
            File dirs = new File(savePaths);
            if (dirs.exists() && dirs.isDirectory()) {
                for (File itemDirs : dirs.listFiles()) {
                    if (itemDirs.isFile()) {
                        itemDirs.delete();
                    } else if (itemDirs.isDirectory() && !clearFolder(itemDirs.getPath())) {
                        return false;           // the subdirectory's call has shown its failure
                    }
                }
                LogUtils.e("deleteFolder: " + dirs.getName());
            } else {
                dismissTipDialog();
                ToastUtils.showShort("缓存文件空");
                return false;
            }
            // A successful nested call for a subdirectory also reaches these lines, so its redraw
            // and toast come before the parent's.
            redrawSwitches();
            dismissTipDialog();
            ToastUtils.showShort("清理完成");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            dismissTipDialog();
            ToastUtils.showShort("清理失败");
            return false;
        }
    }

    /**
     * Sets the switch states and interval text from the device and from SPUtils. It is called from
     * onCreate, onResume, after a cache clear, after a confirmed interval and after device info
     * arrives.
     */
    private void redrawSwitches() {
        if (device.getDeviceLight() == 0) switchSysSetDeviceLight.setChecked(false);
        else switchSysSetDeviceLight.setChecked(true);

        // Any nonzero scan-repeat value counts as on and shows the interval row. The interval text
        // is filled in both branches, so it is already current when the row is shown later.
        if (device.getScanRepeat() == 0) {
            switchSysSetScanRepeat.setChecked(false);
            layoutSysSetInterval.setVisibility(View.GONE);
            tvSysSetInterval.setText(String.format(getString(R.string.str_interval), device.getRepeatInterval()));
        } else {
            switchSysSetScanRepeat.setChecked(true);
            layoutSysSetInterval.setVisibility(View.VISIBLE);
            tvSysSetInterval.setText(String.format(getString(R.string.str_interval), device.getRepeatInterval()));
        }
        // Auto-connect is stored as an int, 1 for on and 0 for off, as written in onViewClicked. A
        // missing key defaults to 1, so the switch starts on.
        int autoConnSettingFlag = SPUtils.getInstance().getInt(getString(R.string.prefs_key_auto_connect), 1);
        if (autoConnSettingFlag == 1) switchSysSetAutoConn.setChecked(true);
        else switchSysSetAutoConn.setChecked(false);

        // A missing notification key defaults to true, so the switch shows on until the user turns
        // it off.
        boolean isOpenNotification = SPUtils.getInstance().getBoolean(getString(R.string.prefs_key_mb_notification_enabled), true);
        if (isOpenNotification) switchSysSetNotify.setChecked(true);
        else switchSysSetNotify.setChecked(false);
    }

    /**
     * Sends a ChkDevInfo frame with no payload and ignores whether the send succeeded. The answer
     * is handled later in showDeviceNotifyData, which is why onCreate registers with the event bus
     * before scheduling this.
     */
    private void requestDeviceInfo() {
        OrderTool tool = new OrderTool();
        byte[] data = tool.makeDataFrame(Orders.ChkDevInfo, Orders.STATUS_OK, null);
        BleChannelManager.getInstance().send(device, data);
    }

    private void showIntervalPicker() {
        // Starts from the device's current interval, so pressing OK without scrolling resends the
        // same value.
        pendingInterval = device.getRepeatInterval();
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dialog_sys_setting_interval, null);
        final ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this).create(contentView);
        PickerView mPickerView = contentView.findViewById(R.id.pickerView);
        TextView tv_ok = contentView.findViewById(R.id.tv_ok);
        ImageView iv_close = contentView.findViewById(R.id.iv_close);

        //获取要展示的数据
        int selectIndex = 0;
        ArrayList<String> list = new ArrayList<>();
        // Offers six intervals, 100 to 600 in steps of 100, and preselects the one equal to the
        // current value. For example, a current interval of 300 matches at i = 3 and gives index
        // 2. Any other value leaves index 0 selected.
        for (int i = 1; i <= 6; i++) {
            list.add(String.valueOf(100 * i));
            if (100 * i == pendingInterval) {
                selectIndex = i - 1;
            }
        }
        //设置数据，默认选中当前间隔
        mPickerView.setData(list);
        mPickerView.setSelected(selectIndex);
        mPickerView.setOnSelectListener(new PickerView.PickerSelectListener() {
            @Override
            public void onSelect(String text) {
                Log.i("tag", "选择了" + text);
                // The picker reports the chosen entry as text. Each entry is one of the six
                // decimal strings built above, so the parse always gets digits.
                pendingInterval = Integer.parseInt(text);
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderTool tool = new OrderTool();
                byte[] data = tool.makeDataFrame(Orders.CycleScanPara, Orders.STATUS_OK, OrderTool.int2ByteArray(pendingInterval, 2));
                // The device and UI change only when send reports success. On failure the dialog
                // closes and the device keeps its old interval.
                if (BleChannelManager.getInstance().send(device, data)) {
                    device.setRepeatInterval(pendingInterval);
                    ToastUtils.showLong("时间设定成功" + pendingInterval);
                    // Stores the updated device back before redrawing, so redrawSwitches and other
                    // readers of BleChannelManager see the new interval.
                    BleChannelManager.getInstance().setDevice(device);
                    dialog.dismiss();
                    redrawSwitches();
                } else {
                    ToastUtils.showLong("时间设定失败");
                    dialog.dismiss();
                }

            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showClearDialog() {

        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sure_or_cancel, null);
        final ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this).create(contentView);
        ImageView iv_close = contentView.findViewById(R.id.iv_close);
        ImageView iv_image = contentView.findViewById(R.id.iv_image);
        TextView tv_content = contentView.findViewById(R.id.tv_content);
        TextView tv_title = contentView.findViewById(R.id.tv_title);
        TextView tv_ok = contentView.findViewById(R.id.tv_confirm);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);

        iv_image.setImageResource(R.mipmap.waring);
        tv_title.setVisibility(View.GONE);
        tv_ok.setVisibility(View.VISIBLE);
        tv_cancel.setVisibility(View.VISIBLE);
        tv_content.setText("您确定要清除app缓存吗？");

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The confirmation dialog closes before clearFolder runs on this thread and shows
                // its own tip dialog and toasts.
                clearFolder(AppUtils.getSavePath(AppConstants.savePath));
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        ButterKnife.bind(this);
        initBackButton();
        // Must come before the delayed request and redrawSwitches, both of which read the device.
        device = BleChannelManager.getInstance().getDevice();

        // Matched by the unregister call in onDestroy; keep the two together.
        EventBusHolder.getInstance().register(this);
        // When the info state is 0, the request is posted on this thread's looper to run 200 ms
        // later. Its reply then refreshes the switches through showDeviceNotifyData.
        if (device.getInfoState() == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    requestDeviceInfo();
                }
            }, 200);
        }
        // Draws from whatever the device holds now; the switches are drawn again if the info reply
        // arrives.
        redrawSwitches();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHolder.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the screen, for example after the user comes back from the
        // system notification settings.
        redrawSwitches();
    }


    @OnClick({R.id.switch_sys_set_scan_repeat, R.id.tv_sys_set_interval, R.id.switch_sys_set_device_light, R.id.switch_sys_set_auto_conn, R.id.switch_sys_set_notify, R.id.tv_sys_set_clear})
    public void onViewClicked(View view) {
        // A Switch has already toggled when its click listener runs, so each isChecked below reads
        // the state the user just chose.
        switch (view.getId()) {
            case R.id.switch_sys_set_scan_repeat:
                if (switchSysSetScanRepeat.isChecked()) {
                    OrderTool tool = new OrderTool();
                    byte[] data = tool.makeDataFrame(Orders.CycleScanStart, Orders.STATUS_OK, OrderTool.int2ByteArray(1, 1));
                    // The result of send is not checked; the row visibility and the local device
                    // change either way.
                    BleChannelManager.getInstance().send(device, data);
                    layoutSysSetInterval.setVisibility(View.VISIBLE);
                    device.setScanRepeat(1);

                } else {
                    OrderTool tool = new OrderTool();
                    byte[] data = tool.makeDataFrame(Orders.CycleScanStart, Orders.STATUS_OK, OrderTool.int2ByteArray(0, 1));
                    BleChannelManager.getInstance().send(device, data);
                    layoutSysSetInterval.setVisibility(View.GONE);
                    device.setScanRepeat(0);
                }
                // Both branches share this write-back of the device to BleChannelManager.
                BleChannelManager.getInstance().setDevice(device);
                break;

            case R.id.tv_sys_set_interval:
                showIntervalPicker();
                break;

            case R.id.switch_sys_set_device_light:
                if (switchSysSetDeviceLight.isChecked()) {
                    OrderTool tool = new OrderTool();
                    byte[] data = tool.makeDataFrame(Orders.SetLedState, Orders.STATUS_OK, OrderTool.int2ByteArray(1, 1));
                    BleChannelManager.getInstance().send(device, data);
                    device.setDeviceLight(1);
                } else {
                    OrderTool tool = new OrderTool();
                    byte[] data = tool.makeDataFrame(Orders.SetLedState, Orders.STATUS_OK, OrderTool.int2ByteArray(0, 1));
                    BleChannelManager.getInstance().send(device, data);
                    device.setDeviceLight(0);
                }
                BleChannelManager.getInstance().setDevice(device);
                break;

            case R.id.switch_sys_set_auto_conn:
                if (switchSysSetAutoConn.isChecked()) {
                    // Writes 1 or 0, the same int encoding that redrawSwitches reads with its
                    // default of 1.
                    SPUtils.getInstance().put(getString(R.string.prefs_key_auto_connect), 1);
                } else {
                    SPUtils.getInstance().put(getString(R.string.prefs_key_auto_connect), 0);
                }
                break;

            case R.id.switch_sys_set_notify:
                //判断通知权限是否开启  1.去设置开启  2.开启APP的Alert Notification
                boolean isEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
                // The preference is written only while the system allows notifications. Otherwise
                // the switch is forced back off, nothing is stored, and the dialog below can send
                // the user to the system notification settings.
                if (isEnabled) {
                    if (switchSysSetNotify.isChecked()) {
                        SPUtils.getInstance().put(getString(R.string.prefs_key_mb_notification_enabled), true);
                    } else {
                        SPUtils.getInstance().put(getString(R.string.prefs_key_mb_notification_enabled), false);
                    }
                } else {
                    switchSysSetNotify.setChecked(false);
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                            .setMessage("请在“通知”中打开通知权限")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }
                            ).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent intent = new Intent();
                                    //android 4.4～5.0之间和5.0～8.0的跳转方式不一样
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        //android 8.0引导
                                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        // The package extra tells the settings screen which app's
                                        // notifications to open.
                                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        //android 5.0-7.0
                                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                        // Before 8.0 the same screen takes the package name and
                                        // uid under these string keys.
                                        intent.putExtra("app_package", getPackageName());
                                        intent.putExtra("app_uid", getApplicationInfo().uid);
                                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                        //android 4.4
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // On 4.4 the app details screen is opened instead,
                                        // addressed by a package: URI.
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                    }
                                    startActivity(intent);
                                }
                            }).create();
                    dialog.show();
                    // The button colors are set only after show, because AlertDialog creates its
                    // buttons when it is shown and getButton returns null before that.
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                }
                break;

            case R.id.tv_sys_set_clear:
                showClearDialog();
                break;

        }
    }

    @Subscribe
    public void showDeviceNotifyData(DeviceNotifyEvent event) {

        // Handles only frames from the device this screen controls, matched by address; null
        // events, data or devices are ignored.
        if (event != null && event.getData() != null && event.getDevice() != null && event.getDevice().getAddress().equals(device.getAddress())) {
            byte[] data = event.getData();
            // The first twelve bytes are the fixed header read below: a lead byte, bytes 1 to 4,
            // two command bytes at 5 and 6, a status byte at 7 and four length bytes at 8 to 11.
            if (data.length < 12) {
                return;
            }
            //第6位为00表示设备主动发来的消息，需要回应
            if (data[6] == 0x00) {
                // The reply command is the hex text "80" followed by byte 5. For example, byte 5
                // equal to 0x12 gives "8012", sent with STATUS_OK and no payload.
                String cmd = "80" + HexCodeUtils.bytesToHexString(new byte[]{data[5]});
                OrderTool tool = new OrderTool();
                byte[] back = tool.makeDataFrame(cmd, Orders.STATUS_OK, null);
                BleChannelManager.getInstance().send(device, back);
                LogUtils.e("收到主动消息，需要回应" + cmd);
            }
            // The last byte is copied as the check byte and is only logged.
            byte[] leadByte = new byte[1];
            byte[] MAC = new byte[4];
            byte[] cmdByte = new byte[2];
            byte[] status = new byte[1];
            byte[] lengthByte = new byte[4];
            byte[] checkByte = new byte[1];
            leadByte[0] = data[0];
            checkByte[0] = data[data.length - 1];
            for (int i = 1; i < 5; i++) {
                MAC[i - 1] = data[i];
            }
            int n = 0;
            // The command bytes are taken in reverse order, so cmdByte[0] is byte 6 and cmdByte[1]
            // is byte 5.
            for (int i = 6; i > 4; i--) {
                cmdByte[n] = data[i];
                n++;
            }
            status[0] = data[7];
            n = 0;
            // The length is stored low byte first, and reversing bytes 8 to 11 lets a hex parse
            // read it. For example, 05 00 00 00 becomes "00000005", which is 5.
            for (int i = 11; i > 7; i--) {
                lengthByte[n] = data[i];
                n++;
            }
            // Parsing into a long keeps values up to 0xFFFFFFFF positive. A frame whose declared
            // length exceeds the bytes after the header is dropped before the cast to int.
            long declaredLength = Long.parseLong(HexCodeUtils.bytesToHexString(lengthByte), 16);
            if (declaredLength > data.length - 12) {
                return;
            }
            int length = (int) declaredLength;
            byte[] dataByte = null;
            // A length of 0 leaves dataByte null, which the device-info branch rejects just like a
            // payload under five bytes.
            if (length > 0) {
                dataByte = new byte[length];
                n = 12;
                for (int i = 0; i < length; i++) {
                    dataByte[i] = data[n];
                    n++;
                }
            }
            LogUtils.e("onRecive: " + HexCodeUtils.bytesToHexString(leadByte) + " " + HexCodeUtils.bytesToHexString(MAC) + " " + HexCodeUtils.bytesToHexString(cmdByte) + " " + HexCodeUtils.bytesToHexString(status) + " " + HexCodeUtils.bytesToHexString(lengthByte) + " " + HexCodeUtils.bytesToHexString(dataByte) + " " + HexCodeUtils.bytesToHexString(checkByte));
            // Only the frame whose byte 6 is 0x80 and byte 5 is 0x12 carries the settings read
            // here.
            if (cmdByte[0] == (byte) 0x80 && cmdByte[1] == 0x12) {
                LogUtils.e("showDeviceNotifyData: 收到设备信息");
                if (dataByte == null || dataByte.length < 5) {
                    return;
                }
                byte currParams = dataByte[0];
                byte light = dataByte[1];
                byte scanRepeat = dataByte[2];
                byte[] repeatBytes = new byte[2];
                // The interval is two bytes, low byte first at index 3. For example, 0x2C at index
                // 3 and 0x01 at index 4 give "012C", which is 300.
                repeatBytes[0] = dataByte[4];
                repeatBytes[1] = dataByte[3];
                int repeat = Integer.parseInt(HexCodeUtils.bytesToHexString(repeatBytes), 16);
                LogUtils.e("showDeviceNotifyData: " + "-currPower:" + HexCodeUtils.bytesToHexString(dataByte) + "-deviceLight:" + light + "-scanRepeat:" + scanRepeat + "-repeatInterval:" + repeat);

                // Both operands are sign-extended bytes, so powerFlag is -128 when the top bit of
                // byte 0 is set and 0 otherwise. levelBits is the low six bits (0 to 63), and
                // chargeBit is 0 or 64 and is only logged.
                int powerFlag = currParams & (byte) 0x80;
                int levelBits = currParams & 0x3F;
                int chargeBit = currParams & 0x40;
                LogUtils.e("thePowerIs: " + powerFlag + "-b:" + chargeBit + "-c:" + levelBits);
                device.setPowerFlag(powerFlag);
                // The stored power is levelBits times 16 plus 4; for example, levelBits 5 gives
                // 84.
                device.setPower(levelBits * 0x10 + 4);
                // The light and scan-repeat bytes are stored as received; redrawSwitches treats
                // any nonzero value as on.
                device.setDeviceLight(light);
                device.setScanRepeat(scanRepeat);
                device.setRepeatInterval(repeat);
                // The device is written back before the redraw so that the switches show the
                // reply.
                BleChannelManager.getInstance().setDevice(device);
                redrawSwitches();
            }
        }

    }
}
