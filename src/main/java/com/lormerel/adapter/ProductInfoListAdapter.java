/*
 * Lists products from an ArrayList of ProductInfo, each row showing a title, a score, a reference
 * price and a thumbnail. The constructor builds image options and takes the ImageLoader singleton,
 * initialising it with the default configuration. The options use one default drawable as the
 * placeholder, empty-address and failure image, and they cache in memory and on disc. update,
 * remove and clearTaskList change the list and call notifyDataSetChanged. getView reuses recycled
 * rows through a tag-stored CollectHolder, and fillData writes each product into it.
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
import com.lormerel.bean.ProductInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class ProductInfoListAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<ProductInfo> mTaskList;
	private LayoutInflater mInflater;

	public DisplayImageOptions options;
	public ImageLoader imageLoader;

	public ProductInfoListAdapter(Context context, ArrayList<ProductInfo> list) {
		this.mContext = context;
		this.mTaskList = list;
		mInflater = LayoutInflater.from(context);

		if (options == null) {

			// Radius 0 in RoundedBitmapDisplayer gives square corners.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_drawable)
					.showImageForEmptyUri(R.drawable.default_drawable)
					.showImageOnFail(R.drawable.default_drawable)
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();

		}

		if (imageLoader == null) {
			// The loader is a process-wide singleton, so this init sets the configuration seen by
			// every caller of getInstance.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}

	}

	public void update(ArrayList<ProductInfo> dataSet) {
		// A null dataSet is ignored, keeping the current rows.
		if (dataSet != null) {
			mTaskList = dataSet;
			notifyDataSetChanged();
		}
	}

	public ArrayList<ProductInfo> getTask() {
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
		// Row ids are positions, so they shift after a removal.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public void remove(int id) {
		// An out-of-range index removes nothing but still redraws.
		if (id >= 0 && id < getCount()) {
			mTaskList.remove(id);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectHolder holder = null;
		if (convertView == null) {
			// A new holder is made only for a freshly inflated view.
			convertView = mInflater.inflate(R.layout.adapter_productinfo_list, null);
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
		ProductInfo info = (ProductInfo) getItem(position);

		// A null entry leaves the row's views unset.
		if (info != null) {
			holder.new_title.setText(info.getTitle());
			holder.p_score.setText(info.getScore());
			// The price sits between the fixed label and unit, so a price of 99 reads "市场参考价：99元".
			holder.p_price.setText("市场参考价：" + info.getPrice()+"元");
			imageLoader.displayImage(info.getThumb(), holder.new_icon,options);
		}

	}

	/**
	 * Holds the row's four views, looked up once when the view is inflated.
	 */
	class CollectHolder {
		public CollectHolder(View root) {

			new_icon=(ImageView) root.findViewById(R.id.new_icon);
			new_title=(TextView) root.findViewById(R.id.new_title);
			p_price=(TextView) root.findViewById(R.id.p_price);
			p_score=(TextView) root.findViewById(R.id.p_score);

		}
		ImageView new_icon;
		TextView new_title;
		TextView p_price;
		TextView p_score;

	}

	public void clearTaskList() {
		// Clears the caller's own list object.
		mTaskList.clear();
		notifyDataSetChanged();
	}

}
