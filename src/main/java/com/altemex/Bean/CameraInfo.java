/*
 * Holds one camera entry: a MAC, an int kept in ApLissi, grid positions, a type, primary and
 * secondary channels and an SSID with a separate length. Fields are filled either one by one
 * through setters or together through the seven-argument constructor.
 */
package com.altemex.Bean;

public class CameraInfo {
    private String Mac;
    private int ApLissi;
    private int PosX;
    private int PosY;
    private int Type;
    private int Channel;
    private int SecondChannel;
    /**
     * SSIDLen is stored as given and is never checked against SSID.length(), so the two can
     * disagree.
     */
    private int SSIDLen;
    private String SSID;

    public String getMac() {
        return Mac;
    }

    public int getApLissi() {
        return ApLissi;
    }

    public int getPosX() {
        return PosX;
    }

    public int getPosY() {
        return PosY;
    }

    public int getType() {
        return Type;
    }

    public int getChannel() {
        return Channel;
    }

    public String getSSID() {
        return SSID;
    }

    public int getSSIDLen() {
        return SSIDLen;
    }

    public int getSecondChannel() {
        return SecondChannel;
    }

    public void setMac(String Mac) {
        this.Mac = Mac;
    }

    public void setApLissi(int ApLissi) {
        this.ApLissi = ApLissi;
    }

    public void setPosX(int PosX) {
        this.PosX = PosX;
    }

    public void setPosY(int PosY) {
        this.PosY = PosY;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setChannel(int channel) {
        Channel = channel;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public void setSSIDLen(int SSIDLen) {
        this.SSIDLen = SSIDLen;
    }

    public void setSecondChannel(int secondChannel) {
        SecondChannel = secondChannel;
    }

    /**
     * Arguments run mac, apLissi, Type, Channel, SecondChannel, SSIDLen, SSID; PosX and PosY are
     * not set here and stay 0 until setPosX and setPosY are called.
     */
    public CameraInfo(String mac, int apLissi,  int Type,int Channel,int SecondChannel,int SSIDLen,String SSID) {
        Mac = mac;
        ApLissi = apLissi;
        this.Type=Type;
        this.Channel=Channel;
        this.SecondChannel=SecondChannel;
        this.SSIDLen=SSIDLen;
        this.SSID=SSID;
    }
    public CameraInfo(){}

}
