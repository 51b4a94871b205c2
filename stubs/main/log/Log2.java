// Stand-in for the BLE library's log.Log2 (the library is not served by any registry).
package log;

import listener.ConnectionListener;

/**
 * The BLE library's log: info lines go to the listener while the switch is on.
 */
public class Log2 {
    private static final Log2 instance = new Log2();
    private static ConnectionListener listener;
    private boolean logSwitch;

    public static Log2 getInstance() {
        return instance;
    }

    public void setLogSwitch(boolean logSwitch) {
        this.logSwitch = logSwitch;
    }

    public static void setListener(ConnectionListener connectionListener) {
        listener = connectionListener;
    }

    public static void info(String message) {
        ConnectionListener sink = listener;
        if (instance.logSwitch && sink != null) {
            sink.onLog(message);
        }
    }
}
