/*
 * Describes one detection record: an address, a creation time, a position, a status, a task id and
 * a list of Cams, each pairing a type code with a record camera id. Only getCreateTime does work:
 * it reformats the stored time for display while the stored value stays unchanged, so
 * setCreateTime followed by getCreateTime returns a different string whenever parsing succeeds.
 */
package com.altemex.Bean;

import com.altemex.Tools.Util.LogUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DetectRecList {

    private String Address;
    private String CreateTime;
    private float Latitude;
    private float Longitude;
    private int Status;
    private int TaskId;
    private List<Cams> Cams;

    public String getAddress() {
        return Address;
    }

    public String getCreateTime() {


        String       dateString = CreateTime;
        // Because the finally block returns, any throwable raised inside this try, even one the
        // catch does not match, is discarded and the getter never throws.
        try {
            // Parses the stored text as year-month-day hour:minute:second and rewrites only the
            // date part, with literal 年, 月 and 日 after the year, month and day, so the time of day
            // is dropped.
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = originalFormat.parse(dateString);
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
            dateString = newFormat.format(date);
        } catch (ParseException e) {
            LogUtils.e("ConvertError","getCreateTime: "+e.getMessage());
            e.printStackTrace();
        } finally {
            // the formatted date, or the raw value if parsing fails
            return dateString;
        }
    }

    public float getLatitude() {
        return Latitude;
    }

    public float getLongitude() {
        return Longitude;
    }

    public int getStatus() {
        return Status;
    }

    public int getTaskId() {
        return TaskId;
    }

    public List<DetectRecList.Cams> getCams() {
        return Cams;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setLatitude(float Latitude) {
        this.Latitude = Latitude;
    }

    public void setLongitude(float Longitude) {
        this.Longitude = Longitude;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setTaskId(int TaskId) {
        this.TaskId = TaskId;
    }

    public void setCams(List<DetectRecList.Cams> Cams) {
        this.Cams = Cams;
    }
    public static class Cams implements Serializable {

        private int Type;
        private int RecordCamId;

        public int getType() {
            return Type;
        }

        public int getRecordCamId() {
            return RecordCamId;
        }

        public void setType(int Type) {
            this.Type = Type;
        }

        public void setRecordCamId(int RecordCamId) {
            this.RecordCamId = RecordCamId;
        }
    }
}
