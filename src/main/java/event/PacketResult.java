/*
 * Describes one finished channel operation: the bytes involved, the device, the channel, and
 * whether it succeeded.
 */
package event;

import channel.ChannelBinding;
import device.BleDevice;
import eventbus.Event;

/**
 * Result of one channel operation (write or notify registration), posted on EventBusHolder's bus.
 */
public class PacketResult implements Event {
    private byte[] data;
    /**
     * Independent of data: a result can carry bytes and still be marked as failed.
     */
    private boolean success;
    private BleDevice device;
    private ChannelBinding channel;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }

    public void setChannel(ChannelBinding channel) {
        this.channel = channel;
    }
}
