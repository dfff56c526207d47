/*
 * Binds one cross-promo card. It tints the image container with the entry's hex color, loads the
 * logo with Picasso, sets the title and elevations, and reports clicks through the fragment
 * callback.
 */
package com.dramerio.quizoptions.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.fragments.selectTopic.ISelectTopicFragmentCallback;
import com.dramerio.quizoptions.utils.view.CircleImageView;
import com.dramerio.quizoptions.utils.view.ViewUtils;

import quiz.dramerio.com.quizoptionssdk.model.CrossPromo;

public class CrossPromoViewHolder extends RecyclerView.ViewHolder {
    private CardView crossPromoCard;
    private FrameLayout crossPromoImageContainer;
    private CircleImageView crossPromoLogoImage;
    private TextView crossPromoTitle;
    private ISelectTopicFragmentCallback callback;
    private View emptyView;

    public CrossPromoViewHolder(View view, ISelectTopicFragmentCallback callback) {
        super(view);
        this.callback = callback;
        this.crossPromoCard = view.findViewById(R.id.cross_promo_card);
        this.crossPromoImageContainer = view.findViewById(R.id.item_cross_promo_image_container);
        this.crossPromoLogoImage = view.findViewById(R.id.item_cross_promo_image);
        this.crossPromoTitle = view.findViewById(R.id.item_cross_promo_title);
        this.emptyView = view.findViewById(R.id.empty_view);
    }

    public void bindViewHolder(Context context, final CrossPromo crossPromo) {
        // Color.parseColor throws IllegalArgumentException if the hex string is not a colour
        // format it recognizes.
        int backColor = Color.parseColor(crossPromo.getColorHEX());
        Drawable drawable = crossPromoImageContainer.getBackground();
        // SRC_ATOP paints the colour only over the drawable's existing pixels, so the container's
        // shape is kept while it is recoloured.
        drawable.setColorFilter(backColor, PorterDuff.Mode.SRC_ATOP);
        crossPromoImageContainer.setBackground(drawable);
        Picasso.get().load(crossPromo.getLogoImageURL()).into(crossPromoLogoImage);
        // Elevations of 8 and 4 are converted through ViewUtils.dpToPx before use.
        ViewCompat.setElevation(crossPromoImageContainer, ViewUtils.dpToPx(context, 8));
        crossPromoTitle.setText(crossPromo.getTitle());
        crossPromoTitle.setBackgroundColor(backColor);
        emptyView.setBackgroundColor(backColor);
        crossPromoCard.setCardElevation(ViewUtils.dpToPx(context, 4));
        // A new listener replaces the old one on every bind, so a recycled card always reports the
        // entry it currently shows.
        crossPromoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time, so it gives the row's current position
                // (or -1 if it is no longer laid out), not the position at bind time.
                callback.onCrossPromoClicked(crossPromo.getPackageName(), crossPromo.get_id(), getAdapterPosition());
            }
        });
    }
}
