/*
 * Data for the statistics card. Each of the three ratios is held as ready-to-show text rather than
 * as a number, so the caller formats them before calling the setters; any value never set stays
 * null.
 */
package com.dramerio.quizoptions.fragments.general.viewItems;

public class StatisticsItem {

    private String completedLevelsRatio;
    private String starsEarnedRatio;
    private String questionsAnsweredRatio;

    public String getCompletedLevelsRatio() {
        return completedLevelsRatio;
    }

    public void setCompletedLevelsRatio(String completedLevelsRatio) {
        this.completedLevelsRatio = completedLevelsRatio;
    }

    public String getStarsEarnedRatio() {
        return starsEarnedRatio;
    }

    public void setStarsEarnedRatio(String starsEarnedRatio) {
        this.starsEarnedRatio = starsEarnedRatio;
    }

    public String getQuestionsAnsweredRatio() {
        return questionsAnsweredRatio;
    }

    public void setQuestionsAnsweredRatio(String questionsAnsweredRatio) {
        this.questionsAnsweredRatio = questionsAnsweredRatio;
    }
}
