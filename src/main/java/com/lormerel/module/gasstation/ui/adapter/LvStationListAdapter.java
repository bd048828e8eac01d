/*
 * Feeds a ListView with station rows. getView inflates a row or recycles one, keeps its child
 * views in a ViewHolder tag, then hands off to loadData. loadData fills the image, union-station
 * badge, star rating, name, price, distance and address from the StationInfo at that position.
 * Distance is measured from a position read once from shared preferences in the constructor, so an
 * existing adapter does not see later location changes. setScrollState switches loadData between
 * requesting network images and showing only the default drawable.
 */
package com.lormerel.module.gasstation.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.bumptech.glide.Glide;
import com.lormerel.R;
import com.lormerel.module.gasstation.model.domain.StationInfo;
import com.lormerel.module.gasstation.utils.MapUtil;
import com.lormerel.module.gasstation.utils.StationUtil;
import com.lormerel.module.gasstation.widget.StarBar;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.ArrayList;
import java.util.List;

public class LvStationListAdapter extends BaseAdapter {
    List<StationInfo> data = null;
    private Context context = null;
    //true快速滑动加载默认图片  false 正常加载
    private boolean scrollState;
    /**
     * Fixed for the adapter's life; built from the saved coordinate strings in the constructor.
     */
    private final LatLonPoint currentPositionPoint;

    public LvStationListAdapter(Context context, List<StationInfo> data) {
        this.context = context;
        this.data = data;
        // A null list is replaced by an empty one, so loadData can index data without further null
        // checks.
        if (this.data == null) {
            data = new ArrayList<StationInfo>();
        }
        this.data = data;

        // Coordinates are stored as strings, and the literals are used when nothing is saved. A
        // saved value that is not a number makes Double.parseDouble throw here.
        String lat = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
        String lon = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");
        LatLng currentPosition = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        currentPositionPoint = new LatLonPoint(currentPosition.latitude, currentPosition.longitude);
    }

    public void setScrollState(boolean scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }


    @Override
    public StationInfo getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Only a fresh row pays for inflation and findViewById; a recycled convertView reuses the
        // holder kept in its tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_station_list_item, parent, false);
            vh.ivStationImg = (ImageView) convertView.findViewById(R.id.iv_img);
            vh.ivLeftCorner = (ImageView) convertView.findViewById(R.id.iv_left_corner);
            vh.sbStars = (StarBar) convertView.findViewById(R.id.sb_stars);
            vh.tvStationName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            vh.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            vh.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        loadData(vh, position);
        return convertView;
    }

    private void loadData(ViewHolder vh, int position) {

        List<String> imgUrls = data.get(position).getImgUrls();
        int defaultImgResourceId = R.drawable.station_details_img_default;
        // When not scrolling, the first non-empty URL is loaded with the default drawable as
        // placeholder and error image. Rows without such a URL first clear any pending Glide
        // request, so an earlier item's image cannot land on this recycled view.
        if (!scrollState) {
            if (imgUrls != null && imgUrls.size() > 0 && !TextUtils.isEmpty(imgUrls.get(0))) {
                Glide.with(context).load(imgUrls.get(0))
                        .error(defaultImgResourceId)
                        .placeholder(defaultImgResourceId)
                        .into(vh.ivStationImg);
            } else {
                Glide.clear(vh.ivStationImg);
                vh.ivStationImg.setImageResource(R.drawable.station_details_img_default);
            }
            vh.ivLeftCorner.setTag("1");
        } else {
            // During fast scrolling no network load starts. The view is cleared and shows the
            // default drawable, and the corner view's tag holds the first URL (or null) instead of
            // the "1" that a normal bind sets.
            Glide.clear(vh.ivStationImg);
            vh.ivStationImg.setImageResource(R.drawable.station_details_img_default);
            vh.ivLeftCorner.setTag(imgUrls != null && imgUrls.size() > 0 ? imgUrls.get(0) : null);
        }

        // Union type "1" gets the corner badge. Any other value, including null, sets background
        // 0, so a recycled row drops the badge left by its previous item.
        if (TextUtils.equals(data.get(position).getUnionStationType(), "1")) {
            vh.ivLeftCorner.setBackgroundResource(R.drawable.union_station_left_corner);
        } else {
            vh.ivLeftCorner.setBackgroundResource(0);
        }

        // Empty or null star text means zero stars; otherwise NumberUtil.parseFloat converts it.
        if (TextUtils.isEmpty(data.get(position).getStars())) {
            vh.sbStars.setStarMark(0.0f);
        } else {
            vh.sbStars.setStarMark(NumberUtil.parseFloat(data.get(position).getStars()));
        }

        vh.tvStationName.setText(TextUtils.isEmpty(data.get(position).getStationName()) ? "" : data.get(position).getStationName());


        vh.tvPrice.setText(StationUtil.getPrice(data.get(position).getPrice(),data.get(position).getPriceUnit()));

        LatLng currentPosition = new LatLng(currentPositionPoint.getLatitude(), currentPositionPoint.getLongitude());
        double latitude = NumberUtil.parseDouble(data.get(position).getLatitude());
        double longitude = NumberUtil.parseDouble(data.get(position).getLongitude());
        // A coordinate of exactly 0 is treated as absent, and the fixed unknown-distance text is
        // shown instead of a straight-line distance.
        if (latitude == 0 || longitude == 0) {
            vh.tvDistance.setText("未知距离");
        } else {
            LatLng stationPosition = new LatLng(latitude, longitude);
            vh.tvDistance.setText(MapUtil.calculateLineDistance(currentPosition, stationPosition));
        }


        vh.tvAddress.setText(TextUtils.isEmpty(data.get(position).getAddress()) ? "" : data.get(position).getAddress());
    }


    class ViewHolder {
        ImageView ivStationImg;
        ImageView ivLeftCorner;
        StarBar sbStars;
        TextView tvStationName;
        TextView tvPrice;
        TextView tvDistance;
        TextView tvAddress;
    }

}
