// Stand-in for the BLE library's scan.DeviceScanner (the library is not served by any registry).
package scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.os.Looper;

import device.BleDevice;
import model.ScanResult;

/**
 * One BLE scan (BluetoothLeScanner) for its ScanListener: each device is reported once, by name and
 * MAC; at the timeout the scan stops and the listener gets the devices found, or onTimeout when there
 * are none. Everything is reported on the main thread.
 */
public class DeviceScanner {
    private final ScanListener listener;
    private final ScanResult result = new ScanResult();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private boolean scanning;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stop();
            if (result.getDevices().size() > 0) {
                listener.onScanFinished(result);
            } else {
                listener.onTimeout();
            }
        }
    };

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final android.bluetooth.le.ScanResult scanResult) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    found(scanResult);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanning) {
                        handler.removeCallbacks(timeout);
                        timeout.run();
                    }
                }
            });
        }
    };

    public DeviceScanner(ScanListener listener) {
        this.listener = listener;
    }

    /** Starts a new scan on scanner (null: Bluetooth is off, so the scan ends with nothing found). */
    public void start(BluetoothLeScanner scanner, long timeoutMillis) {
        stop();
        result.clear();
        this.scanner = scanner;
        scanning = true;
        if (scanner != null) {
            scanner.startScan(callback);
        }
        handler.postDelayed(timeout, scanner != null ? timeoutMillis : 0);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
        if (scanning && scanner != null) {
            try {
                scanner.stopScan(callback);
            } catch (IllegalStateException e) {
                // Bluetooth went off meanwhile: the scan has ended anyway.
            }
        }
        scanning = false;
        scanner = null;
    }

    private void found(android.bluetooth.le.ScanResult scanResult) {
        if (!scanning) {
            return;
        }
        BluetoothDevice remote = scanResult.getDevice();
        for (BleDevice known : result.getDevices()) {
            if (known.getAddress().equals(remote.getAddress())) {
                return;
            }
        }
        String name = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getDeviceName() : null;
        if (name == null) {
            name = remote.getName();
        }
        BleDevice device = new BleDevice(name, remote.getAddress());
        result.add(device);
        listener.onDeviceFound(device);
    }
}
