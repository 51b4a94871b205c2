/*
 * Runs the device search screen. On launch it asks whether it may use the phone MAC, fetches app
 * version info from the server, and then scans for Bluetooth devices. The user can pick a device,
 * or a saved one reconnects automatically; after connecting, the screen asks the server for a
 * detector id and asks the device for its firmware version before letting the user continue.
 * Control flows onCreate → showMacRequestDialog or requestAppVersion → showUpdateDialog or
 * startScan → deviceScanner callbacks → connectDevice → requestDetectorId and requestDeviceStatus,
 * and the device's reply arrives in showDeviceNotifyData. State passes through fields (scanResult,
 * selectedIndex, appVersion, connectedDevice) and through SPUtils preferences, which onViewClicked
 * reads back later.
 */
package com.altemex.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.DeviceAdapter;

import ble.BleManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import callback.ConnectCallback;

import app.ble.BleChannelManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altemex.Bean.AppVersionBean;
import com.altemex.Bean.MessageEvent;
import com.altemex.Bean.ResultSingleRs;
import com.altemex.R;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Orders.Orders;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.PhoneUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.base.BaseActivity;
import com.altemex.base.BaseSlideActivity;
import com.altemex.widget.CoorDinatorMenu.CoordinatorMenu;
import com.altemex.widget.ScreenWidthDialog;
import com.altemex.widget.SearchDeviceView;

import channel.DeviceMirror;

import event.DeviceNotifyEvent;

import eventbus.EventBusHolder;

import exception.BleError;

import java.util.HashMap;
import java.util.Map;

import log.Log2;

import device.BleDevice;
import model.ScanResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import scan.DeviceScanner;
import scan.ScanListener;

/**
 * Registers itself as the list's item click listener, both when scan results arrive and when the
 * list is rebuilt after a connect.
 */
