// Stand-in for the BLE library's scan.ScanListener (the library is not served by any registry).
package scan;

import device.BleDevice;
import model.ScanResult;

/**
 * Events of one scan, called on the main thread: each new device once, then at the scan timeout
 * either onScanFinished (something was found) or onTimeout (nothing was).
 */
public interface ScanListener {
    void onScanFinished(ScanResult result);

    void onDeviceFound(BleDevice device);

    void onTimeout();
}
