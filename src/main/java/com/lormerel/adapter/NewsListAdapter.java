/*
 * Lists news entries from an ArrayList of NewsInfo, each row showing a title, a creation time and
 * a thumbnail. The constructor builds its own image options and takes the ImageLoader singleton,
 * initialising it with the default configuration. The options use one default drawable as the
 * placeholder, empty-address and failure image, and they cache in memory and on disc. update,
 * remove and clearTaskList change the list and call notifyDataSetChanged. getView reuses recycled
 * rows through a tag-stored CollectHolder before fillData fills them.
 */
package com.lormerel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.NewsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

// 资讯列表 适配器

@SuppressLint("UseSparseArrays")
public class NewsListAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<NewsInfo> mTaskList;
	private LayoutInflater mInflater;

	public DisplayImageOptions options;
	public ImageLoader imageLoader;

	public NewsListAdapter(Context context, ArrayList<NewsInfo> list) {
		this.mContext = context;
		this.mTaskList = list;
		mInflater = LayoutInflater.from(context);

		if (options == null) {

			// RoundedBitmapDisplayer with a radius of 0 draws images with square corners.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_drawable)
					.showImageForEmptyUri(R.drawable.default_drawable)
					.showImageOnFail(R.drawable.default_drawable)
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();

		}

		if (imageLoader == null) {
			// getInstance returns one loader shared across the process, so other code calling it
			// gets this same object.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}

	}

	public void update(ArrayList<NewsInfo> dataSet) {
		// A null dataSet is ignored and the current rows stay.
		if (dataSet != null) {
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}

	public ArrayList<NewsInfo> getTask() {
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

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when an earlier row is removed.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public void remove(int id) {
		// An out-of-range index removes nothing, but the list still redraws.
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectHolder holder = null;
		if (convertView == null) {
			// The holder is created only for a new view; recycled views carry theirs in the tag.
			convertView = mInflater.inflate(R.layout.adapter_nesinfo_list, null);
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
		NewsInfo info = (NewsInfo) getItem(position);

		// A null entry gets no text or image set.
		if (info != null) {
			holder.new_title.setText(info.getTitle());
			holder.new_time.setText(info.getCreate_time());
			imageLoader.displayImage(info.getThumb(), holder.new_icon,options);
		}

	}

	class CollectHolder {
		public CollectHolder(View root) {

			new_icon=(ImageView) root.findViewById(R.id.new_icon);
			new_time=(TextView) root.findViewById(R.id.new_time);
			new_title=(TextView) root.findViewById(R.id.new_title);

		}

		ImageView new_icon;
		TextView new_time;
		TextView new_title;
	}

	public void clearTaskList() {
		// Clears the caller's own list object, not a copy.
		mTaskList.clear();
		notifyDataSetChanged();
	}

}
