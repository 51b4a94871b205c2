/*
 * Carries the DeviceMirror that a connection change concerns, plus two flags, connected and
 * disconnected. Each setter writes one field on its own, and nothing here keeps the two flags
 * opposite.
 */
package event;

import channel.DeviceMirror;
import eventbus.Event;

/**
 * Connection state of the device, posted on EventBusHolder's bus.
 */
public class ConnectState implements Event {
    /**
     * Stored by reference as given; it may stay null if setDeviceMirror is never called.
     */
    private DeviceMirror deviceMirror;
    private boolean connected;
    private boolean disconnected;

    public void setDeviceMirror(DeviceMirror deviceMirror) {
        this.deviceMirror = deviceMirror;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }
}
