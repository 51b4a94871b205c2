// Stand-in for the BLE library's channel.DeviceMirror (the library is not served by any registry).
package channel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import callback.ChannelCallback;
import callback.ConnectCallback;
import common.ConnectConfig;
import common.PropertyType;
import device.BleDevice;
import exception.BleError;

/**
 * One device's GATT link (BluetoothDevice.connectGatt): connects with the timeout and retries of
 * ConnectConfig, then carries the bound channels: write() on the write channel, registerNotify() on
 * the notify channel, whose notifications go to the callback set with setNotifyCallback.
 * Gatt callbacks are handled on the main thread, and every callback of this class is called there.
 */
public class DeviceMirror {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BleDevice device;
    private final BluetoothDevice remote;
    private final ConnectConfig config;
    private final DeviceChannelManager manager;
    private final ConnectCallback connectCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private BluetoothGatt gatt;
    private int attempts;
    private boolean connected;
    private boolean finished;
    private boolean activeDisconnect;

    private ChannelBinding writeBinding;
    private ChannelCallback writeCallback;
    private ChannelBinding notifyBinding;
    private ChannelCallback notifyBindCallback;
    private final Map<String, ChannelCallback> notifyCallbacks = new HashMap<>();

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            attemptFailed("connect timeout");
        }
    };

    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            tryConnect();
        }
    };

    public DeviceMirror(BleDevice device, BluetoothDevice remote, ConnectConfig config,
                        DeviceChannelManager manager, ConnectCallback connectCallback) {
        this.device = device;
        this.remote = remote;
        this.config = config;
        this.manager = manager;
        this.connectCallback = connectCallback;
    }

    /** Starts connecting; the outcome goes to the ConnectCallback. */
    public void connect(Context context) {
        this.context = context;
        tryConnect();
    }

    public BleDevice getDevice() {
        return device;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void bindChannel(ChannelCallback callback, ChannelBinding binding) {
        if (binding.getPropertyType() == PropertyType.PROPERTY_WRITE) {
            writeBinding = binding;
            writeCallback = callback;
        } else {
            notifyBinding = binding;
            notifyBindCallback = callback;
        }
        if (binding.getCharacteristic() == null) {
            fail(callback, "characteristic not offered: " + binding.getKey());
        }
    }

    /** Turns on notifications (or indications) of the bound notify channel. */
    public void registerNotify(boolean isIndication) {
        final ChannelBinding binding = notifyBinding;
        if (binding == null || binding.getCharacteristic() == null || gatt == null) {
            fail(notifyBindCallback, "no notify channel");
            return;
        }
        BluetoothGattCharacteristic characteristic = binding.getCharacteristic();
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            fail(notifyBindCallback, "notification refused: " + binding.getKey());
            return;
        }
        BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
        if (config == null) {
            succeed(notifyBindCallback, null, binding);
            return;
        }
        config.setValue(isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(config)) {
            fail(notifyBindCallback, "descriptor write refused: " + binding.getKey());
        }
    }

    public void setNotifyCallback(String key, ChannelCallback callback) {
        notifyCallbacks.put(key, callback);
    }

    /** Writes on the write channel; false when the link or the gatt can't take it now (retry). */
    public boolean write(byte[] data) {
        if (!connected || gatt == null || writeBinding == null || writeBinding.getCharacteristic() == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = writeBinding.getCharacteristic();
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    /** Ends the link (or the connect attempt); onDisconnected(true) follows when the link goes down. */
    public void disconnect() {
        activeDisconnect = true;
        manager.remove(this);
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(retry);
        if (!connected) {
            finished = true;
            closeGatt();
        } else if (gatt != null) {
            gatt.disconnect();
        }
    }

    private void tryConnect() {
        attempts++;
        gatt = remote.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            attemptFailed("connectGatt refused");
            return;
        }
        handler.postDelayed(connectTimeout, config.getConnectTimeout());
    }

    private void attemptFailed(String reason) {
        if (finished) {
            return;
        }
        handler.removeCallbacks(connectTimeout);
        closeGatt();
        if (attempts <= config.getConnectRetryCount()) {
            handler.postDelayed(retry, config.getConnectRetryInterval());
        } else {
            finished = true;
            connectCallback.onConnectError(new BleError(reason + " (" + device.getAddress() + ")"));
        }
    }

    private void closeGatt() {
        BluetoothGatt old = gatt;
        gatt = null;
        if (old != null) {
            old.disconnect();
            old.close();
        }
    }

    private void onStateChange(BluetoothGatt g, int status, int newState) {
        if (g != gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (!connected && !g.discoverServices()) {
                attemptFailed("service discovery refused");
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (connected) {
                connected = false;
                manager.remove(this);
                gatt = null;
                g.close();
                connectCallback.onDisconnected(activeDisconnect);
            } else {
                attemptFailed("link lost while connecting, status " + status);
            }
        }
    }

    private void onServicesDiscovered(BluetoothGatt g, int status) {
        if (g != gatt || finished) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            attemptFailed("service discovery failed, status " + status);
            return;
        }
        handler.removeCallbacks(connectTimeout);
        finished = true;
        connected = true;
        manager.add(this);
        connectCallback.onConnected(this);
    }

    private void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        ChannelBinding binding = notifyBinding;
        if (binding == null || descriptor.getCharacteristic() != binding.getCharacteristic()) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            succeed(notifyBindCallback, descriptor.getValue(), binding);
        } else {
            fail(notifyBindCallback, "descriptor write failed, status " + status);
        }
    }

    private void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        ChannelBinding binding = writeBinding;
        if (binding == null || characteristic != binding.getCharacteristic()) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            succeed(writeCallback, value, binding);
        } else {
            fail(writeCallback, "write failed, status " + status);
        }
    }

    private void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
        ChannelBinding binding = notifyBinding;
        if (binding == null || binding.getCharacteristic() == null
                || !characteristic.getUuid().equals(binding.getCharacteristic().getUuid())) {
            return;
        }
        ChannelCallback callback = notifyCallbacks.get(binding.getKey());
        if (callback != null) {
            callback.onSuccess(value, binding, device);
        }
    }

    private void succeed(final ChannelCallback callback, final byte[] value, final ChannelBinding binding) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value, binding, device);
            }
        });
    }

    private void fail(final ChannelCallback callback, final String reason) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new BleError(reason));
            }
        });
    }

    private static byte[] copy(byte[] value) {
        return value == null ? null : value.clone();
    }

    // Android calls these on its binder threads; each is handed to the main thread.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceMirror.this.onServicesDiscovered(g, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceMirror.this.onDescriptorWrite(descriptor, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic characteristic, int status) {
            final byte[] value = copy(characteristic.getValue());
            final int result = status;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceMirror.this.onCharacteristicWrite(characteristic, value, result);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(characteristic, copy(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic, copy(value));
        }

        private void changed(final BluetoothGattCharacteristic characteristic, final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceMirror.this.onCharacteristicChanged(characteristic, value);
                }
            });
        }
    };
}
