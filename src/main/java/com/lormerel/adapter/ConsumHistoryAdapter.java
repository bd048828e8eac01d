/*
 * Shows consumption records, one row per Consuminfo with amount, car number, driver, station, time
 * and other fields. The ctype picks the state label: 0 shows a tappable pay button, 1 a finished
 * label and 2 a cancelled label. The state label appears only when a ConsuminfoListner was passed
 * in, and a tap on the pay button hands the row's position and record to intoEpayPage. Rows are
 * recycled through a holder in the view tag, so each bind must reset listeners and styling.
 */
package com.lormerel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.Consuminfo;
import com.lormerel.listner.ConsuminfoListner;

import java.util.ArrayList;

/**
 * 消费记录适配器
 */
@SuppressLint("UseSparseArrays")

public class ConsumHistoryAdapter extends BaseAdapter{
	int mItemCount = 0;
	Context mContext;
	private LayoutInflater mInflater;
	int type = 0;
	private ArrayList<Consuminfo> mTaskList;
	/**
	 * Null with the two-argument constructor, which hides the state label on every row.
	 */
	ConsuminfoListner epayListner;
	
	public ConsumHistoryAdapter(Context context, ArrayList<Consuminfo> tasklist) {
		this.mContext = context;
		mTaskList = tasklist;
		mInflater = LayoutInflater.from(context);
	}
	
	public ConsumHistoryAdapter(Context context, ArrayList<Consuminfo> tasklist, ConsuminfoListner epayListner) {
		this.mContext = context;
		mTaskList = tasklist;
		this.epayListner = epayListner;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null list is ignored; otherwise it replaces the held list and the view refreshes.
	 */
	public void update(ArrayList<Consuminfo> tasklist) {
		if (tasklist != null) {
			mTaskList = tasklist;
			notifyDataSetChanged();
		}
	}

	public ArrayList<Consuminfo> getTask() {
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
	 * An out-of-range id removes nothing, but the view is still notified.
	 */
	public void remove(int id) {
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_consumhistoryinfo_list, null);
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
		// The three colours are looked up on each bind: white for the pay button text, ok_color
		// for amounts of pending or finished rows, has_consum for finished or cancelled labels.
		final Resources resources = mContext.getResources();
		ColorStateList un_consum = resources.getColorStateList(R.color.white);
		ColorStateList ok_color = resources.getColorStateList(R.color.deal_complete_next);
		ColorStateList has_consum = resources.getColorStateList(R.color.e_a_order);
		if(epayListner != null){
			holder.e_a_cunsum_state.setVisibility(View.VISIBLE);
		}else{
			holder.e_a_cunsum_state.setVisibility(View.GONE);
		}
		final Consuminfo info = (Consuminfo) getItem(position);
		// Clears any pay listener left by a recycled ctype 0 row, so a finished or cancelled row
		// never opens the pay page.
		holder.e_a_cunsum_state.setOnClickListener(null);
		// Any other ctype hits default and sets no background, label or colours, so those keep
		// whatever the view last showed.
		switch (info.getCtype()) {
		case 0:
			holder.e_a_cunsum_state.setBackground(mContext.getResources().getDrawable(R.drawable.e_shape_go_consum));
			holder.e_a_cunsum_state.setText(mContext.getString(R.string.e_text_to_pay1));
			holder.e_a_cunsum_state.setTextColor(un_consum);
			// The click captures the final position and info of this bind.
			holder.e_a_cunsum_state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(epayListner != null){
						epayListner.intoEpayPage(position, info);
					}
				}
			});
			holder.a_consum_info_name.setTextColor(ok_color);
			break;
		case 1:
			holder.e_a_cunsum_state.setBackground(null);
			holder.e_a_cunsum_state.setText(mContext.getString(R.string.e_text_has_finish));
			holder.e_a_cunsum_state.setTextColor(has_consum);
			holder.a_consum_info_name.setTextColor(ok_color);
			break;
		case 2:
			holder.e_a_cunsum_state.setBackground(null);
			holder.e_a_cunsum_state.setText(mContext.getString(R.string.e_text_has_cancel));
			holder.e_a_cunsum_state.setTextColor(has_consum);
			// Cancelled is the only state that also gives the amount the has_consum colour; ctype
			// 2 colours both the label and the amount that way.
			holder.a_consum_info_name.setTextColor(has_consum);
			break;
		default:
			break;
		}
		holder.e_a_consum_car_score.setText(info.getCscore());
		holder.e_a_car_pay_qi.setText(info.getCpayqi());
		// String.valueOf makes the value text; a bare int passed to setText would be read as a
		// resource id.
		holder.e_a_car_consum.setText(String.valueOf(info.getCpaycount()));
		holder.e_a_car_number.setText(info.getCcarnumber());
		holder.e_a_consum_car_info_state.setText(info.getDriver());
		holder.e_consum_indo_spos.setText(info.getGas_station());
		holder.e_consum_indo_time.setText(info.getCtime());
		// The amount is prefixed with a yuan sign and a space, e.g. a show value of 12.50 gives "¥
		// 12.50".
		holder.a_consum_info_name.setText("¥ " + info.getCpaycountshow());
	}
	
	public void clearTaskList() {
		mTaskList.clear();
		notifyDataSetChanged();
	}
	
	class CollectHolder {
		TextView a_consum_info_name;
		TextView e_a_consum_car_info_state;
		TextView e_a_car_number;
		TextView e_a_car_consum;
		TextView e_a_car_pay_qi;
		TextView e_a_consum_car_score;
		TextView e_consum_indo_spos;
		TextView e_a_cunsum_state;
		TextView e_consum_indo_time;
		ImageView a_epay_info_icon;
		public CollectHolder(View convertView) {
			// Each holder field is bound to the view with the same id in the consumption row
			// layout.
			e_a_consum_car_score = (TextView) convertView.findViewById(R.id.e_a_consum_car_score);
			e_a_car_pay_qi = (TextView) convertView.findViewById(R.id.e_a_car_pay_qi);
			e_a_car_consum = (TextView) convertView.findViewById(R.id.e_a_car_consum);
			e_a_car_number = (TextView) convertView.findViewById(R.id.e_a_car_number);
			e_a_consum_car_info_state = (TextView) convertView.findViewById(R.id.e_a_consum_car_info_state);
			
			e_consum_indo_spos = (TextView) convertView.findViewById(R.id.e_consum_indo_spos);
			e_consum_indo_time = (TextView) convertView.findViewById(R.id.e_consum_indo_time);
			a_consum_info_name = (TextView) convertView.findViewById(R.id.a_consum_info_name);
			e_a_cunsum_state = (TextView) convertView.findViewById(R.id.e_a_cunsum_state);
		}
	}
	
}
