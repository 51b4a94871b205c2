/*
 * Drives a timed first-pass scan on a device reached over BLE. startSimpleScan sends the start
 * order and runs a 120-second countdown. Meanwhile showDeviceNotifyData takes notification frames
 * from the current device, acknowledges some, and dispatches them by type: power updates refresh
 * the power row, scan hits go into scannedCameras, and CRC-checked network topology payloads go to
 * onReceiveData, which keeps apList and per-entry flow samples up to date. stopScan runs when the
 * countdown ends or the skip dialog is confirmed. It hands the entries that isCamera accepts to
 * the bound CamDetectService and then routes to the deep scan, a cloud lookup, the position screen
 * or a nothing-found dialog. onCreate binds views, registers with both event buses, loads the
 * cached device, may start a scan at once and binds the service; onDestroy undoes the
 * registrations and the binding.
 */
package com.altemex.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eventbus.EventBusHolder;

import app.ble.BleChannelManager;

import device.BleDevice;

import event.DeviceNotifyEvent;

import com.google.gson.Gson;
import com.altemex.R;
import com.altemex.Bean.CameraInfo;
import com.altemex.Bean.MessageEvent;
import com.altemex.Tools.Encrypt.CrcEncrypt;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Orders.Orders;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.HexadecimalConver;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.ScreenUtils;
import com.altemex.Tools.Util.TimeUtils;
import com.altemex.Tools.Util.TipHelper;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.Tools.Util.udpDetectDevBean;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.activity.service.CamDetectService;
import com.altemex.activity.setting.DeviceManageActivity;
import com.altemex.base.BaseSlideActivity;
import com.altemex.widget.ScreenWidthDialog;
import com.altemex.widget.CoorDinatorMenu.CoordinatorMenu;
import com.altemex.widget.scan.ScanView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ScanSimpleActivity extends BaseSlideActivity {
    @BindView(R.id.tv_scan_simple_devname)
    TextView tvScanSimpleDevname;
    @BindView(R.id.sv_scan_simple_gif)
    ScanView svScanSimpleGif;
    @BindView(R.id.tv_scan_simple_time)
    TextView tvScanSimpleTime;
    @BindView(R.id.tv_scan_simple_jump)
    TextView tvScanSimpleJump;
    @BindView(R.id.layout_scan_simple_text)
    LinearLayout layoutScanSimpleText;
    @BindView(R.id.layout_scan_simple_dev)
    LinearLayout layoutScanSimpleDev;
    @BindView(R.id.pb_power)
    ProgressBar pbPower;
    @BindView(R.id.tv_power)
    TextView tvPower;
    @BindView(R.id.layout_scan_simple_power)
    LinearLayout layoutScanSimplePower;
    @BindView(R.id.iv_search_set)
    ImageView ivSearchSet;
    @BindView(R.id.iv_search_doubt)
    ImageView ivSearchDoubt;
    @BindView(R.id.cm_search_menu)
    CoordinatorMenu cmSearchMenu;
    @BindView(R.id.tv_charge_stat)
    TextView tvChargeStat;
    @BindView(R.id.tv_charging)
    TextView tvCharging;

    /**
     * True from a successful start order until stopScan, a disconnect message or onDestroy. The
     * countdown thread loops while it stays true, and stopScan does nothing while it is false.
     */
    private boolean scanning = false;
    /**
     * Scan length in seconds. The countdown shows scanDuration minus the whole seconds elapsed and
     * stops the scan at zero.
     */
    private int scanDuration = 120;
    /**
     * Wall-clock milliseconds when the last start attempt began; the countdown measures from it.
     */
    private long scanStartTime = 0;
    /**
     * Read once in onCreate from BleChannelManager and possibly null. When it is null the device
     * and power rows are hidden and checkPowerPeriodically returns at its first call.
     */
    private BleDevice device;
    /**
     * Reset to zero when a scan starts and increased by each notification whose type low byte is
     * 2.
     */
    private int retryCount = 0;
    /**
     * Static, so it outlives this activity and is shared by every instance. It is cleared when a
     * scan starts and appended by type 0x01 notifications, and any entry in it sends stopScan to
     * the deep scan.
     */
    public static List<CameraInfo> scannedCameras = new ArrayList<>();
    private boolean emptyResult = false;
    /**
     * True while a dialog from showLowPowerDialog is open, so a second one is not stacked on it;
     * both dialog buttons clear it.
     */
    private boolean powerAlertShown = false;
    private boolean serviceBound = false;
    /**
     * Set only in onServiceConnected. Until then stopScan hands no entries to the service and
     * reads no results from it.
     */
    private CamDetectService detectService = null;
    CamDetectService.DeviceBinder detectBinder = null;
    private ServiceConnection serviceConnection;

    /**
     * Map id of the topology being collected, where 0 means none yet. A payload carrying a
     * different id clears apList first.
     */
    private int currentMapId = 0;
    /**
     * Entries built by onReceiveData from topology payloads and read by stopScan to pick
     * candidates. Entries are found by id, not by MAC.
     */
    private List<WifiApInfo> apList = new ArrayList<>();
    /**
     * One apList entry for an AP or station from the topology data, matched by id. setApId
     * writes apId while setStatus writes status. Channel, rssi and secondary channel are
     * accepted but not kept. The flow lists are returned live and are filled through their
     * getters.
     */
    public static class WifiApInfo {
        private int apId;
        private String mac;
        private int id;
        private String ssid;
        /**
         * 1 for entries created from AP records and 0 for new stations. stopScan passes it to the
         * service as the device type and passes status as the type.
         */
        private int type;
        private int status;
        /**
         * Running totals: set from AP or station records, then increased by every flow record
         * whose checksum matches.
         */
        private int upStream;
        private int downStream;
        /**
         * Milliseconds of the entry's creation or last flow sample. Flow records compare against
         * it to space out samples.
         */
        private long timestamp;
        /**
         * Decoded flow sizes, with at most one sample per payload and only after more than 2500 ms
         * since the last one; isCamera reads them.
         */
        private List<Integer> downFlows = new ArrayList<>();
        private List<Integer> upFlows = new ArrayList<>();

        public void setApId(int value) {
            this.apId = value;
        }

        public void setTimestamp(long value) {
            this.timestamp = value;
        }

        public void setMac(String value) {
            this.mac = value;
        }

        /**
         * Classifies an entry as a likely camera from its flow samples alone. Type 1 entries,
         * which onReceiveData gives to APs, are always rejected, and so are entries with no down
         * or no up samples. Zero samples count toward list sizes but not toward the means.
         */
        public boolean isCamera() {
            if (getType() == 1) {
                return false;
            } else if (downFlows.size() == 0 || upFlows.size() == 0) {
                return false;
            } else {
                LogUtils.i("udpDetectCamWithFeature:" + getMac() + "\nDownFlowStreamArr:" + new Gson().toJson(getDownFlows()) + "\nUpFlowStreamArr:" + new Gson().toJson(getUpFlows()));
                int downFlowAve = 0;
                int downTransmission = 0;
                for (Integer k : downFlows) {
                    if (k > 0) {
                        downTransmission += 1;
                        downFlowAve += k;
                    }
                }
                // Only positive samples are averaged. If every down sample is zero the entry is
                // rejected, which also keeps the division below from dividing by zero.
                if (downTransmission < 1) {
                    return false;
                } else {
                    // Integer division truncates, so samples 10 and 21 give a mean of 15.
                    downFlowAve = downFlowAve / downTransmission;
                }
                LogUtils.i("CamWithFeature:" + getMac() + "间隔downFlowAve:" + downFlowAve);
                // A positive down mean above 50 rules the entry out.
                if (downFlowAve > 50) {
                    return false;
                }


                int upFlowAve = 0;
                int upTransmission = 0;
                for (Integer k : upFlows) {
                    if (k > 0) {
                        upTransmission += 1;
                        upFlowAve += k;
                    }
                }
                if (upTransmission < 1) {
                    return false;
                } else {
                    upFlowAve = upFlowAve / upTransmission;
                }
                // Share of up samples that are positive; for example, 4 positive out of 5 gives
                // 0.8.
                float notNullWeight = (float) upTransmission / upFlows.size();
                LogUtils.i("CamWithFeature:" + getMac() + "间隔-upFlowAve:" + upFlowAve + "-notNullWeight:" + notNullWeight);

                double variance = 0.0;
                for (Integer k : upFlows) {
                    if (k > 0) {
                        variance += Math.pow((k - upFlowAve), 2);
                    }
                }
                // The squared deviations are summed over positive samples only, but the divisor
                // after the square root is the full sample count, zeros included. Example: up
                // samples 60, 70, 0, 80, 60 give mean 67 and squares 49+9+169+49 = 276, so the
                // result is sqrt(276)/5, about 3.3.
                double standardDeviation = Math.sqrt(variance) / (upFlows).size();
                LogUtils.i("CamWithFeature:" + getMac() + "间隔-standardDeviation:" + standardDeviation);
                // Two acceptance bands. The first is an up mean of 41 to 99 that is present in
                // more than 60% of samples with spread under 35. The second is an up mean above
                // 100 present in more than 80% with spread under 50. A mean of exactly 100, or of
                // 40 or less, matches neither. The example above, mean 67 with weight 0.8 and
                // spread 3.3, is accepted.
                if (40 < upFlowAve && upFlowAve < 100 && notNullWeight > 0.6 && standardDeviation < 35) {
                    return true;
                } else if (100 < upFlowAve && notNullWeight > 0.8 && standardDeviation < 50) {
                    return true;
                } else {
                    return false;
                }

            }
        }

        public int getApId() {
            return this.apId;
        }

        // the channel is not kept
        public void setChannel(int value) {
        }


        public void setSsid(String value) {
            this.ssid = value;
        }

        public int getType() {
            return this.type;
        }

        public void setType(int value) {
            this.type = value;
        }

        public int getDownStream() {
            return this.downStream;
        }

        public void setDownStream(int value) {
            this.downStream = value;
        }

        public List<Integer> getDownFlows() {
            return this.downFlows;
        }

        public void setId(int value) {
            this.id = value;
        }

        public int getId() {
            return this.id;
        }

        // the signal strength is not kept
        public void setRssi(int value) {
        }

        public String getMac() {
            return this.mac;
        }

        // the secondary channel is not kept
        public void setSecChannel(int value) {
        }

        public String getSsid() {
            return this.ssid;
        }

        public void setStatus(int value) {
            this.status = value;
        }

        public int getStatus() {
            return this.status;
        }


        public void setUpStream(int value) {
            this.upStream = value;
        }

        public int getUpStream() {
            return this.upStream;
        }

        public List<Integer> getUpFlows() {
            return this.upFlows;
        }

        public long getTimestamp() {
            return this.timestamp;
        }
    }

    /**
     * Decodes a one-byte size: the top two bits pick a scale and the low six bits give v. Flag 0
     * gives v (0 to 63), flag 1 gives (v+16)*4 (64 to 316), flag 2 gives (v+10)*32 (320 to 2336)
     * and flag 3 gives (v+9)*256 (2304 to 18432). Example: 0x45 has flag 1 and v 5, so (5+16)*4 =
     * 84. The mask after the shift drops the sign bits, so a negative byte decodes the same as its
     * unsigned value.
     */
    private int decodeLengthField(byte data) {
        int flag = (data >> 6) & 0x03;
        int dataLength = 0;
        if (flag == 0) {
            dataLength = (data & 0x3f);
        }
        if (flag == 1) {
            dataLength = ((data & 0x3f) + 0x10) * 4;
        }
        if (flag == 2) {
            dataLength = ((data & 0x3f) + 0x0a) * 32;
        }
        if (flag == 3) {
            dataLength = ((data & 0x3f) + 0x09) * 256;
        }
        return dataLength;
    }

    /**
     * True when data holds length bytes starting at offset. Null, negative offsets and negative
     * lengths are rejected. The length is compared with the room left rather than with offset plus
     * length, so the sum cannot overflow. Example: in a 10-byte array at offset 4, length 6 fits
     * and length 7 does not; offset 10 with length 0 fits.
     */
    private boolean fitsIn(byte[] data, int offset, int length) {
        return data != null && offset >= 0 && length >= 0 && offset <= data.length && length <= data.length - offset;
    }

    /**
     * Adds the bytes as signed values and keeps the low eight bits, which equals the unsigned byte
     * sum modulo 256. Example: 0x01, 0x02 and 0xFF sum to 1+2-1 = 2. onReceiveData compares this
     * sum over an entry's stored MAC with the verify byte of each rssi or flow record.
     */
    private int checksum(byte[] data) {
        int checksum = 0;
        for (byte i : data) {
            checksum += i;
        }
        return checksum & 0xff;
    }

    /**
     * Shows at most one dialog at a time. The flag is set after show and cleared by either button,
     * so a call while the dialog is open returns at once.
     */
    private void showLowPowerDialog() {
        if (powerAlertShown) {
            return;
        }
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_public, null);
        ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this).create(view);
        ImageView dialogClose = view.findViewById(R.id.dialog_close);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogMessage = view.findViewById(R.id.dialog_message);
        TextView dialogConfirm = view.findViewById(R.id.dialog_confirm);
        dialogTitle.setText("电量过低");
        dialogMessage.setText("请及时充电");
        dialogConfirm.setVisibility(View.VISIBLE);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                powerAlertShown = false;
                dialog.dismiss();
            }
        });
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                powerAlertShown = false;
                dialog.dismiss();
            }
        });
        dialog.show();
        powerAlertShown = true;
    }

    /**
     * Runs on the main looper, because the first call comes from a Handler made in onCreate, and
     * it reschedules itself every two minutes. An early return for a null device or a hidden
     * screen also ends the cycle, since only onCreate starts it. A power of 0 counts as not yet
     * reported: nothing is shown, but the check still repeats.
     */
    private void checkPowerPeriodically() {
        // Without a device there is no power to check.
        if (device == null) {
            return;
        }
        if (!this.isVisible()) {
            LogUtils.i("电量:提醒，程序后台，提醒退出" + this.isVisible());
            return;
        }
        if (device.getPower() != 0) {
            // Warns only when the device is not charging (charge state 0; the notification handler
            // stores bit 6 there) and power is at or below 65. During a scan a toast replaces the
            // dialog.
            if ((device.getChargeState() == 0) && (device.getPower() <= 65)) {
                LogUtils.i("电量:提醒" + device.getChargeState() + "-" + device.getPower());
                if (scanning) {
                    ToastUtils.showShort("设备电量过低请及时充电");
                } else {
                    showLowPowerDialog();
                }
            } else {
                LogUtils.i("电量:充足" + device.getChargeState() + "-" + device.getPower());
            }
        } else {
            LogUtils.i("电量:设备信息没有更新" + device.getChargeState() + "-" + device.getPower());
        }
        // A new Handler on the current looper posts the next run two minutes later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                checkPowerPeriodically();
            }
        }, 2 * 60 * 1000);
    }

    /**
     * Builds a device-info query frame with no payload and sends it to the current device.
     * showDeviceNotifyData calls it after notifications while the stored power is still 0, and a
     * type 0x12 reply then fills in power, light and repeat settings.
     */
    private void queryDeviceInfo() {
        LogUtils.i("initDevInfo: ");
        OrderTool orderTool = new OrderTool();
        byte[] queryDevInfo = orderTool.makeDataFrame(Orders.ChkDevInfo, Orders.STATUS_OK, null);
        BleChannelManager.getInstance().send(device, queryDevInfo);
    }

    /**
     * Asks before ending the scan early. Back and outside touches cannot dismiss the dialog; only
     * its close button does, or confirming, which calls stopScan so the normal result routing
     * runs.
     */
    private void showSkipDialog() {
        LogUtils.i("showJump: ");
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_public, null);
        ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this).create(view);
        dialog.setCancelable(false);
        ImageView dialogClose = view.findViewById(R.id.dialog_close);
        ImageView dialogIcon = view.findViewById(R.id.dialog_icon);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogMessage = view.findViewById(R.id.dialog_message);
        TextView dialogConfirm = view.findViewById(R.id.dialog_confirm);
        dialogIcon.setImageDrawable(getDrawable(R.drawable.ic_jump));
        dialogTitle.setVisibility(View.GONE);
        dialogMessage.setText("您确定要跳过吗");
        dialogConfirm.setVisibility(View.VISIBLE);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScan();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * A scan-start message starts a scan only while the screen is visible, and startSimpleScan's
     * own guards still apply after that.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        if (messageEvent.getMesType() == MessageEvent.simpleScanStart) {
            if (this.isVisible()){
                startSimpleScan();
            }
        }

        // On disconnect the flag drops, which ends the countdown thread, and the view switches to
        // a disconnected state. The instance then unregisters from both buses, the same two calls
        // onDestroy makes.
        if (messageEvent.getMesType() == MessageEvent.bleConnDisCon) {
            scanning = false;
            svScanSimpleGif.reset();
            tvScanSimpleTime.setVisibility(View.GONE);
            tvScanSimpleJump.setVisibility(View.GONE);
            tvScanSimpleDevname.setText("设备已断开");
            layoutScanSimpleText.setVisibility(View.VISIBLE);
            EventBus.getDefault().unregister(this);
            EventBusHolder.getInstance().unregister(this);
        }
    }

    /**
     * Parses one CRC-checked topology payload: two map-id bytes, then tagged records, then the two
     * CRC bytes. Apart from the start and end markers, each record has a tag byte, a signed length
     * byte and that many bytes. Records change apList in place. A short record, one that runs past
     * the end, or an unknown tag stops the parse and keeps whatever was already applied.
     */
    public void onReceiveData(byte[] theContent) {
        LogUtils.i("onReceiveDoData:" + HexCodeUtils.bytesToHexString(theContent));
        int index;
        int payloadLength;
        int rssId, rssRssi, rssVerify, flowId, flowUp, flowDown, flowVerify, rssiFlowId, rssiFlowRssi, rssiFlowUp, rssiFlowDown, rssiFlowVerify;
        // One timestamp serves the whole payload, so every entry touched here gets the same time
        // and gains at most one flow sample per payload.
        long nowTime = System.currentTimeMillis();

        // The map id is little-endian: bytes 0x34, 0x12 become hex 1234, which is 4660.
        String mapId = HexCodeUtils.bytesToHexString(new byte[]{theContent[1], theContent[0]});
        int newMapId = Integer.parseInt(mapId, 16);
        if (currentMapId == 0) {
            currentMapId = newMapId;
            LogUtils.i("WifiInfoAna:设置MapId" + newMapId);
        }
        // A new map id discards every entry along with its flow samples, so samples build up only
        // while the device keeps reporting the same map.
        if (newMapId != currentMapId) {
            currentMapId = newMapId;
            apList.clear();
            LogUtils.i("WifiInfoAna:重新设置MapId" + newMapId);
        }
        LogUtils.i("WifiInfoAna:开始处理数据:" + HexCodeUtils.bytesToHexString(theContent) + "-总数据长度:" + theContent.length);
        // index moves only inside the tag branches, and each branch adds its record's full size
        // before the next pass.
        for (index = 2; index < theContent.length; ) {
            String its;
            // Stops two bytes before the end, where the CRC bytes sit, so they are never read as a
            // tag.
            if (index >= theContent.length - 2) {
                its = "WifiInfoAna:数据解析完成，更新数据";
                LogUtils.i(its);
                break;
            } else {
                // Only these eight tags are known; any other byte ends the parse with a toast.
                if (theContent[index] == 0x00 || theContent[index] == 0x01 || theContent[index] == 0x10 || theContent[index] == 0x20 || theContent[index] == 0x21 || theContent[index] == 0x40 || theContent[index] == 0x50 || theContent[index] == 0x60) {
                    if (theContent[index] == 0x00) {
                        LogUtils.i("WifiInfoAna:网络拓扑结构传输开始");
                        // The start marker takes two bytes and has no length field. The same pass
                        // then checks the byte after it for the end marker or a record tag.
                        index += 2;
                    }
                    // The end marker stops the parse even if bytes remain after it.
                    if (theContent[index] == 0x01) {
                        its = "WifiInfoAna:网络拓扑结构传输结束:" + index + "-总长度：" + theContent.length;
                        LogUtils.i(its);
                        break;
                    } else {
                        if (theContent[index] == 0x10) {
                            index += 1;
                            // The length byte is signed, so 0x80 and above read as negative and
                            // fitsIn rejects them.
                            payloadLength = theContent[index];
                            index += 1;
                            // An AP record needs at least 13 bytes: MAC (6), id, rssi, channel,
                            // secondary channel, up, down and SSID length, followed by the SSID.
                            if (payloadLength < 13 || !fitsIn(theContent, index, payloadLength)) {
                                break;
                            }
                            byte[] apData = new byte[payloadLength];
                            System.arraycopy(theContent, index, apData, 0, payloadLength);
                            int i = 0;
                            byte[] apMac = new byte[6];
                            System.arraycopy(apData, i, apMac, 0, 6);
                            i += 6;
                            int apId = apData[i];
                            apId &= 0xff;
                            i += 1;
                            int apRssi = apData[i];
                            apRssi &= 0xff;
                            i += 1;
                            int apChannel = apData[i];
                            apChannel &= 0xff;
                            i += 1;
                            int apSecChannel = apData[i];
                            apSecChannel &= 0xff;
                            i += 1;
                            int apUpStream = apData[i];
                            // Up and down sizes use the same scaled one-byte encoding as the flow
                            // records.
                            apUpStream = decodeLengthField((byte) apUpStream);
                            i += 1;
                            int apDownStream = apData[i];
                            apDownStream = decodeLengthField((byte) apDownStream);
                            i += 1;
                            int apSsidLen = apData[i];
                            apSsidLen &= 0xff;
                            // The SSID must lie inside this record's payload, not merely inside
                            // the frame.
                            if (!fitsIn(apData, i + 1, apSsidLen)) {
                                break;
                            }
                            byte[] apSsid = new byte[apSsidLen];
                            System.arraycopy(apData, i + 1, apSsid, 0, apSsidLen);
                            its = "WifiInfoAna:ap信息结束-Mac:" + HexCodeUtils.bytesToHexString(apMac)
                                    + "-Id:" + apId
                                    + "-apRssi:" + apRssi
                                    + "-apChannel:" + apChannel
                                    + "-apSecChannel:" + apSecChannel
                                    + "-apUpStream:" + apUpStream
                                    + "-apDownStream:" + apDownStream
                                    + "-apSsidLen:" + apSsidLen
                                    + "-apSsid:" + HexadecimalConver.decode(HexCodeUtils.bytesToHexString(apSsid));
                            LogUtils.i(its);
                            // index moves past the record here, before apList is touched, so the
                            // list work below cannot change where parsing resumes.
                            index = index + payloadLength;
                            // Id 0xff removes the entry with this MAC. Entries whose apId equals
                            // the removed entry's id get apId 0; station records store their AP id
                            // through setApId. If no MAC matches, apIdK stays 0 and the second
                            // loop changes nothing.
                            if (apId == 0xff) {
                                int apIdK = 0;
                                for (WifiApInfo k : apList) {
                                    if (k.getMac().equals(HexCodeUtils.bytesToHexString(apMac))) {
                                        apIdK = k.getId();
                                        apList.remove(k);
                                        break;
                                    }
                                }
                                for (int kk = 0; kk < apList.size(); kk++) {
                                    if (apIdK == apList.get(kk).getApId()) {
                                        apList.get(kk).setApId(0);
                                    }
                                }
                            } else {
                                WifiApInfo wifiApInfo = new WifiApInfo();
                                wifiApInfo.setMac(HexCodeUtils.bytesToHexString(apMac));
                                wifiApInfo.setId(apId);
                                wifiApInfo.setRssi(apRssi);
                                wifiApInfo.setChannel(apChannel);
                                wifiApInfo.setSecChannel(apSecChannel);
                                wifiApInfo.setUpStream(apUpStream);
                                wifiApInfo.setDownStream(apDownStream);
                                wifiApInfo.setTimestamp(nowTime);
                                if (apList.size() == 0) {
                                    // The first AP is typed and named as a later new one is.
                                    wifiApInfo.setType(1);
                                    wifiApInfo.setSsid(HexadecimalConver.decode(HexCodeUtils.bytesToHexString(apSsid)));
                                    apList.add(wifiApInfo);
                                } else {
                                    // An update keeps the stored status, type and SSID but
                                    // replaces the object. Up and down totals therefore come from
                                    // this record, and the flow samples collected for this id
                                    // start over empty.
                                    for (int kk = 0; kk < apList.size(); kk++) {
                                        if (wifiApInfo.getId() == apList.get(kk).getId()) {
                                            LogUtils.i(HexCodeUtils.bytesToHexString(apMac) + "间隔 WifiInfoAna 0x10 ap信息：" + (nowTime - apList.get(kk).getTimestamp()) + "设备信息-更新设备-" + HexCodeUtils.bytesToHexString(apMac));
                                            wifiApInfo.setStatus(apList.get(kk).getStatus());
                                            wifiApInfo.setType(apList.get(kk).getType());
                                            wifiApInfo.setSsid(apList.get(kk).getSsid());
                                            String oldMac = apList.get(kk).getMac();
                                            apList.set(kk, wifiApInfo);
                                            // When the id now belongs to a different MAC, every
                                            // entry whose apId points at this id is set to -1.
                                            if (!wifiApInfo.getMac().equals(oldMac)) {
                                                for (int kj = 0; kj < apList.size(); kj++) {
                                                    WifiApInfo nowWifiApInfo = apList.get(kj);
                                                    if (nowWifiApInfo.getApId() == apId) {
                                                        nowWifiApInfo.setApId(-1);
                                                    }
                                                    apList.set(kj, nowWifiApInfo);
                                                }
                                            }
                                            break;
                                        }
                                        // Reached at the last element when no id matched, so the
                                        // AP is appended. The list then has one more element, and
                                        // the next pass meets the new entry itself, matches its
                                        // own id and breaks, which ends the loop.
                                        if (kk >= apList.size() - 1) {
                                            wifiApInfo.setStatus(0);
                                            wifiApInfo.setType(1);
                                            wifiApInfo.setSsid(HexadecimalConver.decode(HexCodeUtils.bytesToHexString(apSsid)));
                                            LogUtils.i("WifiInfoAna:设备信息-添加设备-" + HexCodeUtils.bytesToHexString(apMac));
                                            apList.add(wifiApInfo);
                                        }
                                    }
                                }
                            }
                        } else if (theContent[index] == 0x20) {
                            index += 1;
                            payloadLength = theContent[index];
                            index += 1;
                            // A station record needs 11 bytes: MAC (6), id, rssi, AP id, up and
                            // down.
                            if (payloadLength < 11 || !fitsIn(theContent, index, payloadLength)) {
                                break;
                            }
                            byte[] staData = new byte[payloadLength];
                            System.arraycopy(theContent, index, staData, 0, payloadLength);
                            int i = 0;
                            byte[] staMac = new byte[6];
                            System.arraycopy(staData, i, staMac, 0, 6);
                            i += 6;
                            int staId = staData[i];
                            staId &= 0xff;
                            i += 1;
                            int staRssi = staData[i];
                            staRssi &= 0xff;
                            i += 1;
                            int staApId = staData[i];
                            staApId &= 0xff;
                            i += 1;
                            int staUpStream = staData[i];
                            staUpStream = decodeLengthField((byte) staUpStream);
                            i += 1;
                            int staDownStream = staData[i];
                            staDownStream = decodeLengthField((byte) staDownStream);
                            its = "WifiInfoAna:sta信息-staId:" + staId + "-staRssi:" + staRssi + "-staApId:" + staApId + "-staUpStream:" + staUpStream + "-staDownStream:" + staDownStream;
                            LogUtils.i(its);
                            index = index + payloadLength;
                            WifiApInfo wifiApInfo = new WifiApInfo();
                            wifiApInfo.setMac(HexCodeUtils.bytesToHexString(staMac));
                            wifiApInfo.setId(staId);
                            wifiApInfo.setRssi(staRssi);
                            // setApId stores the station's AP id in apId, not in status.
                            wifiApInfo.setApId(staApId);
                            wifiApInfo.setUpStream(staUpStream);
                            wifiApInfo.setDownStream(staDownStream);
                            wifiApInfo.setTimestamp(nowTime);
                            // When the list is empty the station is added as it is, with default
                            // status and type 0. No AP has to be present first.
                            if (apList.size() == 0) {
                                apList.add(wifiApInfo);
                            } else {
                                for (int kk = 0; kk < apList.size(); kk++) {
                                    // Matching is by id only. An existing entry with the same id,
                                    // even an AP, is overwritten by this station but keeps its
                                    // stored type, status and SSID, and its flow samples start
                                    // over.
                                    if (wifiApInfo.getId() == apList.get(kk).getId()) {
                                        LogUtils.i(apList.get(kk).getMac() + "间隔 0x20 sta 信息：" + (nowTime - apList.get(kk).getTimestamp()));
                                        wifiApInfo.setStatus(apList.get(kk).getStatus());
                                        wifiApInfo.setType(apList.get(kk).getType());
                                        wifiApInfo.setSsid(apList.get(kk).getSsid());
                                        apList.set(kk, wifiApInfo);
                                        break;
                                    }
                                    // The same append-then-self-match ending as for AP records.
                                    // New stations get type 0, which isCamera does not reject by
                                    // type.
                                    if (kk == apList.size() - 1) {
                                        wifiApInfo.setStatus(0);
                                        wifiApInfo.setType(0);
                                        apList.add(wifiApInfo);
                                    }
                                }
                            }
                        } else if (theContent[index] == 0x21) {
                            index += 1;
                            payloadLength = theContent[index];
                            index += 1;
                            // A probe record needs 7 bytes: MAC (6) and rssi. It is read and
                            // logged, and index moves past it.
                            if (payloadLength < 7 || !fitsIn(theContent, index, payloadLength)) {
                                break;
                            }
                            byte[] probeData = new byte[(payloadLength)];
                            System.arraycopy(theContent, index, probeData, 0, (payloadLength));
                            int i = 0;
                            byte[] probeMac = new byte[6];
                            System.arraycopy(probeData, i, probeMac, 0, 6);
                            i += 6;
                            byte probeRssi = probeData[i];
                            index = index + payloadLength;
                            its = "WifiInfoAna:probe信息结束-probeMac:" + probeMac + "-probeRssi:" + probeRssi;
                            LogUtils.i(its);
                            WifiApInfo wifiApInfo = new WifiApInfo();
                            wifiApInfo.setMac(HexCodeUtils.bytesToHexString(probeMac));
                            wifiApInfo.setRssi(probeRssi);
                        } else if (theContent[index] == 0x40) {
                            its = "WifiInfoAna:强度信息开始";
                            index += 1;
                            payloadLength = theContent[index];
                            index += 1;
                            // No minimum length here. A length of 0 copies nothing, and the index
                            // steps only past the tag and length bytes.
                            if (!fitsIn(theContent, index, payloadLength)) {
                                break;
                            }
                            byte[] rssiData = new byte[payloadLength];
                            System.arraycopy(theContent, index, rssiData, 0, payloadLength);
                            LogUtils.i(its + Arrays.toString(rssiData));
                            // Records are 3 bytes each: id, rssi and verify; a trailing part
                            // shorter than 3 is skipped. Example: length 7 gives two records and
                            // one unused byte.
                            for (int i = 0; i + 3 <= rssiData.length; i += 3) {
                                byte[] rssiD = new byte[3];
                                System.arraycopy(rssiData, i, rssiD, 0, 3);
                                rssId = rssiD[0] & 0xff;
                                rssRssi = rssiD[1] & 0xff;
                                rssVerify = rssiD[2] & 0xff;
                                its = "WifiInfoAna:强度信息结束-rssId:" + rssId + "-rssRssi:" + rssRssi + "-rssVerify:" + rssVerify;
                                LogUtils.i(its);
                                for (int kk = 0; kk < apList.size(); kk++) {
                                    if (apList.get(kk).getId() == rssId) {
                                        WifiApInfo wifiApInfo = apList.get(kk);
                                        // The verify byte must equal the checksum of the stored
                                        // MAC for this id, which ties the id to its MAC.
                                        int f = checksum(HexCodeUtils.hexToBytes(wifiApInfo.getMac()));
                                        if (rssVerify == f) {
                                            wifiApInfo.setRssi(rssRssi);
                                            apList.set(kk, wifiApInfo);
                                        } else {
                                            ToastUtils.showShort("rssId_1:" + rssId + "mac:" + Arrays.toString(HexCodeUtils.hexToBytes(wifiApInfo.getMac())) + rssVerify + "id和mac对应错误" + f);
                                            LogUtils.i("rssId_1:" + rssId + "mac:" + Arrays.toString(HexCodeUtils.hexToBytes(wifiApInfo.getMac())) + rssVerify + "id和mac对应错误" + f);
                                            // On a mismatch the entry is removed outright, unlike
                                            // in the flow records below, which only warn. Removing
                                            // it is fine because the break right after stops the
                                            // loop.
                                            apList.remove(kk);
                                        }
                                        break;
                                    }
                                }
                            }
                            index = index + payloadLength;
                        } else if (theContent[index] == 0x50) {
                            index += 1;
                            payloadLength = theContent[index];
                            // A negative length returns from the whole method instead of breaking,
                            // so the final apList log is skipped.
                            if (payloadLength < 0) {
                                return;
                            } else {
                                index += 1;
                                if (!fitsIn(theContent, index, payloadLength)) {
                                    break;
                                }
                                byte[] flowData = new byte[payloadLength];
                                System.arraycopy(theContent, index, flowData, 0, payloadLength);
                                its = "WifiInfoAna:流量信息";
                                // Records are 4 bytes each: id, up, down and verify, with up and
                                // down passed through decodeLengthField.
                                for (int i = 0; i + 4 <= flowData.length; i += 4) {
                                    byte[] flowD = new byte[4];
                                    System.arraycopy(flowData, i, flowD, 0, 4);
                                    flowId = flowD[0] & 0xff;
                                    flowUp = flowD[1] & 0xff;
                                    flowUp = decodeLengthField((byte) flowUp);
                                    flowDown = flowD[2] & 0xff;
                                    flowDown = decodeLengthField((byte) flowDown);
                                    flowVerify = flowD[3] & 0xff;
                                    LogUtils.i(its + "-flowId:" + flowId + "-flowUp:" + flowUp + "-flowDown:" + flowDown + "-flowVerify:" + flowVerify);
                                    for (int kk = 0; kk < apList.size(); kk++) {
                                        if (apList.get(kk).getId() == flowId) {
                                            LogUtils.i(apList.get(kk).getMac() + "间隔 0x50 流量信息：" + (nowTime - apList.get(kk).getTimestamp()));
                                            WifiApInfo wifiApInfo = apList.get(kk);
                                            int f = checksum(HexCodeUtils.hexToBytes(wifiApInfo.getMac()));
                                            // On a checksum match the totals always grow. A sample
                                            // goes into both flow lists only when more than 2500
                                            // ms have passed since the entry's timestamp, and the
                                            // timestamp then resets. Example: with timestamp
                                            // 10000, a payload at 12000 adds no sample and one at
                                            // 13000 adds one. Entries created earlier in this same
                                            // payload carry nowTime, so they get no sample yet.
                                            if (flowVerify == f) {
                                                wifiApInfo.setUpStream(wifiApInfo.getUpStream() + flowUp);
                                                wifiApInfo.setDownStream(wifiApInfo.getDownStream() + flowDown);
                                                if (nowTime - wifiApInfo.getTimestamp() > 2500) {
                                                    wifiApInfo.getDownFlows().add(flowDown);
                                                    wifiApInfo.getUpFlows().add(flowUp);
                                                    wifiApInfo.setTimestamp(nowTime);
                                                    apList.set(kk, wifiApInfo);
                                                }

                                            } else {
                                                // A mismatch only warns; the entry stays in the
                                                // list.
                                                ToastUtils.showShort("WifiInfoAna" + "rssId_2:" + flowId + "mac:" + Arrays.toString(HexCodeUtils.hexToBytes(wifiApInfo.getMac())) + flowVerify + "id和mac对应错误" + f);
                                                LogUtils.i("WifiInfoAnarssId_1:" + flowId + "mac:" + Arrays.toString(HexCodeUtils.hexToBytes(wifiApInfo.getMac())) + flowVerify + "id和mac对应错误" + f);
                                            }
                                            break;
                                        }
                                    }
                                }
                                index = index + payloadLength;
                            }
                        } else if (theContent[index] == 0x60) {
                            index += 1;
                            payloadLength = theContent[index];
                            // A length below 1 returns from the method and again skips the final
                            // log.
                            if (payloadLength < 1) {
                                return;
                            } else {
                                index += 1;
                                if (!fitsIn(theContent, index, payloadLength)) {
                                    break;
                                }
                                byte[] flowData = new byte[payloadLength];
                                System.arraycopy(theContent, index, flowData, 0, payloadLength);
                                its = "WifiInfoAna:强度和流量信息";
                                // Records are 5 bytes each: id, rssi, up, down and verify. They
                                // combine the rssi update with the flow update, using the same
                                // checksum and 2500 ms sampling rule as above, and a mismatch only
                                // warns.
                                for (int i = 0; i + 5 <= flowData.length; i += 5) {
                                    byte[] flowD = new byte[5];
                                    System.arraycopy(flowData, i, flowD, 0, 5);
                                    rssiFlowId = flowD[0] & 0xff;
                                    rssiFlowRssi = flowD[1] & 0xff;
                                    rssiFlowUp = flowD[2] & 0xff;
                                    rssiFlowUp = decodeLengthField((byte) rssiFlowUp);
                                    rssiFlowDown = flowD[3] & 0xff;
                                    rssiFlowDown = decodeLengthField((byte) rssiFlowDown);
                                    rssiFlowVerify = flowD[4] & 0xff;
                                    LogUtils.i(its + "-更新流量信息-rssiFlowId:" + rssiFlowId + "-rssiFlowRssi:" + rssiFlowRssi + "-rssiFlowUp:" + rssiFlowUp + "-rssiFlowDown:" + rssiFlowDown + "-rssiFlowVerify:" + rssiFlowVerify);
                                    for (int kk = 0; kk < apList.size(); kk++) {
                                        if (apList.get(kk).getId() == rssiFlowId) {
                                            WifiApInfo wifiApInfo = apList.get(kk);
                                            LogUtils.i(kk + "-" + apList.get(kk).getMac() + "间隔 0x60 强度和流量信息：" + (nowTime - apList.get(kk).getTimestamp())
                                            + "-原下行:" + wifiApInfo.getDownStream() + "-此次下行:" + rssiFlowDown + "-此次上行:" + rssiFlowUp);
                                            int f = checksum(HexCodeUtils.hexToBytes(wifiApInfo.getMac()));
                                            if (rssiFlowVerify == f) {
                                                wifiApInfo.setRssi(rssiFlowRssi);
                                                wifiApInfo.setUpStream(wifiApInfo.getUpStream() + rssiFlowUp);
                                                wifiApInfo.setDownStream(wifiApInfo.getDownStream() + rssiFlowDown);
                                                if (nowTime - wifiApInfo.getTimestamp() > 2500) {
                                                    wifiApInfo.getDownFlows().add(rssiFlowDown);
                                                    wifiApInfo.getUpFlows().add(rssiFlowUp);
                                                    wifiApInfo.setTimestamp(nowTime);
                                                    apList.set(kk, wifiApInfo);
                                                }
                                            } else {
                                                ToastUtils.showShort("WifiInfoAna" + "rssId_3:" + rssiFlowId + "mac:" + Arrays.toString(HexCodeUtils.hexToBytes(wifiApInfo.getMac())) + rssiFlowVerify + "id和mac对应错误" + f);
                                                LogUtils.i("WifiInfoAna:rssId_3:" + rssiFlowId + "mac:" + Arrays.toString(HexCodeUtils.hexToBytes(wifiApInfo.getMac())) + rssiFlowVerify + "id和mac对应错误" + f);
                                            }
                                            break;
                                        }
                                    }
                                }
                                index = index + payloadLength;
                            }
                        }
                    }

                } else {
                    ToastUtils.showShort("WiFi信息数据失败");
                    LogUtils.i("WifiInfoAna:WiFi信息数据失败");
                    break;
                }
            }
        }

        // Logs the whole list as JSON after every payload that did not return early.
        LogUtils.i("WifiInfoSize:" + apList.size() + "-Content:" + new Gson().toJson(apList));
    }


    /**
     * Waits for the screen to become visible, polling every 500 ms with no limit, then replaces
     * this activity with the deep scan screen.
     */
    public void openDeepScan() {
        if (!this.isVisible()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    openDeepScan();
                }
            }, 500);
            LogUtils.i("后台运行，500ms后重试");
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ScanDeepActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns true only when the start order was sent. It returns false without sending when
     * write-storage permission is missing, after showing the request dialog, or when a scan is
     * already running; it also returns false when the send fails. onCreate's auto-start retries on
     * that result. Only the first permission in the array is checked.
     */
    public boolean startSimpleScan() {
        LogUtils.i("======simpleScanStart======");
        String[] per = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this, per[0]) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.showPerReqDialog(this, "扫描过程中需要使用", "手机存储来保存数据信息哦", per);
            return false;
        }

        if (scanning) {
            return false;
        } else {
            // The retry count and start time are set before sending, so even a failed attempt
            // updates scanStartTime.
            retryCount = 0;
            scanStartTime = System.currentTimeMillis();
            OrderTool orderTool = new OrderTool();
            final byte[] scanDev = orderTool.makeDataFrame(Orders.ScanSimpleStart, Orders.STATUS_OK, OrderTool.int2ByteArray(255, 1));
            boolean startScanSucc = BleChannelManager.getInstance().send(device, scanDev);
            // Only a successful send marks the device and channel manager as scanning, clears
            // earlier BLE hits and switches the view to the countdown.
            if (startScanSucc) {
                device.setScanning(true);
                BleChannelManager.getInstance().setDevice(device);
                scanning = true;
                scannedCameras.clear();
                svScanSimpleGif.startScan(ScanView.MODE_SCAN);
                layoutScanSimpleText.setVisibility(View.GONE);
                tvScanSimpleTime.setVisibility(View.VISIBLE);
                // The countdown thread only sleeps and posts, so all view work and stopScan run on
                // the UI thread. The thread exits the first time it wakes and finds scanning
                // false.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (scanning) {
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Whole seconds elapsed are subtracted from scanDuration;
                                        // for example, 45 s after the start, remain is 75. At 0 or
                                        // below stopScan runs, and any tick posted after that
                                        // finds scanning false, so stopScan returns at once.
                                        int diff = (int) ((System.currentTimeMillis() - scanStartTime) / 1000);
                                        int remain = scanDuration - diff;
                                        String scanRemain = TimeUtils.seconds2Time(remain);
                                        tvScanSimpleTime.setText(scanRemain);
                                        if (remain <= 0) {
                                            stopScan();
                                        }
                                    }
                                });
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
                return true;
            } else {
                return false;
            }

        }
    }


    /**
     * Ends a scan and routes to the result. It returns at once when no scan is running, so calls
     * from both the countdown and the skip dialog take effect only once.
     */
    public void stopScan() {
        LogUtils.i("======scanStop======");
        if (!scanning) {
            return;
        }
        // Clearing the flag first stops the countdown thread and makes repeat calls return early.
        scanning = false;
        svScanSimpleGif.reset();
        layoutScanSimpleText.setVisibility(View.VISIBLE);
        tvScanSimpleTime.setVisibility(View.GONE);
        tvScanSimpleJump.setVisibility(View.GONE);

        // Both lists start empty, so the nothing-found test below holds when the service gives no
        // results.
        List multiData = new ArrayList<>();
        List data = new ArrayList<>();
        // Every entry that passes isCamera is handed to detectBinder, once the service has
        // connected, before the result lists are read back.
        for (WifiApInfo k : apList) {
            String its = k.getMac() + "间隔 udpDetectCam:CamWithFeatureFirst:" + k.isCamera()
                    + "\tMac:" + k.getMac() + "\tSSid" + k.getSsid()
                    + "\tType:" + k.getStatus() + "\tDeviceType:" + k.getType()
                    + "\nDownFlowStreamArr:" + new Gson().toJson(k.getDownFlows())
                    + "\nUpFlowStreamArr:" + new Gson().toJson(k.getUpFlows());
            LogUtils.i(its);
            if (k.isCamera() && detectBinder != null) {
                udpDetectDevBean devBean = new udpDetectDevBean();
                devBean.setMac(k.getMac());
                devBean.setDeviceType(k.getType());
                devBean.setType(k.getStatus());
                detectBinder.addDevice(devBean);
            }
        }
        // serviceBound is set when binding is requested, not when the service connects, so the
        // binder is checked too. Without either, both lists stay empty.
        if (serviceBound && detectBinder != null) {
            multiData = detectBinder.getDevicesWithMac();
            data = detectBinder.getDevicesWithoutMac();
        }
        OrderTool orderTool = new OrderTool();
        // The stop order is sent after the service results are read and before any routing.
        byte[] setOffScan = orderTool.makeDataFrame(Orders.ScanSimpleStop, Orders.STATUS_OK, OrderTool.int2ByteArray(255, 1));
        BleChannelManager.getInstance().send(device,setOffScan);

        boolean nothingFound;
        // A BLE scan result alone makes nothingFound false. Otherwise a device in either list,
        // with or without a MAC, does.
        if (scannedCameras.size() == 0) {
            //显示未发现设备
            nothingFound = (multiData == null || multiData.size() == 0) && (data == null || data.size() == 0);
        } else {
            nothingFound = false;
        }
        // Notification, sound and vibration depend on a stored preference that defaults to on; the
        // routing below runs either way.
        Boolean scanNotifyOn = SPUtils.getInstance().getBoolean(getString(R.string.scan_notify_on), true);
        if (scanNotifyOn) {
            if (nothingFound) {
                svScanSimpleGif.setScanMode(ScanView.MODE_SCAN);
                AppUtils.sendNotify(this, "初步扫描", "初步扫描没有发现可疑设备");
                TipHelper.ringtone(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.scan_tick));
                TipHelper.Vibrate(this, 200);
            } else {
                AppUtils.sendNotify(this, "初步扫描", "发现可疑设备");
                TipHelper.ringtone(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.warn));
                TipHelper.Vibrate(this, new long[]{500, 50, 500, 50}, false);
            }
        }

        // One dialog is built for every outcome but shown only when nothing was found or the cloud
        // request fails. Confirming closes this screen and opens the network overview, while the
        // close button only dismisses the dialog.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_public, null);
        ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this).create(view);
        ImageView dialogClose = view.findViewById(R.id.dialog_close);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        TextView dialogMessage = view.findViewById(R.id.dialog_message);
        TextView dialogConfirm = view.findViewById(R.id.dialog_confirm);
        dialogTitle.setText("未发现可疑摄像头");
        dialogMessage.setText("点击确定查看周围无线设备信息");
        dialogConfirm.setVisibility(View.VISIBLE);
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                openActivity(DeviceNetTotalActivity.class);
            }
        });
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Wraps the devices without a MAC in a result envelope with Code 0, which both routes to
        // the position screen pass on.
        String outPut = "{\"Code\":0,\"Memo\":\"执行成功\",\"Rs\":" + new Gson().toJson(data) + "}";


        // BLE hits go to the deep scan. Otherwise, nothing found shows the dialog, devices with a
        // MAC go through the cloud lookup first, and devices without a MAC alone go straight to
        // the position screen.
        if (scannedCameras.size() == 0) {
            if (nothingFound) {
                // The device's scanning flag is cleared before the dialog is shown.
                BleChannelManager.getInstance().getDevice().setScanning(false);
                dialog.show();
            } else if (multiData != null && multiData.size() > 0) {
                // The request carries the stored device token, a longitude and latitude of 0, and
                // the MAC device list wrapped under a Data key.
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.get_cloud_dev_token), SPUtils.getInstance().getString(getString(R.string.sp_device_token)));
                params.put(getString(R.string.get_cloud_lon_key), "0");
                params.put(getString(R.string.get_cloud_lat_key), "0");
                params.put(getString(R.string.get_cloud_port_key), "{\"Data\":" + new Gson().toJson(multiData) + "}");
                okManager.TokenRequest(getString(R.string.get_cloud_point_key), params, new OkManager.getJsonObjCallBack() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // On success the cloud reply and the local result envelope both go to the
                        // position screen, and this screen finishes.
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.get_cloud_point_lat), (jsonObject).toString());
                        intent.putExtra(getString(R.string.get_cloud_point_rs), outPut);
                        intent.setClass(getApplicationContext(), CameraPositionActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void onError(JSONObject error) {
                        BleChannelManager.getInstance().getDevice().setScanning(false);
                        dialog.show();
                    }
                });
            } else {
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.get_cloud_point_rs), outPut);
                intent.setClass(getApplicationContext(), CameraPositionActivity.class);
                startActivity(intent);
                finish();
            }

        } else {
            openDeepScan();
        }
    }


    /**
     * Views are bound before any is used, the bus registrations come before a scan can start, and
     * the device is read before the power row, the power check and the auto-start use it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scansimple);
        ButterKnife.bind(this);
        // 注册EventBus订阅者,使得其可以接收消息
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBusHolder.getInstance().register(this);
        svScanSimpleGif.setScanMode(ScanView.MODE_SCAN);
        device = BleChannelManager.getInstance().getDevice();
        // Any scanning flag already on the device is cleared before the channel manager is reset.
        if (device != null) {
            device.setScanning(false);
        }
        BleChannelManager.getInstance().reset();
        initSlideMenu();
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

        ivSearchDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.launch(getApplicationContext(), "帮助问题", AppConstants.urlHelpQues);
            }
        });

        // Cached device values fill the power row at once; notifications of type 0x12 and 0x13
        // refresh them later.
        if (device != null) {
            if (device.getChargeState() == 0) {
                tvCharging.setVisibility(View.GONE);
            } else {
                tvCharging.setVisibility(View.VISIBLE);
            }
            pbPower.setProgress(device.getPower());
            tvPower.setText(String.format(getString(R.string.power_percent), device.getPower()));
            layoutScanSimpleDev.setVisibility(View.VISIBLE);
            if (layoutScanSimplePower.getVisibility() == View.GONE) {
                layoutScanSimplePower.setVisibility(View.VISIBLE);
            }
            tvScanSimpleDevname.setText(device.getName());
        } else {
            layoutScanSimpleDev.setVisibility(View.GONE);
            layoutScanSimplePower.setVisibility(View.GONE);
        }
        // The first power check runs 500 ms after setup, and later ones every two minutes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                LogUtils.i("电量：提醒，开始运行");
                checkPowerPeriodically();
            }
        }, 500);

        // Without write-storage permission the request dialog is shown and no auto-start is tried.
        String[] per = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this, per[0]) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.showPerReqDialog(this, "扫描过程中需要使用", "手机存储来保存数据信息哦", per);
        } else {
            // 主动扫描逻辑
            int startScan = getIntent().getIntExtra(getString(R.string.bundle_auto_scan), 0);
            // Auto-start runs only when the launch intent carries the flag with value 1; the
            // default is 0.
            if (startScan == 1) {
                // 跳转到此界面立即开始扫描
                int scanTry = 0;
                // startSimpleScan is called before the bound check, so up to 11 attempts run with
                // 100 ms sleeps on the main thread, about 1 s in total. The device is released only
                // when every attempt failed.
                while (!startSimpleScan() && scanTry < 10) {
                    scanTry++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // If no attempt succeeded, the device is released through the channel manager.
                if (!scanning) {
                    BleChannelManager.getInstance().releaseDevice();
                    LogUtils.i("通信失败，请重新连接试试");
                }
            }

        }
        // Created after the auto-start attempts, so a scan started in onCreate begins before the
        // detection service is bound. stopScan checks detectBinder for null before using it.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Connection callbacks arrive on the main thread after onCreate returns. The
                // binder and service are kept for stopScan, and detection is prepared and then
                // started immediately.
                detectBinder = (CamDetectService.DeviceBinder) iBinder;
                detectService = detectBinder.getService();
                // 设置日志回调
                detectService.setCallback(new CamDetectService.LogCallback() {
                    @Override
                    public void onMessage(String message) {

                    }
                });
                // 准备并启动探测
                detectService.prepare();
                detectService.startDetecting();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }

        };
        // The flag guards against a second bind and tells onDestroy whether to unbind.
        if (!serviceBound) {
            serviceBound = true;
            bindService(new Intent(this, CamDetectService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * Clears scanning so the countdown thread exits, drops both bus registrations and unbinds the
     * service if a bind was requested.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("移除EventBus:");
        scanning = false;
        EventBus.getDefault().unregister(this);
        EventBusHolder.getInstance().unregister(this);
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    /**
     * Tapping the device row opens device management; the skip link asks for confirmation before
     * calling stopScan.
     */
    @OnClick({R.id.layout_scan_simple_dev, R.id.tv_scan_simple_jump})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_scan_simple_dev:
                openActivity(DeviceManageActivity.class);
                break;
            case R.id.tv_scan_simple_jump:
                showSkipDialog();
                break;
        }
    }

    /**
     * Only frames that come from the current device's address and are at least 12 bytes long are
     * processed. Layout: a head byte, four length bytes, two type bytes, a status byte, four
     * little-endian content-length bytes, the payload and a final trail byte. Dispatch uses frame
     * byte 5, the type's low byte.
     */
    @eventbus.Subscribe
    public void showDeviceNotifyData(final DeviceNotifyEvent event) {
        if (event != null && event.getData() != null && event.getDevice() != null
                && event.getDevice().getAddress().equals(device.getAddress())) {
            byte[] theContent = event.getData();
            if (theContent.length < 12) {
                return;
            }
            // Frames whose byte 6 is 0 are acknowledged, except when byte 5 is 5. The reply is an
            // order made of 80 followed by byte 5 in hex, with no payload; for example, byte 5 =
            // 0x12 sends order 8012.
            if (theContent[6] == 0 && theContent[5] != 5) {
                String order = "80" + HexCodeUtils.bytesToHexString(new byte[]{theContent[5]});
                OrderTool orderTool = new OrderTool();
                byte[] setOnWifiScan = orderTool.makeDataFrame(order, Orders.STATUS_OK, null);
                BleChannelManager.getInstance().send(device,setOnWifiScan);
                LogUtils.i("收到主动消息，需要回应" + order);
            }

            byte[] head = new byte[]{theContent[0]};
            byte[] theLength = new byte[4];
            byte[] theType = new byte[2];
            byte[] theStatus = new byte[1];
            byte[] theConLength = new byte[4];
            byte[] payload = null;
            byte[] trail = new byte[]{theContent[theContent.length - 1]};

            for (int i = 1; i < 5; i++) {
                theLength[i - 1] = theContent[i];
            }
            int j = 0;
            // The type bytes are stored reversed, so theType[1] is frame byte 5, the byte every
            // branch below tests.
            for (int i = 6; i > 4; i--) {
                theType[j] = theContent[i];
                j++;
            }
            theStatus[0] = theContent[7];
            j = 0;
            // The content length is little-endian: bytes 05 00 00 00, reversed to 00000005, give
            // 5.
            for (int i = 11; i > 7; i--) {
                theConLength[j] = theContent[i];
                j++;
            }
            // Parsed as a long so that all four bytes fit, and compared with the bytes after the
            // 12-byte header before narrowing to int. A larger declared length drops the frame.
            // The trail byte is counted in that room.
            long declaredLength = Long.parseLong(HexCodeUtils.bytesToHexString(theConLength), 16);
            if (declaredLength > theContent.length - 12) {
                return;
            }
            int conLen = (int) declaredLength;
            // A zero length leaves payload null, which the branches below treat as no content.
            if (conLen > 0) {
                payload = new byte[conLen];
                j = 12;
                for (int i = 0; i < conLen; i++) {
                    payload[j - 12] = theContent[j];
                    j++;
                }
            }
            LogUtils.i("onReceive:head " + HexCodeUtils.bytesToHexString(head) + " theLength " +
                    HexCodeUtils.bytesToHexString(theLength) + " theType " +
                    HexCodeUtils.bytesToHexString(theType) + " theStatus " +
                    HexCodeUtils.bytesToHexString(theStatus) + " theConLength " +
                    HexCodeUtils.bytesToHexString(theConLength) + " theContent " +
                    HexCodeUtils.bytesToHexString(payload) + " trail " +
                    HexCodeUtils.bytesToHexString(trail));

            if (theType[1] == 2) {
                retryCount += 1;
            }
            if (theType[1] == 0x12) {
                if (layoutScanSimplePower.getVisibility() == View.GONE) {
                    layoutScanSimplePower.setVisibility(View.VISIBLE);
                }
                LogUtils.i("showDeviceNotifyData: 收到设备信息");
                // A payload shorter than 5 bytes returns after only showing the power row.
                if (payload == null || payload.length < 5) {
                    return;
                }
                byte[] content = payload;
                byte currPower = content[0];
                byte deviceLight = content[1];
                byte scanRepeat = content[2];
                // Device info carries power, light and scan repeat, then a little-endian 16-bit
                // repeat interval; for example, bytes 0x2C, 0x01 give 0x012C = 300.
                byte[] repeatInterval = new byte[]{content[4], content[3]};
                int repeat = Integer.parseInt(HexCodeUtils.bytesToHexString(repeatInterval), 16);
                LogUtils.i("showDeviceNotifyData: -currPower:" + HexCodeUtils.bytesToHexString(content) +
                        "-deviceLight:" + deviceLight + "-scanRepeat:" + scanRepeat +
                        "-repeatInterval:" + repeat);
                // currPower is a signed byte widened to int. So powerFlag is nonzero (-128) exactly
                // when bit 7 is set, chargeBit is bit 6 (0 or 64), and levelBits is the low six bits.
                int powerFlag = currPower & ~0x7F;
                int chargeBit = currPower & 0x40;
                int levelBits = currPower & 0x3F;
                LogUtils.i("thePowerIs: " + powerFlag + "-b:" + chargeBit + "-c:" + levelBits);
                if (powerFlag == 0) {
                    tvChargeStat.setText("电量");
                    tvCharging.setVisibility(View.GONE);
                } else {
                    if (chargeBit != 0) {
                        tvChargeStat.setText("充电");
                        tvCharging.setVisibility(View.VISIBLE);
                    } else {
                        tvChargeStat.setText("充满");
                        tvCharging.setVisibility(View.GONE);
                    }
                }
                // The shown level is levelBits*16+4. Example: byte 0xC6 has bits 7 and 6 set and
                // level 6, so the label shows charging and the level is 100; level 3 would give
                // 52.
                int charge = levelBits * 16 + 4;
                tvPower.setText(String.format(getString(R.string.power_percent), charge));
                pbPower.setProgress(charge);
                tvScanSimpleDevname.setText(device.getName());
                // The charge bit (0 or 64) and the computed level stored on the device are what
                // checkPowerPeriodically reads later.
                device.setChargeState(chargeBit);
                device.setPower(charge);
                device.setDeviceLight(deviceLight);
                device.setScanRepeat(scanRepeat);
                device.setRepeatInterval(repeat);
                BleChannelManager.getInstance().setDevice(device);
            }
            if (theType[1] == 0x13) {
                LogUtils.i("showDeviceNotifyData: 收到电量信息\n" + HexCodeUtils.bytesToHexString(theContent));
                if (payload == null || payload.length < 1) {
                    return;
                }
                // A power-only frame carries one byte, decoded as for type 0x12. It updates the
                // charge state and level but not the name, light or repeat settings.
                byte currPower = payload[0];
                int powerFlag = currPower & ~0x7F;
                int chargeBit = currPower & 0x40;
                int levelBits = currPower & 0x3F;
                LogUtils.i("thePowerIs: " + powerFlag + "-b:" + chargeBit + "-c:" + levelBits);
                // The same roles as in the type 0x12 branch: powerFlag (bit 7) chooses between the
                // plain level label and charging/full, and chargeBit (bit 6) chooses charging
                // versus full.
                if (powerFlag == 0) {
                    tvChargeStat.setText("电量");
                    tvCharging.setVisibility(View.GONE);
                } else {
                    if (chargeBit != 0) {
                        tvChargeStat.setText("充电");
                        tvCharging.setVisibility(View.VISIBLE);
                    } else {
                        tvChargeStat.setText("充满");
                        tvCharging.setVisibility(View.GONE);
                    }
                }
                int charge = levelBits * 16 + 4;
                tvPower.setText(String.format(getString(R.string.power_percent), charge));
                pbPower.setProgress(charge);
                device.setChargeState(chargeBit);
                device.setPower(charge);
                BleChannelManager.getInstance().setDevice(device);
            }
            // Scan hit. A missing payload only records emptyResult; otherwise 11 fixed bytes (MAC
            // 6, rssi, type, channel, secondary channel, SSID length) must be present, and the
            // SSID must fit after them.
            if (theType[1] == 0x01) {
                if (payload == null) {
                    emptyResult = true;
                    return;
                } else {
                    emptyResult = false;
                }
                if (payload.length < 11) {
                    return;
                }
                byte[] apMac = new byte[6];
                byte[] apRssi = new byte[1];
                byte[] apType = new byte[1];
                byte[] apChannel = new byte[1];
                byte[] apSecChannel = new byte[1];
                byte[] apSsidLen = new byte[1];

                for (int i = 0; i < 6; i++) {
                    apMac[i] = payload[i];
                }
                apRssi[0] = payload[6];
                apType[0] = payload[7];
                apChannel[0] = payload[8];
                apSecChannel[0] = payload[9];
                apSsidLen[0] = payload[10];
                // Each one-byte field is parsed from its hex form, so it reads as unsigned, 0 to
                // 255.
                int len = Integer.valueOf(HexCodeUtils.bytesToHexString(apSsidLen), 16);
                if (!fitsIn(payload, 11, len)) {
                    return;
                }
                byte[] apSSID = new byte[len];
                System.arraycopy(payload, 11, apSSID, 0, len);
                // The hit is stored with the screen point from ScreenUtils and its SSID as hex.
                // Any stored hit sends stopScan to the deep scan.
                CameraInfo cameraInfo = new CameraInfo();
                cameraInfo.setPosX(ScreenUtils.getPointX(getApplicationContext()));
                cameraInfo.setPosY(ScreenUtils.getPointY(getApplicationContext()));
                cameraInfo.setMac(HexCodeUtils.bytesToHexString(apMac));
                cameraInfo.setApLissi(Integer.parseInt(HexCodeUtils.bytesToHexString(apRssi), 16));
                cameraInfo.setType(Integer.parseInt(HexCodeUtils.bytesToHexString(apType), 16));
                cameraInfo.setChannel(Integer.parseInt(HexCodeUtils.bytesToHexString(apChannel), 16));
                cameraInfo.setSecondChannel(Integer.parseInt(HexCodeUtils.bytesToHexString(apSecChannel), 16));
                cameraInfo.setSSIDLen(Integer.parseInt(HexCodeUtils.bytesToHexString(apSsidLen), 16));
                cameraInfo.setSSID(HexCodeUtils.bytesToHexString(apSSID));
                scannedCameras.add(cameraInfo);
                LogUtils.i("初步扫描的信息: " + HexCodeUtils.bytesToHexString(apMac) + " " +
                        HexCodeUtils.bytesToHexString(apRssi) + " " +
                        HexCodeUtils.bytesToHexString(apType) + " " +
                        HexCodeUtils.bytesToHexString(apChannel) + " " +
                        HexCodeUtils.bytesToHexString(apSecChannel) + " " +
                        HexCodeUtils.bytesToHexString(apSsidLen) + " " +
                        HexadecimalConver.decode(HexCodeUtils.bytesToHexString(apSSID))
                );

                svScanSimpleGif.setFloatText("有可疑信号源");
                // The skip link appears only while the countdown is on screen.
                if (tvScanSimpleTime.getVisibility() == View.VISIBLE) {
                    tvScanSimpleJump.setVisibility(View.VISIBLE);
                }
            } else {
                // Every other type, including 0x12, 0x13 and 0x32, is logged here as not a scan
                // result and is still checked below.
                LogUtils.i("onReceived:这不是扫描信息" + HexCodeUtils.bytesToHexString(theType));
            }
            if (theType[1] == 0x32) {
                // Payloads shorter than 2 bytes are ignored.
                if (payload != null && payload.length >= 2) {
                    // the last two bytes carry the CRC16 (X25) of the rest, low byte first
                    byte[] theCrc16 = new byte[]{payload[payload.length - 1], payload[payload.length - 2]};
                    // The CRC covers every payload byte before it. The whole payload, CRC
                    // included, goes to onReceiveData, which stops two bytes short of the end.
                    byte[] checkedData = new byte[payload.length - 2];
                    System.arraycopy(payload, 0, checkedData, 0, payload.length - 2);
                    int computedCrc = CrcEncrypt.getCrc_CRC16_X25(checkedData);
                    int receivedCrc = Integer.valueOf(HexCodeUtils.bytesToHexString(theCrc16), 16);
                    if (computedCrc == receivedCrc) {
                        onReceiveData(payload);
                        LogUtils.i("数据校验成功" + HexCodeUtils.bytesToHexString(theType));
                    } else {
                        // A mismatch only warns, and the topology data is dropped.
                        ToastUtils.showShort("数据校验失败");
                    }
                }
            }
        }
        // Runs after any notification that did not return early, including ones from other
        // devices, so the device-info query repeats until a nonzero power is stored.
        if (device.getPower() == 0) {
            queryDeviceInfo();
        }
    }

}
