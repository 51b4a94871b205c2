package com.altemex.Tools.Util;

/**
 * A device found by the UDP camera probe (Gson bean; field names as in the JSON).
 */
public class udpDetectDevBean {

    private String Mac;
    private String Ip;
    private int Type;
    private int DeviceType;

    public String getMac() {
        return Mac;
    }

    public void setMac(String mac) {
        Mac = mac;
    }

    public String getIp() {
        return Ip;
    }

    public void setIp(String ip) {
        Ip = ip;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }
}
