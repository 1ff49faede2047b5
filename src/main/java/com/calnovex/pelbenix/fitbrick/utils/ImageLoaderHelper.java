package com.calnovex.pelbenix.fitbrick.utils;

import com.calnovex.pelbenix.fitbrick.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class ImageLoaderHelper {

    /**
     * Avatar options: drawn as a circle, cached in memory and on disk, ic_default while loading
     * or when the image is missing.
     */
    public static DisplayImageOptions getCircleOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }
}
