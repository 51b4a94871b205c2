/*
 * Runs a deep scan through the connected BLE device and routes the user according to a server
 * analysis of the data. onCreate registers on both event buses, binds CamDetectService and calls
 * startDeepScan after 500 ms; startDeepScan sends the start frame and launches a watchdog thread.
 * showDeviceNotifyData parses each notification frame, acknowledges it and rebuilds chunked scan
 * files into transferFiles. On the last chunk, or a scan frame with no payload, stopDeepScan zips
 * those files, uploads them with the service's MAC and no-MAC device lists, and opens
 * CameraPositionActivity or a "nothing found" dialog. The scanning flag lets each start and stop
 * run once per cycle, and lastRecvTime is shared with the watchdog.
 */
package com.altemex.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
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
import com.google.gson.reflect.TypeToken;
import com.altemex.R;
import com.altemex.Bean.CameraAnaInfo;
import com.altemex.Bean.MessageEvent;
import com.altemex.Bean.ResultSingleRs;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Orders.Orders;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.Tools.Util.TipHelper;
import com.altemex.Tools.Util.ZIPUtil;
import com.altemex.Tools.cache.AppConstants;
import com.altemex.activity.service.CamDetectService;
import com.altemex.activity.setting.DeviceManageActivity;
import com.altemex.base.BaseSlideActivity;
import com.altemex.widget.CoorDinatorMenu.CoordinatorMenu;
import com.altemex.widget.ScreenWidthDialog;
import com.altemex.widget.scan.HProgress;
import com.altemex.widget.scan.ScanView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 深度扫描页面：向设备发送扫描命令，接收设备传回的扫描数据，打包上传分析后根据结果跳转
 */
public class ScanDeepActivity extends BaseSlideActivity {

    @BindView(R.id.iv_search_back)
    ImageView ivSearchBack;
    @BindView(R.id.iv_search_doubt)
    ImageView ivSearchDoubt;
    @BindView(R.id.iv_search_set)
    ImageView ivSearchSet;


    @BindView(R.id.cm_search_menu)
    CoordinatorMenu cmSearchMenu;
    @BindView(R.id.pbPower)
    ProgressBar pbPower;
    @BindView(R.id.tvPower)
    TextView tvPower;
    @BindView(R.id.tvCharging)
    TextView tvCharging;
    @BindView(R.id.tvScanDeepDevname)
    TextView tvScanDeepDevname;
    @BindView(R.id.layoutScanDeepDev)
    LinearLayout layoutScanDeepDev;
    @BindView(R.id.layoutScanDeepText)
    LinearLayout layoutScanDeepText;
    @BindView(R.id.hprogress)
    HProgress hprogress;
    @BindView(R.id.svScanDeepGif)
    ScanView svScanDeepGif;
    @BindView(R.id.tvChargeStat)
    TextView tvChargeStat;


    /**
     * Gate for startDeepScan and stopDeepScan, so a second call of either is ignored until the
     * other has run. The watchdog thread also reads it as its loop condition.
     */
    private boolean scanning = false;
    /**
     * File being rebuilt from scan chunks. It is replaced whenever a chunk arrives at offset 0,
     * and its size is the total size declared in that chunk.
     */
    private byte[] fileBuffer;
    /**
     * Paths of finished scan files, indexed by transfer index. Created on the first valid chunk
     * with the transfer count as its length, zipped by stopDeepScan, and set back to null only
     * after a successful upload response.
     */
    private String[] transferFiles;
    /**
     * Set when a scan starts and on each scan chunk that has a full header. The watchdog ends the
     * scan with an error dialog once it is more than 10 seconds old.
     */
    private long lastRecvTime;
    /**
     * Watchdog thread. If a thread from an earlier cycle is still alive, startDeepScan keeps it
     * running instead of creating a new one.
     */
    private Thread timeoutThread;

    /**
     * Snapshot of the channel's device taken in onCreate. Notifications from any other address are
     * dropped, and every notification is dropped while this is null.
     */
    private BleDevice device;

    private ServiceConnection serviceConnection;
    private boolean serviceBound = false; // 是否已绑定服务

    private CamDetectService camDetectService = null;
    /**
     * Set in onServiceConnected and stays null until then. stopDeepScan reads the MAC and no-MAC
     * device lists from it.
     */
    CamDetectService.DeviceBinder detectBinder = null;

