/*
 * Binds the statistics card from a StatisticsItem that holds three percentage strings: completed
 * levels, stars earned and questions answered. Each string is used twice. It is parsed into an
 * animated arc for its CircleProgressView, and it is shown unchanged beside a tag in the matching
 * badge row. The three rows share one badge layout, so their child views are looked up inside each
 * row container rather than from the item view.
 */
package com.dramerio.quizoptions.adapter.generalFragmentHolders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.fragments.general.IGeneralFragmentCallback;
import com.dramerio.quizoptions.fragments.general.viewItems.StatisticsItem;
import com.dramerio.quizoptions.utils.MathUtils;
import com.dramerio.quizoptions.utils.view.CircleProgressView;
import com.dramerio.quizoptions.utils.view.ViewUtils;

public class GeneralFragmentStatisticsHolder extends RecyclerView.ViewHolder {
    private IGeneralFragmentCallback callback;

    private CardView cardContainer;
    private LinearLayout cardDivider;
    private CircleProgressView levelsCircleProgressView;
    private CircleProgressView starsCircleProgressView;
    private CircleProgressView questionsCircleProgressView;
    private RelativeLayout levelProgressWithBadge;
    private RelativeLayout starsProgressWithBadge;
    private RelativeLayout questionsProgressWithBadge;


    public GeneralFragmentStatisticsHolder(View itemView, IGeneralFragmentCallback callback) {
        super(itemView);
        this.callback = callback;
        cardContainer = itemView.findViewById(R.id.statistics_card);
        cardDivider = itemView.findViewById(R.id.statistics_card_divider);
        levelsCircleProgressView = itemView.findViewById(R.id.levels_circle_progress_view);
        starsCircleProgressView = itemView.findViewById(R.id.stars_circle_progress_view);
        questionsCircleProgressView = itemView.findViewById(R.id.questions_circle_progress_view);
        levelProgressWithBadge = itemView.findViewById(R.id.levels_progress_with_badge);
        starsProgressWithBadge = itemView.findViewById(R.id.stars_progress_with_badge);
        questionsProgressWithBadge = itemView.findViewById(R.id.questions_progress_with_badge);
    }

    public void bindViewHolder(final Context context,
                               final StatisticsItem statisticsItem) {
        cardContainer.setForeground(ViewUtils.getSelectedItemDrawable(context));

        cardDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // Each call starts a sweep animation lasting CIRCLE_PROGRESS_ANIMATION_DURATION, so the
        // arcs animate again on every bind.
        initCircleProgressView(levelsCircleProgressView, statisticsItem.getCompletedLevelsRatio());
        initCircleProgressView(starsCircleProgressView, statisticsItem.getStarsEarnedRatio());
        initCircleProgressView(questionsCircleProgressView, statisticsItem.getQuestionsAnsweredRatio());

        initProgressBadge(context, levelProgressWithBadge,
                context.getString(R.string.statistics_card_levels_tag), statisticsItem.getCompletedLevelsRatio());
        initProgressBadge(context, starsProgressWithBadge,
                context.getString(R.string.statistics_card_stars_tag), statisticsItem.getStarsEarnedRatio());
        initProgressBadge(context, questionsProgressWithBadge,
                context.getString(R.string.statistics_card_questions_tag), statisticsItem.getQuestionsAnsweredRatio());
    }

    /**
     * ratioString must hold an integer followed by '%': "45%" parses to 45. A string without '%'
     * makes substring(0, -1) throw StringIndexOutOfBoundsException, and anything other than digits
     * before it throws NumberFormatException.
     */
    private void initCircleProgressView(final CircleProgressView target, final String ratioString) {
        // Turn the "NN%" text into a sweep angle, never fully empty
        int ratio = Integer.valueOf(ratioString.substring(0, ratioString.indexOf("%")));
        // The percentage is passed to MathUtils.normalizeValue with the bounds 0 to 360 and 0 to
        // 100, and the float result is rounded to a whole angle.
        ratio = Math.round(MathUtils.normalizeValue(ratio, 0, 360, 0, 100));
        // Only an exact 0 is changed, so "0%" ends up as 1.
        if (ratio == 0) {
            ratio = 1;
        }
        target.setSweepAngle(ratio, CircleProgressView.CIRCLE_PROGRESS_ANIMATION_DURATION, new CircleProgressView.OnSweepAnimationFinishedListener() {
            @Override
            public void onSweepAnimationFinished() {
            }
        });

    }

    /**
     * parent is one of the three badge rows, and ids are resolved inside it so the same ids in the
     * other rows are not picked up. A null context skips the accent tint and leaves the badge
     * background as inflated, but the tag and ratio text are still set.
     */
    private void initProgressBadge(Context context, View parent, String tag, String ratio) {
        FrameLayout statisticsBadgeContainer = parent.findViewById(R.id.statistics_badge_container);
        TextView statisticsBadgeNumber = parent.findViewById(R.id.statistics_badge_number);
        TextView statisticsProgressPercent = parent.findViewById(R.id.statistics_progress_percent);

        if (context != null) {
            statisticsBadgeContainer.getBackground().setColorFilter(
                    ContextCompat.getColor(context, R.color.colorAccent),
                    PorterDuff.Mode.SRC_ATOP);
        }

        statisticsBadgeNumber.setText(tag);
        statisticsProgressPercent.setText(ratio);

    }
}
