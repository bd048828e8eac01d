/*
 * Binds product records to recycled list rows that show from and to values, a price and two counts
 * as text. getView inflates a row or reuses one with its CollectHolder from the tag, and fillData
 * copies the record's fields into the text views. update, remove and clearTaskList change the list
 * and refresh the view.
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
import com.lormerel.bean.KamoInfo;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class KamoInfoListAdapter extends BaseAdapter  {
	private ArrayList<KamoInfo> mTaskList;
	private LayoutInflater mInflater;
	Context mContext;

	

	public KamoInfoListAdapter(Context context,ArrayList<KamoInfo> data) {
		this.mContext = context;
		mTaskList = data;
		
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 更新
	 * @param dataSet
	 */
	public void update(ArrayList<KamoInfo> dataSet) {
		// Ignores a null list, so the rows keep their current data.
		if (dataSet != null) {
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取数据组
	 * @return
	 */
	public ArrayList<KamoInfo> getTask() {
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
		// The index is bounds-checked before removal, and the refresh below runs whether or not
		// anything was removed.
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_kamo_productinfo_list, null);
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
		KamoInfo info = (KamoInfo) getItem(position);
		// A null record leaves the row's text views showing what the recycled row held before.
		if(info !=null) {
			holder.tx_km_p_from.setText(info.getFrom());
			holder.tx_km_p_to.setText(info.getTarget());
			// Concatenating with an empty string turns the value into text; an int passed straight
			// to setText would pick the overload that looks up a string resource by id.
			holder.tx_km_p_price.setText(""+info.getPrice());
			holder.tx_need_number.setText(""+info.getRemaindNumbers());
			holder.tx_need_count.setText(""+info.getNumbers());
			
		}
	}

	public void clearTaskList() {
		// Empties the caller's list in place, since the adapter keeps a reference to it rather
		// than a copy.
		mTaskList.clear();
		notifyDataSetChanged();
	}
	class CollectHolder {
		TextView tx_need_number;
		TextView tx_km_p_from;
		TextView tx_km_p_price;
		TextView tx_km_p_to;
		TextView tx_need_count;
	
		/**
		 * Looks each text view up once per inflated row, so later binds reuse the stored
		 * references.
		 */
		public CollectHolder(View root) {
			tx_need_number = (TextView) root.findViewById(R.id.tx_need_number);
			tx_km_p_from = (TextView) root.findViewById(R.id.tx_km_p_from);
			tx_km_p_price = (TextView) root.findViewById(R.id.tx_km_p_price);
			tx_km_p_to = (TextView) root.findViewById(R.id.tx_km_p_to);
			tx_need_count = (TextView) root.findViewById(R.id.tx_need_count);
		}
	}
	
}
