/*
 * Provides a screen with a send field, a send button and a receive text. On create it toasts the
 * errorInfo extra followed by "--", which shows "null--" when the extra is absent. Pressing the
 * button streams the firmware file FirmWare/AlteMex.bin over BleChannelManager in chunks of up to
 * 60 bytes on a worker thread. Each chunk is wrapped by OrderTool as FirmwareUpdate data with
 * STATUS_OK and sent to the manager's current device, with a 5 ms pause between chunks.
 */
package com.altemex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Orders.Orders;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.Tools.camera.FileUtils;

import app.ble.BleChannelManager;

public class SendAndReciveActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * ButterKnife fills these fields in onCreate through the generated binding class, so they must
     * not be private.
     */
    @BindView(R.id.sendEdit)
    EditText mSendEdit;
    @BindView(R.id.sendButton)
    Button mSendButton;
    @BindView(R.id.reciveText)
    TextView mReciveText;
    @BindView(R.id.activity_send_and_recive)
    RelativeLayout activitySendAndRecive;

    @Override
    @OnClick(R.id.sendButton)
    public void onClick(View v) {
        if (v.getId() == R.id.sendButton) {
            LogUtils.e("onClick:mSendButton ");
            // Reading, framing and the pauses run on a worker thread so the UI thread is not blocked.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    // The whole file is read into memory at once; a failed read gives null.
                    byte[] fileData = FileUtils.readFileToByteArray(AppUtils.getSavePath("FirmWare/") + "AlteMex.bin");
                    if (fileData == null) {
                        ToastUtils.showShort("固件包读取失败");
                        return;
                    }
                    int position = 0;
                    // The loop always ends through the send == 0 break, reached once position equals the file
                    // length. For example, a 130-byte file goes out as 60, 60 and 10 bytes, and an empty
                    // file logs completion at once.
                    while (position <= fileData.length) {
                        // Chunks are at most 60 bytes; only the last one may be shorter.
                        int send = 60;
                        int inSend = fileData.length - position;
                        if (send > inSend) {
                            send = inSend;
                        }
                        if (send == 0) {
                            LogUtils.e(position + "onClick:读取完成" + position
                                    + "---用时:" + (System.currentTimeMillis() - startTime) / 1000 + "秒");
                            break;
                        }
                        //截取出接下来需要传出去的数据
                        byte[] chunk = new byte[send];
                        System.arraycopy(fileData, position, chunk, 0, send);
                        position = position + send;
                        // position has already moved past this chunk, so position - chunk.length is the chunk's start
                        // offset in the file.
                        byte[] progressCmd = OrderTool.makeFirmWareData(fileData.length, position - chunk.length
                                , 1, 1, chunk.length, chunk);
                        // Chunks are sent strictly in file order, all from this single thread.
                        BleChannelManager.getInstance().send(BleChannelManager.getInstance().getDevice(), new OrderTool().makeDataFrame(Orders.FirmwareUpdate, Orders.STATUS_OK, progressCmd));
                        try {
                            // If the pause is interrupted, the exception is printed and sending
                            // continues with the next chunk.
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_and_recive);
        ButterKnife.bind(this);
        ToastUtils.showShort(getIntent().getStringExtra(getString(R.string.errorInfo)) + "--");
    }
}
