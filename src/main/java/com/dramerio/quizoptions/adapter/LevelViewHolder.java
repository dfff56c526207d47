/*
 * Binds one level card in a RecyclerView, switching the same views between an unlocked look and a
 * locked look. bindViewHolder fills the badge number and difficulty text and starts the tinted
 * background load through Picasso. It then branches on Level.isUnlocked(). The unlocked branch
 * shows stars and score, using stored values first and ScoreUtils when they are missing, and sends
 * card clicks to the callback with the level id. The locked branch hides progress and removes the
 * click listener. Because holders are reused, each branch sets every visibility and listener it
 * relies on.
 */
package com.dramerio.quizoptions.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.fragments.selectLevel.ISelectLevelFragmentCallback;
import com.dramerio.quizoptions.mappers.LevelToDifficultyMapper;
import com.dramerio.quizoptions.utils.LoggingUtil;
import com.dramerio.quizoptions.utils.ScoreUtils;
import com.dramerio.quizoptions.utils.view.ViewUtils;

import java.util.List;
import java.util.Locale;

import quiz.dramerio.com.quizoptionssdk.model.Level;

public class LevelViewHolder extends RecyclerView.ViewHolder{
	private static final String TAG = LevelViewHolder.class.getSimpleName();

	// unlocked container
	private ISelectLevelFragmentCallback callback;
	private RelativeLayout badgeContainer;
	private TextView badgeLevelNumberText, badgeDifficultyText;
	private AppCompatImageView badgeLevelImage;

	private LinearLayout progressInImagesContainer;
	private AppCompatImageView starImageOne, starImageTwo, starImageThree;
	private TextView progressText;
	private LinearLayout playBtnContainer;

	// locked container
	private LinearLayout lockedContainer;

	// common
	private AppCompatImageView bgImage;
	private CardView unlockedCardView;
	RelativeLayout cardFooter;

	/**
	 * Looks up each child view once, so later binds only update them; the callback is kept for
	 * clicks on unlocked cards.
	 */
	public LevelViewHolder(View itemView, ISelectLevelFragmentCallback callback) {
		super(itemView);
		this.callback = callback;

		unlockedCardView = itemView.findViewById(R.id.unlocked_card_view);
		badgeContainer = itemView.findViewById(R.id.badge_container);
		badgeLevelNumberText = itemView.findViewById(R.id.badge_level_text);
		badgeDifficultyText = itemView.findViewById(R.id.badge_difficulty_text);
		badgeLevelImage = itemView.findViewById(R.id.badge_level_image);
		progressInImagesContainer = itemView.findViewById(R.id.progress_in_images_container);
		starImageOne = itemView.findViewById(R.id.image_one);
		starImageTwo = itemView.findViewById(R.id.image_two);
		starImageThree = itemView.findViewById(R.id.image_three);
		progressText = itemView.findViewById(R.id.progress_text);
		playBtnContainer = itemView.findViewById(R.id.play_btn_container);
		lockedContainer = itemView.findViewById(R.id.locked_container);
		cardFooter = itemView.findViewById(R.id.card_level_progress);
		bgImage = itemView.findViewById(R.id.background_image);
	}

	public void bindViewHolder(Context context, Level level, Integer backgroundDrawableID){
		// Formats with the device locale, so the digits follow that locale; for example, level 12
		// shows as "12" in English.
		badgeLevelNumberText.setText(String.format(Locale.getDefault(), "%d", level.getLevelNumber()));
		badgeDifficultyText.setText(
				LevelToDifficultyMapper.mapLevelToDifficulty(level.getLevelNumber())
		);
		// Background and the selectable foreground are applied for both states, before the locked
		// or unlocked branch runs.
		setupCardBackground(context, backgroundDrawableID);
		unlockedCardView.setForeground(ViewUtils.getSelectedItemDrawable(context));



		if (level.isUnlocked()) {
			bindUnlockedLevel(context, level);
		}else{
			bindLockedLevel(context);
		}
	}

