/*
 * Lists a car owner's cars, showing each CarInfo's number and name in one row of the owner layout.
 * Rows are recycled through a holder kept in the view tag. The list is held by reference, so
 * update replaces it, and remove and clearTaskList edit the caller's list before notifying the
 * view.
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
import com.lormerel.bean.CarInfo;
import com.lormerel.listner.CarInfoListner;

import java.util.ArrayList;

/**
 * 车主状态下，车牌列表
 */
@SuppressLint("UseSparseArrays")

public class CarOwnerListAdapter extends BaseAdapter{
	int mItemCount = 0;
	Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<CarInfo> mTaskList;
	/**
	 * Set only by the three-argument constructor; the two-argument one leaves it null.
	 */
	CarInfoListner listner;
	
	public CarOwnerListAdapter(Context context, ArrayList<CarInfo> tasklist, CarInfoListner listner) {
		this.mContext = context;
		this.listner = listner;
		mTaskList = tasklist;
		mInflater = LayoutInflater.from(context);
	}
	
	public CarOwnerListAdapter(Context context, ArrayList<CarInfo> tasklist) {
		this.mContext = context;
		mTaskList = tasklist;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Null is ignored; otherwise the new list replaces the old one and the view refreshes.
	 */
	public void update(ArrayList<CarInfo> tasklist) {
		if (tasklist != null) {
			mTaskList = tasklist;
			notifyDataSetChanged();
		}
	}

	public ArrayList<CarInfo> getTask() {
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

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so after remove(0) the item that was at 1 reports id 0.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Bounds-checked: an id outside 0 to getCount()-1 changes nothing, yet the view is still
	 * notified.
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
		// Only a new row inflates and builds a holder; a recycled row takes its holder back from
		// the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_car_owner, null);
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
		final CarInfo carInfo = (CarInfo) getItem(position);
		holder.a_car_number.setText(carInfo.getCnumber());
		holder.a_car_name.setText(carInfo.getcName());
	}
	
	public void clearTaskList() {
		mTaskList.clear();
		notifyDataSetChanged();
	}
	
	class CollectHolder {
		TextView a_car_number;
		TextView a_car_name;
		public CollectHolder(View convertView) {
			a_car_number = (TextView) convertView.findViewById(R.id.a_car_number);
			// The name field is found by the a_car_desc id, so the car name appears in that view.
			a_car_name = (TextView) convertView.findViewById(R.id.a_car_desc);
		}
	}
	
}
