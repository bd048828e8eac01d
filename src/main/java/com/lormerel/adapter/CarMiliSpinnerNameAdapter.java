/*
 * Backs a dropdown of plain strings, showing each one in the text view of the shared spinner item
 * layout. The list is kept by reference, not copied: update swaps it, while remove and
 * clearTaskList change the caller's list in place, and each sends a change notice so the widget
 * re-reads rows through getView.
 */
package com.lormerel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormerel.R;

import java.util.ArrayList;

/**
 * 文字的下拉适配
 */
@SuppressLint("UseSparseArrays")
public class CarMiliSpinnerNameAdapter extends BaseAdapter{
	int mItemCount = 0;
	Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Must be non-null, since getCount calls size on it.
	 */
	private ArrayList<String> mTaskList;
	
	public CarMiliSpinnerNameAdapter(Context context, ArrayList<String> tasklist) {
		this.mContext = context;
		mTaskList = tasklist;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * A null list is ignored, keeping the current one and sending no change notice.
	 */
	public void update(ArrayList<String> tasklist) {
		if (tasklist != null) {
			mTaskList = tasklist;
			notifyDataSetChanged();
		}
	}

	public ArrayList<String> getTask() {
		return mTaskList;
	}
	
	@Override
	public int getCount() {
		return mTaskList.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		return mTaskList.get(position);
	}

	public ArrayList<String> getAllData() {
		return mTaskList;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * An out-of-range id, e.g. 3 on a list of 3, removes nothing but still sends a change notice.
	 */
	public void remove(int id) {
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectHolder holder;
		// A recycled row reuses the holder stored in its tag, so findViewById runs only once for
		// each inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_car_spinner_list_item, null);
			holder = new CollectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CollectHolder) convertView.getTag();
		}
		fillData(holder, position);
		return convertView;
	}

	@SuppressLint("NewApi")
	private void fillData(CollectHolder holder, int position) {
		String task = (String) getItem(position);
		holder.reply_centent.setText(task);
	}
	
	public void clearTaskList() {
		mTaskList.clear();
		notifyDataSetChanged();
	}
	
	static class CollectHolder {
		TextView reply_centent;
		public CollectHolder(View convertView) {
			reply_centent = (TextView) convertView.findViewById(R.id.text_content);
		}
	}
	
}
