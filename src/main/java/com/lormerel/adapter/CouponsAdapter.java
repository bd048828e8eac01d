/*
 * Binds a list of Coupons to ListView rows, one row per entry. getView inflates a row or reuses a
 * recycled one through the CollectHolder kept in its tag. fillData then writes the coupon's price,
 * content, subtitle and validity text, and picks the ticket background and price colour from its
 * ctype. The list is shared with callers: update swaps it, while remove and clearTaskList change
 * it in place, and each of these refreshes the display through notifyDataSetChanged.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.Coupons;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class CouponsAdapter extends BaseAdapter{
	
	  int type=0;
	  Context mContext;
	  int mItemCount=0;
	  /**
	   * Must be non-null once the adapter is attached, since getCount, getItem and clearTaskList
	   * use it directly.
	   */
	  private ArrayList<Coupons> mTaskList;
	  private LayoutInflater mInflater;
	  public CouponsAdapter(Context context,ArrayList<Coupons> data){
		  
		  this.mContext=context;
		  this.mTaskList=data;
		  this.mInflater = LayoutInflater.from(context);
	  }
	  
      /**
       * A null argument is ignored, so the current list and display stay as they are.
       */
      public void update(ArrayList<Coupons> dataSet) {
    		if(dataSet != null){
    			mTaskList = dataSet;
    			notifyDataSetChanged();
    		}
    	}
      
      /**
       * Returns the adapter's own list, not a copy, so edits made through it appear only after
       * notifyDataSetChanged.
       */
      public ArrayList<Coupons> getTask(){
    	  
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

	/**
	 * Ids are positions, so an item's id shifts down by one when an entry before it is removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returning false makes the ListView ask isEnabled for each row, which BaseAdapter answers
	 * with true.
	 */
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
		// Only a freshly inflated row pays for the findViewById lookups; a recycled row hands back
		// its holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_coupons_list,null);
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
		Resources resources=mContext.getResources();
		ColorStateList  can_use_tc=resources.getColorStateList(R.color.e_login_btn_bg);
		ColorStateList  un_use=resources.getColorStateList(R.color.e_cannot_use_youhuiquan);
		Coupons info = (Coupons)getItem(position);
		// Types 2 and 3 get the usable ticket background and colour, and type 4 the unusable ones.
		// Any other type leaves the background and colours as the row last had them, which may
		// come from a recycled row that showed another coupon.
		switch(info.getCtype()){
			case 2:
			case 3:
				Drawable can_use=mContext.getResources().getDrawable(R.drawable.bk_ticket_b);
				// Here the ticket background goes on the validity strip, not on coupons_bg.
				holder.a_t_coupons_validate_pre.setBackgroundDrawable(can_use);
				holder.a_t_coupons_price.setTextColor(can_use_tc);
				holder.e_coupons_price_icon.setTextColor(can_use_tc);
			    break;
			case 4:
				Drawable drawable_unuse=mContext.getResources().getDrawable(R.drawable.bk_ticket_b_un);
				holder.a_t_coupons_validate_pre.setBackgroundDrawable(drawable_unuse);
				holder.a_t_coupons_price.setTextColor(un_use);
				holder.e_coupons_price_icon.setTextColor(un_use);
				break;
		}
		holder.a_t_coupons_price.setText(String.valueOf(info.getPrice()));
		holder.a_t_coupons_content.setText(info.getContent());
		holder.a_t_coupons_desc.setText(info.getSubtitle());
		String pre=mContext.getString(R.string.coupons_validate_text);
		// The validity line is the resource text followed directly by getValidate(), with no
		// separator added here.
		holder.a_t_coupons_validate.setText(pre+info.getValidate());
	}
	
	class CollectHolder {
		TextView                    a_t_coupons_price;
		TextView                    a_t_coupons_content;
		TextView                    a_t_coupons_desc;
		TextView                    a_t_coupons_validate;
		LinearLayout                coupons_bg;
		LinearLayout                a_t_coupons_validate_pre;
		TextView              e_coupons_price_icon;
		public CollectHolder(View root) {
			a_t_coupons_price = (TextView)root.findViewById(R.id.a_t_coupons_price);
			coupons_bg=(LinearLayout)root.findViewById(R.id.coupons_bg);
			a_t_coupons_validate_pre=(LinearLayout)root.findViewById(R.id.a_t_coupons_validate_pre);
			a_t_coupons_content=(TextView)root.findViewById(R.id.a_t_coupons_content);
			a_t_coupons_desc=(TextView)root.findViewById(R.id.a_t_coupons_desc);
			e_coupons_price_icon=(TextView)root.findViewById(R.id.e_coupons_price_icon);
			a_t_coupons_validate=(TextView)root.findViewById(R.id.a_t_coupons_validate);
		} 
	}
	
	public void clearTaskList() {
		mTaskList.clear();
	  	notifyDataSetChanged();
	}

}
