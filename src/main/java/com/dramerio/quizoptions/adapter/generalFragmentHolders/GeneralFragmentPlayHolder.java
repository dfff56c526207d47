/*
 * Binds the play card. A PlayItem supplies a drawable resource for the backdrop and the last
 * unlocked level shown in the description. A card click is forwarded to
 * IGeneralFragmentCallback.onPlayCardClicked.
 */
package com.dramerio.quizoptions.adapter.generalFragmentHolders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.fragments.general.IGeneralFragmentCallback;
import com.dramerio.quizoptions.fragments.general.viewItems.PlayItem;
import com.dramerio.quizoptions.utils.view.ViewUtils;

public class GeneralFragmentPlayHolder extends RecyclerView.ViewHolder {
    private IGeneralFragmentCallback callback;

    private CardView cardContainer;
    private LinearLayout cardDivider;
    private ImageView textContainerBackground;
    private TextView playCardDescriptionText;

    public GeneralFragmentPlayHolder(View itemView, IGeneralFragmentCallback callback) {
        super(itemView);
        this.callback = callback;
        cardContainer = itemView.findViewById(R.id.general_card);
        cardDivider = itemView.findViewById(R.id.card_divider);
        textContainerBackground = itemView.findViewById(R.id.text_container_background);
        playCardDescriptionText = itemView.findViewById(R.id.general_card_description_text);
    }

    public void bindViewHolder(final Context context,
                               final PlayItem playItem) {
        cardContainer.setForeground(ViewUtils.getSelectedItemDrawable(context));

        cardDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // getBackgroundImageID must be a valid drawable resource id, or ContextCompat.getDrawable
        // throws Resources.NotFoundException.
        textContainerBackground.setImageDrawable(ContextCompat.getDrawable(context,
                playItem.getBackgroundImageID()));

        // The description is made visible on every bind rather than left to its layout state. The
        // level number fills the general_card_current_level format string under the default
        // locale.
        playCardDescriptionText.setVisibility(View.VISIBLE);
        playCardDescriptionText.setText(String.format(
                context.getString(R.string.general_card_current_level),
                playItem.getLastUnlockedLevel()));

        // The listener is replaced on each bind and captures nothing from the item, so every play
        // card reports the same event.
        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPlayCardClicked();
            }
        });
    }

}
