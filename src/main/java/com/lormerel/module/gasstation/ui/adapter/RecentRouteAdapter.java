/*
 * Shows recent navigation routes in a RecyclerView, followed by one footer row with clear-history
 * text. getItemCount adds the footer only when there is at least one route, and getItemViewType
 * marks the last position as the footer. onCreateViewHolder and ViewHolder inflate and look up the
 * views for that type. onBindViewHolder wires the optional click listeners to every row, the
 * footer included, so a click handler receives position data.size() for the footer.
 */
package com.lormerel.module.gasstation.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.module.gasstation.model.domain.RecentNavigateRoute;
import com.lormerel.module.gasstation.ui.OnItemClickListener;
import com.lormerel.module.gasstation.ui.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

public class RecentRouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int NORMAL_VIEW = 0;
    private static final int FOOT_VIEW = 1;
    Context context;
    List<RecentNavigateRoute> data;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;


    /**
     * Never returns null: a null list is reported as a new empty list, which is not stored.
     */
    public List<RecentNavigateRoute> getData() {
        return data == null ? new ArrayList<RecentNavigateRoute>() : data;
    }


    public RecentRouteAdapter(Context context, List<RecentNavigateRoute> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (viewType == NORMAL_VIEW) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_recent_route_item, parent, false);
            holder = new ViewHolder(v, viewType);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.rv_footer_clear, parent, false);
            holder = new ViewHolder(view, viewType);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 routes the count is 4, so positions 0 to 2 are routes and position 3 is
        // the footer.
        return position == getItemCount() - 1 ? FOOT_VIEW : NORMAL_VIEW;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
        // Listeners reach a row only if they were set before it was bound; the footer row gets
        // them too.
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

        loadRecentRoute(vh, position);
    }

    private void loadRecentRoute(RecyclerView.ViewHolder vh_, int position) {
        ViewHolder vh = (ViewHolder) vh_;
        // The type is recomputed from the position and matches the type the holder was created
        // for, so only the field looked up for that type is touched.
        if (getItemViewType(position) == NORMAL_VIEW) {
            vh.tvName.setText(data.get(position).getName());
        }
        else if (getItemViewType(position) == FOOT_VIEW) {
            vh.tvClear.setText("清空历史路径");
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields 0 rather than 1, so no footer appears when there are no routes.
        return data.size() > 0 ? data.size() + 1 : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvClear;

        public ViewHolder(View v, int viewType) {
            super(v);
            // Each holder looks up only the view for its own type; the other field stays null.
            if (viewType == NORMAL_VIEW) {
                tvName = (TextView) v.findViewById(R.id.tv_name);
            } else if (viewType == FOOT_VIEW) {
                tvClear = (TextView) v.findViewById(R.id.tv_clear);
            }
        }
    }
}
