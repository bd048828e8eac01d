/*
 * Shows DriverData as rows with a name, a mobile number and a status badge. The badge's text,
 * visibility, colour and background all come from the driver's state. getView recycles rows
 * through a static CollectHolder kept in the view tag, and fillData then sets each field for the
 * row's driver. update, remove, getTask and getAllData all work on one list shared with callers,
 * and each change refreshes the display through notifyDataSetChanged.
 */
package com.lormerel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.DriverData;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class DriverAdapter extends BaseAdapter{

	Context mContext;
	private ArrayList<DriverData> mTaskList;
	private LayoutInflater mInflater;
	public DriverAdapter(Context context,ArrayList<DriverData> data){
		this.mContext=context;
		this.mTaskList=data;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null argument is ignored and the current list stays.
	 */
	public void update(ArrayList<DriverData> dataSet) {
		if(dataSet != null){
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}

	/**
	 * Both getTask and getAllData return the same live list object.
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

	public ArrayList<DriverData> getAllData(){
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
	 * An id outside 0..getCount()-1 removes nothing, but the list is still refreshed.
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
		// Inflation and the view lookups happen only for new rows; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_driver_list,null);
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
		DriverData info = (DriverData) getItem(position);
		holder.a_d_phone.setText(info.getDriver_mobile());
		holder.a_d_name.setText(info.getName());
		Resources resources=mContext.getResources();
		// The colour lists are resolved on each bind. States 1 and 2 both use white text, and
		// state 4 uses e_a_order.
		ColorStateList  state4=resources.getColorStateList(R.color.e_a_order);
		ColorStateList  state1=resources.getColorStateList(R.color.white);
		ColorStateList  state2=resources.getColorStateList(R.color.white);
		// Starts empty, so a state outside 0 to 4 gives the badge empty text and leaves its
		// visibility, colour and background as before.
		String dState="";
		// States 0 and 3 hide the badge but still set its text. States 1, 2 and 4 show it with the
		// tip002, tip003 and tip001 backgrounds. For example, state 2 gives a visible badge with
		// white text on tip003 and the text_d_sate2 label.
		switch (info.getState()){
			case 0:
				dState=mContext.getString(R.string.text_d_sate0);
				holder.a_d_state.setVisibility(View.GONE);
				break;
			case 1:
				holder.a_d_state.setVisibility(View.VISIBLE);
				Drawable dstate1=mContext.getResources().getDrawable(R.drawable.tip002);
				dState=mContext.getString(R.string.text_d_sate1);
				holder.a_d_state.setTextColor(state1);
				holder.a_d_state.setBackgroundDrawable(dstate1);
				break;
			case 2:
				holder.a_d_state.setVisibility(View.VISIBLE);
				Drawable dstate2=mContext.getResources().getDrawable(R.drawable.tip003);
				dState=mContext.getString(R.string.text_d_sate2);
				holder.a_d_state.setTextColor(state2);
				holder.a_d_state.setBackgroundDrawable(dstate2);
				break;
			case 3:
				dState=mContext.getString(R.string.text_d_sate3);
				holder.a_d_state.setVisibility(View.GONE);
				break;
			case 4:
				holder.a_d_state.setVisibility(View.VISIBLE);
				Drawable dstate4=mContext.getResources().getDrawable(R.drawable.tip001);
				dState=mContext.getString(R.string.text_d_sate4);
				holder.a_d_state.setTextColor(state4);
				holder.a_d_state.setBackgroundDrawable(dstate4);
				break;
		}
		holder.a_d_state.setText(dState);
	}

	/**
	 * Static, so it holds no reference to the adapter; its fields are looked up once for each
	 * inflated row.
	 */
	static class CollectHolder {
		TextView a_d_name;
		TextView a_d_state;
		TextView                    a_d_phone;
		public CollectHolder(View root) {
			a_d_name = (TextView)root.findViewById(R.id.a_d_name);
			a_d_phone=(TextView)root.findViewById(R.id.a_d_phone);
			a_d_state=(TextView)root.findViewById(R.id.a_d_state);
		} 
	}

}
