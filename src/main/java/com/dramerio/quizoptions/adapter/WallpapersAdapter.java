/*
 * Feeds a list of Wallpaper items into a RecyclerView, inflating item_wallpaper per row and
 * handing each item and its position to WallpapersViewHolder to bind. Each holder gets the click
 * callback when it is created, so setClickedItemCallback has to run before rows are laid out for
 * them to receive it. setItems swaps the whole list and redraws every row.
 */
package com.dramerio.quizoptions.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.adapter.callbacks.IWallpapersAdapterCallback;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.Wallpaper;

public class WallpapersAdapter extends RecyclerView.Adapter{

	private List<Wallpaper> wallpaperList;
	private IWallpapersAdapterCallback callback;
	private Context context;

	public WallpapersAdapter(List<Wallpaper> wallpaperList, Context context) {
		this.wallpaperList = wallpaperList;
		this.context = context;
	}

	@NonNull @Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_wallpaper, parent, false);
		// The holder keeps the callback current at creation; a later setClickedItemCallback
		// reaches only holders made afterwards.
		return new WallpapersViewHolder(itemView, callback);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		((WallpapersViewHolder) holder).bindViewHolder(context, wallpaperList.get(position), position);
	}

	@Override
	public int getItemCount() {
		// The list must be non-null here, since size() is called on it directly.
		return wallpaperList.size();
	}

	public void setItems(List<Wallpaper> wallpaperList) {
		this.wallpaperList = wallpaperList;
		notifyDataSetChanged();
	}

	public void setClickedItemCallback(IWallpapersAdapterCallback callback) {
		this.callback = callback;
	}
}
