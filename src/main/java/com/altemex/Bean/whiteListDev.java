/*
 * Holds one list entry for a device, with address, creation time, device type, id, MAC, memo and
 * type, and is Serializable so it can be written out as a whole. Only getCreateTime transforms
 * data: it reformats the stored time and keeps the time of day, unlike DetectRecList, which drops
 * it.
 */
package com.altemex.Bean;

import com.altemex.Tools.Util.LogUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class whiteListDev implements Serializable {

    private String Address;
    private String CreateTime;
    private int DeviceType;
    private int Id;
    private String Mac;
    private String Memo;
    private int Type;

    public String getAddress() {
        return Address;
    }

    public String getCreateTime() {
        try {
            String dateString = CreateTime;
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = originalFormat.parse(dateString);
            // Literal 年, 月 and 日 follow the year, month and day, and the hour:minute:second part
            // is carried over unchanged.
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
            String formattedDate = newFormat.format(date);
           return formattedDate;
        } catch (ParseException | NullPointerException e)   {
            LogUtils.e("ConvertError","getCreateTime: "+e.getMessage());
            e.printStackTrace();
        }
        // Reached only when there is no time or it does not parse, so callers must handle a
        // null date.
        return null;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public int getId() {
        return Id;
    }

    public String getMac() {
        return Mac;
    }

    public String getMemo() {
        return Memo;
    }

    public int getType() {
        return Type;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setDeviceType(int DeviceType) {
        this.DeviceType = DeviceType;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public void setMac(String Mac) {
        this.Mac = Mac;
    }

    public void setMemo(String Memo) {
        this.Memo = Memo;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

}
