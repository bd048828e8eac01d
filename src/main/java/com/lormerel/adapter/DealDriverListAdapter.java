/*
 * Lists DriverData entries as rows, each with two buttons that report a decision on that driver to
 * a DriverInfoListner. getView recycles rows through a holder kept in the view tag. fillData
 * writes a sentence formatted from the driver's name and mobile number, and rebinds both button
 * handlers to the row's position. With the two-argument constructor no listener is set, so the
 * buttons do nothing.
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
import com.lormerel.bean.DriverData;
import com.lormerel.listner.DriverInfoListner;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class DealDriverListAdapter extends BaseAdapter{


	int mItemCount=0;
	Context mContext;
	private ArrayList<DriverData> mTaskList;
	private LayoutInflater mInflater;
	/**
	 * Stays null when built with the two-argument constructor; both click handlers check for that
	 * first.
	 */
	DriverInfoListner listner;

	public DealDriverListAdapter(Context context,ArrayList<DriverData> data,DriverInfoListner listner){
		this.mContext=context;
		this.listner=listner;
		this.mTaskList=data;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public DealDriverListAdapter(Context context,ArrayList<DriverData> data){
		this.mContext=context;
		this.mTaskList=data;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null argument is ignored.
	 */
	public void update(ArrayList<DriverData> dataSet) {
		if(dataSet != null){
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public ArrayList<DriverData> getTask(){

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
	 * An id outside the list is ignored, but a refresh still happens.
	 */
	public void remove(int id) {
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_driver_verify_item,null);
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
		// A null entry skips all binding, so a reused row keeps its earlier text and handlers.
		DriverData info = (DriverData) getItem(position);
		if(info!=null) {
			String uname = info.getName();
			String uPhone = info.getDriver_mobile();
			// The format resource receives the name first and the mobile number second, filling
			// its placeholders in that order.
			String desc = String.format(mContext.getString(R.string.driver_rquest_join), uname, uPhone);
			holder.a_car_name.setText(desc);
			// The update button calls disAgressDriverListner and the delete button calls
			// agressDriverListner. Both pass only the position, so the receiver has to look up the
			// driver in the current list.
			holder.mycar_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listner!=null){
						listner.disAgressDriverListner(position);
					}
				}
			});
			holder.mycar_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listner!=null){
						listner.agressDriverListner(position);
					}
				}
			});
		}
	}

	class CollectHolder {
		TextView                    a_car_name;
		ImageButton                 mycar_delete;
		ImageButton                 mycar_update;
		public CollectHolder(View root) {
			// The name field is bound to the a_car_desc view.
			a_car_name = (TextView)root.findViewById(R.id.a_car_desc);
			mycar_delete=(ImageButton)root.findViewById(R.id.mycar_delete);
			mycar_update=(ImageButton)root.findViewById(R.id.mycar_update);
		}
	}

	public void clearTaskList() {
		mTaskList.clear();
		notifyDataSetChanged();
	}

}
