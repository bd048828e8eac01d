/*
 * Supplies region names from an ArrayList of Province, each row being one TextView with id
 * text_content in the adapter_car_spinner_list_item layout. getTask and getAllData both return the
 * live list, so the rows change with any edit made through either. update, remove and
 * clearTaskList change the list and then call notifyDataSetChanged so the view redraws.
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
import com.lormerel.bean.Province;

import java.util.ArrayList;

// 省市县 适配器

@SuppressLint("UseSparseArrays")
public class PCSpinnerAdapter extends BaseAdapter {
	
	Context mContext;
	private ArrayList<Province> mTaskList;
	private LayoutInflater mInflater;
	int mItemCount = 0;
	  
	public PCSpinnerAdapter(Context context,ArrayList<Province> list) {
		this.mContext = context;
		this.mTaskList=list;
		mInflater = LayoutInflater.from(context);
		 
	}
	  
	/**
	 * A null dataSet is ignored and the old list stays.
	 */
	public void update(ArrayList<Province> dataSet){
		if(dataSet != null){
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<Province> getTask(){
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
	
	/**
	 * Returns the same object as getTask, so edits through it change the rows after the next
	 * notifyDataSetChanged.
	 */
	public ArrayList<Province> getAllData(){
		return mTaskList; 
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are positions in the list.
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	public void remove(int id) {
		// An out-of-range index removes nothing, but the view still redraws.
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectHolder holder = null;
		// The holder is built only for a newly inflated view; a recycled view already holds one in
		// its tag.
		if (convertView == null) {
		    convertView = mInflater.inflate(R.layout.adapter_car_spinner_list_item, null);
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
		
		// Only the region name of the Province is shown.
		Province info=(Province) getItem(position);
	    holder.reply_centent.setText(info.getRegion_name());
		 
	}
	 
	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class CollectHolder {
		public CollectHolder(View root) {
			 
			reply_centent = (TextView) root.findViewById(R.id.text_content);
			
		}
		 
		TextView reply_centent;
	}
    
	public void clearTaskList() {
		// Clears the list the caller passed in, not a copy.
		mTaskList.clear();
		notifyDataSetChanged();
	}

}
