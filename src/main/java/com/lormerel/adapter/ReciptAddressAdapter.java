/*
 * Lists saved delivery addresses from an ArrayList of ReciptAddress. Each row shows the full
 * address, the name with the phone number, and update, delete and select controls. A click on any
 * control is passed to the AddressInfoListner with the row position, and the select control also
 * passes the address. An address whose is_default is above zero shows the pressed select image.
 * update, remove and clearTaskList change the list and call notifyDataSetChanged.
 */
package com.lormerel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.ReciptAddress;
import com.lormerel.listner.AddressInfoListner;

import java.util.ArrayList;

// 收货地址 适配器

@SuppressLint("UseSparseArrays")
public class ReciptAddressAdapter extends BaseAdapter {
	
	Context mContext;
	private ArrayList<ReciptAddress> mTaskList;
	private LayoutInflater mInflater;
	int mItemCount = 0;
	
	/**
	 * Receives every row's button clicks and must be non-null, as the click handlers call it
	 * without a check.
	 */
	AddressInfoListner listner;

	public ReciptAddressAdapter(Context context,ArrayList<ReciptAddress> list,AddressInfoListner l) {
		this.mContext = context;
		this.listner=l;
		this.mTaskList=list;
		mInflater = LayoutInflater.from(context);
		 
	}
	  
	/**
	 * A null dataSet is ignored and the old addresses stay.
	 */
	public void update(ArrayList<ReciptAddress> dataSet){
		if(dataSet != null){
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<ReciptAddress> getTask(){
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
	 * Same object as getTask, so edits through it change the rows.
	 */
	public ArrayList<ReciptAddress> getAllData(){
		return mTaskList; 
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so after a removal every later row's id drops by one.
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	public void remove(int id) {
		// An out-of-range index removes nothing but still redraws; the listener is not told of
		// removals made here.
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectHolder holder = null;
		if (convertView == null) {
		    // A holder is created only for a freshly inflated view.
		    convertView = mInflater.inflate(R.layout.adapter_reciptaddress_list, null);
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
		 
		final ReciptAddress info=(ReciptAddress) getItem(position);
	    // The parts are joined with commas in province, city, area and street order, so "A", "B",
	    // "C" and "D" read "A,B,C,D".
	    holder.a_address_desc.setText(info.getProvince_name()+","+info.getCity_name()+","+info.getArea_name()+","+info.getAddress());
	    holder.a_address_name_phone.setText(info.getName()+" "+info.getMobile());
	    
	    // Listeners are replaced on each fill, so a recycled row reports its current position
	    // rather than the one it showed before.
	    holder.a_address_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listner.updateAddressListner(position);
			}
		});
	    
	    holder.a_address_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listner.deleteAddressListner(position);
			}
		});
	    
	    // Besides the position, this click passes the address object itself to the listener.
	    holder.select_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listner.changeSelectListner(position, info);
			}
		});
	    
	    // Both branches set an image, so a recycled row never keeps the previous row's state;
	    // is_default 1 shows pressed, 0 shows normal.
	    if(info.getIs_default()>0){
	    	holder.select_address.setImageResource(R.drawable.ic_sadd_pressed);
	    }else{
	    	holder.select_address.setImageResource(R.drawable.ic_sadd_normal);
	    }
	    
	}
	 
	/**
	 * Static, so holders keep no adapter reference.
	 */
	static class CollectHolder {
		public CollectHolder(View root) {
			 
			a_address_name_phone = (TextView) root.findViewById(R.id.a_address_name_phone);
			a_address_desc = (TextView) root.findViewById(R.id.a_address_desc);
			a_address_update = (ImageButton) root.findViewById(R.id.a_address_update);
			a_address_delete = (ImageButton) root.findViewById(R.id.a_address_delete);
			select_address=(ImageView) root.findViewById(R.id.select_address);
			
		}
		 
		TextView a_address_name_phone;
		TextView a_address_desc;
		ImageButton a_address_update;
		ImageButton a_address_delete;
		ImageView select_address;
	}
    
	public void clearTaskList() {
		// Clears the list the caller passed in, not a copy.
		mTaskList.clear();
		notifyDataSetChanged();
	}

}
