/*
 * Holds one route's name, its station records and two station counts. Gson fills the fields from
 * JSON through the serialized names, and Parcelable lets the object move between Android
 * components. writeToParcel and the Parcel constructor must handle the fields in the same order
 * (name, station list, total, union total), because Parcel data carries no field names.
 */
package com.lormerel.module.gasstation.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteStation implements Parcelable {


    /**
     * route_name : 路线名称
     * total_station : 站数量
     * total_union_station : 联盟站数量
     * stations : 加气站集合
     */

    @SerializedName("route_name")
    private String routeName;
    /**
     * Read and written as a typed list through StationInfo.CREATOR, so each element must be a
     * Parcelable StationInfo.
     */
    @SerializedName("stations")
    private List<StationInfo> stationInfos;

    /**
     * Stays 0 when the JSON lacks the key, since an int field cannot hold null.
     */
    @SerializedName("total_station")
    private int totalStation = 0;
    @SerializedName("total_union_station")
    private int totalUnionStation = 0;

    /**
     * Reads in exactly the order writeToParcel writes; reading in a different order would shift
     * every later value.
     */
    protected RouteStation(Parcel in) {
        routeName = in.readString();
        stationInfos = in.createTypedArrayList(StationInfo.CREATOR);
        totalStation = in.readInt();
        totalUnionStation = in.readInt();
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public List<StationInfo> getStationInfos() {
        return stationInfos;
    }

    public void setStationInfos(List<StationInfo> stationInfos) {
        this.stationInfos = stationInfos;
    }

    public int getTotalStation() {
        return totalStation;
    }

    public void setTotalStation(int totalStation) {
        this.totalStation = totalStation;
    }

    public int getTotalUnionStation() {
        return totalUnionStation;
    }

    public void setTotalUnionStation(int totalUnionStation) {
        this.totalUnionStation = totalUnionStation;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routeName);
        dest.writeTypedList(stationInfos);
        dest.writeInt(totalStation);
        dest.writeInt(totalUnionStation);
    }

    public static final Creator<RouteStation> CREATOR = new Creator<RouteStation>() {
        @Override
        public RouteStation createFromParcel(Parcel in) {
            return new RouteStation(in);
        }

        @Override
        public RouteStation[] newArray(int size) {
            return new RouteStation[size];
        }
    };
}
