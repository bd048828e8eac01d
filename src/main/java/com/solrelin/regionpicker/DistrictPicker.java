/*
 * A wheel picker of RegionDomain items that keeps its own copy of the data and tracks the current
 * district. setDataSource copies the given items into the internal list and hands that list to the
 * wheel. It also makes the first item current without calling the listener. Wheel changes update
 * selectedDistrict and are passed to the optional listener. setSelectedDistrict looks up an item
 * in the internal list and scrolls the wheel to its index.
 */
package com.solrelin.regionpicker;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.solrelin.datepicker.WheelPicker;
import com.solrelin.regionpicker.domain.RegionDomain;

import java.util.ArrayList;
import java.util.List;

public class DistrictPicker extends WheelPicker<RegionDomain> {
    /**
     * 区域选择监听接口
     */
    public interface OnDistrictSelectedListener {
        /**
         * 区域选择监听接口
         * @param district 区域信息
         */
        void onDistrictSelected(RegionDomain district);
    }

    private OnDistrictSelectedListener onDistrictSelectedListener;

    private List<RegionDomain> list = new ArrayList<>();

    /**
     * Null until data is set or the wheel reports a selection.
     */
    RegionDomain selectedDistrict;

    public DistrictPicker(Context context) {
        this(context, null);
    }

    public DistrictPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DistrictPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the base class field TYPE_DATA to 2 for this picker.
        TYPE_DATA=2;
        setOnWheelChangeListener(new OnWheelChangeListener<RegionDomain>() {
            @Override
            public void onWheelSelected(RegionDomain item, int position) {
                selectedDistrict = item;
                if (onDistrictSelectedListener != null) {
                    onDistrictSelectedListener.onDistrictSelected(item);
                }
            }
        });
    }

    public void setSelectedDistrict(RegionDomain selectedDistrict) {
        setSelectedDistrict(selectedDistrict, true);
    }

    public void setSelectedDistrict(RegionDomain selectedDistrict, boolean smoothScroll) {
        // indexOf matches with equals. An item that is not in the list gives -1, which is passed
        // on unchanged.
        setCurrentPosition(list.indexOf(selectedDistrict), smoothScroll);
    }

    public void setDataSource(List<RegionDomain> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // Refills the same list object, so the wheel and indexOf work on one list. A null argument
        // clears the wheel.
        this.list.clear();
        this.list.addAll(list);
        setDataList(this.list);
        // With an empty list, the district chosen earlier is kept.
        if (list.size() > 0) {
            selectedDistrict = list.get(0);
        }
    }

    public OnDistrictSelectedListener getOnDistrictSelectedListener() {
        return onDistrictSelectedListener;
    }

    public void setOnDistrictSelectedListener(OnDistrictSelectedListener onDistrictSelectedListener) {
        this.onDistrictSelectedListener = onDistrictSelectedListener;
    }

    public RegionDomain getSelectedDistrict() {
        return selectedDistrict;
    }

}
