/*
 * Holds device status codes and command IDs; IDs are two-digit hex strings that makeDataFrame
 * parses with radix 16, and reply IDs are the command ID with 80 in front.
 */
package com.altemex.Tools.Orders;

public class Orders {

    /**
     * Status codes run 0 to 8 with 0 for success; these fields are not final, so any code can
     * reassign them.
     */
    public static int STATUS_OK = 0;
    public static int STATUS_InvalidCommandID = 1;
    public static int STATUS_PDUError = 2;
    public static int STATUS_ExecError = 3;
    public static int STATUS_NumNotMatch = 4;
    public static int STATUS_IDNotExist = 5;
    public static int STATUS_DevBufferFull = 6;
    public static int STATUS_DevBufferNotEnough = 7;
    public static int STATUS_FlashEraseError = 8;


    /**
     * IDs group by high digit: scans in 0x, device info and settings in 1x, firmware in 2x, Wi-Fi
     * in 3x.
     */
    public static final String ChkVersion = "10";
    public static final String ChkSerialNum = "11";
    public static final String ChkDevInfo = "12";
    public static final String ReportBatLevel = "13";
    public static final String SetDeviceName = "14";
    public static final String SetLedState = "15";

    //通用扫描模式
    public static final String ScanSimpleStart = "00";
    public static final String ScanSimpleInfo = "01";
    public static final String ScanSimpleFinish = "02";
    public static final String ScanSimpleStop = "03";

    //深度扫描
    public static final String ScanDeeplyStart = "04";
    public static final String ScanDeeplyInfo = "05";
    public static final String ScanDeeplyFinish = "06";
    public static final String ScanDeeplyStop = "07";

    //判读扫描
    public static final String ScanTargetStart = "08";
    public static final String ScanTargetInfo = "09";
    public static final String ScanTargetStop = "0A";

    //循环扫描
    public static final String CycleScanStart = "0B";
    public static final String CycleScanPara = "0C";


    //固件升级命令
    public static final String FirmwareUpdate = "20";
    public static final String FirmwareWritten = "21";


     //WiFi配置
     public static final String WiFiInfoStart = "30";
     public static final String WiFiInfoStop = "31";
     public static final String WifiInfo = "32";


    /**
     * "10" gives "8010", which parses as 0x8010 and still fits makeDataFrame's two-byte type
     * field.
     */
    public static String getRspByOrder(String Order) {

        return "80" + Order;
    }
}
