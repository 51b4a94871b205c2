// Stand-in for the BLE library's callback.ConnectCallback (the library is not served by any registry).
package callback;

import channel.DeviceMirror;
import exception.BleError;

/**
 * Outcome of BleManager.connect. Called on the main thread.
 */
public interface ConnectCallback {
    /** Connected and services discovered. */
    void onConnected(DeviceMirror mirror);

    /** Every attempt (first try plus retries) failed. */
    void onConnectError(BleError error);

    /** The link went down after onConnected; isActive is true when this side disconnected. */
    void onDisconnected(boolean isActive);
}
