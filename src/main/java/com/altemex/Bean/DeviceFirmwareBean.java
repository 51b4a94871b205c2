/*
 * Holds one firmware release record as plain fields with pass-through getters and setters; unlike
 * AppVersionBean its Id is an int, so an unset Id reads as 0 rather than null.
 */
package com.altemex.Bean;

public class DeviceFirmwareBean {

    private String CreateTime;
    private int Id;
    /**
     * The MD5 text is only stored here; no hashing or comparison happens in this class.
     */
    private String MD5;
    private String UpdateContent;
    private String VersionCode;

    public String getCreateTime() {
        return CreateTime;
    }

    public int getId() {
        return Id;
    }

    public String getMD5() {
        return MD5;
    }

    public String getUpdateContent() {
        return UpdateContent;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public void setUpdateContent(String UpdateContent) {
        this.UpdateContent = UpdateContent;
    }

    public void setVersionCode(String VersionCode) {
        this.VersionCode = VersionCode;
    }

}
