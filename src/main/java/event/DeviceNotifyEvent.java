/*
 * Bundles a frame's bytes with the BleDevice and ChannelBinding it came through; every field is
 * filled by its own setter after construction.
 */
package event;

import channel.ChannelBinding;
import device.BleDevice;
import eventbus.Event;

/**
 * A decrypted frame from the device, as BleChannelManager posts it on EventBusHolder's bus.
 */
public class DeviceNotifyEvent implements Event {
    /**
     * setData keeps the caller's array and getData hands back that same array, so whoever changes
     * its bytes changes them for every holder of the event.
     */
    private byte[] data;
    private BleDevice device;
    private ChannelBinding channel;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }

    public void setChannel(ChannelBinding channel) {
        this.channel = channel;
    }
}
