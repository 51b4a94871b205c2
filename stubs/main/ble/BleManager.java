// Stand-in for the BLE library's ble.BleManager (the library is not served by any registry).
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import callback.ConnectCallback;
import channel.DeviceChannelManager;
import channel.DeviceMirror;
import common.ConnectConfig;
import device.BleDevice;
import exception.BleError;
import scan.DeviceScanner;

/**
 * Entry point of the BLE library, on Android's Bluetooth API: scans (BluetoothLeScanner), connects
 * (BluetoothDevice.connectGatt) and keeps the connected devices in the DeviceChannelManager.
 * config() is read when a scan or a connect starts. Callbacks come on the main thread.
 */
public class BleManager {
    private static final ConnectConfig config = new ConnectConfig();
    private static BleManager instance;

    private final DeviceChannelManager channelManager = new DeviceChannelManager();
    private Context context;

    public static ConnectConfig config() {
        return config;
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public DeviceChannelManager getChannelManager() {
        return channelManager;
    }

    public void startScan(DeviceScanner scanner) {
        BluetoothAdapter adapter = adapter();
        scanner.start(adapter != null ? adapter.getBluetoothLeScanner() : null, config.getScanTimeout());
    }

    public void connect(String mac, final ConnectCallback callback) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectError(new BleError("Bluetooth unavailable or bad address"));
                }
            });
            return;
        }
        // Makes room for the new device, oldest first.
        List<DeviceMirror> connected = channelManager.getMirrors();
        for (int i = 0; i < connected.size() && connected.size() - i >= config.getMaxConnectCount(); i++) {
            connected.get(i).disconnect();
        }
        BluetoothDevice remote = adapter.getRemoteDevice(mac);
        BleDevice device = new BleDevice(remote.getName(), mac);
        new DeviceMirror(device, remote, config, channelManager, callback).connect(context);
    }

    public void disconnect(BleDevice device) {
        DeviceMirror mirror = channelManager.getMirror(device);
        if (mirror != null) {
            mirror.disconnect();
        }
    }

    private BluetoothAdapter adapter() {
        if (context == null) {
            return null;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }
}
