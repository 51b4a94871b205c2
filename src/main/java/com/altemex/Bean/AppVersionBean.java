/*
 * Holds one app release record as plain private fields with a pass-through getter and setter each.
 * Setters store values unchanged and getters return them, so nothing is validated, trimmed or
 * defaulted, and an unset field reads as null.
 */
package com.altemex.Bean;

public class AppVersionBean {

    private String CreateTime;
    /**
     * FirmwareMax and FirmwareMin are strings like every field here, so any ordering or range
     * comparison on them has to be done by the caller after parsing.
     */
    private String FirmwareMax;
    private String FirmwareMin;
    private String ForceUpdateAppVersion;
    private String Id;
    private String UpdateContent;
    /**
     * VersionCode is a String, not a number, so comparing codes as text orders them character by
     * character; for example "10" sorts before "9".
     */
    private String VersionCode;
    private String VersionName;

    public String getCreateTime() {
        return CreateTime;
    }

    public String getFirmwareMax() {
        return FirmwareMax;
    }

    public String getFirmwareMin() {
        return FirmwareMin;
    }

    public String getForceUpdateAppVersion() {
        return ForceUpdateAppVersion;
    }

    public String getId() {
        return Id;
    }

    public String getUpdateContent() {
        return UpdateContent;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public String getVersionName() {
        return VersionName;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setFirmwareMax(String FirmwareMax) {
        this.FirmwareMax = FirmwareMax;
    }

    public void setFirmwareMin(String FirmwareMin) {
        this.FirmwareMin = FirmwareMin;
    }

    public void setForceUpdateAppVersion(String ForceUpdateAppVersion) {
        this.ForceUpdateAppVersion = ForceUpdateAppVersion;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setUpdateContent(String UpdateContent) {
        this.UpdateContent = UpdateContent;
    }

    public void setVersionCode(String VersionCode) {
        this.VersionCode = VersionCode;
    }

    public void setVersionName(String VersionName) {
        this.VersionName = VersionName;
    }

}
