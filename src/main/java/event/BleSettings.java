package event;

import eventbus.Event;

/**
 * BLE settings event; BleChannelManager creates one when it starts.
 */
public class BleSettings implements Event {
}
