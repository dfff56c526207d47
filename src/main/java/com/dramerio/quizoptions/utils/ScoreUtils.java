/*
 * Scores one level from the time left on each question and the lives left at its end. Callers add
 * each question's remaining time through approximateTimeSpentOnQuestion and set the remaining
 * lives before asking for stars or the score string; lives never set count as zero. The score
 * weighs time by 0.3 and lives by 0.7, is scaled to a maximum of 100 per level number, and is
 * rounded.
 */
package com.dramerio.quizoptions.utils;

import java.text.NumberFormat;

public class ScoreUtils {
    public static final long QUESTION_APPROX_THRESHOLD_IN_MS = 13000;
    public static final long QUESTION_MAX_TIME_DURATION_IN_MS = 20000;
    private static final String TAG = ScoreUtils.class.getSimpleName();
    private static final double BASE_CONSTANT = 1.15;
    /**
     * This field is static, so every instance shares it, and each constructor resets it to zero.
     */
    public static long totalRemainingTime;
    private int remainingLives;
    private int totalLives;
    private int levelNumber;
    private int numberOfQuestions;

    public ScoreUtils(int levelNumber, int numberOfQuestions) {
        this.levelNumber = levelNumber;
        this.numberOfQuestions = numberOfQuestions;
        this.totalLives = AppConstants.INITIAL_NO_OF_LIVES;
        this.totalRemainingTime = 0L;
    }

    public void approximateTimeSpentOnQuestion(long remainingTime) {
        long timeSpentOnQuestion;
        // Answers with 13000 ms or more left out of 20000 count as full time: 15000 adds 20000,
        // while 8000 adds 8000.
        if (remainingTime >= QUESTION_APPROX_THRESHOLD_IN_MS && remainingTime <= QUESTION_MAX_TIME_DURATION_IN_MS)
            timeSpentOnQuestion = QUESTION_MAX_TIME_DURATION_IN_MS;
        else
            timeSpentOnQuestion = remainingTime;
        LoggingUtil.d(TAG, ".approximateTimeSpentOnQuestion() remainingTimeForQuestion: " + timeSpentOnQuestion);

        totalRemainingTime += timeSpentOnQuestion;
    }

    private double determineCurrentLevelScore() {

        double scoreBasedOnTime = (double) totalRemainingTime /
                (numberOfQuestions * QUESTION_MAX_TIME_DURATION_IN_MS);

        double scoreBasedOnLives = (double) remainingLives/totalLives;

        double timeFactor = 0.3;
        double livesFactor = 0.7;

        double currentLevelScore = (timeFactor * scoreBasedOnTime) +
                (livesFactor * scoreBasedOnLives);

        LoggingUtil.d(TAG, ".determineCurrentLevelScore() currentLevelScore: " + currentLevelScore);

        currentLevelScore = determineMaxLevelScore() * currentLevelScore;

        currentLevelScore = Math.round(currentLevelScore);

        return currentLevelScore;
    }

    private double determineMaxLevelScore() {
        double constantScore = 100;
        double maxLevelScore = levelNumber * constantScore;
        LoggingUtil.d(TAG, ".determineMaxLevelScore() maxLevelScore: " + maxLevelScore);
        return maxLevelScore;
    }

    public int calculateNumberOfStars() {

        // The score is rounded before dividing. For level 2 with 10 questions, 200000 ms counted
        // and 2 of 3 lives: 0.3 times 1.0 plus 0.7 times 0.667 is 0.767, times 200 rounds to 153,
        // a ratio of 0.765, so 2 stars.
        double scoreRatio = determineCurrentLevelScore() / determineMaxLevelScore();
        LoggingUtil.d(TAG, ".calculateNumberOfStars() ratio: " + scoreRatio);
        int starCount;
        if (scoreRatio > 0.8) starCount = 3;
        else if (scoreRatio > 0.5) starCount = 2;
        else if (scoreRatio == 0) starCount = 0;
        else starCount = 1;
        return starCount;
    }

    public String getScoreRatio() {

        double score = determineCurrentLevelScore();
        // Both numbers are formatted with the default locale's NumberFormat, so grouping and
        // decimal signs follow the device.
        String scoreRatio = NumberFormat.getInstance().format(score) + "/" +
                NumberFormat.getInstance().format(determineMaxLevelScore());
        LoggingUtil.d(TAG, ".getScoreRatio() score ratio: " + scoreRatio);
        return scoreRatio;

    }

    public void setRemainingLives(int remainingLives) {
        this.remainingLives = remainingLives;
    }
}
