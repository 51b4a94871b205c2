// Stand-in for the BLE library's model.ScanResult (the library is not served by any registry).
package model;

import java.util.ArrayList;
import java.util.List;

import device.BleDevice;

/**
 * The devices one scan found, in the order they were found.
 */
public class ScanResult {
    private final List<BleDevice> devices = new ArrayList<>();

    public List<BleDevice> getDevices() {
        return devices;
    }

    public void add(BleDevice device) {
        devices.add(device);
    }

    public void clear() {
        devices.clear();
    }
}
