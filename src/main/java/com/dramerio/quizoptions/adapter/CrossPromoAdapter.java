/*
 * Feeds a list of CrossPromo entries to a RecyclerView, inflating item_cross_promo for each row
 * and handing binding to CrossPromoViewHolder. The click callback is passed to each holder when
 * that holder is created.
 */
package com.dramerio.quizoptions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.fragments.selectTopic.ISelectTopicFragmentCallback;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.CrossPromo;

public class CrossPromoAdapter extends RecyclerView.Adapter {
    private List<CrossPromo> crossPromoList;
    private Context context;
    private ISelectTopicFragmentCallback callback;

    public CrossPromoAdapter(List<CrossPromo> crossPromoList, Context context) {
        this.crossPromoList = crossPromoList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cross_promo, parent, false);
        // The callback is captured now, so setClickedItemCallback must be called before rows are
        // created. Holders made earlier keep whatever callback was set at their creation.
        return new CrossPromoViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CrossPromoViewHolder viewHolder = (CrossPromoViewHolder) holder;
        viewHolder.bindViewHolder(context, crossPromoList.get(position));
    }

    @Override
    public int getItemCount() {
        return crossPromoList.size();
    }

    public void setItems(List<CrossPromo> crossPromoList) {
        this.crossPromoList = crossPromoList;
        // Replaces the list outright and redraws every row, with no item-level change animations.
        notifyDataSetChanged();
    }

    public void setClickedItemCallback(ISelectTopicFragmentCallback callback) {
        this.callback = callback;
    }
}
