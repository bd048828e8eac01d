/*
 * Backs a dropdown of car models, showing each CarModel's brand name in the shared spinner item
 * layout. The list is held by reference: update swaps it, remove and clearTaskList change the
 * caller's list in place, and each sends a change notice so the widget re-reads rows through
 * getView.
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
import com.lormerel.bean.CarModel;

import java.util.ArrayList;

/**
 * 车的类型的下拉适配
 */
@SuppressLint("UseSparseArrays")
public class CarSpinnerNameAdapter extends BaseAdapter{
	int mItemCount = 0;
	Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<CarModel> mTaskList;
	
	public CarSpinnerNameAdapter(Context context, ArrayList<CarModel> tasklist) {
		this.mContext = context;
		mTaskList = tasklist;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * A null list is ignored, leaving the current one and sending no notice.
	 */
	public void update(ArrayList<CarModel> tasklist) {
		if (tasklist != null) {
			mTaskList = tasklist;
			notifyDataSetChanged();
		}
	}

	public ArrayList<CarModel> getTask() {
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

	/**
	 * Returns the same live list as getTask; edits made through it show only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<CarModel> getAllData() {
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
	 * An id such as -1 or getCount() removes nothing but still triggers a refresh.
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
		// A recycled view keeps its holder in the tag, so lookups run once for each inflated row.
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
		CarModel carModel = (CarModel) getItem(position);
		// Only the brand name is shown, so rows with equal brand names look the same.
		holder.reply_centent.setText(carModel.getBrand_name());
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
