/*
 * Shows a mixed search result list in one RecyclerView: records whose type is 2 are drawn as place
 * rows, all others as station rows with image, badge, rating and price. getItemViewType reads each
 * record's type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * attaches the click listeners and then hands off by holder class to loadStationInfo or
 * loadPoiSearch. Both row kinds show a straight-line distance from a position read once in the
 * constructor, and both index the same data list by position.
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
import com.bumptech.glide.Glide;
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

public class StationSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes compared with StationInfo.type; only 2 is tested in onCreateViewHolder, so
     * any other type, such as 0 or 1, gets the station layout.
     */
    int TYPE_STATION_LAYOUT = 1;
    int TYPE_POI_SEARCH_LAYOUT = 2;

    /**
     * Reference point for every row's distance, read once in the constructor; a later change to
     * the stored position is not seen until a new adapter is built.
     */
    private final LatLonPoint currentPositionPoint;
    Context context;
    List<StationInfo> data;

    public StationSearchAdapter(Context context, List<StationInfo> data) {
        this.context = context;
        // A null list becomes an empty one, so the later data.get and data.size calls need no null
        // checks.
        this.data = data == null ? new ArrayList<StationInfo>() : data;

        // The literal strings are defaults for when nothing is stored; a stored value that is not
        // a decimal number makes Double.parseDouble throw NumberFormatException.
        String lat = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
        String lon = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");
        final LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        currentPositionPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the record's own type as the view type keeps station and place holders in separate
        // recycle pools, so a recycled holder always matches the layout its record needs.
        return data.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // For example, a record with type 2 gets layout_poi_search_item and a PoiSearchViewHolder,
        // while type 1 falls to the else branch and gets a StationViewHolder.
        if (viewType == TYPE_POI_SEARCH_LAYOUT) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_poi_search_item, parent, false);
            viewHolder = new PoiSearchViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_station_search_item, parent, false);
            viewHolder = new StationViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        // Listeners are attached only if set before the bind, and each captures the position at
        // bind time.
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

        // Dispatch goes by holder class, not type code; since onCreateViewHolder creates only
        // these two classes, exactly one branch runs for each row.
        if (vh instanceof StationViewHolder) {
            loadStationInfo(vh, position);
        } else if (vh instanceof PoiSearchViewHolder) {
            loadPoiSearch(vh, position);
        }
    }

    /**
     * Fills a station row by the same rules as the plain station list: first image URL or the
     * default drawable, badge only for union type "1", zero stars for an empty rating, and the
     * unknown-distance label when either coordinate is 0.
     */
    private void loadStationInfo(RecyclerView.ViewHolder viewHolder, int position) {
        final StationViewHolder vh = ((StationViewHolder) viewHolder);
        List<String> imgUrls = data.get(position).getImgUrls();
        int defaultImgResourceId = R.drawable.station_details_img_default;
        if (imgUrls != null && imgUrls.size() > 0 && !TextUtils.isEmpty(imgUrls.get(0))) {
            Glide.with(context).load(imgUrls.get(0)).error(defaultImgResourceId).placeholder(defaultImgResourceId).into(vh.ivStationImg);
        } else {
            vh.ivStationImg.setImageResource(defaultImgResourceId);
        }

        //油站联盟的左上角的logo标示
        if (TextUtils.equals(data.get(position).getUnionStationType(), "1")) {
            vh.ivLeftCorner.setBackgroundResource(R.drawable.union_station_left_corner);
        } else {
            // Resetting to 0 clears a badge left over from a recycled station row.
            vh.ivLeftCorner.setBackgroundResource(0);
        }

        if (TextUtils.isEmpty(data.get(position).getStars())) {
            vh.sbStars.setStarMark(0f);
        } else {
            vh.sbStars.setStarMark(NumberUtil.parseFloat(data.get(position).getStars()));
        }
        vh.tvStationName.setText(TextUtils.isEmpty(data.get(position).getStationName()) ? "" : data.get(position).getStationName());
        vh.tvPrice.setText(StationUtil.getPrice(data.get(position).getPrice(), data.get(position).getPriceUnit()));
        final LatLng locationLatLng = new LatLng(currentPositionPoint.getLatitude(), currentPositionPoint.getLongitude());
        double stationLatitude = NumberUtil.parseDouble(data.get(position).getLatitude());
        double stationLongitude = NumberUtil.parseDouble(data.get(position).getLongitude());
        // Latitude 0 with longitude 108.95, for example, shows the unknown-distance label rather
        // than a distance.
        if (stationLatitude == 0 || stationLongitude == 0) {
            vh.tvDistance.setText("未知距离");
        } else {
            LatLng stationLatLng = new LatLng(stationLatitude, stationLongitude);
            vh.tvDistance.setText(MapUtil.calculateLineDistance(locationLatLng, stationLatLng));
        }
        vh.tvAddress.setText(TextUtils.isEmpty(data.get(position).getAddress()) ? "" : data.get(position).getAddress());
    }

    /**
     * Fills a place row, which has no image URL, badge, rating or price; its icon is a fixed
     * drawable set as the image view's background.
     */
    private void loadPoiSearch(RecyclerView.ViewHolder viewHolder, int position) {
        PoiSearchViewHolder vh = ((PoiSearchViewHolder) viewHolder);

        vh.ivStationImg.setBackgroundResource(R.drawable.station_search_poi);

        vh.tvStationName.setText(TextUtils.isEmpty(data.get(position).getStationName()) ? "" : data.get(position).getStationName());
        final LatLng locationLatLng = new LatLng(currentPositionPoint.getLatitude(), currentPositionPoint.getLongitude());
        double stationLatitude = NumberUtil.parseDouble(data.get(position).getLatitude());
        double stationLongitude = NumberUtil.parseDouble(data.get(position).getLongitude());
        // Same zero-coordinate rule as station rows: a place whose latitude or longitude parses to
        // 0 shows the unknown-distance label.
        if (stationLatitude == 0 || stationLongitude == 0) {
            vh.tvDistance.setText("未知距离");
        } else {
            LatLng stationLatLng = new LatLng(stationLatitude, stationLongitude);
            vh.tvDistance.setText(MapUtil.calculateLineDistance(locationLatLng, stationLatLng));
        }
        vh.tvAddress.setText(TextUtils.isEmpty(data.get(position).getAddress()) ? "" : data.get(position).getAddress());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the seven views a station row fills, looked up once when the row is inflated.
     */
    public class StationViewHolder extends RecyclerView.ViewHolder {
        ImageView ivStationImg;
        ImageView ivLeftCorner;
        StarBar sbStars;
        TextView tvStationName;
        TextView tvPrice;
        TextView tvDistance;
        TextView tvAddress;

        public StationViewHolder(View view) {
            super(view);
            ivStationImg = (ImageView) view.findViewById(R.id.iv_img);
            ivLeftCorner = (ImageView) view.findViewById(R.id.iv_left_corner);
            sbStars = (StarBar) view.findViewById(R.id.sb_stars);
            tvStationName = (TextView) view.findViewById(R.id.tv_name);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvDistance = (TextView) view.findViewById(R.id.tv_distance);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
        }
    }

    /**
     * Caches only the four views a place row fills; it looks them up by the same ids the station
     * holder uses.
     */
    public class PoiSearchViewHolder extends RecyclerView.ViewHolder {
        ImageView ivStationImg;
        TextView tvStationName;
        TextView tvDistance;
        TextView tvAddress;

        public PoiSearchViewHolder(View view) {
            super(view);
            ivStationImg = (ImageView) view.findViewById(R.id.iv_img);
            tvStationName = (TextView) view.findViewById(R.id.tv_name);
            tvDistance = (TextView) view.findViewById(R.id.tv_distance);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
        }
    }

    //==============================item点击事件==============================
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Takes effect for rows bound after this call; rows already bound keep the listener they had.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
    //==============================item点击事件==============================
}
