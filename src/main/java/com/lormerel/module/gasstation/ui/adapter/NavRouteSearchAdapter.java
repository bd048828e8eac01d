/*
 * Feeds a RecyclerView with a mixed list of station results and place-search results held in one
 * StationInfo list. Each item's type field picks the layout in getItemViewType, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder attaches the optional click
 * listeners and then runs either loadStationInfo or loadPoiSearch. Both fillers measure
 * straight-line distance from a position read once from shared preferences at construction, and
 * they write the shown distance text back into the StationInfo, so binding changes the list items.
 */
package com.lormerel.module.gasstation.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.lormerel.R;
import com.lormerel.module.gasstation.model.domain.StationInfo;
import com.lormerel.module.gasstation.ui.OnItemClickListener;
import com.lormerel.module.gasstation.ui.OnItemLongClickListener;
import com.lormerel.module.gasstation.utils.MapUtil;
import com.lormerel.module.gasstation.utils.StationUtil;
import com.lormerel.module.gasstation.widget.StarBar;
import com.lormerel.tools.NumberUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.ArrayList;
import java.util.List;

public class NavRouteSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<StationInfo> data;
    /**
     * Type codes compared with StationInfo.type. Only TYPE_POI_SEARCH_LAYOUT is tested, so every
     * other value uses the station layout.
     */
    int TYPE_STATION_LAYOUT = 1;
    int TYPE_POI_SEARCH_LAYOUT = 2;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private final LatLonPoint currentPositionPoint;


    public NavRouteSearchAdapter(Context context, List<StationInfo> data) {
        this.context = context;
        this.data = data;
        // A null list becomes an empty one, so getItemCount and the fillers can use data directly.
        if (this.data == null) {
            data = new ArrayList<StationInfo>();
        }
        this.data = data;

        // Stored coordinate strings, with the literals as fallbacks when none is saved. A stored
        // value that is not a number makes parseDouble throw, and the adapter cannot be built.
        String lat = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
        String lon = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");
        LatLng currentPosition = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        currentPositionPoint = new LatLonPoint(currentPosition.latitude, currentPosition.longitude);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Example: an item with type 2 gets the place-search layout and a PoiSearchViewHolder;
        // type 1, 0 or any other value gets the station layout.
        if (viewType == TYPE_POI_SEARCH_LAYOUT) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_nav_route_poi_search_item, parent, false);
            holder = new PoiSearchViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_nav_route_search_station_item, parent, false);
            holder = new StationViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
        // Listeners are attached only if they were set before this bind, so rows already bound
        // stay as they were until rebound. The callback receives the position captured at this
        // bind.
        if (onItemClickListener != null) {
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClick(position);
                }
            });
        }

        if (onItemLongClickListener != null) {
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClickListener.onLongClick(position);
                }
            });
        }

        // The holder class chosen by view type in onCreateViewHolder decides which filler runs.
        if (vh instanceof StationViewHolder) {
            loadStationInfo(vh, position);
        } else if (vh instanceof PoiSearchViewHolder) {
            loadPoiSearch(vh, position);
        }

    }

    private void loadStationInfo(RecyclerView.ViewHolder vh_, int position) {
        StationViewHolder vh = (StationViewHolder) vh_;
        if (TextUtils.isEmpty(data.get(position).getStars())) {
            vh.sbStars.setStarMark(0.0f);
        } else {
            vh.sbStars.setStarMark(NumberUtil.parseFloat(data.get(position).getStars()));
        }

        vh.tvStationName.setText(TextUtils.isEmpty(data.get(position).getStationName()) ? "" : data.get(position).getStationName());
        vh.tvPrice.setText(StationUtil.getPrice(data.get(position).getPrice(), data.get(position).getPriceUnit()));

        LatLng currentPosition = new LatLng(currentPositionPoint.getLatitude(), currentPositionPoint.getLongitude());
        double latitude = NumberUtil.parseDouble(data.get(position).getLatitude());
        double longitude = NumberUtil.parseDouble(data.get(position).getLongitude());
        // A zero latitude or longitude means the item has no usable location, so the
        // unknown-distance text replaces a computed distance.
        if (latitude == 0 || longitude == 0) {
            vh.tvDistance.setText("未知距离");
        } else {
            LatLng stationPosition = new LatLng(latitude, longitude);
            vh.tvDistance.setText(MapUtil.calculateLineDistanceNoPrefix(currentPosition, stationPosition));
        }
        // Copies the text just shown, either the computed distance or the unknown-distance text,
        // into the item, so any code holding the list sees the same value.
        data.get(position).setDistance(vh.tvDistance.getText().toString());
        vh.tvAddress.setText(TextUtils.isEmpty(data.get(position).getAddress()) ? "" : data.get(position).getAddress());
    }

    private void loadPoiSearch(RecyclerView.ViewHolder vh_, int position) {
        PoiSearchViewHolder vh = (PoiSearchViewHolder) vh_;
        // Place results show the same fixed search icon, set as the view's background.
        vh.ivImg.setBackgroundResource(R.drawable.station_search_poi);
        vh.tvName.setText(TextUtils.isEmpty(data.get(position).getStationName()) ? "" : data.get(position).getStationName());

        LatLng currentPosition = new LatLng(currentPositionPoint.getLatitude(), currentPositionPoint.getLongitude());
        double latitude = NumberUtil.parseDouble(data.get(position).getLatitude());
        double longitude = NumberUtil.parseDouble(data.get(position).getLongitude());
        if (latitude == 0 || longitude == 0) {
            vh.tvDistance.setText("未知距离");
        } else {
            LatLng stationPosition = new LatLng(latitude, longitude);
            vh.tvDistance.setText(MapUtil.calculateLineDistanceNoPrefix(currentPosition, stationPosition));
        }
        // Same write-back as in loadStationInfo, so both kinds of item carry their displayed
        // distance.
        data.get(position).setDistance(vh.tvDistance.getText().toString());

        vh.tvAddress.setText(TextUtils.isEmpty(data.get(position).getAddress()) ? "" : data.get(position).getAddress());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Station-row views are looked up once when the holder is created and reused on every bind.
     */
    public class StationViewHolder extends RecyclerView.ViewHolder {
        StarBar sbStars;
        TextView tvStationName;
        TextView tvPrice;
        TextView tvDistance;
        TextView tvAddress;

        public StationViewHolder(View v) {
            super(v);
            sbStars = (StarBar) v.findViewById(R.id.sb_stars);
            tvStationName = (TextView) v.findViewById(R.id.tv_name);
            tvPrice = (TextView) v.findViewById(R.id.tv_price);
            tvDistance = (TextView) v.findViewById(R.id.tv_distance);
            tvAddress = (TextView) v.findViewById(R.id.tv_address);
        }
    }

    public class PoiSearchViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvName;
        TextView tvDistance;
        TextView tvAddress;

        public PoiSearchViewHolder(View v) {
            super(v);
            ivImg = (ImageView) v.findViewById(R.id.iv_img);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvDistance = (TextView) v.findViewById(R.id.tv_distance);
            tvAddress = (TextView) v.findViewById(R.id.tv_address);
        }
    }
}
