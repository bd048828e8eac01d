/*
 * Lists the user's own cars, each row showing a CarInfo's number and name beside update and delete
 * buttons. Button taps do not change the list here; they report the row position to the
 * CarInfoListner given to the three-argument constructor, and the listener decides what follows.
 * Rows are recycled through a holder in the view tag, and the list is kept by reference, so update
 * swaps it while remove and clearTaskList edit it in place.
 */
package com.lormerel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.CarInfo;
import com.lormerel.listner.CarInfoListner;

import java.util.ArrayList;

/**
 * 个人的车辆的信息
 */
@SuppressLint("UseSparseArrays")

public class CarPersonalListAdapter extends BaseAdapter{
	int mItemCount = 0;
	Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<CarInfo> mTaskList;
	/**
	 * Null when built with the two-argument constructor, in which case both buttons do nothing.
	 */
	CarInfoListner listner;
	
	public CarPersonalListAdapter(Context context, ArrayList<CarInfo> tasklist, CarInfoListner listner) {
		this.mContext = context;
		this.listner = listner;
		mTaskList = tasklist;
		mInflater = LayoutInflater.from(context);
	}
	
	public CarPersonalListAdapter(Context context, ArrayList<CarInfo> tasklist) {
		this.mContext = context;
		mTaskList = tasklist;
		mInflater = LayoutInflater.from(context);
	}
	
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
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * An id outside 0 to getCount()-1 is skipped, but the change notice is sent either way.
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
		// New rows inflate and tag a holder; recycled rows read it back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_car_personal_list, null);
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
		CarInfo carInfo = (CarInfo) getItem(position);
		holder.a_car_number.setText(carInfo.getCnumber());
		holder.a_car_name.setText(carInfo.getcName());
		// Listeners are set on every bind, replacing those left by the row the view showed before,
		// so a recycled view moved from row 0 to row 5 reports 5.
		holder.mycar_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The null check lets the adapter run without callbacks.
				if(listner != null){
					listner.updateCarListner(position);
				}
			}
		});
		holder.mycar_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listner != null){
					listner.deleteCarListner(position);
				}
			}
		});
	}
	
	public void clearTaskList() {
		mTaskList.clear();
		notifyDataSetChanged();
	}
	
	class CollectHolder {
		TextView a_car_number;
		TextView a_car_name;
		ImageButton mycar_update;
		ImageButton mycar_delete;
		public CollectHolder(View convertView) {
			a_car_number = (TextView) convertView.findViewById(R.id.a_car_number);
			// The name field is found by the a_car_desc id.
			a_car_name = (TextView) convertView.findViewById(R.id.a_car_desc);
			mycar_delete = (ImageButton) convertView.findViewById(R.id.mycar_delete);
			mycar_update = (ImageButton) convertView.findViewById(R.id.mycar_update);
		}
	}
	
}
