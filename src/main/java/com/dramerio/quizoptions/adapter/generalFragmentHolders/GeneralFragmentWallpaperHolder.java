/*
 * Binds the wallpapers card. The list in a WallpapersItem supplies three preview images and, when
 * it is longer, a count of the rest. A card click is forwarded to
 * IGeneralFragmentCallback.onWallpapersCardClicked. The constructor fixes the stacking of the
 * preview frames once, and bindViewHolder handles everything that depends on the item.
 */
package com.dramerio.quizoptions.adapter.generalFragmentHolders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.fragments.general.IGeneralFragmentCallback;
import com.dramerio.quizoptions.fragments.general.viewItems.WallpapersItem;
import com.dramerio.quizoptions.utils.view.CircleImageView;
import com.dramerio.quizoptions.utils.view.ViewUtils;

import java.util.Locale;

public class GeneralFragmentWallpaperHolder extends RecyclerView.ViewHolder {
    private IGeneralFragmentCallback callback;

    private CardView wallpapersCard;
    private TextView moreWallpapersText;
    private FrameLayout applyBtn;
    private CircleImageView firstWallpaperPreview;
    private CircleImageView secondWallpaperPreview;
    private CircleImageView thirdWallpaperPreview;

    public GeneralFragmentWallpaperHolder(View itemView, IGeneralFragmentCallback callback) {
        super(itemView);
        this.callback = callback;

        wallpapersCard = itemView.findViewById(R.id.wallpapers_card_container);
        moreWallpapersText = itemView.findViewById(R.id.preview_section_more_text);
        applyBtn = itemView.findViewById(R.id.apply_btn_container);
        firstWallpaperPreview = itemView.findViewById(R.id.first_wallpaper_preview);
        secondWallpaperPreview = itemView.findViewById(R.id.second_wallpaper_preview);
        thirdWallpaperPreview = itemView.findViewById(R.id.third_wallpaper_preview);

        // bringToFront moves a view to the end of its parent's child list so it draws over its
        // siblings. Calling wall2 first and wall1 last leaves wall1 frontmost where they overlap.
        itemView.findViewById(R.id.wall2).bringToFront();
        itemView.findViewById(R.id.wall1).bringToFront();

    }

    public void bindViewHolder(final Context context,
                               final WallpapersItem wallpapersItem) {
        wallpapersCard.setForeground(ViewUtils.getSelectedItemDrawable(context));

        // A null context skips this, leaving the apply button background as inflated.
        if (context != null) {
            Drawable backgroundDrawable = context.getResources().getDrawable(R.drawable.round_background_filled);
            backgroundDrawable.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            applyBtn.setBackground(backgroundDrawable);
        }

        // Previews load only when the list has at least three entries, taking indices 0 to 2. With
        // fewer, no request is made and the preview views keep whatever they already show.
        if (wallpapersItem.getWallpaperList().size() >= 3) {
            Picasso.get()
                    .load(wallpapersItem.getWallpaperList().get(0).getPreviewUrl())
                    .into(firstWallpaperPreview);
            Picasso.get()
                    .load(wallpapersItem.getWallpaperList().get(1).getPreviewUrl())
                    .into(secondWallpaperPreview);
            Picasso.get()
                    .load(wallpapersItem.getWallpaperList().get(2).getPreviewUrl())
                    .into(thirdWallpaperPreview);
        }

        // Only the count beyond the three previews is shown: 7 wallpapers give "+4" above "more".
        // With three or fewer, the text is left untouched.
        if (wallpapersItem.getWallpaperList().size() - 3 > 0) {
            moreWallpapersText.setText(String.format(Locale.getDefault(), "+%d\nmore", wallpapersItem.getWallpaperList().size() - 3));
        }

        wallpapersCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onWallpapersCardClicked();
            }
        });
    }
}
