/*
 * Binds gas-station records to recycled list rows that show distance, name, phone, address and an
 * open-state label. getView inflates a row or takes its holder from the tag, and fillData fills
 * the views and attaches two click listeners that pass the row position and record to the
 * GasStaionListner given to the constructor. update, remove and clearTaskList change the list and
 * refresh the view.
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
import com.lormerel.bean.GasstaionInfo;
import com.lormerel.listner.GasStaionListner;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class GasStationAdapter extends BaseAdapter  {
	private ArrayList<GasstaionInfo> mTaskList;
	int mItemCount = 0;
	private LayoutInflater mInflater;
	/**
	 * Receives the phone and route taps from every row; it must be non-null by the time a row is
	 * tapped.
	 */
	GasStaionListner listner;
	Context mContext;

	

	public GasStationAdapter(Context context,ArrayList<GasstaionInfo> data,GasStaionListner listner) {
		this.mContext = context;
		mTaskList = data;
		this.listner = listner;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 更新
	 * @param dataSet
	 */
	public void update(ArrayList<GasstaionInfo> dataSet) {
		// A null list is ignored and the current rows stay.
		if (dataSet != null) {
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取数据组
	 * @return
	 */
	public ArrayList<GasstaionInfo> getTask() {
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
	
	public Object getItem(int position) {
		return mTaskList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public void remove(int id) {
		// An index outside 0..count-1 removes nothing, yet the refresh still runs.
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectHolder holder;
		// When convertView is non-null it is a row this adapter inflated, so its tag already holds
		// the CollectHolder.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_gasstaioninfo_list, null);
			holder = new CollectHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (CollectHolder) convertView.getTag();
		}
		fillData(holder, position);
		return convertView;
	}
	
	@SuppressLint("NewApi")
	private void fillData(CollectHolder holder, final int position) {
		final GasstaionInfo info = (GasstaionInfo) getItem(position);
		// The distance value is shown with " KM" appended, so a distance of 3.5 shows as "3.5 KM".
		holder.e_gasstion_local.setText(info.getDistance()+" KM");
		
		holder.a_gasstion_info_name.setText(info.getMname());
		holder.e_gas_phone.setText(info.getMphone());
		// Listeners are replaced on every bind, so a recycled row always reports its current
		// position and record rather than those of the row it showed before.
		holder.e_take_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listner.takePhoneListner(position, info);
			}
		});
		
		holder.e_gas_goto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listner.gotoGasListner(position, info);
			}
		});
		holder.e_gas_address.setText(info.getMaddress());
		// The label is shown when getIs_open() is below 1, for example 0, and hidden for 1 or
		// more.
		if(info.getIs_open()<1) holder.a_gasstion_is_open.setVisibility(View.VISIBLE);
		else  holder.a_gasstion_is_open.setVisibility(View.GONE);;
	}

	public void clearTaskList() {
		mTaskList.clear();
		notifyDataSetChanged();
	}
	class CollectHolder {
		TextView e_gasstion_local;
		TextView a_gasstion_info_name;
		TextView e_gas_phone;
		TextView e_gas_address;
		TextView e_take_phone;
		TextView a_gasstion_is_open;
		ImageButton e_gas_goto;
		

		public CollectHolder(View root) {
			e_gasstion_local = (TextView) root.findViewById(R.id.e_gasstion_local);
			a_gasstion_info_name =(TextView) root.findViewById(R.id.a_gasstion_info_name);
			e_gas_phone =(TextView) root.findViewById(R.id.e_gas_phone);
			e_gas_address =(TextView) root.findViewById(R.id.e_gas_address);
			e_take_phone =(TextView) root.findViewById(R.id.e_take_phone);
			a_gasstion_is_open =(TextView) root.findViewById(R.id.a_gasstion_is_open);
			e_gas_goto =(ImageButton) root.findViewById(R.id.e_gas_goto);
		}
	}
	
}
