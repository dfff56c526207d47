/*
 * Pages through wallpaper previews in a ViewPager, inflating one item_wallpaper_pager frame per
 * page and loading its preview URL with Picasso. The inflated frame itself is the key object
 * returned by instantiateItem, so isViewFromObject compares by identity and destroyItem removes
 * that same object as a view. Items arrive through setItems; until then the pager has no pages.
 */
package com.dramerio.quizoptions.adapter;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.utils.LoggingUtil;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.Wallpaper;

public class WallpapersPagerAdapter extends PagerAdapter {

	private static final String TAG = WallpapersPagerAdapter.class.getSimpleName();

	private List<Wallpaper> items;

	public void setItems(List<Wallpaper> items){
		this.items = items;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		FrameLayout wallpaperPreviewContainer = (FrameLayout) LayoutInflater.from(container.getContext())
				.inflate(R.layout.item_wallpaper_pager, container, false);
		ImageView wallpaperPreview = wallpaperPreviewContainer.findViewById(R.id.wallpaper_image);
		// Inflated with attachToRoot false, so the frame has to be added to the container here by
		// hand.
		container.addView(wallpaperPreviewContainer);
		LoggingUtil.d(TAG, ".instantiateItem() imageview measured width:"+ wallpaperPreview.getMeasuredWidth()
				+ " and measured height:"+ wallpaperPreview.getMeasuredHeight());

		// RGB_565 uses half the memory of a four-byte-per-pixel bitmap, which matters with several
		// pages alive at once.
		Picasso.get()
				.load(items.get(position).getPreviewUrl())
				.config(Bitmap.Config.RGB_565)
				.into(wallpaperPreview);
		return wallpaperPreviewContainer;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager can be shown before setItems is called.
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// Works because instantiateItem returns the page view itself as its key.
		return view == object;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// Removes the frame added in instantiateItem when the pager drops that page.
		container.removeView((View) object);
	}
}
