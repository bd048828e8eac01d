/*
 * Plain holder for one searched place, with no logic: each field is private with a matching getter
 * and setter, and nothing is checked or converted, so coordinates and times stay exactly the text
 * that was set. Until set, the strings are null, stars is 0, and type is 0, which is neither 1 nor
 * 2.
 */
package com.lormerel.module.gasstation.model.domain;

/**
 * A place the user searched in route planning (row of the history_position table).
 */
public class HistoryPosition {

    /**
     * Null until set; the class makes no id of its own.
     */
    private String id;
    private String name;
    private String address;
    /**
     * Text like StationInfo.distance, so it can be copied from a station without conversion.
     */
    private String distance;
    /** Latitude as text. */
    private String latitude;
    /** Longitude as text. */
    private String longitude;
    private String phone;
    /** System.currentTimeMillis() as text. */
    private String createTime;
    /** System.currentTimeMillis() as text; the list is ordered by it. */
    private String updateTime;
    /** 1 gas station, 2 POI (StationInfo.type). */
    private int type;
    /**
     * A float here while StationInfo keeps stars as text, so copying from a station needs a parse.
     */
    private float stars;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        // Changes only updateTime; createTime is set on its own and is never derived from it.
        this.updateTime = updateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getStars() {
        return stars;
    }

    public void setStars(float stars) {
        this.stars = stars;
    }
}
