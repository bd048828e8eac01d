/*
 * Binds a list of station records to RecyclerView rows: the constructor reads the stored user
 * position once, onCreateViewHolder inflates a row and caches its child views in ViewHolder, and
 * onBindViewHolder fills those views from the record at the row's position. Every row's
 * straight-line distance is measured from that one stored position. Click and long-click listeners
 * are kept in fields and attached to each row as it is bound, reporting the position the row was
 * bound at.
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

public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.ViewHolder> {
    /**
     * Never null after construction, because a null list is replaced with an empty one, so
     * getItemCount and onBindViewHolder need no null checks; the caller's list reference is kept
     * as is.
     */
    List<StationInfo> data;
    Context context;
    /**
     * Reference point for all distances, read once here; a later change to the stored position is
     * not seen until a new adapter is built.
     */
    private final LatLonPoint currentPositionPoint;

    public StationListAdapter(Context context, List<StationInfo> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<StationInfo>() : data;

        // The literal strings are passed as the defaults for when nothing is stored; a stored
        // value that is not a decimal number makes Double.parseDouble throw NumberFormatException
        // and the constructor fail.
        String lat = PreferenceUitl.getSharedPre(context, "latitude", "34.247931");
        String lon = PreferenceUitl.getSharedPre(context, "longitude", "109.005887");
        final LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        currentPositionPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_station_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, final int position) {
        // A listener is attached only if it was set before this row is bound, and the position is
        // captured at bind time, so a click reports the position from the row's last bind.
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
        List<String> imgUrls = data.get(position).getImgUrls();
        int defaultImgResourceId = R.drawable.station_details_img_default;
        // Only the first URL is used; the default drawable shows while loading and on a load
        // error, and is set directly when there is no usable URL so a recycled row does not keep
        // an earlier station's picture.
        if (imgUrls != null && imgUrls.size() > 0 && !TextUtils.isEmpty(imgUrls.get(0))) {
            Glide.with(context).load(imgUrls.get(0)).error(defaultImgResourceId).placeholder(defaultImgResourceId).into(vh.ivStationImg);
        } else {
            vh.ivStationImg.setImageResource(defaultImgResourceId);
        }

        //油站联盟的左上角的logo标示
        if (TextUtils.equals(data.get(position).getUnionStationType(), "1")) {
            vh.ivLeftCorner.setBackgroundResource(R.drawable.union_station_left_corner);
        } else {
            // Clearing the background with 0 removes a badge left from a recycled row; only a
            // union type of exactly "1" gets the badge.
            vh.ivLeftCorner.setBackgroundResource(0);
        }

        // An empty rating shows zero stars; any other text goes through NumberUtil.parseFloat.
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
        // A coordinate of exactly 0 counts as unknown: latitude 0 with longitude 108.95 shows the
        // unknown-distance label instead of a distance.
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
     * Looks up each child view once when the row is inflated, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivStationImg;
        ImageView ivLeftCorner;
        StarBar sbStars;
        TextView tvStationName;
        TextView tvPrice;
        TextView tvDistance;
        TextView tvAddress;

        public ViewHolder(View view) {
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
