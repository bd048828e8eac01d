/*
 * Binds a list of CarInfo to rows, one row per car. It reuses inflated rows through a holder kept
 * in each row's tag.
 */
package com.lormerel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.CarInfo;

import java.util.ArrayList;

/**
 * 车队车辆列表: plate number and car name per row, in the same row layout as CarOwnerListAdapter.
 */
public class CarTeamListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<CarInfo> mTaskList;

	/**
	 * Keeps the caller's list itself, not a copy, so notifyDataSetChanged shows its changes.
	 */
	public CarTeamListAdapter(Activity activity, ArrayList<CarInfo> tasklist) {
		mTaskList = tasklist;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mTaskList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectHolder holder;
		// A row is inflated only when there is none to recycle. Its holder is stored as the tag,
		// so later calls skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_car_owner, parent, false);
			holder = new CollectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CollectHolder) convertView.getTag();
		}
		CarInfo carInfo = mTaskList.get(position);
		holder.a_car_number.setText(carInfo.getCnumber());
		holder.a_car_name.setText(carInfo.getcName());
		return convertView;
	}

	class CollectHolder {
		TextView a_car_number;
		TextView a_car_name;

		public CollectHolder(View convertView) {
			a_car_number = (TextView) convertView.findViewById(R.id.a_car_number);
			// The car name is placed in the a_car_desc view of the shared row layout.
			a_car_name = (TextView) convertView.findViewById(R.id.a_car_desc);
		}
	}
}
