/*
 * Binds a list of payment-history records to rows of a list view and reuses row views through a
 * holder stored in each row's tag. getView inflates or recycles a row, and fillData then sets its
 * state label, its payment-type icon and name, time, place, amount and an optional list of note
 * lines. Rows whose state is 1 get a clickable label that passes the position and record to the
 * hosting context when that context implements EpayListner. The record list is held by reference,
 * so update, remove and clearTaskList act on the caller's list and then refresh the view.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.Epayinfo;
import com.lormerel.listner.EpayListner;
import com.lormerel.tools.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressLint("UseSparseArrays")
public class EpayHistoryAdapter extends BaseAdapter  {
	private ArrayList<Epayinfo> mTaskList;
	int type = 0;
	int mItemCount = 0;
	private LayoutInflater mInflater;
	Context mContext;

	

	public EpayHistoryAdapter(Context context,ArrayList<Epayinfo> data) {
		this.mContext = context;
		mTaskList = data;
		
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 更新
	 * @param dataSet
	 */
	public void update(ArrayList<Epayinfo> dataSet) {
		// A null argument is ignored, so the current list and the rows on screen stay as they are.
		if (dataSet != null) {
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取数据组
	 * @return
	 */
	public ArrayList<Epayinfo> getTask() {
		// Returns the same list the adapter reads from, so changes made through it need a
		// notifyDataSetChanged call before rows are redrawn.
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
		// Returning false makes the list ask isEnabled for each row; that method is not overridden
		// here, so BaseAdapter's default still reports every row as enabled.
		return false;
	}

	public void remove(int id) {
		// An out-of-range index removes nothing, but the refresh below still runs in every case.
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectHolder holder;
		// A recycled row already carries its CollectHolder in its tag, so findViewById runs once
		// per inflated row rather than once per bind.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_epayhistoryinfo_list, null);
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
		final Epayinfo info = (Epayinfo) getItem(position);
		Resources res = mContext.getResources();
		ColorStateList un_consum = res.getColorStateList(R.color.white);
		ColorStateList consum = res.getColorStateList(R.color.deal_complete_next);
		ColorStateList has_consum = res.getColorStateList(R.color.deal_complete_pre);
		// Rows are recycled, so a listener set for a state-1 record would otherwise stay on a row
		// that now shows a state 2 or 3 record; any other state value changes nothing in the label
		// except this cleared listener.
		holder.a_epay_info_state.setOnClickListener(null);
		switch (info.getPay_state()) {
		case 1:
			holder.a_epay_info_state.setBackground(mContext.getResources().getDrawable(R.drawable.e_shape_commplete));
			holder.a_epay_info_state.setText(mContext.getString(R.string.e_text_to_pay));
			holder.a_epay_info_state.setTextColor(un_consum);
			holder.a_epay_info_state.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tap is forwarded only when the context implements EpayListner; in any
					// other host the label ignores the tap.
					if (mContext instanceof EpayListner) ((EpayListner) mContext).intoEpayPage(position, info);
				}
			});
			break;
		case 2:
			holder.a_epay_info_state.setBackground(null);
			holder.a_epay_info_state.setText(mContext.getString(R.string.e_text_has_finish));
			holder.a_epay_info_state.setTextColor(has_consum);
			break;
		case 3:
			holder.a_epay_info_state.setBackground(null);
			holder.a_epay_info_state.setText(mContext.getString(R.string.e_c_text_has_cancel));
			holder.a_epay_info_state.setTextColor(has_consum);
			break;
		default:
			break;
		}
		// Of the listed types, only type 1 shows the lin_zhandian block, and lin_adress is hidden
		// for all of them; other values leave the icon, name and both blocks unchanged.
		switch (info.getEtype()) {
		case 0:
			holder.a_epay_info_icon.setImageResource(R.drawable.ic_personal001);
			holder.a_epay_info_name.setText(mContext.getString(R.string.e_text_card_epay));
			holder.lin_zhandian.setVisibility(View.GONE);
			holder.lin_adress.setVisibility(View.GONE);
			break;
		case 1:
			holder.a_epay_info_icon.setImageResource(R.drawable.ic_personal001);
			holder.a_epay_info_name.setText(mContext.getString(R.string.e_text_epay_gas));
			holder.lin_zhandian.setVisibility(View.VISIBLE);
			holder.lin_adress.setVisibility(View.GONE);
			break;
		case 2:
			holder.a_epay_info_icon.setImageResource(R.drawable.ic_alipay_c);
			holder.a_epay_info_name.setText(mContext.getString(R.string.e_text_epay_alipay));
			holder.lin_zhandian.setVisibility(View.GONE);
			holder.lin_adress.setVisibility(View.GONE);
			break;
		case 3:
			holder.a_epay_info_icon.setImageResource(R.drawable.ic_wechat);
			holder.a_epay_info_name.setText(mContext.getString(R.string.e_text_epay_wechat));
			holder.lin_zhandian.setVisibility(View.GONE);
			holder.lin_adress.setVisibility(View.GONE);
			break;
		case 4:
			holder.a_epay_info_icon.setImageResource(R.drawable.ic_personal003);
			holder.a_epay_info_name.setText(mContext.getString(R.string.e_text_epay_wiliu));
			holder.lin_zhandian.setVisibility(View.GONE);
			holder.lin_adress.setVisibility(View.GONE);
			break;
		case 5:
			holder.a_epay_info_icon.setImageResource(R.drawable.ic_money);
			holder.a_epay_info_name.setText(mContext.getString(R.string.e_text_epay_trans));
			holder.lin_zhandian.setVisibility(View.GONE);
			holder.lin_adress.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		holder.e_epay_indo_time.setText(info.getEtime());
		holder.e_epay_indo_spos.setText(info.getEpostion());;
		holder.e_epay_info_adress.setText(info.getEadress());;
		// This is an exact string match, so "0.00" hides the prefix block while "0" or "0.0" still
		// shows it; getEcount must not return null here.
		if(info.getEcount().equals("0.00")) {
			holder.e_epay_info_count_pre.setVisibility(View.GONE);
		}else {
			holder.e_epay_info_count_pre.setVisibility(View.VISIBLE);
			
		}
		holder.e_epay_info_count.setText(info.getEcount());
		String desc = info.getEdesc();
		// An empty value, an empty JSON array or an array holding one empty string hides both the
		// note section and its divider; anything else shows them and is parsed below.
		if(CommonUtil.isEmpty(desc)||desc.equals("[]")||desc.equals("[\"\"]")) {
			holder.lin_youhui.setVisibility(View.GONE);
			holder.e_epay_splite_line.setVisibility(View.GONE);
		}else {
			holder.e_epay_splite_line.setVisibility(View.VISIBLE);
			holder.lin_youhui.setVisibility(View.VISIBLE);
			try {
				// A recycled row still holds the note lines of the record it showed before, so
				// they are removed before new lines are added.
				holder.list_notice_pre.removeAllViews();
				JSONArray arr = new JSONArray(desc);
				for(int i = 0;i<arr.length();i++) {
					// Each element is cast to String, so a number or object in the array throws;
					// the catch below then ends the loop and keeps the lines already added. For
					// example, ["a","b"] adds two lines.
					String ob = (String) arr.get(i);
					LayoutInflater inflate = LayoutInflater.from(mContext);
					View content = inflate.inflate(R.layout.rules_info_text, null);
					TextView content_view= (TextView) content.findViewById(R.id.rules_content);
					content_view.setText(ob);
					holder.list_notice_pre.addView(content);
				}
				holder.list_notice_pre.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void clearTaskList() {
		// Clears the caller's list itself, since the adapter holds that list by reference.
		mTaskList.clear();
		notifyDataSetChanged();
	}
	class CollectHolder {
		ImageView a_epay_info_icon;
		LinearLayout lin_zhandian;
		LinearLayout e_epay_info_count_pre;
		LinearLayout lin_adress;
		LinearLayout lin_youhui;
		LinearLayout list_notice_pre;
		TextView a_epay_info_name;
		TextView e_epay_indo_time;
		TextView e_epay_indo_spos;
		TextView e_epay_info_adress;
		TextView e_epay_info_desc;
		TextView e_epay_info_count;
		TextView a_epay_info_state;
		View e_epay_splite_line;
		
		

		public CollectHolder(View root) {
			a_epay_info_icon = (ImageView) root.findViewById(R.id.a_epay_info_icon);
			lin_zhandian = (LinearLayout) root.findViewById(R.id.lin_zhandian);
			e_epay_info_count_pre = (LinearLayout) root.findViewById(R.id.e_epay_info_count_pre);
			lin_adress = (LinearLayout) root.findViewById(R.id.lin_adress);
			lin_youhui = (LinearLayout) root.findViewById(R.id.lin_youhui);
			list_notice_pre = (LinearLayout) root.findViewById(R.id.list_notice_pre);
			a_epay_info_name =(TextView) root.findViewById(R.id.a_epay_info_name);
			e_epay_indo_time =(TextView) root.findViewById(R.id.e_epay_indo_time);
			e_epay_indo_spos =(TextView) root.findViewById(R.id.e_epay_indo_spos);
			e_epay_info_adress =(TextView) root.findViewById(R.id.e_epay_info_adress);
			e_epay_info_desc =(TextView) root.findViewById(R.id.e_epay_info_desc);
			e_epay_info_count =(TextView) root.findViewById(R.id.e_epay_info_count);
			a_epay_info_state =(TextView) root.findViewById(R.id.a_epay_info_state);
			e_epay_splite_line = root.findViewById(R.id.e_epay_splite_line);
		}
	}
	
}
