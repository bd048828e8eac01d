/*
 * Binds activity records to recycled list rows that show a thumbnail loaded by Universal Image
 * Loader, a time line and a title. The constructor gets the shared ImageLoader singleton and
 * initializes it with a default configuration; fillData later asks it to load each record's
 * thumbnail into the row's image view. Each new row's image is sized to the screen width at a
 * 720:400 ratio when its holder is created.
 */
package com.lormerel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.HuodongInfo;
import com.lormerel.tools.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class HuodongListAdapter extends BaseAdapter  {
	private ArrayList<HuodongInfo> mTaskList;
	int mItemCount = 0;
	private LayoutInflater mInflater;
	Context mContext;
	/**
	 * Public, so code outside the adapter can use the same loader that fills the row images.
	 */
	public ImageLoader imageLoader;

	public HuodongListAdapter(Context context,ArrayList<HuodongInfo> data) {
		this.mContext = context;
		mTaskList = data;
		mInflater = LayoutInflater.from(context);
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			// init is called each time an adapter is built, with
			// ImageLoaderConfiguration.createDefault for this context.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
	}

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
		// An out-of-range index is skipped, but the list is refreshed either way.
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectHolder holder;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_huodong_list, null);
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
		final HuodongInfo info = (HuodongInfo) getItem(position);
		// Loads the thumbnail URL into the row image using the shared default display options; a
		// recycled row's image view is handed the new URL each time.
		imageLoader.displayImage(info.getThumb(), holder.huodong_image, ImageLoaderOptions.getDefaultOption());
		// The time is prefixed with the fixed Chinese label for activity time.
		holder.title_time.setText("活动时间："+info.getCreate_time());
		holder.title_name.setText(info.getTitle());
		
		
	}

	public void clearTaskList() {
		mTaskList.clear();
		notifyDataSetChanged();
	}
	class CollectHolder {
		ImageView huodong_image;
		TextView title_time;
		TextView title_name;

		public CollectHolder(View root) {
			huodong_image = (ImageView) root.findViewById(R.id.huodong_image);
			// Stretch the image to screen width with a 720:400 aspect ratio
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) huodong_image.getLayoutParams();
			// The size is set once per inflated row, not on each bind, because recycled rows keep
			// the holder and its layout.
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			// Multiplying before dividing keeps integer precision; a 1080-pixel-wide screen gives
			// 400 * 1080 / 720 = 600 pixels of height.
			int height = 400 * width / 720;
			layout.width = width;
			layout.height = height;
			huodong_image.setLayoutParams(layout);
			title_time = (TextView) root.findViewById(R.id.title_time);
			title_name = (TextView) root.findViewById(R.id.title_name);
		}
	}
	
}
