package com.lormerel.tools;

import com.lormerel.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader options shared by list images.
 */
public class ImageLoaderOptions {

	private static DisplayImageOptions defaultOption;

	/**
	 * default_drawable while loading, for an empty url and on failure; cached in memory and on
	 * disk.
	 */
	public static DisplayImageOptions getDefaultOption() {
		if (defaultOption == null) {
			defaultOption = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_drawable)
					.showImageForEmptyUri(R.drawable.default_drawable)
					.showImageOnFail(R.drawable.default_drawable)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return defaultOption;
	}
}
