/*
 * Feeds a RecyclerView one item_level card per Level, in list order, and binds each card through
 * LevelViewHolder with the context, the level and a background drawable. The background IDs are
 * collected once, in the constructor, from the drawables whose names start with frame_. At bind
 * time ViewUtils picks one of them by the level's number. The click callback is passed into each
 * holder only at creation time, so it is read once per holder rather than on every bind.
 */
package com.dramerio.quizoptions.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.fragments.selectLevel.ISelectLevelFragmentCallback;
import com.dramerio.quizoptions.utils.view.ViewUtils;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.Level;

/**
 * Lists the level cards; each card gets the frame_ background chosen by its level number, as the
 * play card does.
 */
public class LevelsAdapter extends RecyclerView.Adapter {
    private List<Level> levelList;
    private Context context;
    private ISelectLevelFragmentCallback callback;
    private List<Integer> backgroundDrawableIDs;

    public LevelsAdapter(List<Level> levelList, Context context) {
        this.levelList = levelList;
        this.context = context;
        // Collected once per adapter rather than per bind, since every card picks from the same
        // list.
        this.backgroundDrawableIDs = ViewUtils.buildDrawableIDsArrayListFromPrefix("frame_");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level, parent, false);
        // Holders keep the callback they are built with, so setClickedItemCallback comes first.
        return new LevelViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position indexes levelList directly, so the list must not change size without the
        // adapter being notified, or get can throw IndexOutOfBoundsException.
        Level level = levelList.get(position);
        ((LevelViewHolder) holder).bindViewHolder(context, level,
                ViewUtils.getCorrespondingDrawable(backgroundDrawableIDs, level.getLevelNumber()));
    }

    @Override
    public int getItemCount() {
        return levelList.size();
    }

    /**
     * Reaches only holders created after this call. Holders made earlier keep whatever callback
     * was current then, possibly null.
     */
    public void setClickedItemCallback(ISelectLevelFragmentCallback callback) {
        this.callback = callback;
    }
}
