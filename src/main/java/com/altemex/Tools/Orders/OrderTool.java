package com.altemex.Tools.Orders;

import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderTool {

    private String TAG = OrderTool.class.getName();




    public static byte[] int2ByteArray(int value, int len) {
        if (len > 4) {
            return null;
        } else {
            byte[] teb = new byte[4];
            byte[] tebR = new byte[len];
            teb[3] = (byte) ((value >> 24) & 0xff);
            teb[2] = (byte) ((value >> 16) & 0xff);
            teb[1] = (byte) ((value >> 8) & 0xff);
            teb[0] = (byte) (value & 0xff);
            switch (len) {
                case 1:
                    tebR[0] = teb[0];
                    break;
                case 2:
                    tebR[0] = teb[0];
                    tebR[1] = teb[1];
                    break;
                case 3:
                    tebR[0] = teb[0];
                    tebR[1] = teb[1];
                    tebR[2] = teb[2];
                    break;
                case 4:
                    tebR[0] = teb[0];
                    tebR[1] = teb[1];
                    tebR[2] = teb[2];
                    tebR[3] = teb[3];
                    break;
            }
            LogUtils.e(value + "-length:" + len + "-int2ByteArray:" + HexCodeUtils.bytesToHexString(tebR));
            return tebR;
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
        byte[] data1 = int2ByteArray(filelen, 4);
        byte[] data2 = int2ByteArray(fileCon, 4);
        byte[] data3 = int2ByteArray(typeID, 1);
        byte[] data4 = int2ByteArray(packNum, 1);
        byte[] data5 = int2ByteArray(packCurr, 2);

        List<byte[]> byteList = new ArrayList<>();
        byteList.add(data1);
        byteList.add(data2);
        byteList.add(data3);
        byteList.add(data4);
        byteList.add(data5);
        byteList.add(data);

        return mixByte(byteList);
    }

    public static byte[] makeModDevName(String name) {
        byte[] data1 = name.getBytes();
        byte[] data2 = new byte[data1.length + 1];
        data2[0] = (byte) data1.length;
        System.arraycopy(data1,0,data2,1,data1.length);
        return data2;
    }


    //开始WiFi配置命令
    public static byte[] makeWifiInfoStart(int orderType,
                                           int devType,
                                           int devVersion,
                                           int currIndex,
                                           int allIndex
    ) {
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
        LogUtils.e("makeWifiInfoStart:"+HexCodeUtils.bytesToHexString(OrderTool.mixByte(byteList)));

        return mixByte(byteList);
    }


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

    public static byte[] mixByte(byte[] preData, byte[] curData) {
        byte[] afterExchange = new byte[preData.length + curData.length];
        System.arraycopy(preData, 0, afterExchange, 0, preData.length);
        System.arraycopy(curData, 0, afterExchange, preData.length, curData.length);
        LogUtils.e("OrderTools", "mixByte: ");
        return afterExchange;
    }

    private byte[] pasteDataArray(byte[] startDataBuffer,
                                  byte[] pad1,
                                  byte[] functionData,
                                  byte[] padding1,
                                  byte[] pad2,
                                  byte[] EXData,//附加数据，可为null
                                  byte[] endDataBuffer //结束数据
    ) {
        int index = 0;
        int totalLength =
                startDataBuffer.length + pad1.length + functionData.length + padding1.length + pad2.length;

        if (EXData != null) {
            totalLength += EXData.length;
        }
        byte[] dataBuffer;
        dataBuffer = new byte[totalLength + endDataBuffer.length];
        System.arraycopy(startDataBuffer, 0, dataBuffer, index, startDataBuffer.length);
        index += startDataBuffer.length;
        System.arraycopy(pad1, 0, dataBuffer, index, pad1.length);
        index += pad1.length;
        System.arraycopy(functionData, 0, dataBuffer, index, functionData.length);
        index += functionData.length;
        System.arraycopy(padding1, 0, dataBuffer, index, padding1.length);
        index += padding1.length;
        System.arraycopy(pad2, 0, dataBuffer, index, pad2.length);
        index += pad2.length;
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


        int iRT = Integer.parseInt(dataType, 16);

        byte[] headerByte = new byte[]{-5};
        byte[] devIdByte = new byte[]{(byte) devId};

        byte[] footBabyte = new byte[]{-2};
        byte[] result = null;
        try {
            byte[] iRTByte = OrderTool.int2ByteArray(iRT, 2);
            byte[] lenByte;
            byte[] totleByte;
            // 总长度不含帧头
            if (data == null) {
                lenByte = OrderTool.int2ByteArray(0, 4);
                totleByte = OrderTool.int2ByteArray(iRTByte.length + devIdByte.length + lenByte.length + footBabyte.length, 4);
            } else {
                lenByte = OrderTool.int2ByteArray(data.length, 4);
                totleByte = OrderTool.int2ByteArray(iRTByte.length + devIdByte.length + lenByte.length + data.length + footBabyte.length, 4);
            }
            result = pasteDataArray(headerByte, totleByte, iRTByte, devIdByte, lenByte, data, footBabyte);

            LogUtils.e("makeDataFrame: " + HexCodeUtils.bytesToHexString(result) + "-length:" + result.length);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("onReceive:" + e.getMessage());
            return null;
        }
    }

}
