/*
 * Feeds a ListView of redeemed orders from an ArrayList of Orderinfo that is kept by reference, so
 * update swaps in a new list while remove and clearTaskList change it in place, each then calling
 * notifyDataSetChanged so the rows redraw. getView inflates a row only when no recycled view is
 * offered and caches its child views in a CollectHolder stored as the view's tag. fillData then
 * writes the order at that position into those views. The caller supplies the image loader and
 * display options, which are used for each row's thumbnail.
 */
package com.lormerel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.Orderinfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

// 我的兑换信息
@SuppressLint("UseSparseArrays")
public class MyOrderAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<Orderinfo> mTaskList;
	private LayoutInflater mInflater;
	public DisplayImageOptions options;
	public ImageLoader imageLoader;
	int mItemCount = 0;

	/**
	 * The list is stored, not copied, so later changes the caller makes to it show after the next
	 * notifyDataSetChanged.
	 */
	public MyOrderAdapter(Context context, ArrayList<Orderinfo> list,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.mContext = context;
		this.mTaskList = list;
		this.options = options;
		this.imageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null dataSet is ignored, leaving the current list and rows unchanged.
	 */
	public void update(ArrayList<Orderinfo> dataSet) {
		if (dataSet != null) {
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}

	public ArrayList<Orderinfo> getTask() {
		return mTaskList;
	}

	@Override
	public int getCount() {
		// The list must be non-null from construction on, since only update checks for null.
		return mTaskList.size();

	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so a row's id shifts down by one when an earlier row is removed.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row, which is left to
		// BaseAdapter.
		return false;
	}

	/**
	 * An index outside 0..getCount()-1 removes nothing but still triggers a redraw, e.g. remove(5)
	 * on three rows only refreshes.
	 */
	public void remove(int id) {
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectHolder holder = null;
		// Only a freshly inflated view gets a new holder; a recycled view got one in its tag on
		// this same path, so the cast back finds it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_orderinfo_list,
					null);
			holder = new CollectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CollectHolder) convertView.getTag();
		}
		fillData(holder, position);
		return convertView;
	}

	@SuppressLint("NewApi")
	private void fillData(CollectHolder holder, final int position) {

		Resources resource = mContext.getResources();
		ColorStateList hasdown = (ColorStateList) resource
				.getColorStateList(R.color.e_a_order);
		ColorStateList un_hasdown = (ColorStateList) resource
				.getColorStateList(R.color.deal_complete_next);

		final Orderinfo info = (Orderinfo) getItem(position);
		// Statuses -1 and 3 use the e_a_order color, and 1 and 2 use deal_complete_next. Any other
		// status clears the text, so nothing from the row this view last showed remains.
		switch (info.getStatus()) {
		case -1:
			holder.a_order_state.setText("已取消");
			holder.a_order_state.setTextColor(hasdown);
			break;
		case 1:
			holder.a_order_state.setText("已兑换");
			holder.a_order_state.setTextColor(un_hasdown);
			break;
		case 2:
			holder.a_order_state.setText("已发货");
			holder.a_order_state.setTextColor(un_hasdown);
			break;

		case 3:
			holder.a_order_state.setText("已收货");
			holder.a_order_state.setTextColor(hasdown);
			break;
		default:
			holder.a_order_state.setText("");
			break;
		}

		holder.a_order_name.setText(info.getTitleproduct());

		// The resource format string is given one argument, the score prefixed by two spaces, so a
		// score of 120 fills it with "  120".
		String s = mContext.getString(R.string.e_string_a_order_score);

		String result = String.format(s, "  "
				+ info.getScore());
		holder.a_order_score.setText((CharSequence) result);

		// The creation time is formatted the same way, with the same two-space prefix.
		String s1 = mContext.getString(R.string.e_string_a_order_time);

		String result1 = String.format(s1, "  "
				+ info.getCreate_time());
		holder.a_order_time.setText((CharSequence) result1);

		// The thumbnail is loaded by its string address into the row's image view, using the
		// options passed to the constructor.
		imageLoader.displayImage(info.getThumbproduct(), holder.a_order_image,
				options);

	}

	/**
	 * Built once per inflated row, so findViewById runs once per view rather than on every
	 * getView.
	 */
	class CollectHolder {
		public CollectHolder(View root) {
			a_order_state = (TextView) root.findViewById(R.id.a_order_state);
			a_order_name = (TextView) root.findViewById(R.id.a_order_name);
			a_order_time = (TextView) root.findViewById(R.id.a_order_time);
			a_order_score = (TextView) root.findViewById(R.id.a_order_score);
			a_order_image = (ImageView) root.findViewById(R.id.a_order_image);
		}

		TextView a_order_state;
		TextView a_order_name;
		TextView a_order_time;
		TextView a_order_score;
		ImageView a_order_image;
	}

	/**
	 * Empties the very list the caller passed in or last gave to update, so the caller's list is
	 * cleared too.
	 */
	public void clearTaskList() {
		mTaskList.clear();
		notifyDataSetChanged();
	}

}
