/*
 * Builds byte payloads and frames for device commands. int2ByteArray writes integers
 * little-endian, the mixByte pair joins fields in order, and the firmware and Wi-Fi builders lay
 * out fixed-width fields with them. makeDataFrame wraps a hex command ID, a device ID and optional
 * data between a 0xFB header and a 0xFE footer with two length fields, and needs an instance
 * because pasteDataArray is an instance method.
 */
package com.altemex.Tools.Orders;

import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderTool {

    private String TAG = OrderTool.class.getName();




    /**
     * Writes the low len bytes of value, least significant first: 0x1234 with len 2 gives {0x34,
     * 0x12}, and 300 with len 1 gives {0x2C} since higher bytes are dropped; len above 4 returns
     * null, len 0 an empty array.
     */
    public static byte[] int2ByteArray(int value, int len) {
        if (len > 4) {
            return null;
        } else {
            byte[] bytes = new byte[4];
            byte[] result = new byte[len];
            bytes[3] = (byte) ((value >> 24) & 0xff);
            bytes[2] = (byte) ((value >> 16) & 0xff);
            bytes[1] = (byte) ((value >> 8) & 0xff);
            bytes[0] = (byte) (value & 0xff);
            switch (len) {
                case 1:
                    result[0] = bytes[0];
                    break;
                case 2:
                    result[0] = bytes[0];
                    result[1] = bytes[1];
                    break;
                case 3:
                    result[0] = bytes[0];
                    result[1] = bytes[1];
                    result[2] = bytes[2];
                    break;
                case 4:
                    result[0] = bytes[0];
                    result[1] = bytes[1];
                    result[2] = bytes[2];
                    result[3] = bytes[3];
                    break;
            }
            LogUtils.e(value + "-length:" + len + "-int2ByteArray:" + HexCodeUtils.bytesToHexString(result));
            return result;
        }
    }


    //使用开始升级部分数据
    public static byte[] makeFirmWareData(int filelen,//总升级包长度
                                          int fileCon,//有效数据长度
                                          int typeID,//升级类型
                                          int packNum,//分包数[总个数]
                                          int packCurr,//当前包序号
                                          byte[] data//升级数据
    ) {
        // Fixed 12-byte header: file length 4, valid data length 4, type 1, pack count 1, current
        // pack 2, then the data; a null or empty data array leaves only the header.
        byte[] fileLenBytes = int2ByteArray(filelen, 4);
        byte[] fileConBytes = int2ByteArray(fileCon, 4);
        byte[] typeIdBytes = int2ByteArray(typeID, 1);
        byte[] packNumBytes = int2ByteArray(packNum, 1);
        byte[] packCurrBytes = int2ByteArray(packCurr, 2);

        List<byte[]> byteList = new ArrayList<>();
        byteList.add(fileLenBytes);
        byteList.add(fileConBytes);
        byteList.add(typeIdBytes);
        byteList.add(packNumBytes);
        byteList.add(packCurrBytes);
        byteList.add(data);

        return mixByte(byteList);
    }

    /**
     * One length byte then the name in the platform charset: "ab" gives {2, 'a', 'b'}; the length
     * byte keeps only the low 8 bits, so a 256-byte name records 0.
     */
    public static byte[] makeModDevName(String name) {
        byte[] nameBytes = name.getBytes();
        byte[] result = new byte[nameBytes.length + 1];
        result[0] = (byte) nameBytes.length;
        System.arraycopy(nameBytes,0,result,1,nameBytes.length);
        return result;
    }


    //开始WiFi配置命令
    public static byte[] makeWifiInfoStart(int orderType,
                                           int devType,
                                           int devVersion,
                                           int currIndex,
                                           int allIndex
    ) {
        // Six bytes in all: order type 1, device type 1, version 2 little-endian, current index 1,
        // total 1.
        byte[] testByteOrderType = int2ByteArray(orderType,1);//命令类型
        byte[] testByteDevType = int2ByteArray(devType,1);//设备类型
        byte[] testByteDevVersion = int2ByteArray(devVersion,2);//设备版本
        byte[] testByteCurrent = int2ByteArray(currIndex,1);//当前包序号
        byte[] testByteTotle = int2ByteArray(allIndex,1);//总包数

        List<byte[]> byteList = new ArrayList<>();
        byteList.add(testByteOrderType);
        byteList.add(testByteDevType);
        byteList.add(testByteDevVersion);
        byteList.add(testByteCurrent);
        byteList.add(testByteTotle);
        // The log joins its own copy; the returned array comes from the second mixByte call.
        LogUtils.e("makeWifiInfoStart:"+HexCodeUtils.bytesToHexString(OrderTool.mixByte(byteList)));

        return mixByte(byteList);
    }


    /**
     * Joins arrays in list order; the first element is taken as the seed without checks, later
     * null or empty ones are skipped, an empty list gives null and a one-element list gives that
     * same array.
     */
    public static byte[] mixByte(List<byte[]> byteList) {
        byte[] pre = null;
        int i = 0;
        Iterator<byte[]> itr = byteList.iterator();
        while (itr.hasNext()) {
            ++i;
            if (i == 1) {
                pre = itr.next();
            } else {
                byte[] cur = itr.next();
                if (cur == null || cur.length <= 0) {
                    continue;
                }
                pre = mixByte(pre, cur);
            }
        }
        return pre;
    }

    /**
     * Allocates a new array every call, so joining n pieces recopies the earlier bytes each time.
     */
    public static byte[] mixByte(byte[] preData, byte[] curData) {
        byte[] afterExchange = new byte[preData.length + curData.length];
        System.arraycopy(preData, 0, afterExchange, 0, preData.length);
        System.arraycopy(curData, 0, afterExchange, preData.length, curData.length);
        LogUtils.e("OrderTools", "mixByte: ");
        return afterExchange;
    }

    /**
     * Copies each field in parameter order at a running index; a null EXData is left out, so the
     * footer then follows the data length directly.
     */
    private byte[] pasteDataArray(byte[] startDataBuffer,
                                  byte[] totalLengthData,
                                  byte[] functionData,
                                  byte[] devIdData,
                                  byte[] dataLengthData,
                                  byte[] EXData,//附加数据，可为null
                                  byte[] endDataBuffer //结束数据
    ) {
        int index = 0;
        int totalLength =
                startDataBuffer.length + totalLengthData.length + functionData.length + devIdData.length + dataLengthData.length;

        if (EXData != null) {
            totalLength += EXData.length;
        }
        byte[] dataBuffer;
        dataBuffer = new byte[totalLength + endDataBuffer.length];
        System.arraycopy(startDataBuffer, 0, dataBuffer, index, startDataBuffer.length);
        index += startDataBuffer.length;
        System.arraycopy(totalLengthData, 0, dataBuffer, index, totalLengthData.length);
        index += totalLengthData.length;
        System.arraycopy(functionData, 0, dataBuffer, index, functionData.length);
        index += functionData.length;
        System.arraycopy(devIdData, 0, dataBuffer, index, devIdData.length);
        index += devIdData.length;
        System.arraycopy(dataLengthData, 0, dataBuffer, index, dataLengthData.length);
        index += dataLengthData.length;
        if (EXData != null) {
            System.arraycopy(EXData, 0, dataBuffer, index, EXData.length);
            index += EXData.length;
            System.arraycopy(endDataBuffer, 0, dataBuffer, index, endDataBuffer.length);
        } else {
            System.arraycopy(endDataBuffer, 0, dataBuffer, index, endDataBuffer.length);

        }
        return dataBuffer;
    }


    //封装数据
    public byte[] makeDataFrame(String dataType,
                                int devId,
                                byte[] data) {


        // The command ID is hex text, e.g. "0A" parses to 10; this runs outside the try, so a
        // non-hex ID throws NumberFormatException rather than returning null.
        int typeCode = Integer.parseInt(dataType, 16);

        // -5 and -2 are the bytes 0xFB and 0xFE; devId keeps only its low 8 bits.
        byte[] headerByte = new byte[]{-5};
        byte[] devIdByte = new byte[]{(byte) devId};

        byte[] footerByte = new byte[]{-2};
        byte[] result = null;
        try {
            byte[] typeCodeByte = OrderTool.int2ByteArray(typeCode, 2);
            byte[] lenByte;
            byte[] totalLengthByte;
            // 总长度不含帧头
            if (data == null) {
                lenByte = OrderTool.int2ByteArray(0, 4);
                // Total length counts everything after the header except the total-length field: 2
                // type + 1 device + 4 length + data + 1 footer, so 3 data bytes give 11 and a
                // 16-byte frame; null data gives 8 with a data length of 0.
                totalLengthByte = OrderTool.int2ByteArray(typeCodeByte.length + devIdByte.length + lenByte.length + footerByte.length, 4);
            } else {
                lenByte = OrderTool.int2ByteArray(data.length, 4);
                totalLengthByte = OrderTool.int2ByteArray(typeCodeByte.length + devIdByte.length + lenByte.length + data.length + footerByte.length, 4);
            }
            result = pasteDataArray(headerByte, totalLengthByte, typeCodeByte, devIdByte, lenByte, data, footerByte);

            LogUtils.e("makeDataFrame: " + HexCodeUtils.bytesToHexString(result) + "-length:" + result.length);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("onReceive:" + e.getMessage());
            return null;
        }
    }

}
