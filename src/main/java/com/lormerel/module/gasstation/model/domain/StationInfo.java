package com.lormerel.module.gasstation.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A gas station of the gas-station API (data.stations, route_list[].stations), filled by Gson
 * from the snake_case keys in the annotations; also used for POI search results (type 2).
 */
public class StationInfo implements Parcelable {

    /**
     * 1 gas station (the default, so every server item is a station), 2 POI of a place search.
     * Not a JSON key.
     */
    public int type = 1;

    @SerializedName("station_id")
    private String stationId;
    @SerializedName("station_name")
    private String stationName;
    @SerializedName("address")
    private String address;
    /** Latitude as text (parsed with NumberUtil.parseDouble). */
    @SerializedName("latitude")
    private String latitude;
    /** Longitude as text. */
    @SerializedName("longitude")
    private String longitude;
    /** Distance text (server value, or the POI search distance in metres). */
    @SerializedName("distance")
    private String distance;
    @SerializedName("phone")
    private String phone;
    /** Price as text, e.g. "3.95". */
    @SerializedName("price")
    private String price;
    /** Unit of the price, e.g. "m³". */
    @SerializedName("price_unit")
    private String priceUnit;
    /** Rating 0-5 as text. */
    @SerializedName("stars")
    private String stars;
    /** "1" for a union (partner) station. */
    @SerializedName("union_station_type")
    private String unionStationType;
    /** Picture URLs of the station. */
    @SerializedName("img_urls")
    private List<String> imgUrls;

    public StationInfo() {
    }

    /** Reads in the order writeToParcel writes. */
    protected StationInfo(Parcel in) {
        type = in.readInt();
        stationId = in.readString();
        stationName = in.readString();
        address = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        distance = in.readString();
        phone = in.readString();
        price = in.readString();
        priceUnit = in.readString();
        stars = in.readString();
        unionStationType = in.readString();
        imgUrls = in.createStringArrayList();
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public String getStars() {
        return stars;
    }

    public String getUnionStationType() {
        return unionStationType;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(stationId);
        dest.writeString(stationName);
        dest.writeString(address);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(distance);
        dest.writeString(phone);
        dest.writeString(price);
        dest.writeString(priceUnit);
        dest.writeString(stars);
        dest.writeString(unionStationType);
        dest.writeStringList(imgUrls);
    }

    public static final Creator<StationInfo> CREATOR = new Creator<StationInfo>() {
        @Override
        public StationInfo createFromParcel(Parcel in) {
            return new StationInfo(in);
        }

        @Override
        public StationInfo[] newArray(int size) {
            return new StationInfo[size];
        }
    };
}
