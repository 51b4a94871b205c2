/*
 * Runs the device management screen for the connected BLE device: it shows name, battery and
 * firmware version, and handles rename, disconnect and firmware upgrade. onCreate takes the device
 * from BleChannelManager, subscribes to device notifications, asks the server for the newest
 * firmware and starts polling power and version. Every notification passes through
 * showDeviceNotifyData, which parses the frame, acknowledges device-initiated commands, stores
 * power and version, and turns firmware acknowledgements into transferOffset, lastSendTime and
 * messages for uiHandler. An upgrade goes click check, then download or cached file, then
 * showUpgradeDialog, then a sender thread chosen by MTU. Sender threads, the notify handler and
 * UpgradeHandler share the activity fields and the static transferPaused without locks.
 */
package com.altemex.activity.setting;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eventbus.EventBusHolder;
import eventbus.Subscribe;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altemex.Bean.DeviceFirmwareBean;
import com.altemex.Bean.ResultSingleRs;
import com.altemex.R;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Orders.Orders;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.EncryptUtils;
import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.MD5Utils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.Tools.camera.FileUtils;
import com.altemex.base.BaseActivity;
import com.altemex.widget.ScreenWidthDialog;

import app.ble.BleChannelManager;

import device.BleDevice;

import event.DeviceNotifyEvent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备管理  --  重命名， 断开设备，固件升级
 */

public class DeviceManageActivity extends BaseActivity {

    /**
     * Read from BleChannelManager in onCreate and never replaced. Notifications from any other
     * address are dropped by comparing against it, and power data is written into it and handed
     * back to the manager.
     */
    BleDevice device;

