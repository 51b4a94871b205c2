/*
 * Models an analysis result for one task: a task id and a list of Results, each describing one
 * device with its network identity, manufacturer, mark flag, type codes, an optional user sign and
 * a list of public signs. CameraAnaInfo itself is not Serializable, so only Results and the two
 * sign types can be put into a serialized form. Getters and setters copy nothing and check
 * nothing, except getManufacturer, which turns a missing manufacturer into an empty string.
 */
package com.altemex.Bean;

import java.io.Serializable;
import java.util.List;

public class CameraAnaInfo {

    private int TaskId;
    /**
     * The field shares its name with the nested Results type; Java tells them apart by context, so
     * Results in a type position such as List<Results> means the nested class.
     */
    private List<Results> Results;

    public List<Results> getResults() {
        return Results;
    }

    public int getTaskId() {
        return TaskId;
    }

    public void setResults(List<Results> results) {
        Results = results;
    }

    public void setTaskId(int TaskId) {
        this.TaskId = TaskId;
    }

    /**
     * UserSignType and PublicSignType are static nested and Serializable, as Results holds them
     * when it is handed between screens.
     */
    public static class UserSignType implements Serializable {
        private String Memo;
        private String Type;

        public String getMemo() {
            return Memo;
        }

        public String getType() {
            return Type;
        }

        public void setMemo(String memo) {
            Memo = memo;
        }

        public void setType(String type) {
            Type = type;
        }
    }
    public static class PublicSignType implements Serializable {
        private String Memo;
        private String Type;

        public String getMemo() {
            return Memo;
        }

        public String getType() {
            return Type;
        }

        public void setMemo(String memo) {
            Memo = memo;
        }

        public void setType(String type) {
            Type = type;
        }
    }
    public static class Results implements Serializable  {

        private int DeviceType;
        private String Ip;
        /**
         * IsSelected starts false and changes only through setIsSelected; no other member of this
         * class depends on it.
         */
        private boolean IsSelected = false;

        public boolean getIsSelected() {
            return IsSelected;
        }

        public void setIsSelected(boolean selected) {
            IsSelected = selected;
        }

        private String Mac;
        private String Manufacturer;
        private String ManufacturerAddress;
        private boolean Marked;
        private String Name;
        private int RecordCamId;
       /**
        * Type and DeviceType are separate int codes with separate accessors; setting one leaves
        * the other untouched.
        */
       private int Type;
       /**
        * Stays null until setUserSignType is called, so callers must check it before reading its
        * Memo or Type.
        */
       private UserSignType UserSignType;
        private List<PublicSignType> PublicSignType;

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        public int getDeviceType() {
            return DeviceType;
        }

        public String getIp() {
            return Ip;
        }

        public String getMac() {
            return Mac;
        }

        public String getManufacturer() {
            // A null manufacturer comes back as an empty string, so callers can concatenate or
            // compare it without a null check; the other String getters here can still return
            // null.
            if(Manufacturer==null){
                return "";
            }
            return Manufacturer;
        }

        public String getManufacturerAddress() {
            return ManufacturerAddress;
        }

        public UserSignType getUserSignType() {
            return UserSignType;
        }

        public void setUserSignType(UserSignType userSignType) {
            UserSignType = userSignType;
        }

        public String getName() {
            return Name;
        }

        public int getRecordCamId() {
            return RecordCamId;
        }

        public boolean isMarked() {
            return Marked;
        }

        public void setDeviceType(int deviceType) {
            DeviceType = deviceType;
        }

        public void setIp(String ip) {
            Ip = ip;
        }

        public void setMac(String mac) {
            Mac = mac;
        }

        public void setManufacturer(String manufacturer) {
            Manufacturer = manufacturer;
        }

        public void setManufacturerAddress(String manufacturerAddress) {
            ManufacturerAddress = manufacturerAddress;
        }

        public void setMarked(boolean marked) {
            Marked = marked;
        }

        public void setName(String name) {
            Name = name;
        }

        /**
         * The fully qualified element type names the same nested PublicSignType class as the
         * getter's short form; both store and return the list itself.
         */
        public void setPublicSignType(List<com.altemex.Bean.CameraAnaInfo.PublicSignType> publicSignType) {
            PublicSignType = publicSignType;
        }

        public void setRecordCamId(int recordCamId) {
            RecordCamId = recordCamId;
        }

        public List<PublicSignType> getPublicSignType() {
            return PublicSignType;
        }


    }
}
