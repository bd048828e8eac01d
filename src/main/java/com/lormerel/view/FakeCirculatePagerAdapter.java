/*
 * Supplies banner pages to a ViewPager, each inflated from a banner layout that holds one image.
 * The int[] constructor shows local drawable resources. The Context and String[] constructor loads
 * images from URLs through Universal Image Loader and shows a placeholder while loading, for empty
 * URIs and on failure. Pages are built in instantiateItem and removed in destroyItem, and the
 * count reported to the pager equals the number of images given.
 */
package com.lormerel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormerel.R;
import com.lormerel.tools.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.dailyyoga.widget.IconPagerAdapter;

public class FakeCirculatePagerAdapter extends PagerAdapter implements IconPagerAdapter {

    private int mRealNum;
    private int[] mImgs;
    private Context mContext;
    private String[] mImgsUrl;
    public DisplayImageOptions options;
	public ImageLoader imageLoader;

    public FakeCirculatePagerAdapter(int[] imgs) {
        // Only mImgs is set here, so options and imageLoader stay null. instantiateItem uses them
        // only when mImgs is null.
        mImgs = imgs;
        mRealNum = imgs.length;
    }

    public FakeCirculatePagerAdapter(Context context, String[] imgs) {
        mContext = context;
        mImgsUrl = imgs;
        mRealNum = imgs.length;
        if (options == null) {
			// Images are cached in memory and on disk, and RoundedBitmapDisplayer is given a
			// corner radius of 0.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.pic_ad_nothing) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.pic_ad_nothing) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.pic_ad_nothing) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.displayer(new RoundedBitmapDisplayer(0)) //设置成圆角图片
					.build(); // 创建配置过得DisplayImageOption对象
		}
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
    }

    public int getIconResId(int position) {
        // Every indicator position uses the same selector drawable.
        return R.drawable.square_indicator_selector;
    }
    
    public int getRealCount() {
        return mRealNum;
    }

    @Override
    public int getCount() {
        return getRealCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so comparing by identity is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
    Drawable mBackDrawable;
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getCount reports only the real number of images, so positions already stay below
        // mRealNum and the modulo leaves them unchanged; with 3 images, for example, 2 % 3 = 2.
        position = position % mRealNum;
        View view = View.inflate(container.getContext(), R.layout.ylq_item_auto_skip_banner, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.banner_image);
        // One placeholder drawable is loaded on first use and shared as the background of every
        // page this adapter creates.
        if (mBackDrawable == null) {
        	// the int[] constructor leaves mContext unset, so use the container's context
        	mBackDrawable = container.getContext().getResources().getDrawable(R.drawable.pic_ad_nothing);
		}
        imageView.setBackgroundDrawable(mBackDrawable);
        if (mImgs != null) {
        	CommonUtil.log(1, "url", mImgs[position]);
        	imageView.setImageResource(mImgs[position]);
		}else{
			imageLoader.displayImage(mImgsUrl[position], imageView, options);
		}
        // The page must be added to the container here, and destroyItem removes this same view
        // when the pager drops it.
        container.addView(view);
        return view;
    }

}
