/*
 * Shows a list of Coupons as selectable ListView rows, using the same inflate-or-recycle and
 * holder pattern as the plain coupon list. fillData fills in the price, content, HTML description
 * and validity text, and sets the background and price colour by ctype. It also draws a selected
 * or unselected icon from isSelect. A tap on the icon goes to the SelectCouponsListner given at
 * construction, along with the row position and the coupon. The adapter never changes isSelect
 * itself, so the icon only reflects a new value on a later bind, such as after update or
 * notifyDataSetChanged.
 */
package com.lormerel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.Coupons;
import com.lormerel.listner.SelectCouponsListner;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class CouponsSelectAdapter extends BaseAdapter{
	
	  int type=0;
	  Context mContext;
	  int mItemCount=0;
	  /**
	   * Receives every select-icon tap; the row handlers call it directly, so a listener has to be
	   * supplied.
	   */
	  SelectCouponsListner listner;
	  private ArrayList<Coupons> mTaskList;
	  private LayoutInflater mInflater;
	  public CouponsSelectAdapter(Context context,ArrayList<Coupons> data,SelectCouponsListner listner){
		  this.mContext=context;
		  this.mTaskList=data;
		  this.listner=listner;
		  this.mInflater = LayoutInflater.from(context);
	  }
	  
      /**
       * A null argument is ignored and the current list is kept.
       */
      public void update(ArrayList<Coupons> dataSet) {
    		if(dataSet != null){
    			mTaskList = dataSet;
    			notifyDataSetChanged();
    		}
    	}
      
      /**
       * Returns the live list, not a copy; changes to it need notifyDataSetChanged to show.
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

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	/**
	 * An out-of-range id removes nothing, but the list is still refreshed.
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
		// A new row is inflated only when there is none to recycle; a reused row keeps its holder
		// in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_select_coupons_list,null);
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
		Resources resources=mContext.getResources();
		ColorStateList  can_use_tc=resources.getColorStateList(R.color.e_login_btn_bg);
		ColorStateList  un_use=resources.getColorStateList(R.color.e_cannot_use_youhuiquan);
		final Coupons info = (Coupons)getItem(position);
		// Types 2 and 3 use the usable ticket and colour, and type 4 the unusable ones, applied
		// here to coupons_bg. Other types leave whatever a recycled row last showed.
		switch(info.getCtype()){
			case 2:
			case 3:
				Drawable can_use=mContext.getResources().getDrawable(R.drawable.bk_ticket);
				holder.coupons_bg.setBackgroundDrawable(can_use);
				holder.a_t_coupons_price.setTextColor(can_use_tc);
				holder.e_coupons_price_icon.setTextColor(can_use_tc);
			    break;
			case 4:
				Drawable drawable_unuse=mContext.getResources().getDrawable(R.drawable.bk_ticket002);
				holder.coupons_bg.setBackgroundDrawable(drawable_unuse);
				holder.a_t_coupons_price.setTextColor(un_use);
				holder.e_coupons_price_icon.setTextColor(un_use);
				break;
		}
		holder.a_t_coupons_price.setText(String.valueOf(info.getPrice()));
		holder.a_t_coupons_content.setText(info.getContent());
		// The description is parsed as HTML, so markup in it renders as styling rather than as
		// literal tags.
		holder.a_t_coupons_desc.setText(Html.fromHtml(info.getDesc()));
		String pre=mContext.getString(R.string.coupons_validate_text);
		holder.a_t_coupons_validate.setText(pre+info.getValidate());
		// A fresh listener is set on every bind, so a recycled row reports the position and coupon
		// it shows now, not the ones it was built for.
		holder.select_coupons.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listner.selectCouponsListner(position, info);
			}
		});
		// The icon is chosen on each bind, so both branches are needed to reset a recycled row.
		if(info.isSelect()){
			holder.select_coupons.setImageResource(R.drawable.ic_sadd_pressed);
		}else{
			holder.select_coupons.setImageResource(R.drawable.ic_sadd_normal);
		}
	}
	
	class CollectHolder {
		TextView                    a_t_coupons_price;
		TextView                    a_t_coupons_content;
		TextView                    a_t_coupons_desc;
		TextView                    a_t_coupons_validate;
		LinearLayout                coupons_bg;
		TextView              e_coupons_price_icon;
		ImageView                   select_coupons;
		public CollectHolder(View root) {
			a_t_coupons_price = (TextView)root.findViewById(R.id.a_t_coupons_price);
			coupons_bg=(LinearLayout)root.findViewById(R.id.coupons_bg);
			a_t_coupons_content=(TextView)root.findViewById(R.id.a_t_coupons_content);
			a_t_coupons_desc=(TextView)root.findViewById(R.id.a_t_coupons_desc);
			e_coupons_price_icon=(TextView)root.findViewById(R.id.e_coupons_price_icon);
			a_t_coupons_validate=(TextView)root.findViewById(R.id.a_t_coupons_validate);
			select_coupons=(ImageView)root.findViewById(R.id.select_coupons);
		} 
	}
	
	public void clearTaskList() {
		mTaskList.clear();
	  	notifyDataSetChanged();
	}

}