public class SearchActivity extends BaseSlideActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.iv_search_logo)
    ImageView ivSearchLogo;
    @BindView(R.id.iv_search_doubt)
    ImageView ivSearchDoubt;
    @BindView(R.id.cm_search_menu)
    CoordinatorMenu cmSearchMenu;
    @BindView(R.id.iv_search_set)
    ImageView ivSearchSet;
    @BindView(R.id.sv_search_gif)
    SearchDeviceView svSearchGif;
    @BindView(R.id.tv_search_tips)
    TextView tvSearchTips;
    /**
     * Four text buttons (connect, search, start, research) act as one state indicator, and
     * showOnlyView keeps exactly one of them visible.
     */
    @BindView(R.id.tv_search_conn)
    TextView tvSearchConn;
    @BindView(R.id.tv_search_search)
    TextView tvSearchSearch;
    @BindView(R.id.tv_search_start)
    TextView tvSearchStart;
    @BindView(R.id.tv_search_research)
    TextView tvSearchResearch;
    @BindView(R.id.lv_search_deviceList)
    ListView lvSearchDeviceList;
    private DeviceAdapter deviceAdapter;
    /**
     * Index into scanResult's device list of the currently highlighted row; -1 means nothing is
     * selected. onItemClick, the connect button and onConnected all index scanResult with it, so
     * it must match the list the adapter shows.
     */
    private int selectedIndex = -1;
    /**
     * Stays null until requestAppVersion gets a successful response; the firmware compatibility
     * checks and the update dialog read it.
     */
    private AppVersionBean appVersion = null;
    /**
     * Filled one device at a time by onDeviceFound on the UI thread, and reset by startScan and by
     * a successful connect.
     */
    private ScanResult scanResult = new ScanResult();
    /**
     * Set by requestDeviceStatus from BleChannelManager, and also used as the target for
     * acknowledgement frames in showDeviceNotifyData.
     */
    private BleDevice connectedDevice;
    private TextView[] searchTextViews;
    /**
     * True when the launching intent carries the R.string.line extra as true; in that case the app
     * update check is skipped and scanning starts directly.
     */
    private boolean fromSettings;
    /**
     * Shared by showProgressDialog and dismissProgressDialog; null means a fresh dialog will be
     * built on the next show.
     */
    private ProgressDialog progressDialog;
    private DeviceScanner deviceScanner = new DeviceScanner(new ScanListener() {
        @Override
        public void onScanFinished(ScanResult r) {
            // Shows the found devices, or leaves the screen unchanged when the scan finished with
            // none; onTimeout covers the not-found display.
            Log2.info("scan finish " + r + "-size-" + r.getDevices().size());
            if (r.getDevices().size() > 0) {
                deviceAdapter = new DeviceAdapter(getApplicationContext(), r.getDevices());
                lvSearchDeviceList.setAdapter(deviceAdapter);
                lvSearchDeviceList.setOnItemClickListener(SearchActivity.this);
                lvSearchDeviceList.setVisibility(View.VISIBLE);
                svSearchGif.setStep(SearchDeviceView.foundStep);
                svSearchGif.setFoundNum(r.getDevices().size());
                showOnlyView(tvSearchResearch);

                // Auto-connect runs only when the auto-connect preference is 1 (default 1), the
                // line preference is 0 (default 0), and a non-empty MAC was saved by an earlier
                // successful connect.
                if (SPUtils.getInstance().getInt(getString(R.string.key_is_auto_connected), 1) == 1
                        && SPUtils.getInstance().getInt(getString(R.string.line), 0) == 0
                        && SPUtils.getInstance().getString(getString(R.string.key_device_mac)) != null
                        && !"".equals(SPUtils.getInstance().getString(getString(R.string.key_device_mac)))) {
                    // The loop does not stop at the first match, so a MAC listed twice would start
                    // a connect for each entry.
                    for (int i = 0; i < r.getDevices().size(); i++) {
                        if (r.getDevices().get(i).getAddress().equals(SPUtils.getInstance().getString(getString(R.string.key_device_mac)))) {
                            // Skips auto-connect while the slide menu is open or the screen is not
                            // visible, so the user is not interrupted.
                            if (!cmSearchMenu.isMenuOpen() && isVisible()) {
                                selectedIndex = i;
                                connectDevice(SPUtils.getInstance().getString(getString(R.string.key_device_mac)));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onDeviceFound(final BleDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posting the add to the UI thread keeps every change to scanResult on the
                    // main thread, where the list and click handlers also read it.
                    scanResult.add(device);
                }
            });
        }

        @Override
        public void onTimeout() {
            Log2.info("scan timeout");
            // No device was found in time, so the animation shows the not-found step and only the
            // search button is offered.
            svSearchGif.setStep(SearchDeviceView.notFoundStep);
            showOnlyView(tvSearchSearch);
        }
    });

    private void connectDevice(final String address) {
        // Looked up before connecting; the name text view is updated after the connection
        // succeeds.
        final TextView connDeviceName = findViewById(R.id.tv_menu_conn_name);

        if (isVisible()) {
            // The progress dialog appears only if the screen is visible; onConnected,
            // onDisconnected and onConnectError all dismiss it.
            showProgressDialog("请稍候", "正在连接设备" + address);
        }
        BleManager.getInstance().connect(address, new ConnectCallback() {
            @Override
            public void onConnected(DeviceMirror mirror) {
                LogUtils.e("连接成功 ");
                // Saving the MAC and setting line to 0 is what lets the next scan auto-connect to
                // this device.
                SPUtils.getInstance().put(getString(R.string.key_device_mac), address);
                SPUtils.getInstance().put(getString(R.string.line), 0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits 100 ms on a worker thread and then switches back to the UI
                            // thread, because the list, views and Handler below must be touched on
                            // the main thread.
                            Thread.sleep(100);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Looks up the connected entry by selectedIndex, so the index
                                    // must still point at the device being connected, whether it
                                    // was set by a tap or by auto-connect.
                                    final BleDevice connectDevice = scanResult.getDevices().get(selectedIndex);
                                    connectDevice.setSelected(true);

                                    // Cuts the list down to just the connected device, marked
                                    // selected; selectedIndex becomes 0 to match its new position.
                                    scanResult.clear();
                                    scanResult.add(connectDevice);
                                    deviceAdapter = new DeviceAdapter(getApplicationContext(), scanResult.getDevices());
                                    lvSearchDeviceList.setAdapter(deviceAdapter);
                                    deviceAdapter.notifyDataSetChanged();

                                    selectedIndex = 0;

                                    // Registers the device with the channel manager before the two
                                    // requests, because both read the device from there.
                                    BleChannelManager.getInstance().setDevice(connectDevice);
                                    connDeviceName.setText(connectDevice.getName());

                                    SearchActivity.this.requestDetectorId();
                                    SearchActivity.this.requestDeviceStatus();

                                    // The progress dialog stays up for 2 seconds after connecting,
                                    // giving the detector id and status requests time to start,
                                    // and then the start button and connected animation are shown.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            showOnlyView(tvSearchStart);
                                            svSearchGif.setStep(SearchDeviceView.connectedStep);
                                        }
                                    }, 2000);
                                }
                            });

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onDisconnected(boolean isActive) {
                dismissProgressDialog();
            }

            @Override
            public void onConnectError(BleError e) {
                // The failure toast is skipped when the finish preference is true; the dialog is
                // dismissed either way.
                if (!SPUtils.getInstance().getBoolean(getString(R.string.key_finish))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("连接失败，请重启设备后再试");
                        }
                    });
                }
                dismissProgressDialog();
            }
        });
    }

    private void requestAppVersion(String macAddress) {
        // Request parameters: platform, phone model, OS version, installed version name and the
        // MAC, which is an empty string when the user declined the MAC prompt.
        Map<String, String> params = new HashMap();
        params.put(getString(R.string.url_key_platform), getString(R.string.url_val_platform));
        params.put(getString(R.string.url_key_device), PhoneUtils.getSystemModel());
        params.put(getString(R.string.url_key_os), PhoneUtils.getSystemVersion());
        params.put(getString(R.string.url_key_version), PhoneUtils.getVersionName(getApplicationContext()));
        params.put(getString(R.string.url_key_macAddress), macAddress);

        okManager.TokenRequest(getString(R.string.url_get_appVersion), params, new OkManager.getJsonObjCallBack() {
            @Override
            public void onError(JSONObject json) {
                // On error appVersion stays null and no scan starts from here; the user can start
                // one with the search buttons.
                ToastUtils.showShort("获取app版本信息失败");
                stopLoading();
            }

            @Override
            public void onResponse(JSONObject json) {
                Gson g = new Gson();
                // A TypeToken is needed so Gson builds an AppVersionBean for the generic rs field
                // instead of a plain map.
                ResultSingleRs resultSingleRs = g.fromJson(json.toString(), new TypeToken<ResultSingleRs<AppVersionBean>>() {
                }.getType());
                appVersion = (AppVersionBean) resultSingleRs.getRs();
                // Caches the version id, code and update text; showUpdateDialog reads the update
                // text back from preferences.
                SPUtils.getInstance().put(getString(R.string.key_app_id), appVersion.getId());
                SPUtils.getInstance().put(getString(R.string.key_appVersion), appVersion.getVersionCode());
                SPUtils.getInstance().put(getString(R.string.key_update_content), appVersion.getUpdateContent());

                stopLoading();
                if (fromSettings) {
                    startScan();
                    return;
                }
                // The server sends the version code as a string and it must parse as an int. For
                // example, server "12" against an installed code of 11 opens the update dialog,
                // and any value of 11 or less goes straight to scanning.
                if (Integer.parseInt(appVersion.getVersionCode()) > PhoneUtils.getVersionCode(getApplicationContext())) {
                    showUpdateDialog();
                } else {
                    startScan();
                }
            }
        });
    }

    private void showUpdateDialog() {
        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_prompt, null);
        final ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this)
                .create(dialogView);
        ImageView ivClose = dialogView.findViewById(R.id.iv_title_update_close);
        TextView tvUpdateTitle = dialogView.findViewById(R.id.tv_prompt_title);
        TextView tvUpdateContent = dialogView.findViewById(R.id.tv_prompt_content);
        TextView tvUpdate = dialogView.findViewById(R.id.tv_prompt_action);

        tvUpdateTitle.setText("发现新版本");
        tvUpdateContent.setText(SPUtils.getInstance().getString(getString(R.string.key_update_content)));
        tvUpdate.setText("点此升级");
        tvUpdate.setVisibility(View.VISIBLE);

        // The dialog cannot be cancelled with back or an outside tap. Closing it is the only way
        // to continue, and closing also starts the scan.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SearchActivity.this.startScan();
            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update action does not dismiss the dialog or start a scan; control passes to
                // AppUtils.appUpdate.
                AppUtils.appUpdate(SearchActivity.this);
            }
        });
        // When the installed version name fails the comparison against the forced update version,
        // the close icon is hidden, leaving only the update action.
        if (AppUtils.verCompared(appVersion.getForceUpdateAppVersion(), PhoneUtils.getVersionName(this), false)) {
            ivClose.setVisibility(View.GONE);
        }
        dialog.show();

    }

    private void showFirmwareDialog() {
        String title = "";
        String content = "";
        // 查看最低兼容
        if (AppUtils.verCompared(appVersion.getFirmwareMin(), SPUtils.getInstance().getString(getString(R.string.key_firmware_version)), false)) {
            title = "固件版本过低";
            content = "请在设置中进行固件升级";
        }
        // 查看最高兼容
        if (AppUtils.verCompared(SPUtils.getInstance().getString(getString(R.string.key_firmware_version)), appVersion.getFirmwareMax(), false)) {
            title = "固件版本过高";
            content = "请在设置中更新app";
        }

        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_prompt, null);
        final ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this)
                .create(dialogView);
        ImageView ivClose = dialogView.findViewById(R.id.iv_title_update_close);
        ImageView ivIcon = dialogView.findViewById(R.id.iv_title_update_icon);
        TextView tvUpdateTitle = dialogView.findViewById(R.id.tv_prompt_title);
        TextView tvUpdateContent = dialogView.findViewById(R.id.tv_prompt_content);
        TextView tvUpdate = dialogView.findViewById(R.id.tv_prompt_action);

        ivIcon.setImageResource(R.drawable.ic_info);
        tvUpdateTitle.setText(title);
        tvUpdateContent.setText(content);
        tvUpdate.setVisibility(View.VISIBLE);

        // Both the close icon and the action only dismiss the dialog; the user is sent to the
        // settings screen by the message text alone.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void requestDetectorId() {
        Map<String, String> params = new HashMap();
        // Uses the MAC of the device registered with BleChannelManager, so it must run after
        // setDevice in onConnected.
        params.put(getString(R.string.url_key_macAddress), BleChannelManager.getInstance().getDevice().getAddress());

        okManager.TokenRequest(getString(R.string.url_get_detectorId), params, new OkManager.getJsonObjCallBack() {
            @Override
            public void onError(JSONObject json) {

            }

            @Override
            public void onResponse(JSONObject json) {
                Gson gson = new Gson();
                // Parsed without a type token, so rs comes back as a map and Gson reads JSON
                // numbers as Double; hence the cast to double and then to int. For example,
                // DetectorId 1234 arrives as 1234.0 and is stored as "1234".
                ResultSingleRs resultSingleRs = gson.fromJson(json.toString(), ResultSingleRs.class);
                Map<String, Object> map = (Map<String, Object>) resultSingleRs.getRs();
                double detectorId = (double) map.get("DetectorId");
                SPUtils.getInstance().put(getString(R.string.key_detector_id), String.valueOf((int) detectorId));
            }
        });
    }

    private void requestDeviceStatus() {
        // Rereads the device on every attempt, so a retry picks up a device registered in the
        // meantime.
        connectedDevice = BleChannelManager.getInstance().getDevice();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Retries every 1.5 seconds while there is no device and the screen is visible;
                // otherwise it sends a ChkVersion frame, whose reply is handled in
                // showDeviceNotifyData.
                if (connectedDevice == null && isVisible()) {
                    requestDeviceStatus();
                } else {
                    byte[] reqStatus = new OrderTool().makeDataFrame(Orders.ChkVersion, Orders.STATUS_OK, null);
                    BleChannelManager.getInstance().send(connectedDevice, reqStatus);
                }
            }
        }, 1500);
    }

    private void checkBluetooth() {
        // Dismissing first means repeated passes through this method never stack tip dialogs.
        dismissTipDialog();
        if (!BaseActivity.bluetoothAdapter.isEnabled()) {
            // Turning Bluetooth on does not finish immediately, so the state is checked again
            // after 1850 ms, and this repeats until the adapter reports enabled.
            BaseActivity.bluetoothAdapter.enable();
            showTipDialog("检查蓝牙状态中，请稍等");
            // 延时后重新检查蓝牙状态
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SearchActivity.this.checkBluetooth();
                }
            }, 1850);
        } else {
            ToastUtils.showShort("蓝牙开启成功，正在扫描设备");
            startScan();
        }

    }

    /**
     * Called once the version request finishes, whether it succeeded or failed; it only rebuilds
     * the slide menu.
     */
    private void stopLoading() {
        initSlideMenu();
    }

    private void startScan() {
        String[] permission = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Only the coarse location permission is checked, even though both are requested. Each
        // early return below leaves the search button visible so the user can retry once the cause
        // is fixed.
        if (ContextCompat.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.showPerReqDialog(this, "请允许app访问手机定位信息来搜索蓝牙设备哦", "", permission);
            showOnlyView(tvSearchSearch);
            svSearchGif.setStep(SearchDeviceView.notFoundStep);
            return;
        }

        if (!BaseActivity.bluetoothAdapter.isEnabled()) {
            svSearchGif.setStep(SearchDeviceView.disconnectedStep);
            showOnlyView(tvSearchSearch);
            showBluetoothOffDialog();
            return;
        }

        if (!PhoneUtils.isLocServiceEnable(this)) {
            svSearchGif.setStep(SearchDeviceView.disconnectedStep);
            showOnlyView(tvSearchSearch);
            ToastUtils.showShort("请打开定位服务");
            return;
        }

        // Any previous device is released and the connected flag cleared before scanning, which is
        // also what allows list taps again in onItemClick.
        if (BleChannelManager.getInstance().getDevice() != null) {
            BleChannelManager.getInstance().releaseDevice();
        }
        BaseActivity.bleConnected = false;

        // The selection is reset along with the results, so an old index cannot point into the new
        // list.
        scanResult.clear();
        selectedIndex = -1;
        AppUtils.clearCache(this);
        lvSearchDeviceList.setVisibility(View.GONE);
        svSearchGif.setStep(SearchDeviceView.searchingStep);

        // Results arrive through deviceScanner's listener: onDeviceFound for each device, then
        // onScanFinished or onTimeout.
        BleManager.getInstance().startScan(deviceScanner);
    }

    private void showBluetoothOffDialog() {
        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_prompt, null);
        final ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this)
                .create(dialogView);
        dialog.setCancelable(false);
        ImageView ivUpdateClose = dialogView.findViewById(R.id.iv_title_update_close);
        TextView tvPromptTitle = dialogView.findViewById(R.id.tv_prompt_title);
        TextView tvPromptContent = dialogView.findViewById(R.id.tv_prompt_content);
        TextView tvPromptAction = dialogView.findViewById(R.id.tv_prompt_action);

        tvPromptTitle.setText("蓝牙未打开");
        tvPromptContent.setText("点击确定打开蓝牙");
        tvPromptAction.setVisibility(View.VISIBLE);
        ivUpdateClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without enabling Bluetooth only dismisses the dialog; the screen stays
                // on the search button set by startScan.
                dialog.dismiss();
            }
        });
        tvPromptAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SearchActivity.this.checkBluetooth();
            }
        });
        dialog.show();
    }

    private void showMacRequestDialog() {
        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_prompt, null);
        final ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this)
                .create(dialogView);
        dialog.setCancelable(false);
        ImageView ivUpdateClose = dialogView.findViewById(R.id.iv_title_update_close);
        TextView tvPromptTitle = dialogView.findViewById(R.id.tv_prompt_title);
        TextView tvPromptContent = dialogView.findViewById(R.id.tv_prompt_content);
        TextView tvPromptAction = dialogView.findViewById(R.id.tv_prompt_action);

        tvPromptTitle.setText("请求读取手机Mac");
        tvPromptContent.setText("我们将读取手机Mac地址以参与计算从而更精准的分析摄像头奥");
        tvPromptAction.setVisibility(View.VISIBLE);
        ivUpdateClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining is not saved, so this prompt appears again on the next launch, and the
                // version request is sent with an empty MAC.
                dialog.dismiss();
                SearchActivity.this.requestAppVersion("");
            }
        });
        tvPromptAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Accepting is saved, so later launches skip this dialog and send the real MAC
                // straight away in onCreate.
                SPUtils.getInstance().put(getString(R.string.key_is_macRequest), true);
                SearchActivity.this.requestAppVersion(PhoneUtils.getMacAddress(getApplicationContext()));
            }
        });
        dialog.show();
    }

    /*****************************************************************************
     **********************************EventBus用************************************
     ****************************************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // Only the disconnect message type is handled here; the screen returns to the disconnected
        // step with the research button.
        if (event.getMesType() == MessageEvent.bleConnDisCon) {
            svSearchGif.setStep(SearchDeviceView.disconnectedStep);
            lvSearchDeviceList.setVisibility(View.GONE);
            showOnlyView(tvSearchResearch);
        }
    }

    /**
     * 根据textView控制显示
     *
     * @param theTextView 要显示的View
     */
    public void showOnlyView(TextView theTextView) {
        // Passing a view not in the array hides all four; the array is built in onCreate, so this
        // must not run before it.
        for (TextView textView : searchTextViews) {
            if (textView == theTextView) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新loading
     */
    public void showProgressDialog(String title, String content) {
        // One dialog is reused. dismissProgressDialog nulls it after dismissing, so the next
        // call builds a fresh one with the new text.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(SearchActivity.this);
            progressDialog.setTitle(title);
            progressDialog.setMessage(content);
            progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissProgressDialog();
                }
            });
        } else if (progressDialog.isShowing()) {
            // When the dialog exists but is not showing, its old title and message are kept and it
            // is shown again with them.
            progressDialog.setTitle(title);
            progressDialog.setMessage(content);
        }
        // Showing a dialog on a destroyed activity would fail, so the show is skipped then.
        if (!SearchActivity.this.isDestroyed()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // The reference is cleared only if the dialog was showing; a dialog that was never shown
        // is kept for reuse.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /*****************************************************************************
     **********************************Override************************************
     ****************************************************************************/
    @Override
    public void onBackPressed() {
        if (cmSearchMenu.isMenuOpen()) {
            cmSearchMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        // The flag is read under the R.string.line key, the same string used as a preference key
        // for the auto-connect check.
        fromSettings = getIntent().getBooleanExtra(getString(R.string.line), false);
        BleChannelManager.getInstance().init(this);
        // Must come after ButterKnife.bind, because the bound views fill this array.
        searchTextViews = new TextView[]{tvSearchConn, tvSearchSearch, tvSearchStart, tvSearchResearch};
        // Two buses are used. The greenrobot one delivers MessageEvent to Event, and
        // EventBusHolder delivers DeviceNotifyEvent to showDeviceNotifyData.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBusHolder.getInstance().register(this);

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

        // The saved flag decides whether to ask for the MAC first or to request the app version
        // immediately.
        if (!SPUtils.getInstance().getBoolean(getString(R.string.key_is_macRequest), false)) {
            showMacRequestDialog();
        } else {
            requestAppVersion(PhoneUtils.getMacAddress(getApplicationContext()));
        }

        // Stores the current notification permission on every launch, so the preference follows
        // changes made in system settings.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            // 已打开通知权限
            SPUtils.getInstance().put(getString(R.string.key_is_notification), true);
        } else {
            // 未打开通知权限
            SPUtils.getInstance().put(getString(R.string.key_is_notification), false);
        }

        if (SPUtils.getInstance().getBoolean(getString(R.string.key_server))) {
            ToastUtils.showShort("当前服务器:http://api.server.example:85/v1/encrypt");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("移除EventBus: " + SearchActivity.class.getName());
        // Both registrations from onCreate are undone, so neither bus keeps calling a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        EventBusHolder.getInstance().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection is frozen while a device is connected.
        if (BaseActivity.bleConnected) {
            return;
        }
        // Tapping the highlighted row toggles it. For example, with row 2 highlighted, tapping 2
        // clears it (index -1, research button shown), while tapping 4 clears 2, highlights 4 and
        // shows the connect button.
        if (position == selectedIndex) {
            if (scanResult.getDevices().get(position).isSelected()) {
                selectedIndex = -1;
                scanResult.getDevices().get(position).setSelected(false);
                showOnlyView(tvSearchResearch);
            } else {
                selectedIndex = position;
                scanResult.getDevices().get(position).setSelected(true);
                showOnlyView(tvSearchConn);
            }
        } else {
            if (selectedIndex != -1) {
                scanResult.getDevices().get(selectedIndex).setSelected(false);
            }
            scanResult.getDevices().get(position).setSelected(true);
            selectedIndex = position;
            showOnlyView(tvSearchConn);
        }
        // The adapter must be set before any tap, which is true because the listener is only
        // attached together with an adapter.
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (cmSearchMenu.isMenuOpen()) {
                    cmSearchMenu.closeMenu();
                } else {
                    AppUtils.showExitDialog(SearchActivity.this, 2);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.tv_search_conn, R.id.tv_search_research, R.id.tv_search_search, R.id.tv_search_start})
    public void onViewClicked(View view) {
        Intent intent;
        String toast = "";
        switch (view.getId()) {
            case R.id.tv_search_conn:
                // Connect needs a selection and no device already registered with the channel
                // manager; otherwise it only sets a toast.
                if (selectedIndex < 0) {
                    toast = "请选择设备";
                    break;
                }
                if (BleChannelManager.getInstance().getDevice() != null) {
                    toast = "当前已连接";
                    break;
                }
                connectDevice(scanResult.getDevices().get(selectedIndex).getAddress());
                break;
            case R.id.tv_search_search:
            case R.id.tv_search_research:
                startScan();
                break;
            case R.id.tv_search_start:
                // Start is gated on three things in order: a detector id, a firmware version (each
                // one is re-requested when missing), and a firmware version that passes both
                // compatibility checks against appVersion.
                if ("".equals(SPUtils.getInstance().getString(getString(R.string.key_detector_id)))) {
                    requestDetectorId();
                    toast = "请稍等，正在获取设备Id";
                    break;
                }
                if ("".equals(SPUtils.getInstance().getString(getString(R.string.key_firmware_version)))) {
                    requestDeviceStatus();
                    toast = "请稍等，正在获取设备信息";
                    break;
                }
                if (AppUtils.verCompared(appVersion.getFirmwareMin(), SPUtils.getInstance().getString(getString(R.string.key_firmware_version)), false) ||
                        AppUtils.verCompared(SPUtils.getInstance().getString(getString(R.string.key_firmware_version)), appVersion.getFirmwareMax(), false)) {
                    showFirmwareDialog();
                    break;
                }

                intent = new Intent();
                // Launches the next screen with data 1 and finishes this one, so going back does
                // not return here.
                intent.putExtra(getString(R.string.data), 1);
                intent.setClass(this, ScanSimpleActivity.class);
                startActivity(intent);
                finish();
                break;
        }
        // A toast is shown only when a branch set a message, which covers every early break above.
        if (toast.length() > 0) {
            ToastUtils.showShort(toast);
        }
    }

    @eventbus.Subscribe
    public void showDeviceNotifyData(DeviceNotifyEvent event) {
        if (event != null && event.getData() != null && event.getDevice() != null) {
            byte[] notifyData = event.getData();
            // Frames shorter than the 12-byte header are dropped before any fixed offsets are
            // read.
            if (notifyData.length < 12) {
                return;
            }

            // When byte 6 is zero and byte 5 is not 5, an acknowledgement is sent with order "80"
            // plus byte 5 in hex. For example, byte 5 = 0x03 gives "8003".
            if (notifyData[6] == 0 && notifyData[5] != 5) {
                String respOrder = "80" + HexCodeUtils.bytesToHexString(new byte[]{notifyData[5]});
                byte[] bySuccess = new OrderTool().makeDataFrame(respOrder, Orders.STATUS_OK, null);
                BleChannelManager.getInstance().send(connectedDevice, bySuccess);
                LogUtils.e("收到主动消息，需要回应" + respOrder);
            }

            byte[] theHead = new byte[1];
            byte[] theLength = new byte[4];
            byte[] theType = new byte[2];
            byte[] theStatus = new byte[1];
            byte[] theConLength = new byte[4];
            byte[] theContent = null;
            byte[] trail = new byte[1];

            theHead[0] = notifyData[0];
            System.arraycopy(notifyData, 1, theLength, 0, 4);
            // The two type bytes are copied in reverse, so theType holds byte 6 then byte 5; the
            // four content length bytes (8 to 11) are reversed the same way. Head, length, status
            // and trail are only logged and are not checked here.
            for (int z = 0, j = 6; j > 4; j--, z++) {
                theType[z] = notifyData[j];
            }
            theStatus[0] = notifyData[7];
            for (int z = 0, j = 11; j > 7; j--, z++) {
                theConLength[z] = notifyData[j];
            }
            trail[0] = notifyData[notifyData.length - 1];

            // Parsed as a long from eight hex digits, so a length of up to 0xFFFFFFFF cannot
            // overflow. For example, bytes 8–11 of 06 00 00 00 reverse to "00000006", giving 6; in
            // a 20-byte frame that fits within 20 − 12 = 8 bytes of content.
            long declaredConLength = Long.parseLong(HexCodeUtils.bytesToHexString(theConLength), 16);
            if (declaredConLength > notifyData.length - 12) {
                LogUtils.e("onReceive: content length " + declaredConLength + " exceeds packet length " + notifyData.length);
                return;
            }
            int conLength = (int) declaredConLength;
            if (conLength > 0) {
                theContent = new byte[conLength];
                // Content starts right after the 12-byte header; the check above keeps these reads
                // inside the frame.
                for (int i = 12, j = 0; j < conLength; i++, j++) {
                    theContent[i - 12] = notifyData[i];
                }
            }

            LogUtils.e("onReceive:"
                    + "head " + HexCodeUtils.bytesToHexString(theHead)
                    + " theLength " + HexCodeUtils.bytesToHexString(theLength)
                    + " theType " + HexCodeUtils.bytesToHexString(theType)
                    + " theStatus " + HexCodeUtils.bytesToHexString(theStatus)
                    + " theConLength " + HexCodeUtils.bytesToHexString(theConLength)
                    + " theContent " + HexCodeUtils.bytesToHexString(theContent)
                    + " trail " + HexCodeUtils.bytesToHexString(trail));

            // Matches type bytes 0x80 then 0x10, taken from frame bytes 6 and 5, and needs at
            // least 6 content bytes before reading indexes 0 to 5.
            if (theType[0] == (byte) -128 && theType[1] == (byte) 16
                    && theContent != null && theContent.length >= 6) {
                LogUtils.e("写showDeviceNotifyData: 收到固件信息");
                byte hardWare0 = theContent[0];
                byte hardWare1 = theContent[1];
                byte firmware0 = theContent[2];
                byte firmware1 = theContent[3];
                byte[] buildTime = new byte[2];
                buildTime[0] = theContent[5];
                buildTime[1] = theContent[4];

                String hardwareVersion = hardWare0 + "." + hardWare1;
                // The build number is little-endian in content bytes 4 and 5. For example,
                // firmware bytes 1 and 2 with content[4]=0x10 and content[5]=0x01 give "0110",
                // which is 272, so the version is "1.2.272".
                String firmwareVersion = firmware0 + "." + firmware1 + "." + Integer.parseInt(HexCodeUtils.bytesToHexString(buildTime), 16);

                SPUtils.getInstance().put(getString(R.string.key_hardware_version), hardwareVersion);
                // Storing the firmware version unblocks the start button's version check in
                // onViewClicked.
                SPUtils.getInstance().put(getString(R.string.key_firmware_version), firmwareVersion);

                // When the comparison of firmwareMax against the new version passes, the system
                // update flag is saved, the tips text is shown, and the slide menu is rebuilt to
                // reflect the flag.
                if (AppUtils.verCompared(appVersion.getFirmwareMax(), SPUtils.getInstance().getString(getString(R.string.key_firmware_version)), false)) {
                    SPUtils.getInstance().put(getString(R.string.key_is_system_update), true);
                    tvSearchTips.setVisibility(View.VISIBLE);
                    initSlideMenu();
                }
            }
        }
    }
}
