// Stand-in for the BLE library's common.ConnectConfig (the library is not served by any registry).
package common;

/**
 * Timeouts and retries used by ble.BleManager: the scan stops after scanTimeout, a connect attempt
 * gives up after connectTimeout and is retried connectRetryCount times, connectRetryInterval apart;
 * at most maxConnectCount devices stay connected. All times in milliseconds.
 * scanRepeatInterval and the operate settings are only kept: this stand-in repeats no scan and
 * retries no operation (DeviceMirror.write reports false and the caller retries).
 */
public class ConnectConfig {
    private int scanTimeout = 10000;
    private int connectTimeout = 10000;
    private int operateTimeout = 5000;
    private int scanRepeatInterval;
    private int connectRetryCount;
    private int connectRetryInterval = 1000;
    private int operateRetryCount;
    private int operateRetryInterval = 1000;
    private int maxConnectCount = 1;

    public ConnectConfig setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public ConnectConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public ConnectConfig setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
        return this;
    }

    public ConnectConfig setScanRepeatInterval(int scanRepeatInterval) {
        this.scanRepeatInterval = scanRepeatInterval;
        return this;
    }

    public ConnectConfig setConnectRetryCount(int connectRetryCount) {
        this.connectRetryCount = connectRetryCount;
        return this;
    }

    public ConnectConfig setConnectRetryInterval(int connectRetryInterval) {
        this.connectRetryInterval = connectRetryInterval;
        return this;
    }

    public ConnectConfig setOperateRetryCount(int operateRetryCount) {
        this.operateRetryCount = operateRetryCount;
        return this;
    }

    public ConnectConfig setOperateRetryInterval(int operateRetryInterval) {
        this.operateRetryInterval = operateRetryInterval;
        return this;
    }

    public ConnectConfig setMaxConnectCount(int maxConnectCount) {
        this.maxConnectCount = maxConnectCount;
        return this;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getConnectRetryCount() {
        return connectRetryCount;
    }

    public int getConnectRetryInterval() {
        return connectRetryInterval;
    }

    public int getMaxConnectCount() {
        return maxConnectCount;
    }
}
