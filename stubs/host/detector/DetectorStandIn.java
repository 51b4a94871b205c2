// Stand-in for the detector device (the BLE camera detector), on Robolectric's Bluetooth shadows.
package detector;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The detector as the phone sees it over BLE. Use (in a test, or the start command, under Robolectric):
 *
 *   DetectorStandIn.install();   // before the scan: switches the phone's Bluetooth on and makes the
 *                                // detector show up in BLE scans as NAME / MAC
 *   ... SearchActivity scans, lists it, a tap (or auto-connect) connects ...
 *   DetectorStandIn.gatt();      // the app's BluetoothGatt to the detector (null until it connects)
 *   DetectorStandIn.notifyApp(b) // the detector sends b as a notification on NOTIFY (true when the
 *                                // app has turned notifications on); run the main looper afterwards
 *
 * It accepts a GATT connection (the link comes up on the main looper's next turn) and offers the
 * service SERVICE with the notify characteristic NOTIFY (with its client config descriptor) and the
 * write characteristic WRITE. It answers no command: writes are taken and dropped.
 * Call install() again in each test (Robolectric resets the Bluetooth shadows between tests).
 */
public final class DetectorStandIn {
    public static final String NAME = "AX-Detector";
    public static final String MAC = "C1:68:C5:5E:7F:1A";
    public static final UUID SERVICE = UUID.fromString("000d3c30-0000-1000-8000-c168c55e7f1a");
    public static final UUID NOTIFY = UUID.fromString("000d3c31-0000-1000-8000-c168c55e7f1a");
    public static final UUID WRITE = UUID.fromString("000d3c32-0000-1000-8000-c168c55e7f1a");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BluetoothGatt gatt;

    private DetectorStandIn() {
    }

    /** Phone Bluetooth on; the detector advertises. Returns the detector as a BluetoothDevice. */
    public static BluetoothDevice install() {
        gatt = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(DetectorStandIn::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -55, SystemClock.elapsedRealtimeNanos()));
        return device;
    }

    /** The app's GATT connection to the detector, or null when none was made since install(). */
    public static BluetoothGatt gatt() {
        return gatt;
    }

    /** Sends value on the notify characteristic; false when not connected or notifications are off. */
    public static boolean notifyApp(byte[] value) {
        BluetoothGatt g = gatt;
        if (g == null || !shadowOf(g).isConnected()) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = g.getService(SERVICE).getCharacteristic(NOTIFY);
        byte[] config = characteristic.getDescriptor(CLIENT_CONFIG).getValue();
        if (!Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                && !Arrays.equals(config, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
            return false;
        }
        BluetoothGattCallback callback = shadowOf(g).getGattCallback();
        characteristic.setValue(value);
        callback.onCharacteristicChanged(g, characteristic, value.clone());
        return true;
    }

    // A new connectGatt: offer the service, then bring the link up.
    private static void accept(BluetoothGatt g) {
        gatt = g;
        final ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(MAC));
    }

    // Flags (LE general discoverable) and the complete local name.
    private static byte[] advertisement() {
        byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }
}
