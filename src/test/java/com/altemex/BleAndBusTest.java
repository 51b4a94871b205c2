/*
 * Checks the BLE side and the event buses end to end. It covers OrderTool's byte layouts,
 * notification setup after HostSupport.connectDetector, and how BleChannelManager treats a send it
 * cannot encrypt and a frame it cannot decrypt. It also checks that EventBusHolder's bus delivers
 * on the main looper, that greenrobot's EventBus loses DeviceNetTotalActivity on a scan stop, and
 * that DefaultEventBus stops delivery after unregister. Any subscriber added to a shared bus is
 * removed again in finally.
 */
package com.altemex;

import static com.altemex.HostSupport.bytes;
import static com.altemex.HostSupport.connectDetector;
import static com.altemex.HostSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.widget.TextView;

import com.altemex.Bean.MessageEvent;
import com.altemex.Tools.Orders.OrderTool;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.activity.DeviceNetTotalActivity;
import com.altemex.activity.setting.DeviceManageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.ble.BleChannelManager;
import detector.DetectorStandIn;
import device.BleDevice;
import event.DeviceNotifyEvent;
import eventbus.DefaultEventBus;
import eventbus.EventBusHolder;

/** BLE frames and channels and the two event buses. */
@RunWith(RobolectricTestRunner.class)
public class BleAndBusTest {

    @Rule
    public final TestRule hostState = HostSupport.hostState();

    @Test
    public void orderToolBuildsFrames() {
        // Head FB, total length (LE, without the head), command (LE), status, content length (LE),
        // content, tail FE.
        byte[] status = new OrderTool().makeDataFrame("12", 0, null);
        assertArrayEquals(bytes(0xFB, 8, 0, 0, 0, 0x12, 0, 0, 0, 0, 0, 0, 0xFE), status);
        // The status byte takes its whole range.
        assertArrayEquals(bytes(0xFB, 8, 0, 0, 0, 0x12, 0, 0xC8, 0, 0, 0, 0, 0xFE), new OrderTool().makeDataFrame("12", 200, null));

        // makeModDevName puts the name's length before it, giving the three content bytes 2 'A'
        // 'B', so the length field grows to 8 + 3 = 11.
        byte[] rename = new OrderTool().makeDataFrame("14", 0, OrderTool.makeModDevName("AB"));
        assertArrayEquals(bytes(0xFB, 11, 0, 0, 0, 0x14, 0, 0, 3, 0, 0, 0, 2, 'A', 'B', 0xFE), rename);

        // Only the third argument is two bytes wide, written 0x34 0x12 for 0x1234; each of the
        // others takes one byte.
        assertArrayEquals(bytes(0x30, 1, 0x34, 0x12, 0, 2), OrderTool.makeWifiInfoStart(0x30, 1, 0x1234, 0, 2));
    }

    @Test
    public void connectRegistersBothChannelsOnTheDetectorService() {
        connectDetector();

        // Only the notify characteristic is checked: the descriptor under that UUID must hold
        // ENABLE_NOTIFICATION_VALUE, meaning notifications were switched on for it during the
        // connect.
        BluetoothGattCharacteristic notify = DetectorStandIn.gatt().getService(DetectorStandIn.SERVICE)
                .getCharacteristic(DetectorStandIn.NOTIFY);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                notify.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")).getValue());
    }

    @Test
    public void sendIsRefusedAndUndecryptableFrameIsDropped() {
        // Release builds log nothing; the parser's log line shows that the frame reached it.
        new LogUtils.Builder().setLogSwitch(true);
        BleDevice device = connectDetector();
        List<DeviceNotifyEvent> posted = new ArrayList<>();
        Object subscriber = new Object() {
            @eventbus.Subscribe
            public void on(DeviceNotifyEvent event) {
                posted.add(event);
            }
        };
        // Registered on the shared bus, so finally must remove it, or later tests would keep
        // adding to this list.
        EventBusHolder.getInstance().register(subscriber);
        try {
            // The cipher refuses the withheld IV, so nothing is queued for the detector.
            assertFalse(BleChannelManager.getInstance().send(device, new OrderTool().makeDataFrame("10", 0, null)));
            assertEquals(0, BleChannelManager.getInstance().getQueueSize());

            // 32 bytes, all zero except the head 0xFB, so the frame opens like a device frame.
            byte[] frame = new byte[32];
            frame[0] = (byte) 0xFB;
            assertTrue(DetectorStandIn.notifyApp(frame));
            // Runs whatever the notification put on the main looper before the log and the
            // subscriber list are checked.
            idle();
            // The frame reached BleChannelManager's parser, which dropped it.
            assertTrue(ShadowLog.getLogsForTag("AlteMex").stream().anyMatch(l -> l.msg.startsWith("AnaDataFirst:")));
            assertTrue(posted.isEmpty());
        } finally {
            EventBusHolder.getInstance().unregister(subscriber);
        }
    }

    @Test
    public void deviceFrameReachesDeviceManageOnTheMainThread() throws Exception {
        connectDetector();
        DeviceManageActivity activity = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        idle();
        TextView power = activity.findViewById(R.id.tv_dev_mana_power_remain);

        // Reply to "12": power byte 0x43 (level 3, so 3 * 16 + 4 = 52 %), light, repeat, interval.
        DeviceNotifyEvent event = new DeviceNotifyEvent();
        // The reply command "8012" is built with OrderTool like an outgoing frame and handed over
        // as if BleChannelManager had decrypted it.
        event.setData(new OrderTool().makeDataFrame("8012", 0, bytes(0x43, 1, 0, 0x2C, 1)));
        event.setDevice(BleChannelManager.getInstance().getDevice());
        // Posting from a plain thread and joining it makes sure post has returned before the first
        // check.
        Thread poster = new Thread(() -> EventBusHolder.getInstance().post(event));
        poster.start();
        poster.join();
        // The text has not changed yet, which shows that delivery was queued on the main looper
        // rather than run on the posting thread; after idle the screen and the BleDevice both hold
        // 52.
        assertFalse("52%".contentEquals(power.getText()));

        idle();
        assertEquals("52%", power.getText().toString());
        assertEquals(52, BleChannelManager.getInstance().getDevice().getPower());
    }

    @Test
    public void messageEventReachesDeviceNetTotal() {
        ActivityController<DeviceNetTotalActivity> controller = Robolectric.buildActivity(DeviceNetTotalActivity.class).setup();
        DeviceNetTotalActivity activity = controller.get();
        // setup registers the screen on greenrobot's default bus.
        assertTrue(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(activity));

        // Event(MessageEvent) leaves both buses when the quick scan stops.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(MessageEvent.simpleScanStop));
        idle();
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(activity));
        // Destroyed by hand, because HostSupport.closeScreens only tracks screens made through
        // open.
        controller.destroy();
    }

    @Test
    public void unregisterStopsDelivery() {
        // A fresh bus, separate from EventBusHolder's, so this test shares no subscribers with any
        // other.
        DefaultEventBus bus = new DefaultEventBus();
        List<DeviceNotifyEvent> received = new ArrayList<>();
        Object subscriber = new Object() {
            @eventbus.Subscribe
            public void on(DeviceNotifyEvent event) {
                received.add(event);
            }
        };
        bus.register(subscriber);
        bus.post(new DeviceNotifyEvent());
        // Runs any delivery queued on the main looper before the count.
        idle();
        assertEquals(1, received.size());

        bus.unregister(subscriber);
        bus.post(new DeviceNotifyEvent());
        idle();
        // Still one: the second post found no subscriber.
        assertEquals(1, received.size());
    }
}
