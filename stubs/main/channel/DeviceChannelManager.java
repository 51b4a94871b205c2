// Stand-in for the BLE library's channel.DeviceChannelManager (the library is not served by any registry).
package channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import device.BleDevice;

/**
 * The devices that are connected now, by MAC address, oldest first.
 */
public class DeviceChannelManager {
    private final Map<String, DeviceMirror> mirrors = new LinkedHashMap<>();

    /** The connected device's mirror, or null when it is not connected. */
    public synchronized DeviceMirror getMirror(BleDevice device) {
        if (device == null) {
            return null;
        }
        return mirrors.get(device.getAddress());
    }

    synchronized void add(DeviceMirror mirror) {
        mirrors.put(mirror.getDevice().getAddress(), mirror);
    }

    synchronized void remove(DeviceMirror mirror) {
        if (mirrors.get(mirror.getDevice().getAddress()) == mirror) {
            mirrors.remove(mirror.getDevice().getAddress());
        }
    }

    /** Connected mirrors, oldest first. */
    public synchronized List<DeviceMirror> getMirrors() {
        return new ArrayList<>(mirrors.values());
    }
}