	private void bindUnlockedLevel(Context context, final Level level) {
		badgeLevelNumberText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
		badgeLevelImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_level_unlocked));
		// The drawable is tinted white after it is set, since getDrawable() returns the one just
		// assigned.
		badgeLevelImage.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);

		// Built from the level number and the question count; it is only consulted when the stored
		// stars count or score is missing.
		ScoreUtils scoreUtils = new ScoreUtils(level.getLevelNumber(), level.getNumberOfQuestions());

		progressInImagesContainer.setVisibility(View.VISIBLE);
		List<Drawable> starDrawableList;
		// A stored stars count wins; null means none was saved, so the count is computed instead.
		if (level.getStarsCount() != null) {
			starDrawableList = ViewUtils.getStarsFromCount(context, level.getStarsCount());
		}else{ // no stored stars count, calculate it with ScoreUtils
			starDrawableList = ViewUtils.getStarsFromCount(context, scoreUtils.calculateNumberOfStars());
		}
		// getStarsFromCount must return at least three drawables, one per star view, or get(2)
		// fails.
		starImageOne.setImageDrawable(starDrawableList.get(0));
		starImageTwo.setImageDrawable(starDrawableList.get(1));
		starImageThree.setImageDrawable(starDrawableList.get(2));
		// tint stars drawables
		starImageOne.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
		starImageTwo.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
		starImageThree.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
		// An empty stored score is treated like null, so "" also falls back to the computed ratio.
		if (level.getLevelScore() != null && !level.getLevelScore().isEmpty()) {
			progressText.setText(level.getLevelScore());
		}else{ // no stored level score, calculate the ratio with ScoreUtils
			progressText.setText(scoreUtils.getScoreRatio());
		}
		// Visibilities are set here and in bindLockedLevel so a recycled holder never keeps the
		// other state's layout.
		lockedContainer.setVisibility(View.GONE);
		playBtnContainer.setVisibility(View.VISIBLE);

		// The listener captures this level, so each rebind replaces it with one for the newly
		// bound level.
		unlockedCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onItemClicked(level.get_id());
			}
		});
	}

	private void bindLockedLevel(Context context){
		badgeLevelNumberText.setTextColor(ContextCompat.getColor(context, R.color.white));
		badgeLevelImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_level_locked));
		badgeLevelImage.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
		progressInImagesContainer.setVisibility(View.GONE);
		progressText.setText(context.getString(R.string.card_locked_hint_to_unlock));
		lockedContainer.setVisibility(View.VISIBLE);
		playBtnContainer.setVisibility(View.GONE);

		// Clearing the listener stops a recycled holder from still opening the level it showed
		// before.
		unlockedCardView.setOnClickListener(null);
	}

	/**
	 * Whitens the footer and loads the background with a colorPrimary tint at alpha 76 of 255,
	 * about 30% opacity.
	 */
	private void setupCardBackground(final Context context, Integer backgroundDrawableID) {
		// setup bottom card
		cardFooter.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

		// setup background image
		final int atopColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.colorPrimary), 76);
		// With a null ID no load starts, so bgImage keeps whatever it already shows.
		if (backgroundDrawableID != null) {
			// RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the
			// cost of alpha.
			Picasso.get()
					.load(backgroundDrawableID)
					.config(Bitmap.Config.RGB_565)
					.into(bgImage, new Callback() {
						@Override
						public void onSuccess() {
							// The tint is applied here because the loaded drawable only exists
							// once Picasso finishes; the null check skips it if no drawable was
							// set.
							if (bgImage.getDrawable() != null) {
								bgImage.getDrawable().setColorFilter(atopColor, PorterDuff.Mode.SRC_ATOP);
							}
						}

						@Override
						public void onError(Exception e) {
							// A failed load only logs; the card keeps its previous background.
							LoggingUtil.e(TAG, "setupCardBackground() loading image background failed with error: "+ e.getMessage());
							e.printStackTrace();
						}
					});
		}
	}

}
