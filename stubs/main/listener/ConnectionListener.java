// Stand-in for the BLE library's listener.ConnectionListener (the library is not served by any registry).
package listener;

import android.util.Log;

/**
 * Log sink for log.Log2: writes each line to logcat.
 */
public class ConnectionListener {
    public void onLog(String message) {
        Log.i("Log2", message);
    }
}
