/*
 * Lists product categories from an ArrayList of PucCategory in single-text rows. The type passed
 * to the constructor picks which name each row shows: 0 shows getTname and 1 shows getSname.
 * update, remove and clearTaskList change the list and call notifyDataSetChanged. getView reuses
 * recycled views through a tag-stored CollectHolder before fillData writes the name.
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
import com.lormerel.bean.PucCategory;

import java.util.ArrayList;

// 产品分类 适配器

@SuppressLint("UseSparseArrays")
public class ProductTypeFwAdapter extends BaseAdapter {
	
	Context mContext;
	private ArrayList<PucCategory> mTaskList;
	private LayoutInflater mInflater;
	/**
	 * Set only in the constructor, so one adapter shows the same kind of name on every row.
	 */
	int type=0;
	int mItemCount = 0;
	  
	public ProductTypeFwAdapter(Context context,ArrayList<PucCategory> list,int type) {
		this.mContext = context;
		this.type=type;
		this.mTaskList=list;
		mInflater = LayoutInflater.from(context);
		 
	}
	  
	/**
	 * A null dataSet is ignored and the old list stays.
	 */
	public void update(ArrayList<PucCategory> dataSet){
		if(dataSet != null){
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<PucCategory> getTask(){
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
	 * Same object as getTask; changes through it show after notifyDataSetChanged.
	 */
	public ArrayList<PucCategory> getAllData(){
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
		// The holder is built once per inflated view and found again through the tag.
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
		PucCategory info=(PucCategory) getItem(position);
		// With type 1, for example, each row shows the category's getSname value.
		switch (type) {
		case 0:
			holder.reply_centent.setText(info.getTname());
			break;
		case 1:
			holder.reply_centent.setText(info.getSname());
			break;

		default:
			break;
		}
	    
		 
	}
	 
	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class CollectHolder {
		public CollectHolder(View root) {
			 
			reply_centent = (TextView) root.findViewById(R.id.text_content);
			
		}
		 
		TextView reply_centent;
	}
    
	public void clearTaskList() {
		// Clears the list the caller passed in.
		mTaskList.clear();
		notifyDataSetChanged();
	}

}
