package com.lormerel.module.gasstation.model.domain;

import java.util.List;

/**
 * A route the user navigated (row of recent_route) with its points (rows of
 * recent_route_position).
 */
public class RecentNavigateRoute {

    private String id;
    /** "start→end" or "start→way point→end". */
    private String name;
    /** System.currentTimeMillis() as text. */
    private String createTime;
    /** System.currentTimeMillis() as text; the list is ordered by it. */
    private String updateTime;
    /** Use count (search_count column). */
    private int count;
    private List<PositionsBean> positions;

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
        this.updateTime = updateTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<PositionsBean> getPositions() {
        return positions;
    }

    public void setPositions(List<PositionsBean> positions) {
        this.positions = positions;
    }

    /**
     * A point of the route. Coordinates are kept as text (as stored in the database); the double
     * setters take map coordinates.
     */
    public static class PositionsBean {
        private String id;
        private String name;
        private String latitude;
        private String longitude;
        private String routeId;
        /** 0 start; 1 way point, or end when there is no way point; 2 end. */
        private int position;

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

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = String.valueOf(latitude);
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = String.valueOf(longitude);
        }

        public String getRouteId() {
            return routeId;
        }

        public void setRouteId(String routeId) {
            this.routeId = routeId;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
