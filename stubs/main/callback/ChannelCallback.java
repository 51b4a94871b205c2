// Stand-in for the BLE library's callback.ChannelCallback (the library is not served by any registry).
package callback;

import channel.ChannelBinding;
import device.BleDevice;
import exception.BleError;

/**
 * Result of a channel operation, or a notification received on a channel. Called on the main thread.
 */
public interface ChannelCallback {
    void onSuccess(byte[] data, ChannelBinding channel, BleDevice device);

    void onFailure(BleError error);
}
