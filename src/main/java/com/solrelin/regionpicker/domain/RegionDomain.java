package com.solrelin.regionpicker.domain;

/**
 * One province, city or district. Two regions are equal when their ids are; a wheel shows the
 * name (toString).
 */
public class RegionDomain {
    private int regionId;
    private String regionName;

    public RegionDomain() {
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RegionDomain && ((RegionDomain) o).regionId == regionId;
    }

    @Override
    public int hashCode() {
        return regionId;
    }

    @Override
    public String toString() {
        return regionName;
    }
}
