/*
 * Keeps a detector's identity fixed and its reported state changeable. The constructor sets name
 * and address once and they are final. Every other field starts at zero or false and changes only
 * through its setter, with no checks on range.
 */
package device;

/**
 * One detector found in a scan: its name and MAC, plus the state the screens read back from the
 * device's info frames (battery percent and charge flags, light, scan repeat and interval).
 */
public class BleDevice {

    /**
     * Taken from the constructor unchecked, so either name or address may be null.
     */
    private final String name;
    private final String address;
    /**
     * A plain flag for code that lists devices; only setSelected changes it.
     */
    private boolean selected;
    private int power;//电量百分比
    private int powerFlag;//电量状态字节的最高位
    /**
     * Stored as an int exactly as given; the class never turns it into a boolean.
     */
    private int chargeState;//是否正在充电
    private int deviceLight;
    /**
     * Scan repeat, interval and light are stored as passed in; no unit or range is enforced here.
     */
    private int scanRepeat;
    private int repeatInterval;
    private int infoState;
    private boolean scanning;

    public BleDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setPowerFlag(int powerFlag) {
        this.powerFlag = powerFlag;
    }

    public int getChargeState() {
        return chargeState;
    }

    public void setChargeState(int chargeState) {
        this.chargeState = chargeState;
    }

    public int getDeviceLight() {
        return deviceLight;
    }

    public void setDeviceLight(int deviceLight) {
        this.deviceLight = deviceLight;
    }

    public int getScanRepeat() {
        return scanRepeat;
    }

    public void setScanRepeat(int scanRepeat) {
        this.scanRepeat = scanRepeat;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public int getInfoState() {
        return infoState;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    //扫描中即为工作中
    public boolean isWorking() {
        return scanning;
    }
}
