/*
 * Lays out three wheels in one horizontal row and turns their separate selection callbacks into
 * one listener with a method per level. Lists and selections are handed straight to the matching
 * wheel. The outer listener is read each time a wheel reports, not when the wheels are wired, so
 * it can be set or replaced any time after construction.
 */
package com.solrelin.regionpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solrelin.regionpicker.domain.RegionDomain;

import java.util.List;

/**
 * Three wheels side by side: province, city, district. DistrictPicker is a wheel over any list of
 * RegionDomain, so it serves all three. Each wheel reports its selection to
 * OnRegionSelectedListener, which fills the next wheel.
 */
public class RegionPicker extends LinearLayout {

    public interface OnRegionSelectedListener {
        void onProvinceSelected(RegionDomain province);

        void onCitySelected(RegionDomain city);

        void onDistrictSelected(RegionDomain district);
    }

    /**
     * One DistrictPicker per level; they differ only in which outer callback their selection goes
     * to.
     */
    private final DistrictPicker provincePicker;
    private final DistrictPicker cityPicker;
    private final DistrictPicker districtPicker;
    private OnRegionSelectedListener onRegionSelectedListener;

    public RegionPicker(Context context) {
        this(context, null);
    }

    public RegionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        provincePicker = new DistrictPicker(context);
        cityPicker = new DistrictPicker(context);
        districtPicker = new DistrictPicker(context);
        // Width 0 with weight 1 each splits the row into equal thirds, whatever the widths of the
        // texts.
        addView(provincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(districtPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        provincePicker.setOnDistrictSelectedListener(new DistrictPicker.OnDistrictSelectedListener() {
            @Override
            public void onDistrictSelected(RegionDomain province) {
                // Null-checked on every call, since a wheel may report before
                // setOnRegionSelectedListener has been called.
                if (onRegionSelectedListener != null) {
                    onRegionSelectedListener.onProvinceSelected(province);
                }
            }
        });
        cityPicker.setOnDistrictSelectedListener(new DistrictPicker.OnDistrictSelectedListener() {
            @Override
            public void onDistrictSelected(RegionDomain city) {
                if (onRegionSelectedListener != null) {
                    onRegionSelectedListener.onCitySelected(city);
                }
            }
        });
        districtPicker.setOnDistrictSelectedListener(new DistrictPicker.OnDistrictSelectedListener() {
            @Override
            public void onDistrictSelected(RegionDomain district) {
                if (onRegionSelectedListener != null) {
                    onRegionSelectedListener.onDistrictSelected(district);
                }
            }
        });
    }

    public void setZoomInSelectedItem(boolean zoomInSelectedItem) {
        provincePicker.setZoomInSelectedItem(zoomInSelectedItem);
        cityPicker.setZoomInSelectedItem(zoomInSelectedItem);
        districtPicker.setZoomInSelectedItem(zoomInSelectedItem);
    }

    /**
     * Each list goes to its own wheel only; the other wheels keep their lists until their own
     * setter is called.
     */
    public void setProvinceList(List<RegionDomain> provinceList) {
        provincePicker.setDataSource(provinceList);
    }

    public void setCityList(List<RegionDomain> cityList) {
        cityPicker.setDataSource(cityList);
    }

    public void setDistrictList(List<RegionDomain> districtList) {
        districtPicker.setDataSource(districtList);
    }

    public void setSelectedCity(RegionDomain city) {
        cityPicker.setSelectedDistrict(city);
    }

    public void setSelectedDistrict(RegionDomain district) {
        districtPicker.setSelectedDistrict(district);
    }

    public RegionDomain getSelectedProvince() {
        return provincePicker.getSelectedDistrict();
    }

    public RegionDomain getSelectedCity() {
        return cityPicker.getSelectedDistrict();
    }

    public RegionDomain getSelectedDistrict() {
        return districtPicker.getSelectedDistrict();
    }

    /**
     * Only one outer listener is held: a new one replaces the old, and null silences all three
     * forwards.
     */
    public void setOnRegionSelectedListener(OnRegionSelectedListener onRegionSelectedListener) {
        this.onRegionSelectedListener = onRegionSelectedListener;
    }
}
