/*
 * The ViewPager asks for pages by position. Each page is a new ImageView that the image loader
 * fills from an address built from the server address, the main category folder, the category and
 * the step's file name. Since the ImageView itself is the page object, destroyItem removes it and
 * isViewFromObject compares by identity.
 */
package com.pelvavex.photosuit.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.server.UrlBuilder;

import java.util.List;

/**
 * One page per step image of a how-to-draw category, loaded from the server's category folder.
 */
public class StepsPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final String mainCategoryName;
    private final String categoryName;
    private final ImageLoader imageLoader;
    private final List<String> images;

    public StepsPagerAdapter(Activity activity, String mainCategoryName, String categoryName, ImageLoader imageLoader, List<String> images) {
        this.activity = activity;
        this.mainCategoryName = mainCategoryName;
        this.categoryName = categoryName;
        this.imageLoader = imageLoader;
        this.images = images;
    }

    /** The address of the step image at the position. */
    private String getImageUrl(int position) {
        // For main category drawing, category easy-rose and image 1.png, the result is the server
        // address followed by drawing/easy-rose/1.png. The server address already ends with a
        // slash.
        return UrlBuilder.getFallbackUrl(activity) + mainCategoryName + "/" + categoryName + "/" + images.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager shows nothing instead of failing.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The tag holds the same address that is passed to the loader on the next line. The
        // address is built twice, and each build reads the server preference.
        imageView.setTag(getImageUrl(position));
        imageLoader.displayImage(getImageUrl(position), imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
