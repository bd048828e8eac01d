/*
 * Shows question types as plain strings from an ArrayList of String, one TextView per row in the
 * adapter_car_spinner_list_item layout. getTask and getAllData return the live list. update,
 * remove and clearTaskList change the list and call notifyDataSetChanged so the view redraws.
 * getView reuses recycled views through a tag-stored CollectHolder.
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

// 问题类型 适配器

@SuppressLint("UseSparseArrays")
public class QestionSpinnerAdapter extends BaseAdapter {
	
	Context mContext;
	private ArrayList<String> mTaskList;
	private LayoutInflater mInflater;
	int mItemCount = 0;
	  
	public QestionSpinnerAdapter(Context context,ArrayList<String> list) {
		this.mContext = context;
		this.mTaskList=list;
		mInflater = LayoutInflater.from(context);
		 
	}
	  
	/**
	 * A null dataSet is ignored, keeping the current strings.
	 */
	public void update(ArrayList<String> dataSet){
		if(dataSet != null){
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<String> getTask(){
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
	 * Returns the same list as getTask, not a copy.
	 */
	public ArrayList<String> getAllData(){
		return mTaskList; 
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after a removal.
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	public void remove(int id) {
		// An out-of-range index removes nothing but still redraws.
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectHolder holder = null;
		// A holder is made only for a newly inflated view.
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
		
		// The element itself is the row text, shown without formatting.
		String info=(String) getItem(position);
	    holder.reply_centent.setText(info);
		 
	}
	 
	/**
	 * Static, so it holds no adapter reference.
	 */
	static class CollectHolder {
		public CollectHolder(View root) {
			 
			reply_centent = (TextView) root.findViewById(R.id.text_content);
			
		}
		 
		TextView reply_centent;
	}
    
	public void clearTaskList() {
		// Clears the caller's list object.
		mTaskList.clear();
		notifyDataSetChanged();
	}

}
