package com.dramerio.quizoptions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.adapter.callbacks.IWallpapersAdapterCallback;

import quiz.dramerio.com.quizoptionssdk.model.Wallpaper;

/**
 * Holds a fixed callback given at creation. Binding does not attach a click listener here.
 */
public class WallpapersViewHolder extends RecyclerView.ViewHolder {

	private ImageView wallpaperPreviewImage;
	private FrameLayout wallpaperContainer;
	private IWallpapersAdapterCallback callback;

	public WallpapersViewHolder(View itemView, IWallpapersAdapterCallback callback) {
		super(itemView);
		wallpaperPreviewImage = itemView.findViewById(R.id.wallpaper_preview_image);
		wallpaperContainer = itemView.findViewById(R.id.wallpaper_container);
		this.callback = callback;
	}

	public void bindViewHolder(Context context, Wallpaper wallpaper, int position) {
		// Runs before the image load. It sets the left margin of position 0 and clears it elsewhere.
		updateItemStyle(context, position);
		Picasso.get().load(wallpaper.getPreviewUrl()).into(wallpaperPreviewImage);
	}

	/**
	 * Adds a left margin to the first item, just for style
	 */
	private void updateItemStyle(Context context, int position){
		// Other positions reset the margin, so a holder first bound at position 0 drops the left
		// margin when recycled elsewhere.
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
		if (position == 0) {// add a margin start for first item
			// The value comes from the dimension named ..._margin_end, even though it is applied
			// as the left margin.
			params.leftMargin = (int) context.getResources().getDimension(R.dimen.wallpaper_recycler_view_item_margin_end);
		} else {
			params.leftMargin = 0;
		}
		itemView.setLayoutParams(params);
	}
}
