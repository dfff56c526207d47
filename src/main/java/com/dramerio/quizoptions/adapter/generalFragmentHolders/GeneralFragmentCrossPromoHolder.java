/*
 * Binds one cross-promotion entry into a card layout shared with other card kinds. The constructor
 * switches that layout to its ad form. bindViewHolder then fills the title, description, cover and
 * logo from a CrossPromo, tints the logo circle with the promo's color, and styles the preview
 * button and ad badge by row parity. Card clicks go to the IGeneralFragmentCallback given at
 * construction. Item-dependent visuals are all set in bindViewHolder, so it must run on every
 * rebind of a recycled holder.
 */
package com.dramerio.quizoptions.adapter.generalFragmentHolders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.fragments.general.IGeneralFragmentCallback;
import com.dramerio.quizoptions.utils.view.CircleImageView;
import com.dramerio.quizoptions.utils.view.ViewUtils;

import java.lang.ref.WeakReference;

import quiz.dramerio.com.quizoptionssdk.model.CrossPromo;

public class GeneralFragmentCrossPromoHolder extends RecyclerView.ViewHolder {
    private static final String TAG = GeneralFragmentCrossPromoHolder.class.getSimpleName();
    private IGeneralFragmentCallback callback;

    private CardView cardContainer;
    private FrameLayout logoImageContainer;
    private CircleImageView logoImage;
    private FrameLayout previewBtnContainer;
    private ImageView previewBtnImage;
    private TextView previewBtnText;
    private LinearLayout cardDivider;
    private FrameLayout adBadge;
    private TextView adBadgeText;
    private ImageView textContainerBackground;
    private TextView title;
    private TextView description;

    public GeneralFragmentCrossPromoHolder(View itemView, IGeneralFragmentCallback callback) {
        super(itemView);
        this.callback = callback;
        textContainerBackground = itemView.findViewById(R.id.text_container_background);
        title = itemView.findViewById(R.id.general_card_title_text);
        description = itemView.findViewById(R.id.general_card_description_text);

        // The layout also serves other card kinds, so the play section is hidden and the ad
        // section shown once here; neither changes for this holder afterwards.
        itemView.findViewById(R.id.play_image_container).setVisibility(View.GONE);
        itemView.findViewById(R.id.app_ad_container).setVisibility(View.VISIBLE);

        cardContainer = itemView.findViewById(R.id.general_card);
        logoImageContainer = itemView.findViewById(R.id.ad_logo_container);
        logoImage = itemView.findViewById(R.id.ad_logo);
        previewBtnContainer = itemView.findViewById(R.id.preview_btn_container);
        previewBtnImage = itemView.findViewById(R.id.preview_btn_image);
        previewBtnText = itemView.findViewById(R.id.preview_btn_text);
        cardDivider = itemView.findViewById(R.id.card_divider);
        adBadge = itemView.findViewById(R.id.ad_badge);
        adBadgeText = itemView.findViewById(R.id.ad_badge_text);
    }

    public void bindViewHolder(final Context context,
                               final CrossPromo crossPromo,
                               int position,
                               final int posToSkip) {
        cardContainer.setForeground(ViewUtils.getSelectedItemDrawable(context));
        WeakReference<Drawable> drawable = new WeakReference<>(logoImageContainer.getBackground());
        // The view still holds its background strongly, so get() returns that same drawable.
        // getColorHEX must be a format Color.parseColor accepts, such as #RRGGBB or #AARRGGBB, or
        // it throws IllegalArgumentException and the bind stops.
        drawable.get().setColorFilter(Color.parseColor(crossPromo.getColorHEX()), PorterDuff.Mode.SRC_ATOP);
        logoImageContainer.setBackground(drawable.get());

        // RGB_565 decodes the cover at 2 bytes per pixel with no alpha, half the memory of
        // ARGB_8888, which is enough for an opaque backdrop.
        Picasso.get()
                .load(crossPromo.getCoverImageURL())
                .config(Bitmap.Config.RGB_565)
                .into(textContainerBackground);
        title.setText(crossPromo.getTitle());
        description.setText(crossPromo.getDescription());

        // getDimension returns pixels as a float and the int cast truncates, so 48.75 becomes 48
        // for both width and height.
        Picasso.get()
                .load(crossPromo.getLogoImageURL())
                .resize((int) context.getResources().getDimension(R.dimen.ad_card_logo_container_size),
                        (int) context.getResources().getDimension(R.dimen.ad_card_logo_container_size))
                .into(logoImage);

        cardDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // Alternates styles by adapter position: 0, 2, 4 get the outlined accent look and 1, 3, 5
        // the filled accent look with white foreground.
        if (position % 2 == 0) {
            setupEvenButton(context);
        } else {
            setupOddButton(context);
        }

        // The index is computed when the click happens, not at bind time, so it follows later
        // moves in the list. Subtracting posToSkip drops the leading rows that are not promos:
        // adapter position 5 with posToSkip 2 reports index 3. getAdapterPosition returns
        // NO_POSITION (-1) while the holder is detached or awaiting layout.
        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPromoAdClicked(crossPromo.get_id(), getAdapterPosition() - posToSkip);
            }
        });
    }

    /**
     * Filled style: both backgrounds are replaced and tinted accent, and the icon and texts turn
     * white. Both style methods reset the same views, so a recycled holder that switches parity
     * keeps no look from its earlier row.
     */
    private void setupOddButton(Context context) {
        int foregroundColor = ContextCompat.getColor(context, R.color.white);
        int backgroundColor = ContextCompat.getColor(context, R.color.colorAccent);
        previewBtnContainer.setBackground(context.getResources().getDrawable(R.drawable.round_background_filled));
        previewBtnContainer.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

        adBadge.setBackground(context.getResources().getDrawable(R.drawable.count_badge));
        adBadge.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

        previewBtnImage.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        previewBtnText.setTextColor(foregroundColor);
        adBadgeText.setTextColor(foregroundColor);
    }

    /**
     * Outlined style: both backgrounds are swapped for their own drawables with no tint applied,
     * and the icon and texts take the accent color.
     */
    private void setupEvenButton(Context context) {
        int foregroundColor = ContextCompat.getColor(context, R.color.colorAccent);
        previewBtnContainer.setBackground(context.getResources().getDrawable(R.drawable.general_card_round_background));

        adBadge.setBackground(context.getResources().getDrawable(R.drawable.stroke_count_badge));

        previewBtnImage.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        previewBtnText.setTextColor(foregroundColor);
        adBadgeText.setTextColor(foregroundColor);
    }
}