    /**
     * A positive count or a non-empty memo gives the "camera found" alert, otherwise the "none
     * found" one. The setting defaults to on.
     */
    private void notifyScanResult(int valid, String memo) {
        if (SPUtils.getInstance().getBoolean(getString(R.string.scanNotifyKey),true)) {
            if (valid > 0 || !"".equals(memo)) {
                AppUtils.sendNotify(ScanDeepActivity.this,"深度扫描","发现摄像头，进入位置探测");
                TipHelper.ringtone(ScanDeepActivity.this,Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notifycam));
                TipHelper.Vibrate(ScanDeepActivity.this,new long[]{500, 50, 500, 50, 500, 50},false);
            }else {
                AppUtils.sendNotify(ScanDeepActivity.this,"深度扫描","没有发现摄像头");
                TipHelper.ringtone(ScanDeepActivity.this,Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notifynocam));
                TipHelper.Vibrate(ScanDeepActivity.this,200L);
            }
        }
    }

    /**
     * Shown when the upload fails. Close returns to the simple scan page. OK calls stopDeepScan
     * again, which passes its guard only because onError set scanning back to true, so the same
     * transferFiles are zipped again under a new name and uploaded again.
     */
    private void showAnalysisErrorDialog() {
        View dialogview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.app_dialog, null);
        ScreenWidthDialog tipsDialog = new ScreenWidthDialog.Builder(ScanDeepActivity.this).create(dialogview);

        ImageView ivClose = dialogview.findViewById(R.id.closeImgView);
        ImageView ivContent = dialogview.findViewById(R.id.topImgView);
        TextView tvTitle = dialogview.findViewById(R.id.titleTextView);
        TextView tvMessage = dialogview.findViewById(R.id.msgTextView);
        TextView btnOK = dialogview.findViewById(R.id.rightBtn);

        /** 初始化数据*/
        ivContent.setImageResource(R.drawable.app_img_info);

        tvTitle.setText("分析有点问题,您想要重新进行吗？");
        tvMessage.setVisibility(View.GONE);
        btnOK.setVisibility(View.VISIBLE);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                openActivity(ScanSimpleActivity.class);
                ScanDeepActivity.this.finish();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                stopDeepScan();
            }
        });
        tipsDialog.show();
    }

    /**
     * 深度扫描数据传输出现异常弹窗
     */
    private void showScanErrorDialog(){
        View dialogview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.app_dialog, null);
        ScreenWidthDialog tipsDialog = new ScreenWidthDialog.Builder(ScanDeepActivity.this).create(dialogview);

        ImageView ivClose = dialogview.findViewById(R.id.closeImgView);
        ImageView ivContent = dialogview.findViewById(R.id.topImgView);
        TextView tvTitle = dialogview.findViewById(R.id.titleTextView);
        TextView tvMessage = dialogview.findViewById(R.id.msgTextView);
        TextView btnOK = dialogview.findViewById(R.id.rightBtn);
        /* 初始化数据*/
        ivContent.setImageResource(R.drawable.app_img_info);
        tvTitle.setText("扫描有点问题,您想要重新进行吗？");
        tvMessage.setVisibility(View.GONE);
        btnOK.setVisibility(View.VISIBLE);
        // Close and OK do the same thing here: leave for the simple scan page and finish, so a
        // timed-out scan is never retried in place.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                openActivity(ScanSimpleActivity.class);
                ScanDeepActivity.this.finish();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                openActivity(ScanSimpleActivity.class);
                ScanDeepActivity.this.finish();
            }
        });
        tipsDialog.show();
    }

    /**
     * 扫描开始时启动深度扫描，扫描停止或蓝牙断开时注销事件监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // Starts the deep scan.
        if(event.getMesType() == MessageEvent.simpleScanStart){
            // onCreate also calls startDeepScan after 500 ms; the scanning guard makes the later
            // of the two calls do nothing.
            startDeepScan();
        }
        if(event.getMesType() == MessageEvent.simpleScanStop||event.getMesType() ==MessageEvent.bleConnDisCon){
            // Unregistering from both buses also stops showDeviceNotifyData from running. Chunks
            // that arrive afterwards are neither parsed nor acknowledged.
            EventBus.getDefault().unregister(this);
            EventBusHolder.getInstance().unregister(this);
        }
    }

    /**
     * While isVisible() is false, the method re-posts itself every 500 ms, so the jump waits until
     * the page is in front. An empty json or memo leaves that extra out; the memo-only path passes
     * "" for json, so only the memo extra is sent.
     */
    public void openCameraPosition(final String json,final String memo){
        if (!isVisible()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openCameraPosition(json,memo);
                }
            }, 500);
            LogUtils.e("后台运行，500ms后重试");
        }else {
            Intent intent = new Intent();
            if(!"".equals(json)){
                intent.putExtra(getString(R.string.MESSAGE_NAME_DETECTDATA), json);
            }
            if(!"".equals(memo)){
                intent.putExtra(getString(R.string.MESSAGE_NAME_TEMPDATA), memo);
            }
            intent.setClass(getApplicationContext(), CameraPositionActivity.class);
            startActivity(intent);
            ScanDeepActivity.this.finish();
        }
    }

    /**
     * 1.开始深度扫描：发送开始命令并启动接收超时检测线程
     */
    public void startDeepScan() {
        if (scanning) {
            return;
        }
        LogUtils.e("======deepScanStart======");
        scanning = true;

        /* 初始化数据 */
        svScanDeepGif.startScan(ScanView.MODE_ALT);
        byte[] data = OrderTool.int2ByteArray(255,1);
        byte[] orderFrame = new OrderTool().makeDataFrame(Orders.ScanDeeplyStart,Orders.STATUS_OK,data);
        BleChannelManager.getInstance().send(device, orderFrame);

        // The watchdog measures silence from this moment until the first scan chunk refreshes the
        // value.
        lastRecvTime = System.currentTimeMillis();

        if (timeoutThread == null || !timeoutThread.isAlive()) {
            timeoutThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Polls every 500 ms and exits when scanning turns false, when the thread
                        // is interrupted, when the channel has no device, or when the timeout
                        // fires. An interrupt during sleep ends up in the catch block below.
                        while (scanning) {
                            if (Thread.currentThread().isInterrupted()) {
                                LogUtils.e("深度数据接收超时线程终止");
                                break;
                            }

                            String stopReason;
                            if (BleChannelManager.getInstance().getDevice() != null) {
                                // 超过10秒设备没有回应
                                if(System.currentTimeMillis() - lastRecvTime > 1000 * 10){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showScanErrorDialog();
                                        }
                                    });
                                    stopReason = "接收超时，您要返回首页吗"+(System.currentTimeMillis() - lastRecvTime);
                                    LogUtils.i(stopReason);
                                    break;
                                }
                                LogUtils.i("深度数据超时检测线程在运行");
                            } else {
                                stopReason = "接收超时，设备断开";
                                LogUtils.i(stopReason);
                                break;
                            }
                            Thread.sleep(500);
                        }

                        LogUtils.i("深度数据超时检测线程结束");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (!timeoutThread.isAlive()) {
            timeoutThread.start();
        }
    }

    /**
     * 2.结束深度扫描：打包上传扫描数据并根据分析结果跳转
     */
    public void stopDeepScan() {
        if (!scanning) {
            return;
        }

        // Cleared before anything else, so the watchdog loop and any repeated stop call see the
        // scan as finished even while the upload is still pending.
        scanning = false;
        svScanDeepGif.reset();

        if (timeoutThread != null) {
            timeoutThread.interrupt();
        }
        // Without a bound service or connected binder, both lists stay null. The MAC field is then
        // left out of the form and the memo stays empty.
        List macDevices;//扫描出有mac的列表
        List noMacDevices;//扫描出无mac的列表
        // While unbound or not yet connected, both lists stay null. The MAC list is then left out
        // of the request and the memo stays empty.
        if (serviceBound && detectBinder != null) {
            macDevices = detectBinder.getDevicesWithMac();
            noMacDevices = detectBinder.getDevicesWithoutMac();
            System.out.println("Deep扫出来Mac:"+macDevices.size()+"-NoMac:"+noMacDevices.size());
        }else {
            macDevices = null;
            noMacDevices = null;
        }

        LogUtils.e("sendNotifyScanStop"+System.currentTimeMillis());
        // Built here but shown only from onResponse, when the server finds no camera and there are
        // no no-MAC devices. It cannot be cancelled, so the user must pick either the simple scan
        // page or the wireless device list.
        View dialogview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.app_dialog, null);
        ScreenWidthDialog tipsDialog = new ScreenWidthDialog.Builder(ScanDeepActivity.this).create(dialogview);
        tipsDialog.setCancelable(false);
        ImageView ivClose = dialogview.findViewById(R.id.closeImgView);
        TextView tvTitle = dialogview.findViewById(R.id.titleTextView);
        TextView tvMessage = dialogview.findViewById(R.id.msgTextView);
        TextView btnOK = dialogview.findViewById(R.id.rightBtn);

        /** 初始化数据*/
        tvTitle.setText("未发现可疑摄像头");
        tvMessage.setText("点击确定查看周围无线设备信息");
        btnOK.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanDeepActivity.this.finish();
                tipsDialog.dismiss();
                openActivity(ScanSimpleActivity.class);
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanDeepActivity.this.finish();
                tipsDialog.dismiss();
                openActivity(DeviceNetTotalActivity.class);
            }
        });

        showTipDialog("数据分析中");
        // Form fields sent with the archive. The token comes from SPUtils, and the device number
        // and version are always sent as "0".
        Map<String, String> mapData = new HashMap<>();
        mapData.put(getString(R.string.VOUCHER_NAME), SPUtils.getInstance().getString(getString(R.string.USERTOKEN)));
        mapData.put(getString(R.string.DEVICESNO),"0");
        mapData.put(getString(R.string.VERSION),"0");
        // The MAC list is sent as JSON wrapped as {"Data":[...]}.
        if(macDevices!= null)mapData.put(getString(R.string.MESSAGE_NAME_AWMACS),"{\"Data\":"+new Gson().toJson(macDevices)+"}");

        String memo = "";
        // For example, three no-MAC devices give the memo {"Code":0,"Memo":"执行成功","Rs":[...three
        // entries...]}. With none, the memo stays "", and the routing below treats that as
        // "nothing extra found".
        int noMacCount = noMacDevices!=null?noMacDevices.size():0;
        if(noMacCount>0)memo = "{\"Code\":0,\"Memo\":\"执行成功\",\"Rs\":"+new Gson().toJson(noMacDevices)+"}";

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA);
        // The name is twelve timestamp digits plus ".zip", so a retry in a later second writes a
        // new archive instead of overwriting the last one.
        final String fileName = sdf.format(new Date()) + ".zip";
        File zipFile = new File(AppUtils.getSavePath("Zip/") + fileName);

        // Every file collected in transferFiles goes into one archive; an end frame before any file
        // gives an empty one.
        ZIPUtil.pluralCompress(transferFiles != null ? transferFiles : new String[0], zipFile);
        final String finalMemo = memo;
        okManager.TokenRequestAndFile(getString(R.string.url_PostResultAnalyzeFull), mapData,
                new String[]{zipFile.getAbsolutePath()}, new OkManager.getJsonObjCallBack() {
            @Override
            public void onError(JSONObject statusCode) {
                // Setting scanning back to true lets the retry button in showAnalysisErrorDialog
                // get past stopDeepScan's guard. transferFiles is left untouched, so the retry
                // uploads the same files.
                scanning = true;
                dismissTipDialog();
                showAnalysisErrorDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                dismissTipDialog();
                transferFiles = null;
                hprogress.setProgress(100);
                // The response is parsed as ResultSingleRs<CameraAnaInfo>. The raw JSON string,
                // not the parsed object, is what goes on to CameraPositionActivity.
                ResultSingleRs Result = new Gson().fromJson(response.toString(), new TypeToken<ResultSingleRs<CameraAnaInfo>>(){}.getType());
                if (Result.getRs() !=null) {
                    if (((CameraAnaInfo) Result.getRs()).getResults().size()>0) {
                        int cameras = 0;
                        // Counts results whose type is not 0. For example, result types [0, 2, 0,
                        // 1] give cameras = 2. notifyScanResult is called only when there is at
                        // least one result.
                        for (CameraAnaInfo.Results r : ((CameraAnaInfo) Result.getRs()).getResults()) {
                            if (r.getType() != 0) cameras++;
                        }
                        notifyScanResult(cameras,finalMemo);
                        // Routing: any camera opens the position page with the response and memo.
                        // No camera and an empty memo show the "none found" dialog. A non-empty
                        // memo always falls through to the memo-only jump at the end, including
                        // when Rs is null or empty.
                        if (cameras > 0){
                            openCameraPosition(response.toString(),finalMemo);
                            return;
                        }else if ("".equals(finalMemo)){
                            tipsDialog.show();
                            return;
                        }
                    }else {
                        if("".equals(finalMemo)){
                            tipsDialog.show();
                            return;
                        }
                    }
                }else {
                    if("".equals(finalMemo)){
                        tipsDialog.show();
                        return;
                    }
                }
                openCameraPosition("",finalMemo);

            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_deep);
        ButterKnife.bind(this);

        // greenrobot EventBus throws if the same subscriber registers twice, hence the check.
        // EventBusHolder is the second bus, and it carries DeviceNotifyEvent to
        // showDeviceNotifyData.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        EventBusHolder.getInstance().register(this);

        device = BleChannelManager.getInstance().getDevice();
        initSlideMenu();

        /* ----  控件初始化  ---- */
        if (device!= null) {
            // A charge state of 0 hides the charging label. Notifications later store 0 or 0x40
            // there, so any nonzero value shows it.
            if (device.getChargeState() == 0)
                tvCharging.setVisibility(View.GONE);
            else
                tvCharging.setVisibility(View.VISIBLE);
            pbPower.setProgress(device.getPower());
            tvPower.setText(String.format(getString(R.string.fortmat_power), device.getPower()));
            tvScanDeepDevname.setText(device.getName());
            layoutScanDeepDev.setVisibility(View.VISIBLE);
        }else {
            layoutScanDeepDev.setVisibility(View.GONE);
        }

        /* ----  控件事件处理  ---- */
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
        ivSearchBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View dialogview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.app_dialog, null);
                ScreenWidthDialog tipsDialog = new ScreenWidthDialog.Builder(ScanDeepActivity.this).create(dialogview);
                ImageView ivClose = dialogview.findViewById(R.id.closeImgView);
                ImageView ivContent = dialogview.findViewById(R.id.topImgView);
                TextView tvTitle = dialogview.findViewById(R.id.titleTextView);
                TextView tvMessage = dialogview.findViewById(R.id.msgTextView);
                TextView btnOK = dialogview.findViewById(R.id.rightBtn);

                /** 初始化数据*/
                ivContent.setImageResource(R.drawable.app_img_quit);
                tvMessage.setVisibility(View.VISIBLE);
                btnOK.setVisibility(View.VISIBLE);
                btnOK.setText("确定返回");
                tvTitle.setText("点击确定将丢弃");
                tvMessage.setText("此次扫描结果并返回首页");
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipsDialog.dismiss();
                        openActivity(ScanSimpleActivity.class);
                        ScanDeepActivity.this.finish();
                    }
                });

                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipsDialog.dismiss();
                    }
                });
                tipsDialog.show();
            }
        });
        ivSearchDoubt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                WebActivity.launch(getApplicationContext(),"帮助问题",AppConstants.urlHelpQues);
            }});
        // The start frame goes out 500 ms after creation rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startDeepScan();
            }
        }, 500);

        // The connection only stores the binder and service. The log callback ignores every
        // message.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // 绑定服务操作
                detectBinder = (CamDetectService.DeviceBinder) iBinder;
                // 通过Binder引用获取Service
                camDetectService = detectBinder.getService();

                // 调用Service的public方法设置回调函数
                camDetectService.setCallback(new CamDetectService.LogCallback(){
                    @Override
                    public void onMessage(String msg) {
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };

        // The flag is set before the connection arrives, so stopDeepScan also checks the binder.
        if (!serviceBound) {
            serviceBound = true;
            Intent bind = new Intent(this, CamDetectService.class);
            bindService(bind, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("移除EventBus: ");
        // Clearing the flag makes a live watchdog exit on its next check, within about 500 ms.
        scanning = false;
        EventBus.getDefault().unregister(this);
        EventBusHolder.getInstance().unregister(this);
        // Unbinds only when the flag says a bind was requested, and clears the flag first so this
        // runs once.
        if (serviceBound){
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    @OnClick({R.id.layoutScanDeepDev})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layoutScanDeepDev:
                /*点击设备连接的相关处理*/
                openActivity(DeviceManageActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 3.处理设备通知数据：解析数据帧并回应设备
     * @param event 设备通知数据
     */
    @eventbus.Subscribe
    public void showDeviceNotifyData(DeviceNotifyEvent event) {
        // Accepts only frames from the device captured in onCreate, matched by address. Frames
        // shorter than the 12-byte header are dropped below.
        if (event == null || event.getData() == null || event.getDevice()==null || device == null || !event.getDevice().getAddress().equals(device.getAddress())) {
            return;
        }
        byte[] content = event.getData();
        if(content.length<12){
            return;
        }
        LogUtils.e(Thread.currentThread().getName()+"- id -"+Thread.currentThread().getId()+"收到数据:深度扫描环节"+HexCodeUtils.bytesToHexString(content));
        // Header layout: byte 0 head, bytes 1-4 data id, bytes 5-6 command, byte 7 sub id, and
        // bytes 8-11 payload size, followed by the payload and a final check byte. The multi-byte
        // fields are little-endian, so they are copied in reverse to form big-endian hex. cmdID[1]
        // is therefore byte 5.
        byte[] head = {content[0]};
        byte[] dataID = new byte[4];
        byte[] cmdID = new byte[2];
        byte[] subID = new byte[1];
        byte[] theSize = new byte[4];
        byte[] LRC = {content[content.length - 1]};
        for (int i = 1; i < 5; i++) {
            dataID[i - 1] = content[i];
        }
        int m = 0;
        for (int i = 6; i > 4; i--) {
            cmdID[m] = content[i];
            m = m + 1;
        }
        subID[0] = content[7];
        m = 0;
        for (int i = 11; i > 7; i--) {
            theSize[m] = content[i];
            m = m + 1;
        }
        byte[] theContent = null;
        // Example: size bytes 10 00 00 00 are reversed to "00000010", which gives 16. The frame is
        // rejected when that is larger than the bytes after the 12-byte header.
        long theSizeLong = Long.parseLong(HexCodeUtils.bytesToHexString(theSize), 16);
        if (theSizeLong > content.length - 12) {
            LogUtils.e("数据帧长度不匹配: " + theSizeLong + "/" + content.length);
            return;
        }
        int theSizeInt = (int) theSizeLong;
        if (theSizeInt > 0) {
            theContent = new byte[theSizeInt];
            int startPos = 12;
            for (int i = 0; i < theSizeInt; i++) {
                theContent[startPos - 12] = content[startPos];
                startPos = startPos + 1;
            }
        }

        LogUtils.e("onReceive: " + HexCodeUtils.bytesToHexString(head) + " " +HexCodeUtils.bytesToHexString(dataID)
                +" " +HexCodeUtils.bytesToHexString(cmdID) + " " +HexCodeUtils.bytesToHexString(subID)
                +" " +HexCodeUtils.bytesToHexString(theSize) + " " +HexCodeUtils.bytesToHexString(theContent)
                + " " +HexCodeUtils.bytesToHexString(LRC));

        // Only frames whose command high byte is 0 are handled. Any other frame gets no reply.
        if(content[6] == 0){

            // Command 18 is device info: power byte, light, scan repeat, then the repeat interval
            // in bytes 3-4 (little-endian). At least 5 payload bytes are needed.
            if(cmdID[1] == 18 && theContent != null && theContent.length >= 5){//设备信息
                LogUtils.e("showDeviceNotifyData: 收到设备信息");
                byte thePower = theContent[0];
                byte devLight = theContent[1];
                byte scanRepeat = theContent[2];
                byte[] repeatInterval = new byte[2];
                repeatInterval[0] = theContent[4];
                repeatInterval[1] = theContent[3];
                // Example: theContent[3] = 0x2C and theContent[4] = 0x01 give "012C", which is
                // 300.
                int repeat = Integer.parseInt(HexCodeUtils.bytesToHexString(repeatInterval), 16);
                LogUtils.e("showDeviceNotifyData: "+"-currPower:"+HexCodeUtils.bytesToHexString(theContent)
                        +"-deviceLight:" + devLight
                        + "-scanRepeat:" + scanRepeat
                        + "-repeatInterval:" + repeat);

                // The byte is sign-extended, so the top-bit flag is nonzero exactly when bit 7 is
                // set. Bit 6 marks charging and the low six bits give the level. Example: 0xC5
                // gives a nonzero flag, chargeBit 0x40 ("充电") and levelBits 5.
                int powerFlag = thePower&~0x7f;
                int chargeBit = thePower&0x40;
                int levelBits = thePower&0x3f;
                LogUtils.e("thePowerIs: "+powerFlag+"-b:"+chargeBit+"-c:"+levelBits);
                if (powerFlag==0) {
                    tvChargeStat.setText("电量");
                    tvCharging.setVisibility(View.GONE);
                }else{
                    if (chargeBit!=0){
                        tvChargeStat.setText("充电");
                        tvCharging.setVisibility(View.VISIBLE);
                    }else{
                        tvChargeStat.setText("充满");
                        tvCharging.setVisibility(View.GONE);
                    }
                }
                // Level is levelBits * 16 + 4. For example, levelBits = 5 gives 84 and levelBits = 6
                // gives 100.
                int power = levelBits * 16 + 4;
                tvPower.setText(String.format(getString(R.string.fortmat_power), power));
                pbPower.setProgress(power);

                // Stores the raw bit, 0 or 0x40, as the charge state. The updated device is then
                // written back to the channel manager.
                device.setChargeState(chargeBit);
                device.setPower(power);
                device.setDeviceLight(devLight);
                device.setScanRepeat(scanRepeat);
                device.setRepeatInterval(repeat);
                BleChannelManager.getInstance().setDevice(device);
            }

            // Command 19 carries only the power byte. It is decoded the same way as the first
            // payload byte of command 18. A non-null payload always holds at least one byte, since
            // a size of 0 leaves it null.
            if(cmdID[1] == 19 && theContent != null){//设备电量
                LogUtils.e("showDeviceNotifyData: 收到电量信息\n"+HexCodeUtils.bytesToHexString(content));
                byte thePower = theContent[0];
                int powerFlag = thePower&~0x7f;
                int chargeBit = thePower&0x40;
                int levelBits = thePower&0x3f;
                LogUtils.e("thePowerIs: "+powerFlag+"-b:"+chargeBit+"-c:"+levelBits);
                if (powerFlag==0) {
                    tvChargeStat.setText("电量");
                    tvCharging.setVisibility(View.GONE);
                }else{
                    if (chargeBit!=0){
                        tvChargeStat.setText("充电");
                        tvCharging.setVisibility(View.VISIBLE);
                    }else{
                        tvChargeStat.setText("充满");
                        tvCharging.setVisibility(View.GONE);
                    }
                }
                int power = levelBits * 16 + 4;
                tvPower.setText(String.format(getString(R.string.fortmat_power), power));
                pbPower.setProgress(power);
                device.setChargeState(chargeBit);
                device.setPower(power);
                BleChannelManager.getInstance().setDevice(device);
            }
            // The acknowledgement command is "80" followed by the hex of byte 5; for example,
            // command 0x13 is acknowledged as "8013". It is sent at the end for every handled
            // frame that does not hit an early return.
            String responseCmd = "80"+HexCodeUtils.bytesToHexString(new byte[]{content[5]});
            byte[] responseByteFrame = new OrderTool().makeDataFrame(responseCmd,Orders.STATUS_OK,null);
            if(content[5] == 5){//扫描信息数据
                LogUtils.e("收到扫描信息数据需要回应");
                // A scan frame with no payload is the device's end signal. The reply becomes the
                // stop order, and stopDeepScan starts the upload before that order is sent.
                if(theContent == null){
                    responseByteFrame = new OrderTool().makeDataFrame(Orders.ScanDeeplyStop,Orders.STATUS_OK,null);
                    LogUtils.e("sendNotify theContent null stop");
                    stopDeepScan();
                }else {
                    // Chunk header: count (1 byte), index (1 byte), total size, offset and chunk
                    // size (2 bytes each, little-endian), then the data from byte 8. Chunks
                    // rejected here and below get no acknowledgement.
                    if (theContent.length < 8) {
                        LogUtils.e("扫描信息数据长度不足: " + theContent.length);
                        return;
                    }
                    lastRecvTime = System.currentTimeMillis();

                    byte[] transferCount = new byte[1];
                    transferCount[0] = theContent[0];
                    byte[] transferIndex = new byte[1];
                    transferIndex[0] = theContent[1];
                    byte[] thisTotalSize = new byte[2];
                    int index = 0;
                    for (int i = 3; i > 1; i--) {
                        thisTotalSize[index] = theContent[i];
                        index = index + 1;
                    }
                    byte[] thisOffset = new byte[2];
                    index = 0;
                    for (int i = 5; i > 3; i--) {
                        thisOffset[index] = theContent[i];
                        index = index + 1;
                    }
                    byte[] thisSize = new byte[2];
                    index = 0;
                    for (int i = 7; i > 5; i--) {
                        thisSize[index] = theContent[i];
                        index = index + 1;
                    }
                    // Hex parsing treats every byte as unsigned. Example: offset bytes 00 01 are
                    // reversed to "0100", which gives 256.
                    int transCount = Integer.valueOf(HexCodeUtils.bytesToHexString(transferCount), 16);
                    int transIndex = Integer.valueOf(HexCodeUtils.bytesToHexString(transferIndex), 16);
                    int theTotalSize = Integer.valueOf(HexCodeUtils.bytesToHexString(thisTotalSize), 16);
                    int theThisOffset = Integer.valueOf(HexCodeUtils.bytesToHexString(thisOffset), 16);
                    int theThisSize = Integer.valueOf(HexCodeUtils.bytesToHexString(thisSize), 16);
                    LogUtils.e("解析接收到的信息-transCount:"+transCount
                            +"-transIndex:"+transIndex
                            +"-thisTotalLen:"+theTotalSize
                            +"-thisOffset:"+theThisOffset
                            +"-thisLen:"+theThisSize);

                    if (transCount == 0 || theThisSize > theContent.length - 8) {
                        LogUtils.e("扫描信息数据无效");
                        return;
                    }
                    // The array length is fixed by the first count seen. An index outside it is
                    // still reassembled, but its path is not recorded.
                    if (transferFiles == null) transferFiles = new String[transCount];
                    if(theThisOffset == 0){
                        fileBuffer = new byte[theTotalSize];
                        LogUtils.e("创建新文件");
                    }
                    // A chunk whose range would run past the buffer is dropped, and so is a chunk
                    // at a nonzero offset that arrives before any offset-0 chunk has created a
                    // buffer.
                    if (fileBuffer == null || theThisOffset + theThisSize > fileBuffer.length) {
                        LogUtils.e("扫描信息数据偏移无效");
                        return;
                    }
                    System.arraycopy(theContent,8,fileBuffer, theThisOffset, theThisSize);
                    // The offset now points past this chunk, and reaching the total marks the file
                    // complete. Example: with a total of 300, chunks at 0 (200 bytes) and 200 (100
                    // bytes) reach 300 on the second one, and the file is written.
                    theThisOffset += theThisSize;
                    if (theThisOffset == theTotalSize){
                        LogUtils.e("此个传输结束封装成文件然后上传请求服务器" + HexCodeUtils.bytesToHexString(fileBuffer));
                        String f = AppUtils.getSavePath("Zip/Temp/") + System.currentTimeMillis();
                        boolean writeSuccess = HexCodeUtils.writeFile(fileBuffer,f,false);
                        if (writeSuccess && transIndex < transferFiles.length) transferFiles[transIndex] = f;
                        // Finishing the file with the last index ends the scan and uploads
                        // everything collected. The acknowledgement for this chunk is still sent
                        // afterwards.
                        if(transIndex == transCount - 1){
                            LogUtils.e("sendNotify 传输完毕 stop");
                            stopDeepScan();
                        }
                    }

                /*
                 * 总体进度%=传输批进度%+单批进度%
                 * */
                    //传输批进度%
                    int aa = transIndex*100/transCount;
                    //传输当前批次进度
                    double bb = theThisOffset;
                    //当前批次总大小
                    double cc = theTotalSize;
                    //当前批次在总体中的进度%
                    double dd = (bb/cc)*100/transCount;
                    // Overall progress is the share of finished files plus this file's share.
                    // Example: 4 files, index 1, 150 of 300 bytes gives 25 + 12.5, which is 37.
                    // The floor of 1 keeps the bar visibly started.
                    int pros = (int) (aa + dd);
                    pros = Math.max(pros,1);
                    LogUtils.e("传输进度-a:"+aa+"-b:"+bb+"-c:"+cc+"-d:"+dd);
                    LogUtils.e("传输进度"+theThisOffset+"/"+theTotalSize+"transCount:"+transCount+"-transIndex:"+transIndex+"-pro:"+pros);
                    hprogress.setProgress(pros);
                    // The acknowledgement carries the new offset as a 2-byte value.
                    responseByteFrame = new OrderTool().makeDataFrame(responseCmd,Orders.STATUS_OK,OrderTool.int2ByteArray(theThisOffset,2));
                }
            }
            BleChannelManager.getInstance().send(device, responseByteFrame);
        }
    }


}
