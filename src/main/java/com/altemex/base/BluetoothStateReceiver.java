/*
 * Reacts to Bluetooth broadcasts for one BaseActivity. An ACL connect sets the shared bleConnected
 * flag and posts bleConnSucc on EventBus. An ACL disconnect, or an adapter state change other than
 * turning on or being on, clears the flag, releases the device, posts bleConnDisCon and builds a
 * non-cancelable prompt whose button leads to SearchActivity through SearchClickListener. The
 * prompt goes to showDialogWhenVisible either at once or, after a firmware update, three seconds
 * later through DelayedDialogRunnable and ShowDialogRunnable. When the adapter comes back on, the
 * last prompt is dismissed.
 */
package com.altemex.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ble.BleChannelManager;
import com.altemex.Bean.MessageEvent;
import com.altemex.R;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.widget.ScreenWidthDialog;

import org.greenrobot.eventbus.EventBus;

class BluetoothStateReceiver extends BroadcastReceiver {
    /**
     * Package-private so that the helper runnables and the click listener can reach the owning
     * activity.
     */
    final BaseActivity activity;
    /** The disconnect prompt of the last disconnect, dismissed when the adapter is on again. */
    private ScreenWidthDialog prompt;
    BluetoothStateReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The prompt view and dialog are built on every broadcast, including connects, but only
        // the disconnect path keeps and shows them. The view is inflated with the application
        // context, while the dialog is created with the activity.
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View dialogView = inflater.inflate(R.layout.propmt_prepare_to_search, null);
        ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(activity).create(dialogView);
        TextView propmtAfterConnTit = dialogView.findViewById(R.id.propmtAfterConnTit);
        TextView propmtAfterConnContent = dialogView.findViewById(R.id.propmtAfterConnContent);
        TextView propmtAfterConnSubmit = dialogView.findViewById(R.id.propmtAfterConnSubmit);

        ImageView propmtAfterConnImg = dialogView.findViewById(R.id.propmtAfterConnImg);
        ImageView propmtAfterConnGif = dialogView.findViewById(R.id.propmtAfterConnGif);
        propmtAfterConnImg.setImageResource(R.drawable.search_order);
        propmtAfterConnSubmit.setVisibility(View.VISIBLE);
        propmtAfterConnGif.setVisibility(View.GONE);


        LogUtils.i("BlueToothState:" + "Before-" + action + "-bleConnStat:" + BaseActivity.bleConnected + "-Enable:" + BaseActivity.bluetoothAdapter.isEnabled());

        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {//监听连接状态的变化
            BaseActivity.bleConnected = true;
            EventBus.getDefault().post(new MessageEvent(MessageEvent.bleConnSucc));


        }else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) || BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {//断开连接
            // The adapter turning or being on is not a disconnect. Any other STATE_CHANGED
            // broadcast is handled like an ACL disconnect.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && (BaseActivity.bluetoothAdapter.isEnabled()
                    || intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_TURNING_ON)){
                LogUtils.i("BlueToothState:" + "打开蓝牙");
                // Only the most recent disconnect prompt is tracked, so this dismiss reaches that
                // dialog alone.
                if (prompt != null && prompt.isShowing()){
                    prompt.dismiss();
                }
                return;
            }
            LogUtils.i("BlueToothState:"+"蓝牙断开");
            // The shared flag is cleared before the disconnect event is posted, so a handler that
            // reads it afterwards sees false.
            BaseActivity.bleConnected = false;
            BleChannelManager.getInstance().releaseDevice();
            EventBus.getDefault().post(new MessageEvent(MessageEvent.bleConnDisCon));
            // Back and outside taps cannot close the prompt; it closes through its button or when
            // the adapter is on again.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            prompt = dialog;



            // The title depends on SPUtilsDevUpdatedKey, and the comparison below takes the
            // delayed path exactly when that flag was true.
            String title = SPUtils.getInstance().getBoolean(activity.getString(R.string.SPUtilsDevUpdatedKey)) ? "升级成功,蓝牙断开" : "蓝牙断开";

            propmtAfterConnTit.setText(title);
            propmtAfterConnContent.setText("请重新扫描设备后连接");
            propmtAfterConnSubmit.setOnClickListener(new SearchClickListener(this));
            // When key_hide_disconnect_dialog is true, only the prompt is suppressed; the flag
            // reset, the device release and the EventBus post above still happen.
            if (!SPUtils.getInstance().getBoolean(activity.getString(R.string.key_hide_disconnect_dialog))) {
                if ("升级成功,蓝牙断开".equals(title)) {
                    // After 3000 ms the prompt reaches the UI thread through
                    // DelayedDialogRunnable. On the other path, showDialogWhenVisible shows it now
                    // or retries every 500 ms.
                    new Handler().postDelayed(new DelayedDialogRunnable(this, dialog),  3000L);
                } else {
                    activity.showDialogWhenVisible(dialog);
                }
            }

        }
        LogUtils.i("BlueToothState:" + "After-" + action + "-bleConnStat:" + BaseActivity.bleConnected + "-Enable:" + BaseActivity.bluetoothAdapter.isEnabled());
        LogUtils.i("BlueToothState:" + "============================================================================");

    }
}
