/*
 * Builds the general screen from a mixed list of LogoItem, PlayItem, StatisticsItem,
 * WallpapersItem and CrossPromo objects. Each row's view type comes from the class of its list
 * element, and that type picks the layout and holder. onBindViewHolder casts both the holder and
 * the element back to the matching pair and binds them. The same callback, set before rows are
 * created, is handed to every holder except the logo one. Rows fade in the first time each
 * position appears.
 */
package com.dramerio.quizoptions.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.adapter.generalFragmentHolders.GeneralFragmentCrossPromoHolder;
import com.dramerio.quizoptions.adapter.generalFragmentHolders.GeneralFragmentLogoHolder;
import com.dramerio.quizoptions.adapter.generalFragmentHolders.GeneralFragmentPlayHolder;
import com.dramerio.quizoptions.adapter.generalFragmentHolders.GeneralFragmentStatisticsHolder;
import com.dramerio.quizoptions.adapter.generalFragmentHolders.GeneralFragmentWallpaperHolder;
import com.dramerio.quizoptions.fragments.general.IGeneralFragmentCallback;
import com.dramerio.quizoptions.fragments.general.viewItems.LogoItem;
import com.dramerio.quizoptions.fragments.general.viewItems.PlayItem;
import com.dramerio.quizoptions.fragments.general.viewItems.StatisticsItem;
import com.dramerio.quizoptions.fragments.general.viewItems.WallpapersItem;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.CrossPromo;

public class GeneralScreenAdapter extends RecyclerView.Adapter {
    private final static int LOGO_ITEM = 0, PLAY_ITEM = 1, STATISTICS_ITEM = 2, WALLPAPER_ITEM = 3,
            CROSS_PROMO_ITEM = 4;
    private Context context;
    private List<Object> itemsToInflate;
    private IGeneralFragmentCallback callback;
    /**
     * The highest position animated so far. Starting at -1 lets position 0 animate.
     */
    private int lastPosition = -1;

    public GeneralScreenAdapter(Context context, List<Object> itemsToInflate) {
        this.itemsToInflate = itemsToInflate;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case LOGO_ITEM:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_logo, parent, false);
                viewHolder = new GeneralFragmentLogoHolder(view);
                break;
            case PLAY_ITEM:
                View viewPlay = LayoutInflater.from(parent.getContext()).inflate(R.layout.general_card, parent, false);
                viewHolder = new GeneralFragmentPlayHolder(viewPlay, callback);
                break;
            case STATISTICS_ITEM:
                View viewStatistics = LayoutInflater.from(parent.getContext()).inflate(R.layout.statistics_card, parent, false);
                viewHolder = new GeneralFragmentStatisticsHolder(viewStatistics, callback);
                break;
            case WALLPAPER_ITEM:
                View viewWallpaper = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpapers_card, parent, false);
                viewHolder = new GeneralFragmentWallpaperHolder(viewWallpaper, callback);
                break;
            default:
                // Also reached for view type -1, an element of none of the known classes, which
                // still gets a cross-promo holder.
                View crossPromoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.general_card, parent, false);
                viewHolder = new GeneralFragmentCrossPromoHolder(crossPromoView, callback);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Logo rows have nothing to bind, and elements of an unknown type fall through every
        // branch, so only the animation applies to them.
        if (getItemViewType(position) != LOGO_ITEM) {
            if (getItemViewType(position) == PLAY_ITEM) {
                GeneralFragmentPlayHolder viewHolder = (GeneralFragmentPlayHolder) holder;
                viewHolder.bindViewHolder(context, (PlayItem) itemsToInflate.get(position));
            } else if (getItemViewType(position) == STATISTICS_ITEM) {
                GeneralFragmentStatisticsHolder statisticsHolder = (GeneralFragmentStatisticsHolder) holder;
                statisticsHolder.bindViewHolder(context, (StatisticsItem) itemsToInflate.get(position));
            } else if (getItemViewType(position) == WALLPAPER_ITEM) {
                GeneralFragmentWallpaperHolder wallpaperHolder = (GeneralFragmentWallpaperHolder) holder;
                wallpaperHolder.bindViewHolder(context, (WallpapersItem) itemsToInflate.get(position));
            } else if (getItemViewType(position) == CROSS_PROMO_ITEM) {
                GeneralFragmentCrossPromoHolder crossPromoHolder = (GeneralFragmentCrossPromoHolder) holder;
                crossPromoHolder.bindViewHolder(context, (CrossPromo) itemsToInflate.get(position),
                        position, getPositionsToSkip());
            }
        }

        setAnimation(context, holder.itemView, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order, and the first matching class wins. Elements of any other class
        // map to -1.
        return itemsToInflate.get(position) instanceof LogoItem ? LOGO_ITEM :
                itemsToInflate.get(position) instanceof PlayItem ? PLAY_ITEM :
                        itemsToInflate.get(position) instanceof StatisticsItem ? STATISTICS_ITEM :
                                itemsToInflate.get(position) instanceof WallpapersItem ? WALLPAPER_ITEM :
                                        itemsToInflate.get(position) instanceof CrossPromo ? CROSS_PROMO_ITEM : -1;
    }

    @Override
    public int getItemCount() {
        return itemsToInflate.size();
    }

    public void setGeneralScreenCallback(IGeneralFragmentCallback callback) {
        this.callback = callback;
    }

    private void setAnimation(Context context, final View viewToAnimate, int position) {
        // Only positions beyond the furthest one reached animate, so scrolling back up shows
        // earlier rows without fading them in again.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    private int getPositionsToSkip() {
        int positionsToSkip = 0;

        // Rescans the whole list on every cross-promo bind. With no CrossPromo in the list, the
        // result equals the list size.
        for (Object item : itemsToInflate) {
            if (item instanceof CrossPromo) return positionsToSkip;
            else positionsToSkip++;
        }

        return positionsToSkip;
    }
}
