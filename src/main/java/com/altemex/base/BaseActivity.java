/*
 * Common base for the app's screens. onCreate fixes portrait orientation, gives the status bar a
 * white background (with dark icons from API 23), takes the OkManager singleton, registers a
 * BluetoothStateReceiver and adds the activity to ActivityCollector; onDestroy undoes the
 * registration and the collector entry. The lifecycle callbacks keep a visible flag that
 * showDialogWhenVisible polls before showing a dialog. The static bleConnected flag and adapter
 * are shared by every subclass instance and written by the receiver. A single loading tip dialog
 * is managed through showTipDialog and dismissTipDialog.
 */
package com.altemex.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.altemex.R;
import com.altemex.Tools.ActivityCollector;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Util.LogUtils;

public class BaseActivity extends AppCompatActivity {

    protected OkManager okManager;
    /**
     * Static, so one value is shared by every activity. BluetoothStateReceiver sets it on ACL
     * connect and clears it on disconnect, and showDialogWhenVisible stops retrying once it is
     * true.
     */
    protected static boolean bleConnected = false;

    protected static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set true in onCreate, onStart, onPause and onResume, and false in onStop and onDestroy.
     */
    private boolean visible = false;
    /**
     * Each activity instance gets its own receiver bound to itself, so the disconnect prompts it
     * builds are attached to this activity.
     */
    private BroadcastReceiver bluetoothReceiver = new BluetoothStateReceiver(this);

    /**
     * One receiver is registered under three filters. A single unregisterReceiver call removes all
     * of its registrations, so the two methods must stay paired in onCreate and onDestroy.
     */
    private void registerBluetoothReceiver() {
        LogUtils.i("rViewStatus:registerBroadcastReceiver: 注册监听");
        IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);//监听蓝牙状态改变
        IntentFilter connectFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);//监听连接状态改变
        IntentFilter disconnectFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);//监听断开连接
        registerReceiver(bluetoothReceiver, stateChangeFilter);
        registerReceiver(bluetoothReceiver, connectFilter);
        registerReceiver(bluetoothReceiver, disconnectFilter);
    }

    private void unregisterBluetoothReceiver() {
        LogUtils.i("rViewStatus:unRegisterBroadcastReceiver:解除监听");
        unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Holds the most recently created tip dialog; showTipDialog builds a new one each time none is
     * showing.
     */
    public QMUITipDialog tipDialog;


    @Override
    protected void onPause() {
        super.onPause();
        visible = true;
        LogUtils.i("ViewStatus" + "onPause");
    }

    public void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * When the activity is not visible, this retries every 500 ms until it is, and stops retrying
     * once bleConnected is true or the activity is destroyed. Exceptions are printed and dropped.
     */
    public void showDialogWhenVisible(Dialog dialog){
        try {
            if (visible){
                if (dialog.isShowing()){
                    return;
                }
                dialog.show();
            }else {
                if (bleConnected || isDestroyed()){
                    return;
                }
                // new Handler() binds to the calling thread's Looper. On a thread without one, the
                // constructor throws and the catch below swallows it, so no retry is scheduled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialogWhenVisible(dialog);
                    }
                }, 500);
                LogUtils.i("获得焦点后需要弹窗");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void openActivity(Class<? extends Activity> activityClass){
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    /**
     * While a tip dialog is showing, a new title is ignored rather than updating the text. A
     * failure in show, for example when the window is no longer valid, is printed and not
     * rethrown.
     */
    public void showTipDialog(String title) {
        if (tipDialog != null && tipDialog.isShowing()) {
            LogUtils.i("showDialog: qmuiTipDialog != null && qmuiTipDialog.isShowing()");
            return;
        }
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(title);
        tipDialog = builder.create();

        try {
            tipDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The layout must contain baseBackBtnLayer; otherwise findViewById returns null and
     * setOnClickListener throws.
     */
    public void initBackButton() {
        TextView tvBack = findViewById(R.id.baseBackBtnLayer);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public boolean isVisible() {
        return visible;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("ViewStatus" + "onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setStatusBarColor needs API 21 and the light status bar flag needs API 23. The flag
        // draws the status icons dark so they stay readable on the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#FFFFFF"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        /*------获取ok管理者-----*/
        okManager = OkManager.getInstance();
        // The receiver is registered and the activity is collected only after super.onCreate,
        // matching their removal in onDestroy.
        visible = true;
        registerBluetoothReceiver();
        ActivityCollector.addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissTipDialog is called virtually, so a subclass override decides which dialog gets
        // closed here.
        dismissTipDialog();
        unregisterBluetoothReceiver();
        ActivityCollector.removeActivity(this);
        visible = false;
        LogUtils.i("ViewStatus" + "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        LogUtils.i("ViewStatus" + "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
        LogUtils.i("ViewStatus" + "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
        LogUtils.i("ViewStatus" + "onStop");
    }

    /**
     * Does not call super, so the window title is left alone. Layouts without baseTitleLayer
     * silently ignore the call.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView titleTV = findViewById(R.id.baseTitleLayer);
        if (titleTV != null) {
            titleTV.setText(title);
        }
    }
}
