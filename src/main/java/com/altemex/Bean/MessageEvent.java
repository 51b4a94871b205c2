package com.altemex.Bean;

/**
 * An app event on the EventBus; the type is one of the codes below.
 */
public class MessageEvent {

    public static final int bleConnSucc = 1;
    public static final int bleConnDisCon = 2;
    public static final int simpleScanStart = 3;
    public static final int simpleScanStop = 4;
    public static final int camMarkFinish = 5;
    public static final int camMarkCancel = 6;

    private final int mesType;

    public MessageEvent(int mesType) {
        this.mesType = mesType;
    }

    public int getMesType() {
        return mesType;
    }
}
