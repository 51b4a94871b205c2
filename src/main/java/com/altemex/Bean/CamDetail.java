/*
 * Carries one camera entry as a plain data holder: a check time kept as an unformatted string, a
 * position as float latitude and longitude, a MAC, a name, an int type and a list of picture ints,
 * each with a plain getter and setter.
 */
package com.altemex.Bean;

import java.util.List;

public class CamDetail {

    private String CheckTime;
    private float Latitude;
    private float Longitude;
    private String Mac;
    private String Name;
    private int Type;
    private List<Integer> Pics;
    public String getCheckTime() {
        return CheckTime;
    }

    public float getLatitude() {
        return Latitude;
    }

    public float getLongitude() {
        return Longitude;
    }

    public String getMac() {
        return Mac;
    }

    public String getName() {
        return Name;
    }

    public List<Integer> getPics() {
        return Pics;
    }

    public int getType() {
        return Type;
    }

    public void setCheckTime(String CheckTime) {
        this.CheckTime = CheckTime;
    }


    public void setLatitude(float Latitude) {
        this.Latitude = Latitude;
    }

    public void setLongitude(float Longitude) {
        this.Longitude = Longitude;
    }

    public void setMac(String Mac) {
        this.Mac = Mac;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getPics.
     */
    public void setPics(List<Integer> Pics) {
        this.Pics = Pics;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

}