    @BindView(R.id.tv_dev_mana_name)
    TextView tvDevManaName;
    @BindView(R.id.tv_dev_mana_power_remain)
    TextView tvDevManaPowerRemain;
    @BindView(R.id.tv_dev_mana_version)
    TextView tvDevManaVersion;
    @BindView(R.id.tv_dev_mana_new_version)
    TextView tvDevManaNewVersion;
    @BindView(R.id.pb_dev_mana_power_remain)
    ProgressBar pbDevManaPowerRemain;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_dev_search_device)
    TextView tvDevSearchDevice;
    @BindView(R.id.layout_dev_search_device)
    LinearLayout layoutDevSearchDevice;

    /**
     * Stays null until showUpgradeDialog reads the verified file and appends its SHA-1. Once set,
     * later dialogs reuse it and skip the MD5 check and the resume lookup. The 0x20
     * acknowledgement branch does nothing while it is null.
     */
    byte[] firmwareBytes = null;

    /**
     * Set true just before a sender thread starts. Cleared by the close button, by transfer or
     * write failure, by the error message and by onDestroy. Both sender loops test it before every
     * block, so clearing it stops a transfer at its next block.
     */
    boolean upgrading = false;
    private DeviceFirmwareBean firmwareInfo;

    /**
     * True from the moment transfer progress reaches 100 until the device reports 100 percent
     * written, or until WriteMonitor gives up. WriteMonitor loops only while it is true.
     */
    boolean writing = false;                    // 是否正在判断是否写入成功


    /**
     * Packet payload size in bytes. startAdaptiveFirmwareTransfer and sendFirmwareBlock reset it
     * to 360, and FirmwareBlockSender overwrites it with 180. The notify handler also reads it to
     * size the next chunk in non-threaded mode, and both senders use it to detect the first block.
     */
    int blockSize = 360;                        // 每次发送的包长度

    //单位毫秒
    long startTime = 0;                         //开始发送固件时间

    /**
     * Built in fetchFirmwareInfo from the server's version code, so each version is cached in its
     * own file. It is null until that reply arrives.
     */
    private String firmwarePath;

    /**
     * Byte offset into firmwareBytes that the device last confirmed. The 0x20 reply handler writes
     * it, and the senders read it to jump or rewind. The close button persists it so a later
     * dialog can resume, and a transfer failure resets it to 0.
     */
    int transferOffset = 0;
    /**
     * Refreshed on every accepted notification as well as at transfer start and after the
     * first-block pause. The adaptive sender and WriteMonitor treat a large gap between now and
     * this value as device silence.
     */
    long lastSendTime = 0l;                   // 上一次收到设备数据的时间 ms

    /**
     * Private and never reassigned, so upgrades always go through a sender thread.
     * sendFirmwareBlock and the acknowledgement-driven sending in the notify handler run only when
     * it is false.
     */
    private boolean threaded = true;          // 是否使用线程发送固件
    /**
     * Replaced by a new UpgradeHandler each time showUpgradeDialog opens. The notify handler,
     * WriteMonitor and the adaptive sender all post to whichever instance is current.
     */
    Handler uiHandler;
    /**
     * Message codes for uiHandler. For a progress message, obj holds the device's valid flag as an
     * Integer and arg1 holds the confirmed offset. For a write progress message, obj holds a
     * percent String and arg1 holds the status byte.
     */
    int progressMsgWhat = 0;                  // 进度消息
    int writeProgressMsgWhat = 1;             // 写入进度消息
    int errorMsgWhat = 2;                     // 连接错误
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        ButterKnife.bind(this);
        initBackButton();
        // This must come before the name lookup below and before any send, because all traffic
        // targets this object.
        device = BleChannelManager.getInstance().getDevice();

        // Registration happens before the poll sends its first request, so the device's reply
        // reaches showDeviceNotifyData.
        EventBusHolder.getInstance().register(this);
        // The request is asynchronous, so firmwareInfo and firmwarePath stay null until the server
        // answers. A click before then shows the upgrade-info error.
        fetchFirmwareInfo();

        tvDevManaName.setText(device.getName());
        // 轮询电量与版本
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first poll runs 200 ms after creation. From then on pollPowerLevel
                // reschedules itself until both power and version are known.
                pollPowerLevel();
            }
        },200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Running sender threads keep their own reference to the array, so this does not cut a
        // transfer short. The reset of upgrading on the next line ends their loops at the next
        // block check.
        firmwareBytes = null;
        upgrading = false;
        // Unregistering stops further notifications from reaching this finished activity.
        EventBusHolder.getInstance().unregister(this);
    }

    // 启动多线程来发送固件数据
    private void startFirmwareTransfer(View dialogView) {
        // The views come from the dialog layout passed in, not from the activity, because the
        // progress UI lives in the upgrade dialog.
        ProgressBar progressBar = dialogView.findViewById(R.id.progress_bar_loading);
        TextView percentText = dialogView.findViewById(R.id.text_loading_percent);
        progressBar.setProgress(1);

        // Starting the silence clock here keeps any time spent before the transfer from counting
        // as device silence.
        lastSendTime = System.currentTimeMillis();

        new Thread(new FirmwareBlockSender(this, progressBar, percentText)).start();
    }
    /**
     * Fixed-rate sender used when the MTU is at least 200. It sends 180-byte blocks 70 ms apart
     * and pauses 5 s after the first block. It only jumps forward when the device confirms an
     * offset beyond its own position. It never waits for acknowledgements; progress and failures
     * arrive separately through showDeviceNotifyData and UpgradeHandler.
     */
    private class FirmwareBlockSender implements  Runnable {

        final ProgressBar bar;
        final TextView percentText;
        final DeviceManageActivity activity;
        final byte[] firmwareBytes;             // onDestroy clears the activity's field while this runs

        FirmwareBlockSender(DeviceManageActivity activity, ProgressBar progressBar, TextView percentText) {
            this.activity = activity;
            this.firmwareBytes = activity.firmwareBytes;
            this.bar = progressBar;
            this.percentText = percentText;
        }

        @Override
        public void run() {
            // UpgradeHandler computes elapsed time and the remaining-time estimate from this
            // value.
            activity.startTime = System.currentTimeMillis();
            // This writes the shared field, so the notify handler's chunk size and the first-block
            // check both see 180 from now on.
            activity.blockSize = 180;
            // The bound is inclusive, so the loop reaches i == length, where a zero-sized block
            // triggers the finish branch. For example, 1000 bytes go out as 0, 180, …, 720, then
            // 900 with 100 bytes, and then finish at 1000.
            for (int i = activity.transferOffset; i <= firmwareBytes.length; ) {
                try {
                    // This only moves forward: when the device confirms more than has been sent,
                    // the sender skips ahead to the device's offset.
                    if (i < activity.transferOffset) {
                        i = activity.transferOffset;
                    }
                    // Checked before each block, so close, error or destroy stop the thread within
                    // one block plus a sleep.
                    if (!activity.upgrading) {
                        break;
                    }
                    int realBlockSize = activity.blockSize;
                    // This trims the final block. With 1000 bytes at offset 900, the block shrinks
                    // to 100.
                    if (realBlockSize > firmwareBytes.length - i) {
                        realBlockSize = (firmwareBytes.length - i);
                        // 剩余长度不足一包时只发送剩余部分
                    }
                    // The elapsed time in this log is in minutes, because milliseconds are divided
                    // by 60000.
                    LogUtils.e("缓冲窗口:3升级线程--此次读取长度" + realBlockSize
                            + "-目前接收到" + i
                            + "-总长度:" + firmwareBytes.length
                            + "-耗时：" + ((double)System.currentTimeMillis() - activity.startTime) / (60 *1000)
                            + "-百分比:" + ((double)i / firmwareBytes.length) * 100);
                    if (realBlockSize > 0) {
                        byte[] sendBytes = new byte[realBlockSize];
                        System.arraycopy(firmwareBytes, i, sendBytes, 0, realBlockSize);
                        // Each packet carries the total image length and the offset of this chunk
                        // along with the bytes themselves.
                        byte[] packageFirmData = OrderTool.makeFirmWareData(firmwareBytes.length, i, 1, 1, sendBytes.length, sendBytes);
                        byte[] data = new OrderTool().makeDataFrame(Orders.FirmwareUpdate, Orders.STATUS_OK, packageFirmData);
                        BleChannelManager.getInstance().send(activity.device, data);
                        i = i + realBlockSize;
                        // For a transfer that starts at offset 0, this matches right after the
                        // first block (i = 180). Resetting lastSendTime afterwards keeps the 5 s
                        // wait from counting as silence.
                        if (i == activity.blockSize) {
                            Thread.sleep(5000); // 首包发出后等待设备准备
                            activity.lastSendTime = System.currentTimeMillis();
                        }
                        // This fixed spacing between packets is the only flow control this sender
                        // uses.
                        Thread.sleep(70);
                    } else {
                        // This sets the bar to 100 on the UI thread. The write stage is started
                        // only by the device's offset reports in UpgradeHandler.
                        activity.runOnUiThread(new FirmwareSendFinisher());
                        // Dropping the saved position makes a later dialog for this image fall
                        // back to offset 0.
                        SPUtils.getInstance().remove(getString(R.string.key_transfer_seek_position));
                        LogUtils.e("升级线程--发送固件包--完毕--失败"
                                + (System.currentTimeMillis() - activity.startTime) + "--"
                                + ((double)System.currentTimeMillis() - activity.startTime) / (60 *1000));
                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; the same offset is tried again on the
                    // next pass.
                    e.printStackTrace();
                }

            }
        }
        /**
         * Posted with runOnUiThread because the views it touches must only change on the main
         * thread.
         */
        private class FirmwareSendFinisher implements Runnable {
            @Override
            public void run() {
                bar.setProgress(100);
                percentText.setText(String.format(activity.getString(R.string.percent_format_num), 100));
            }
        }
    }

    /**
     * Created in showUpgradeDialog on the main thread, so every message here updates the dialog on
     * that thread. It drives three stages. Transfer progress comes from device offsets, and at 100
     * percent it starts WriteMonitor. Write progress comes from 0x21 reports, and at 100 percent
     * it starts RebootCountdown. Communication errors close the dialog.
     */
    @SuppressLint("HandlerLeak")
    private class UpgradeHandler extends Handler{
        final ScreenWidthDialog dialog;
        final TextView eta_loading;
        final ProgressBar progressBar;
        final TextView percentText;
        final TextView write_loading;
        final ImageView closeIcon;
        private final DeviceManageActivity activity;

        UpgradeHandler(DeviceManageActivity activity, ScreenWidthDialog dialog, TextView eta_loading, ProgressBar progressBar, TextView percentText, TextView write_loading, ImageView closeIcon) {
            this.activity = activity;
            this.dialog = dialog;
            this.eta_loading = eta_loading;
            this.progressBar = progressBar;
            this.percentText = percentText;
            this.write_loading = write_loading;
            this.closeIcon = closeIcon;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == activity.progressMsgWhat) {
                // The Integer is unboxed from the device's valid byte. A 1 aborts the transfer, a
                // 0 updates progress, and any other value is ignored.
                int fail = (int) msg.obj;
                int writeProgress = msg.arg1;
                if (fail == 1) {
                    activity.upgrading = false;
                    // Without a saved position, the next attempt starts from the first byte.
                    activity.transferOffset = 0;
                    dialog.dismiss();
                    ToastUtils.showShort("固件传输失败，升级终止");
                }
                if (fail == 0) {
                    // The percentage comes from the device-confirmed offset, not from what has
                    // been sent. Example: 5400 of 36000 bytes gives 15.0.
                    double fin_percent = ((double)writeProgress / activity.firmwareBytes.length) * 100;
                    long elapsedSeconds = (System.currentTimeMillis() - activity.startTime) / 1000;
                    // Remaining time is elapsed divided by the done fraction, times the undone
                    // fraction. Example: 60 s at 15 percent gives 60 / 0.15 × 0.85 = 340 s. At 0
                    // percent the double division yields Infinity or NaN instead of throwing.
                    double remainingSeconds = elapsedSeconds / (fin_percent / 100) * (1 - (fin_percent / 100));
                    // Estimates of a minute or less display as 1; larger ones are converted to
                    // minutes, so 340 s shows as about 5.67.
                    double min = 1;
                    // The estimate stays hidden until more than 1 percent is confirmed, because
                    // earlier figures swing widely.
                    if (fin_percent > 1 ) {
                        eta_loading.setVisibility(View.VISIBLE);
                    }
                    if (remainingSeconds > 60) {
                        min = remainingSeconds/60;
                    }

                    progressBar.setProgress((int)fin_percent);

                    percentText.setText(String.format(activity.getString(R.string.percent_format_dou),fin_percent));
                    eta_loading.setText(String.format(activity.getString(R.string.eta_loading_format), min));
                    // The cast truncates, so 99.99 counts as 99. The write monitor starts only
                    // when the confirmed offset equals the full length.
                    if ((int) fin_percent == 100){
                        activity.writing = true;
                        new Thread(new WriteMonitor(this)).start();
                    }
                }
            }
            // 1 写入百分比
            if (msg.what == activity.writeProgressMsgWhat) {
                // Once write reports arrive, the transfer estimate no longer applies.
                eta_loading.setVisibility(View.GONE);
                // The sender formats this with Locale.US and two decimals, so the decimal point
                // always parses here.
                String percent = (String) msg.obj;
                // The device's status byte: 1 aborts with a write-failure toast and 0 updates
                // write progress.
                int status = msg.arg1;
                if (status == 1) {
                    activity.upgrading = false;
                    dialog.dismiss();
                    ToastUtils.showShort("固件写入失败，升级终止");
                }
                if (status == 0) {
                    write_loading.setText("固件写入中");
                    percentText.setText(String.format(activity.getString(R.string.percent_format_dou),(Double.parseDouble(percent))));
                    progressBar.setProgress(Double.valueOf(percent).intValue());
                    // An exact comparison works because "100.00" parses to exactly 100.0 when
                    // written equals size.
                    if (Double.parseDouble(percent) == 100) {
                        activity.writing = false;
                        write_loading.setText("固件写入成功");
                        // 判别完成，升级重启
                        // 声明一次重启
                        SPUtils.getInstance().put(getString(R.string.key_reboot_device), true);
                        // The reboot countdown is simulated locally; it then dismisses the dialog.
                        new Thread(new RebootCountdown(this)).start();
                    }
                }
                // This replaces the close listener installed in showUpgradeDialog. Once writing
                // begins, the dialog can no longer be closed and the offset is no longer saved.
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showShort("升级进行中，请稍候");
                    }
                });
            }
            if (msg.what == activity.errorMsgWhat) {
                // The error path stops the senders and also clears transferPaused, so an adaptive
                // sender stuck in its pause loop wakes up, sees upgrading false, and exits.
                ToastUtils.showShort("通讯异常,请重试");
                activity.upgrading = false;
                transferPaused = false;
                dialog.dismiss();
            }
        }
    }

    /**
     * Static, so it is shared across activity instances and outlives this screen. WriteMonitor
     * sets it during device silence, AdaptiveFirmwareSender waits while it is true, and the error
     * path and close button clear it.
     */
    static boolean transferPaused = false;

    /**
     * Runs once transfer progress reaches 100 and watches for device silence during the write
     * stage. Every 500 ms it checks whether more than 500 ms have passed since the last
     * notification. Consecutive silent checks are counted, and any fresh data resets the count.
     */
    private class WriteMonitor implements Runnable {
        final UpgradeHandler handler;

        WriteMonitor(UpgradeHandler upgradeHandler) {
            handler = upgradeHandler;
        }

        @Override
        public void run() {
            try {
                int disconnectLimit = 0;
                while (handler.activity.writing) {
                        LogUtils.e("监视固件写入线程运行");
                        Thread.sleep(500);
                        if (System.currentTimeMillis() - handler.activity.lastSendTime > 500) {
                            disconnectLimit += 1;
                            // This pause only affects AdaptiveFirmwareSender, which spins while
                            // the flag is set.
                            DeviceManageActivity.transferPaused = true;
                            // The 13th consecutive silent check trips this, about 6.5 s without
                            // data, and reports a communication error.
                            if (disconnectLimit > 12 ) {
                                // 6秒后判定为断开
                                Message message = new Message();
                                message.what = handler.activity.errorMsgWhat;
                                // The message goes to the current uiHandler, whose error branch
                                // stops the upgrade and closes the dialog.
                                handler.activity.uiHandler.sendMessage(message);
                                handler.activity.writing = false;
                                break;
                            }
                        } else {
                            DeviceManageActivity.transferPaused = false;
                            disconnectLimit = 0;
                        }

                }
                LogUtils.e("监视固件写入线程退出");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 模拟硬件重启进度
    private class RebootCountdown implements Runnable {
        final UpgradeHandler handler;

        RebootCountdown(UpgradeHandler upgradeHandler) {
            handler = upgradeHandler;
        }

        @Override
        public void run() {
            try {
                // The counter advances by 100 every 200 ms, so 50 ticks take about 10 s. Progress
                // is counter × 0.02, from 2 up to 100. Example: after 25 ticks the counter is
                // 2500, showing 50 percent.
                int timeOfCountdown = 0;
                while (timeOfCountdown < 5000) {
                    timeOfCountdown += 100;
                    Thread.sleep(200);
                    handler.activity.runOnUiThread(new CountdownTick(timeOfCountdown));
                }
                // Runs once after the last tick: it reports success and closes the upgrade dialog.
                handler.activity.runOnUiThread(new CountdownDone());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Each tick posts a fresh instance holding that tick's counter value, because the views
         * must change on the UI thread.
         */
        private class CountdownTick implements Runnable {

            private final int timeOfCountdown;

            CountdownTick(int timeOfCountdown) {
                this.timeOfCountdown = timeOfCountdown;
            }

            @Override
            public void run() {
                handler.write_loading.setText("硬件重启中");
                handler.percentText.setText(String.format(handler.activity.getString(R.string.percent_format_num),(int)(timeOfCountdown*0.02)));
                handler.progressBar.setProgress((int)(timeOfCountdown*0.02));
            }
        }

        /**
         * The logged duration spans the whole upgrade, because startTime was set when the transfer
         * began.
         */
        private class CountdownDone implements Runnable {
            @Override
            public void run() {
                LogUtils.e("固件包升级成功" + ((double)System.currentTimeMillis() - handler.activity.startTime) / (60 * 1000));
                ToastUtils.showShort("升级成功");
                handler.dialog.dismiss();
            }
        }
    }

    /**
     * Windowed sender used when the MTU is below 200. sendLatent is a window of 1 to 5 blocks that
     * the device's confirmed offset may lag behind. Before sending, the sender waits for recent
     * device data, then waits for the confirmation to catch up. On a long lag it rewinds to the
     * device offset and narrows the window; otherwise it widens it. Per-packet rules tune the
     * window further from delay history and the BLE send queue length.
     */
    private class AdaptiveFirmwareSender implements Runnable {
        final DeviceManageActivity activity;
        final ProgressBar bar;
        final TextView percentText;
        final byte[] firmwareBytes;             // onDestroy clears the activity's field while this runs

        AdaptiveFirmwareSender(DeviceManageActivity activity, ProgressBar bar, TextView percentText) {
            this.activity = activity;
            this.firmwareBytes = activity.firmwareBytes;
            this.bar = bar;
            this.percentText = percentText;
        }

        @Override
        public void run() {
            // Collects the stop reason or the finish text so that one log line is written after
            // the loop.
            String errorMessage = null;
            activity.startTime = System.currentTimeMillis();
            int queueSize = 0;
            // sendLatent is the window in blocks. sendLatentTime counts 5 ms catch-up waits. times
            // counts consecutive checks that needed no wait.
            int sendLatent = 1;
            int sendLatentTime = 0;
            int times = 0;
            // As in the fixed sender, the inclusive bound lets i reach the length, where a
            // zero-sized block finishes the transfer.
            for (int i = activity.transferOffset; i <= firmwareBytes.length; ) {
                try {
                    if (i < activity.transferOffset) {
                        i = activity.transferOffset;
                    }
                    if (!activity.upgrading) {
                        errorMessage = ("升级线程--人为中断");
                        break;
                    }
                    // WriteMonitor sets this flag during device silence, and the sender holds
                    // here, checking about every 588 ms.
                    while (transferPaused) {
                        // 暂停后进入等待
                        Thread.sleep(588);
                        LogUtils.e("升级线程--传输暂停");
                    }

                    // This compares the absolute offset with the window size in bytes. Once i
                    // passes 5 × 360 = 1800, it is true before every block.
                    if (i > activity.blockSize * sendLatent ) {
                        // 发送包组的结尾，此时需要对比下进度以进行缓冲窗口的填写和调整
                        int waitCheckTimes = 0;
                        // 等待设备回报，约3秒内没有收到数据则判定通讯异常
                        while ((System.currentTimeMillis() - activity.lastSendTime) > 400) {
                            Thread.sleep(50);
                            LogUtils.e("升级线程--线程休眠--" + i);
                            waitCheckTimes += 1;
                            if (waitCheckTimes > 61) {
                                Message message = new Message();
                                message.what = activity.errorMsgWhat;
                                activity.uiHandler.sendMessage(message);
                                LogUtils.e("升级线程--线程中断--" + i);
                                // This only leaves the wait loop. The error handler clears
                                // upgrading, so the sender stops at its next upgrading check.
                                break;
                            }
                        }


                        // Waits until the device's offset is no more than sendLatent blocks behind
                        // i, for at most 50 × 5 ms. Example: i = 7200 with a window of 2 needs a
                        // confirmed offset of at least 6480.
                        while (activity.transferOffset < i - activity.blockSize * sendLatent && sendLatentTime < 50) {
                            sendLatentTime += 1;
                            // 等待设备确认进度，最多等待50*5ms
                            Thread.sleep(5);
                        }
                        if (sendLatentTime > 0) {
                            LogUtils.e(i + "升级线程--发送延迟--Times:" + sendLatentTime);
                            times = 0;
                        } else times += 1;
                        // A wait of more than 45 checks counts as a stall. Sending resumes from
                        // the device's confirmed offset and the window shrinks by one; otherwise
                        // the window grows, up to 5.
                        if (sendLatentTime > 45) {
                            LogUtils.e(i + "升级线程--发送重置--App:" + i + "--Device:" + activity.transferOffset +
                                    "--Times:" + sendLatentTime);
                            i = activity.transferOffset;
                            if (sendLatent > 1) sendLatent -= 1 ;
                        } else if (sendLatent < 5) {
                                sendLatent += 1;
                        }
                        // The wait counter is cleared here, so the stall test above judges each
                        // check on its own waits.
                        sendLatentTime = 0;
                    }
                    // 此处为单窗口数据包发送源头

                    int realBlockSize = activity.blockSize;
                    // The final block is trimmed to the bytes that remain, as in the fixed sender.
                    if (realBlockSize > firmwareBytes.length - i) {
                        realBlockSize = (firmwareBytes.length - i);
                    }
                    LogUtils.e("缓冲窗口:" + sendLatent + "升级线程--此次读取长度" + realBlockSize
                            + "-目前接收到" + i
                            + "-总长度:" + firmwareBytes.length
                            + "-耗时：" + ((double)System.currentTimeMillis() - activity.startTime) / (60 *1000)
                            + "-百分比:" + ((double)i / firmwareBytes.length) * 100);
                    if (realBlockSize > 0) {
                        byte[] sendBytes = new byte[realBlockSize];
                        System.arraycopy(firmwareBytes, i, sendBytes, 0, realBlockSize);
                        // The packet is framed the same way as in the fixed sender: total length,
                        // offset and chunk.
                        byte[] packageFirmData = OrderTool.makeFirmWareData(firmwareBytes.length, i, 1, 1, sendBytes.length, sendBytes);
                        byte[] data = new OrderTool().makeDataFrame(Orders.FirmwareUpdate, Orders.STATUS_OK, packageFirmData);
                        BleChannelManager.getInstance().send(activity.device, data);
                        i = i + realBlockSize;
                        // While six or fewer consecutive checks ran without delay, each packet
                        // narrows the window by one. After that, the window grows only while the
                        // BLE queue holds fewer than 5 frames, and falls back to 1 otherwise or
                        // once it reaches 5.
                        if (times <= 6) {
                            // 连续无延迟次数不超过6次时逐步缩小窗口
                            if (sendLatent > 1) {
                                sendLatent = sendLatent - 1;
                            }
                        } else {
                            // 超过6次则根据发送队列长度扩大或重置窗口
                            if (sendLatent < 5) {
                                queueSize = BleChannelManager.getInstance().getQueueSize();
                                if (queueSize < 5) {
                                    sendLatent = sendLatent + 1;
                                } else {
                                    sendLatent = 1;
                                }
                            } else {
                                sendLatent = 1;
                            }
                            times = 0;
                        }
                        // The 5 s first-block pause works as in the fixed sender, with blockSize
                        // 360, so it applies after the first block of a transfer started at 0.
                        if (i == activity.blockSize) {
                            Thread.sleep(5000); // 首包发出后等待设备准备
                            activity.lastSendTime = System.currentTimeMillis();
                        }
                        // Packets are spaced 120 ms apart when the window is wider than one block
                        // and 160 ms apart otherwise.
                        if (sendLatent > 1) {
                            Thread.sleep(120);
                        } else Thread.sleep(160);

                    } else {
                        activity.runOnUiThread(new AdaptiveSendFinisher());
                        // Clearing the saved position makes a later dialog for this image start
                        // over.
                        SPUtils.getInstance().remove(activity.getString(R.string.key_transfer_seek_position));
                        errorMessage = ("升级线程--发送固件包--完毕--失败"
                                + (System.currentTimeMillis() - activity.startTime) + "--"
                                + ((double)System.currentTimeMillis() - activity.startTime) / (60 *1000));
                        break;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // The reason is logged once, whether the loop stopped on request or finished sending.
            if (errorMessage != null) {
                LogUtils.e(errorMessage);
            }
        }

        /**
         * The UI thread shows 100 percent when the last block is sent; the write stage waits for
         * device reports.
         */
        private class AdaptiveSendFinisher implements Runnable {
            @Override
            public void run() {
                bar.setProgress(100);
                percentText.setText(String.format(activity.getString(R.string.percent_format_num), 100));
            }
        }
    }

    // 启动多线程来发送固件数据
    private void startAdaptiveFirmwareTransfer(View dialogView) {
        // Like startFirmwareTransfer, this binds the dialog's own progress views.
        ProgressBar progressBar = dialogView.findViewById(R.id.progress_bar_loading);
        TextView percentText = dialogView.findViewById(R.id.text_loading_percent);
        progressBar.setProgress(1);

        lastSendTime = System.currentTimeMillis();
        // Restored to 360 because a previous fixed-rate run may have left 180 in the shared field.
        blockSize = 360;

        new Thread(new AdaptiveFirmwareSender(this, progressBar, percentText)).start();
    }

    /**
     * Requires firmwareInfo, which the caller checks. The binary for the server's firmware id is
     * fetched. A non-empty reply is saved at firmwarePath and opens the upgrade dialog; an empty
     * one or a failed write only shows a toast.
     */
    private void downloadFirmware() {
        showTipDialog("固件下载中");
        Map<String, String> params = new HashMap<>();
        params.put(getString(R.string.key_ver_code), String.valueOf(firmwareInfo.getId()));
        okManager.TokenRequestGetByte(getString(R.string.handle_device_code_firmware), params, new OkManager.getByteCallBack() {
            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShort("固件下载失败");
                dismissTipDialog();
            }
            @Override
            public void onResponse(byte[] bytes) {
                LogUtils.e("downFirmWare"+bytes.length);
                dismissTipDialog();
                if (bytes.length > 0) {
                    // Writing to the versioned path lets the next click find the file and skip
                    // downloading.
                    if (FileUtils.writeFile(firmwarePath, bytes)) {
                        showUpgradeDialog();
                    } else ToastUtils.showShort("固件下载失败");
                }
                else ToastUtils.showShort("文件请求失败");
            }
        });
    }

    /**
     * Fills firmwareInfo and firmwarePath from the server's reply. It also shows whether that
     * version beats the hardware version stored by the 0x10 reply. An error reply is ignored,
     * leaving firmwareInfo null.
     */
    private void fetchFirmwareInfo() {
        // 从服务器获取最新固件信息
        Map<String, String> params = new HashMap<>();
        params.put(getString(R.string.param_token),
                SPUtils.getInstance().getString(getString(R.string.key_token)));
        okManager.TokenRequest(getString(R.string.handle_device_firmware), params, new OkManager.getJsonObjCallBack() {
            @Override
            public void onError(JSONObject jsonObject) {
            }
            @Override
            public void onResponse(JSONObject jsonObject) {
                Gson gson = new Gson();
                Type type = new TypeToken<ResultSingleRs<DeviceFirmwareBean>>() {
                }.getType();
                ResultSingleRs resultSingleRs = gson.fromJson(jsonObject.toString(), type);
                // Gson fills the generic wrapper through the TypeToken, so getRs comes back typed
                // as Object and needs this cast.
                firmwareInfo = (DeviceFirmwareBean) resultSingleRs.getRs();
                firmwarePath = AppUtils.getSavePath("FirmWare/") + "AlteMexFirm"+firmwareInfo.getVersionCode()+".bin";
                // This uses the same comparison as the click handler, so the label and the upgrade
                // gate agree.
                if (AppUtils.verCompared(firmwareInfo.getVersionCode(),SPUtils.getInstance().getString(getString(R.string.key_version_hard)),false)) {
                    tvDevManaNewVersion.setText(String.format(getString(R.string.firmware_new_version),firmwareInfo.getVersionCode()));
                } else {
                    tvDevManaNewVersion.setText("最新版本");
                }
            }
        });
    }

    /**
     * The firmware entry refuses while the device is working or storage permission is missing. It
     * returns silently when the server version is not newer, downloads when the file is absent,
     * and opens the dialog otherwise. The power entry does nothing.
     */
    @OnClick({R.id.tv_dev_mana_name, R.id.tv_dev_mana_power_remain, R.id.layout_dev_firmware, R.id.layout_dev_search_device})
    public void onViewClicked(View view) {
        String error = null;
        switch (view.getId()) {
            case R.id.layout_dev_firmware:
                if (BleChannelManager.getInstance().getDevice().isWorking()) {
                    error = ("设备工作中，请完成扫描任务后再试");
                    break;
                }
                // 申请读取写入权限
                String[] REQUEST_PERMISSIONS = {
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // Only the write permission is checked; the dialog asks for both.
                if (ContextCompat.checkSelfPermission(this, REQUEST_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showPerReqDialog(this, "下载升级文件需要使用", "手机存储来保存数据哦", REQUEST_PERMISSIONS);
                    break;
                }

                if (firmwareInfo != null) {

                    if (!AppUtils.verCompared(firmwareInfo.getVersionCode(),SPUtils.getInstance().getString(getString(R.string.key_version_hard)),false)) {
                        // The return skips the toast at the end of the method, so nothing is shown
                        // when no newer version exists.
                        return ;
                    }
                    File firmwareFile = new File(firmwarePath);
                    if (!firmwareFile.exists()) {
                        downloadFirmware();
                    } else {
                        showUpgradeDialog();
                    }
                } else error = ("获取升级信息失败");

                break;
            case R.id.tv_dev_mana_power_remain:
                break;
            case R.id.layout_dev_search_device:
                showDisconnectDialog();
                break;
            case R.id.tv_dev_mana_name:
                showRenameDialog();
                break;
        }
        if (error != null){
            ToastUtils.showShort(error);
        }
    }
    @Subscribe
    public void showDeviceNotifyData(final DeviceNotifyEvent event){
        // Only notifications from this screen's device are handled; any null part drops the event.
        if (event == null || event.getData() == null || event.getDevice() == null || !event.getDevice().getAddress().equals(device.getAddress())) {
            return;
        }
        byte[] data = event.getData();
        // 12 bytes is the fixed header: flag, four bytes in mac, two order bytes, one send byte
        // and a four-byte length.
        if (data.length < 12)
            return;

        LogUtils.e(Thread.currentThread().getName() + "- id -" + Thread.currentThread().getId() + "收到数据:设备管理 " + HexCodeUtils.bytesToHexString(data));

        byte[] flag = new byte[]{data[0]};
        byte[] mac = new byte[]{data[1],
                data[2], data[3], data[4]
        };
        // The two order bytes are swapped, so order[0] is the high byte from data[6] and order[1]
        // the low byte from data[5].
        byte[] order = new byte[]{data[6], data[5]};
        byte[] send = new byte[]{data[7]};
        // The length is little-endian, so it is reversed before hex parsing. Example: bytes 0A 00
        // 00 00 become "0000000a", which is 10.
        byte[] lengthInt = new byte[]{data[11], data[10], data[9], data[8]};
        byte[] enderFlag = new byte[]{data[data.length - 1]};

        // The value is parsed as a long, so a top bit set in the 32-bit field cannot overflow. A
        // declared length larger than the bytes after the header drops the frame; for example, 9
        // against a 20-byte frame.
        long declaredLength = Long.parseLong(HexCodeUtils.bytesToHexString(lengthInt), 16);
        if (declaredLength > data.length - 12) {
            return;
        }
        int length = (int) declaredLength;

        byte[] content = null;
        // With length 0, content stays null, and every branch below that needs content is skipped.
        if (length > 0) {
            content = new byte[length];
            for (int k = 12; k < 12 + length; k++) {
                content[k - 12] = data[k];
            }
        }
        LogUtils.e("onRecive: " + HexCodeUtils.bytesToHexString(flag) + " " +
               HexCodeUtils.bytesToHexString(mac) + " " +
               HexCodeUtils.bytesToHexString(order) + " " +
               HexCodeUtils.bytesToHexString(send) + " " +
               HexCodeUtils.bytesToHexString(lengthInt) + " " +
               HexCodeUtils.bytesToHexString(content) + " " +
               HexCodeUtils.bytesToHexString(enderFlag) +
                " 收发间隔：" + (System.currentTimeMillis() - lastSendTime));
        // Any accepted frame counts as device activity, which is what the adaptive sender and
        // WriteMonitor watch.
        lastSendTime = System.currentTimeMillis();

        // 设备主动发送的命令需要回应确认
        if (data[6] == 0x00) {
            if (content != null) {
                String orderStr = "80"+HexCodeUtils.bytesToHexString(new byte[]{data[5]});
                LogUtils.e("收到数据需要回应" + orderStr);
                byte[] toSend = new OrderTool().makeDataFrame(orderStr, Orders.STATUS_OK, null);
                BleChannelManager.getInstance().send(device,toSend);

                // The write report holds total size in bytes 0–3 and written bytes in 4–7, both
                // little-endian, followed by a status byte. The resulting percent and status go to
                // uiHandler.
                if (order[1] == 0x21 && content.length >= 9) {
                    // 收到固件写入回应，解析何种回应
                    byte[] sizeDat = new byte[4];
                    for (int k = 0; k < 4; k++) {
                        sizeDat[k] = content[3 - k];
                    }
                    byte[] sizeReDat = new byte[4];
                    for (int k = 0; k < 4; k++) {
                        sizeReDat[k] = content[7 - k];
                    }
                    byte successFlag = content[8];
                    int firmSize = Integer.valueOf(HexCodeUtils.bytesToHexString(sizeDat), 16);
                    int firmWritten = Integer.valueOf(HexCodeUtils.bytesToHexString(sizeReDat), 16);
                    LogUtils.e("firmSize:" + firmSize + "-firmWritten:" + firmWritten);
                    // Example: 18000 written of 36000 gives "50.00".
                    String percent = String.format(Locale.US, "%.2f", ((double)firmWritten / firmSize) * 100);
                    Message message = new Message();
                    message.what = writeProgressMsgWhat;
                    message.obj = percent;
                    message.arg1 = successFlag;
                    uiHandler.sendMessage(message);
                }
            }
        }

        // 根据回应类型解析数据
        if (order[0] == -128) {
            // A high order byte of 0x80, which reads -128 as a signed byte, marks replies to
            // commands this app sent.
            if (content != null) {

                // In the version reply, bytes 0–1 form the soft version and bytes 2–3 plus a
                // little-endian 16-bit value from 4–5 form the hard version. Bytes are printed
                // signed. Example: 01 02 03 04 0A 00 gives "1.2" and "3.4.10".
                if (order[1] == 0x10 && content.length >= 6) {
                    LogUtils.e( "showDeviceNotifyData: 收到固件信息");
                    byte bw1 = content[0];
                    byte bw2 = content[1];

                    byte aw1 = content[2];
                    byte aw2 = content[3];
                    byte[] aw3 = new byte[]{content[5], content[4]};

                    String appVersion = bw1 + "." + bw2;
                    String deviceVersion = aw1 + "." + aw2 + "." + Integer.parseInt(HexCodeUtils.bytesToHexString(aw3), 16);
                    // 保存版本信息（软件和硬件）
                    SPUtils.getInstance().put(getString(R.string.key_version_soft), appVersion);
                    // The stored hard version is what fetchFirmwareInfo and the click handler
                    // compare against, and what pollPowerLevel waits for.
                    SPUtils.getInstance().put(getString(R.string.key_version_hard), deviceVersion);
                    tvDevManaVersion.setText(String.format(getString(R.string.device_manage_current_version_format),deviceVersion));
                }

                // The device info reply holds a power byte, light and repeat bytes, and a
                // little-endian 16-bit interval in bytes 3–4.
                if (order[1] == 0x12 && content.length >= 5) {
                    LogUtils.e( "showDeviceNotifyData: 收到设备信息");
                    byte currPower = content[0]; // 电量状态字节
                    byte deviceLight = content[1]; // 指示灯亮度
                    byte scanRepeat = content[2]; // 连续扫描重复次数
                    int repeatInterval = Integer.parseInt(HexCodeUtils.bytesToHexString(new byte[]{content[4], content[3]}), 16); //2个字节
                    LogUtils.e("showDeviceNotifyData: -currPower:" + HexCodeUtils.bytesToHexString(content) +
                            "-deviceLight:" + deviceLight +
                            "-scanRepeat:" + scanRepeat +
                            "-repeatInterval:" + repeatInterval);
                    int thePowerIs = currPower;
                    // The byte is sign-extended to int, so powerFlag is -128 when the top bit is
                    // set and 0 otherwise. chargeBit is 0 or 64, and levelBits is 0 to 63.
                    int powerFlag = thePowerIs & ~0x7F;
                    int chargeBit = thePowerIs & 0x40;
                    int levelBits = thePowerIs & 0x3F;
                    LogUtils.e("thePowerIs: " + powerFlag + "-b:" + chargeBit + "-c:" + levelBits);
                    // Levels 0 to 6 map to 4 to 100; for example, byte 0x85 gives levelBits 5 and
                    // power 84. Because power is never below 4, the first reply ends the power
                    // stage of pollPowerLevel.
                    int power = levelBits * 16 + 4;
                    tvDevManaPowerRemain.setText(String.format(getString(R.string.percent_format_num), power));
                    pbDevManaPowerRemain.setProgress(power);
                    device.setPowerFlag(powerFlag);
                    device.setPower(power);
                    device.setDeviceLight(deviceLight);
                    device.setScanRepeat(scanRepeat);
                    device.setRepeatInterval(repeatInterval);
                    // Storing the updated device back into the manager lets code elsewhere read
                    // the new values.
                    BleChannelManager.getInstance().setDevice(device);
                }

                // 升级数据包，是否继续发送升级数据包参数
                if (order[1] == 0x20 && content.length >= 8 && firmwareBytes != null) {
                    LogUtils.e("showDeviceNotifyData: 收到固件回应的消息" + HexCodeUtils.bytesToHexString(content));
                    byte dataNumber = content[0];
                    byte packageValid = content[1];
                    byte[] deviceTransferOP = new byte[2];
                    for (int k = 0; k < deviceTransferOP.length; k++) {
                        deviceTransferOP[k] = content[3 - k];
                        // 因为低位在前， Android 16进制默认高位在前，所以顺序反转
                    }
                    byte[] deviceTransfer = new byte[4];
                    for (int k = 0; k < deviceTransfer.length; k++) {
                        deviceTransfer[k] = content[7 - k];
                    }
                    int deviceOffset = Integer.parseInt(HexCodeUtils.bytesToHexString(deviceTransfer), 16);

                    // The next chunk is the smaller of blockSize and the bytes remaining after the
                    // device's offset.
                    int cur_block_size = blockSize < (firmwareBytes.length - deviceOffset) ? blockSize : (firmwareBytes.length - deviceOffset) ;
                    // 取较小值
                    LogUtils.e("升级线程--此次读取长度" + cur_block_size
                            + "-目前接收到" + HexCodeUtils.bytesToHexString(deviceTransfer)
                            + "-toInt：" + deviceOffset
                            + "-firmTransfer:" + transferOffset
                            + "-总长度:" + firmwareBytes.length
                            + "-耗时：" + (((double)System.currentTimeMillis() - startTime) / (60 *1000))
                            + "-百分比:" + ((double)deviceOffset / firmwareBytes.length) * 100 + "%"
                            + "-编号" + dataNumber
                    + "-状态" + packageValid);

                    // Sender threads read this to skip ahead or rewind, and the close button saves
                    // it for resuming.
                    transferOffset = deviceOffset;
                    // In threaded mode, this only reports progress. Otherwise the reply drives the
                    // transfer directly: the next chunk goes out at the device's offset, and a
                    // zero remainder ends with the offset back at 0.
                    if (threaded) {
                        Message message = new Message();
                        message.what = progressMsgWhat;
                        message.obj = (int)packageValid;
                        message.arg1 = deviceOffset;
                        uiHandler.sendMessage(message);
                    }  else if (cur_block_size > 0) {
                        byte[] sendBytes = new byte[cur_block_size];
                        System.arraycopy(firmwareBytes, deviceOffset, sendBytes, 0, cur_block_size);
                        byte[] packageFirmData = OrderTool.makeFirmWareData(firmwareBytes.length, deviceOffset, 1, 1, sendBytes.length, sendBytes);
                        byte[] frame = new OrderTool().makeDataFrame(Orders.FirmwareUpdate, Orders.STATUS_OK, packageFirmData);
                        if (!BleChannelManager.getInstance().send(device,frame)) {
                            LogUtils.e("showDeviceNotifyData: 回应固件包失败" + (System.currentTimeMillis() - startTime) + "--" + ((double)System.currentTimeMillis() - startTime) /  (60 * 1000));
                        }
                        // 下一次发送起始点
                        transferOffset = deviceOffset + cur_block_size;
                    } else {
                        // 剩余字节为0，传输结束
                        LogUtils.e("showDeviceNotifyData: 固件包传输完毕" + (System.currentTimeMillis() - startTime) + "--" + ((double)System.currentTimeMillis() - startTime) /  (60 * 1000));
                        transferOffset = 0;
                    }
                }
            }
        }
    }

    // 轮询电量读取
    private void pollPowerLevel() {
        // This is the only exit besides having both values. Every other pass schedules another
        // call on a new main-thread Handler.
        if (isDestroyed()) return;      // the screen is closed: the poll ends
        // Power 0 means no device info has arrived yet. The request is resent every 80 ms until
        // the 0x12 reply sets a non-zero power.
        if (this.device.getPower() == 0) {
            byte[] send = new OrderTool().makeDataFrame(Orders.ChkDevInfo,Orders.STATUS_OK,null);
            BleChannelManager.getInstance().send(device,send);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollPowerLevel();
                }
            },80);
        } else {
            tvDevManaPowerRemain.setText(String.format(getString(R.string.percent_format_num), this.device.getPower()));
            pbDevManaPowerRemain.setProgress(this.device.getPower());
            // An empty stored hard version means no version reply yet, so a version request is
            // resent every 120 ms until one arrives.
            if ("".equals(SPUtils.getInstance().getString(getString(R.string.key_version_hard)))) {
                byte[] send = new OrderTool().makeDataFrame(Orders.ChkVersion,Orders.STATUS_OK,null);
                BleChannelManager.getInstance().send(device,send);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollPowerLevel();
                    }
                },120);
            } else tvDevManaVersion.setText(String.format(getString(R.string.device_manage_current_version_format),
                    SPUtils.getInstance().getString(getString(R.string.key_version_hard))));
        }
    }

    /**
     * Starts acknowledgement-driven sending by sending one 360-byte block at transferOffset. Later
     * blocks go out from the 0x20 branch of showDeviceNotifyData. arraycopy needs at least 360
     * bytes after transferOffset.
     */
    private void sendFirmwareBlock() {
        blockSize = 360;
        startTime = System.currentTimeMillis();

        if (firmwareBytes == null) {
            // This falls back to a fixed file name, not firmwarePath, and sends it without an MD5
            // or SHA-1 step.
            firmwareBytes = FileUtils.readFileToByteArray(AppUtils.getSavePath("FirmWare/") + "AlteMex.bin");
        }
        byte[] bytes = new byte[blockSize];
        if (firmwareBytes != null) {
            System.arraycopy(firmwareBytes, transferOffset, bytes, 0, blockSize);
            byte[] packageFirmData = OrderTool.makeFirmWareData(firmwareBytes.length,transferOffset,1,1,bytes.length,bytes);
            byte[] data = new OrderTool().makeDataFrame(Orders.FirmwareUpdate, Orders.STATUS_OK, packageFirmData);
            if(BleChannelManager.getInstance().send(device,data)){
                LogUtils.e("升级线程--固件开始成功" + transferOffset);
            }
        } else {
            ToastUtils.showShort("固件包读取失败");
        }
    }

    // 升级弹框
    @SuppressLint("HandlerLeak")
    private void showUpgradeDialog() {

        // Builds the upgrade dialog and its own UpgradeHandler. On first use it verifies and loads
        // the image and restores a saved offset. It then marks the upgrade running, starts a
        // sender and shows the dialog. A failed check returns before anything is sent or shown.
        View upgradeView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_firmware_upgradation, null);
        final ScreenWidthDialog upgradeDialog = new ScreenWidthDialog.Builder(this).create(upgradeView);
        ImageView closeButton = upgradeView.findViewById(R.id.iv_close);
        final TextView write_loading = upgradeView.findViewById(R.id.write_loading);
        final TextView percentText = upgradeView.findViewById(R.id.text_loading_percent);
        final TextView eta_loading = upgradeView.findViewById(R.id.eta_loading);
        final ProgressBar progressBar = upgradeView.findViewById(R.id.progress_bar_loading);
        // Back cannot dismiss the dialog, so the close icon is the only way out, and it saves the
        // position.
        upgradeDialog.setCancelable(false);

        // Each dialog gets its own handler, bound to these views, which replaces the one from any
        // earlier dialog.
        uiHandler = new UpgradeHandler(this, upgradeDialog, eta_loading, progressBar, percentText, write_loading, closeButton);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current confirmed offset is saved for the resume check below, and the
                // senders stop at their next block.
                SPUtils.getInstance().put(getString(R.string.key_transfer_seek_position), transferOffset);
                upgrading = false;
                DeviceManageActivity.transferPaused = false;
                upgradeDialog.dismiss();
            }
        });

        // Verification and resume lookup happen only on the first open in this activity. Later
        // opens reuse the image and the in-memory transferOffset.
        if (firmwareBytes == null) {

            // The file's MD5 must equal the server's value. A mismatch deletes the file, so the
            // next click downloads it again.
            if (!firmwareInfo.getMD5().equals(MD5Utils.encode(new File(firmwarePath)))) {
                if (new File(firmwarePath).delete()) {LogUtils.e("文件校验未通过，删除升级包");}
                // 校验失败， 删除文件
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort("文件校验未通过,升级停止");
                    }
                });
                return;
            }

            // 读取固件到缓存
            firmwareBytes = FileUtils.readFileToByteArray(firmwarePath);
            // The SHA-1 digest is appended through mixByte and also keys the resume record, so a
            // different image never resumes at an old offset.
            byte[] sha = EncryptUtils.encryptSHA1( firmwareBytes );
            if (sha != null) {
                firmwareBytes =  OrderTool.mixByte(firmwareBytes, sha);
                String savedAddr = SPUtils.getInstance().getString(getString(R.string.key_seek_device_address),"");
                String savedSha = SPUtils.getInstance().getString(getString(R.string.key_seek_sha),"");
                // A resume needs both the same device address and the same image digest. Otherwise
                // the transfer starts at 0 and the new pair is recorded.
                if (!device.getAddress().equals(savedAddr) || !savedSha.equals(HexCodeUtils.bytesToHexString(sha))) {
                    LogUtils.e( "showFirmUpWin: 缓存升级设备信息");
                    // 未找到升级存档
                    transferOffset = 0;
                    SPUtils.getInstance().put(getString(R.string.key_seek_device_address),
                            device.getAddress());
                    SPUtils.getInstance().put(getString(R.string.key_seek_sha), HexCodeUtils.bytesToHexString(sha));
                } else {
                    // A saved position equal to the full length is not reused, leaving
                    // transferOffset unchanged. Example: 7200 saved resumes at 7200.
                    if (SPUtils.getInstance().getInt(getString(R.string.key_transfer_seek_position), 0) != firmwareBytes.length) {
                        transferOffset = SPUtils.getInstance().getInt(getString(R.string.key_transfer_seek_position), 0);
                    }
                    LogUtils.e( "showFirmUpWin: 读取升级设备信息"+transferOffset);
                }
            } else {
                // 解析失败，请重新更新固件操作
                ToastUtils.showShort("文件解析失败");
                return;
            }
        }
        // 此处开始读取，或恢复固件包传送
        upgrading = true;
        // With an MTU below 200, the adaptive 360-byte sender runs; otherwise the fixed 180-byte
        // sender runs.
        if (threaded) {
            // 多线程发送固件
            if (AppConstants.Mtu < 200) {
                // 不同Mtu的所使用不同传输方案
                startAdaptiveFirmwareTransfer(upgradeView);
            } else {
                startFirmwareTransfer(upgradeView);
            }
        }
        else sendFirmwareBlock();
        // The dialog appears after sending has started; early returns above never show it.
        upgradeDialog.show();
    }

    /**
     * Confirming releases the device and records a disconnect flag. About 3.5 s later it dismisses
     * the dialog if the window has focus and always finishes the activity.
     */
    private void showDisconnectDialog() {
        View disconnectView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_disconnect_record,null);
        final ScreenWidthDialog disconnectDialog = new ScreenWidthDialog.Builder(this).create(disconnectView);
        disconnectDialog.setCancelable(false);
        final ImageView closeIcon = disconnectView.findViewById(R.id.iv_close);
        final TextView tipText = disconnectView.findViewById(R.id.text_disconnect_tip_1);
        TextView tipText2 = disconnectView.findViewById(R.id.text_disconnect_tip_2);
        final TextView disconnectButton = disconnectView.findViewById(R.id.text_disconnect);
        tipText.setText("点击确定,5秒后将断开设备");
        tipText2.setVisibility(View.GONE);
        disconnectButton.setVisibility(View.VISIBLE);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectDialog.dismiss();
            }
        });
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleChannelManager.getInstance().releaseDevice();
                disconnectButton.setVisibility(View.GONE);
                closeIcon.setVisibility(View.GONE);
                tipText.setText("断开中，请稍等");
                // Stores 1 under the disconnect key so other code can tell this disconnect was
                // user-initiated.
                SPUtils.getInstance().put(getString(R.string.key_disconnect_handle),1);
                // 延迟关闭
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasWindowFocus()) {
                            disconnectDialog.dismiss();
                        }
                        finish();
                    }
                }, 3500L);
            }
        });
        disconnectDialog.show();
    }

    /**
     * The dialog closes only when the rename frame is queued successfully. Otherwise it stays open
     * with a failure toast.
     */
    private void showRenameDialog() {
        View renameView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_change_device_name,null);
        final ScreenWidthDialog renameDialog = new ScreenWidthDialog.Builder(this).create(renameView);
        ImageView iv_close = renameView.findViewById(R.id.iv_close);
        //输入框
        final EditText edt_device_name = renameView.findViewById(R.id.edt_device_name);
        //确认
        TextView tv_confirm = renameView.findViewById(R.id.tv_confirm);

        //关闭
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = null;
                // The emptiness test uses the untrimmed text, so a name of only spaces passes and
                // is sent as the bare fixed prefix.
                if (edt_device_name.getText().toString().equals("")) {
                    ToastUtils.showLong("请输入设备名");
                } else {
                    // The trimmed input gets a fixed prefix before OrderTool encodes it into the
                    // name frame.
                    byte[] dat = new OrderTool().makeDataFrame(Orders.SetDeviceName, Orders.STATUS_OK, OrderTool.makeModDevName("AlteMex_" + edt_device_name.getText().toString().trim()));
                    if (BleChannelManager.getInstance().send(device, dat)) {
                        renameDialog.dismiss();
                        message = ("修改成功,重启设备连接后生效");
                    } else message = ("修改失败");
                }
                if (message != null){
                    ToastUtils.showShort(message);
                }
            }
        });

        renameDialog.show();
    }
}
