/*
 * Shows chosen history positions followed by a single footer row for clearing them, using two
 * layouts told apart by view type. getItemCount adds the footer only when there is data, and
 * getItemViewType treats the last index as the footer, so these two methods must change together.
 * onBindViewHolder fills name, distance and address from data for ordinary rows and sets the clear
 * text on the footer. A listener set with setOnItemClickListener receives the clicked row's
 * position, but only on rows bound after it was set.
 */
package com.lormerel.module.gasstation.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.module.gasstation.model.domain.HistoryPosition;
import com.lormerel.module.gasstation.ui.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * History of chosen positions (name, distance, address), with one extra footer row for clearing
 * the history. The footer appears only when there is at least one position.
 */
public class HistoryPositionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the values getItemViewType returns; onCreateViewHolder and ViewHolder choose the
     * layout and the views to look up by them.
     */
    private static final int NORMAL_VIEW = 0;
    private static final int FOOT_VIEW = 1;
    Context context;
    List<HistoryPosition> data;

    private OnItemClickListener onItemClickListener;

    public HistoryPositionAdapter(Context context, List<HistoryPosition> data) {
        this.context = context;
        // The list is stored as given, so the caller's later changes to it appear after
        // notifyDataSetChanged.
        this.data = data;
    }

    /**
     * Never returns null. When data is null, a new empty list is returned and not stored.
     */
    public List<HistoryPosition> getData() {
        return data == null ? new ArrayList<HistoryPosition>() : data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == NORMAL_VIEW) {
            v = LayoutInflater.from(context).inflate(R.layout.rv_item_history_position, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.rv_footer_clear, parent, false);
        }
        // viewType is passed on so the holder looks up only the views that the inflated layout
        // contains.
        return new ViewHolder(v, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: n positions make n + 1 items.
        return position == getItemCount() - 1 ? FOOT_VIEW : NORMAL_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh_, final int position) {
        // A row bound before a listener is set gets no click handler until it is bound again.
        if (onItemClickListener != null) {
            vh_.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A footer click passes position data.size().
                    onItemClickListener.onClick(position);
                }
            });
        }
        ViewHolder vh = (ViewHolder) vh_;
        // Example: with 3 positions, indexes 0 to 2 read data and index 3 is the footer.
        if (getItemViewType(position) == NORMAL_VIEW) {
            HistoryPosition historyPosition = data.get(position);
            vh.tvName.setText(historyPosition.getName());
            vh.tvDistance.setText(historyPosition.getDistance());
            vh.tvAddress.setText(historyPosition.getAddress());
        } else {
            vh.tvClear.setText("清空历史定位");
        }
    }

    @Override
    public int getItemCount() {
        // Empty data gives 0 items and so no footer; 3 positions give 4 items.
        return data.size() > 0 ? data.size() + 1 : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDistance;
        TextView tvAddress;
        TextView tvClear;

        public ViewHolder(View v, int viewType) {
            super(v);
            // The views of the other type stay null, so binding code must check the view type
            // before using them.
            if (viewType == NORMAL_VIEW) {
                tvName = (TextView) v.findViewById(R.id.tv_name);
                tvDistance = (TextView) v.findViewById(R.id.tv_distance);
                tvAddress = (TextView) v.findViewById(R.id.tv_address);
            } else {
                tvClear = (TextView) v.findViewById(R.id.tv_clear);
            }
        }
    }
}
