/*
 * Builds three percentage strings (completed levels, earned stars, answered questions) from the
 * SDK's stored levels and questions. It hands them to a listener as a StatisticsItem. The
 * constructor starts the work, so each instance makes exactly one fetch. The two SDK Singles are
 * zipped into a map of the three strings, subscribed on the computation scheduler and observed on
 * the main thread. The map is unpacked into the item in onSuccess. Each ratio counts only an
 * unbroken run of qualifying entries from the start of its list, so it depends on the SDK's list
 * order.
 */
package com.dramerio.quizoptions.mappers;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dramerio.quizoptions.fragments.general.viewItems.StatisticsItem;
import com.dramerio.quizoptions.utils.LoggingUtil;
import com.dramerio.quizoptions.utils.MathUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.model.Level;
import quiz.dramerio.com.quizoptionssdk.model.Question;

public class StatisticsMapper {

    private static final String TAG = StatisticsMapper.class.getSimpleName();

    private IStatisticsFetchListener listener;

    public StatisticsMapper(@NonNull IStatisticsFetchListener fetchListener) {
        listener = fetchListener;
        // The fetch starts inside the constructor, which is why the listener field is assigned
        // first.
        fetchStatisticsData();
    }

    private void fetchStatisticsData() {
        // zip emits only after both Singles succeed; if either fails, onError receives that error
        // and no StatisticsItem is built.
        Single.zip(QuizOptionsSDK.getInstance().getAll(Level.class), QuizOptionsSDK.getInstance().getAll(Question.class), new BiFunction<List<Level>, List<Question>, HashMap<String, String>>() {
            @Override
            public HashMap<String, String> apply(List<Level> levelList, List<Question> questionList) throws Exception {
                // The keys put here are read back by the same literal strings in onSuccess, so
                // renaming one needs both places changed.
                HashMap<String, String> statisticsMap = new LinkedHashMap<>();
                statisticsMap.put("completedLevels", getCompletedLevelsRatio(levelList));
                statisticsMap.put("starsEarned", getStarsEarnedRatio(levelList));
                statisticsMap.put("questionsAnswered", getNumberOfAnsweredQuestions(questionList));
                return statisticsMap;
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<HashMap<String, String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(HashMap<String, String> statisticsMap) {
                        StatisticsItem statisticsItem = new StatisticsItem();
                        statisticsItem.setCompletedLevelsRatio(statisticsMap.get("completedLevels"));
                        statisticsItem.setStarsEarnedRatio(statisticsMap.get("starsEarned"));
                        statisticsItem.setQuestionsAnsweredRatio(statisticsMap.get("questionsAnswered"));
                        listener.onStatisticsPrepared(statisticsItem);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e(TAG, ".fetchStatisticsData() failed with error: " + throwable.getMessage());
                        listener.onFailure(throwable);
                    }
                });
    }

    /**
     * Counts levels from the start of the list for as long as each one is non-null, unlocked, and
     * has both a score and a star count; the first level failing any check ends the count. For
     * five levels where only levels 1, 2 and 4 are complete, the count is 2, not 3. The count and
     * the list size go to MathUtils.normalizeValue, and the result is rounded and followed by "%".
     */
    private String getCompletedLevelsRatio(List<Level> levels) {
        int completedLevels = 0;
        for (Level level : levels) {
            if (level != null) {
                if (level.isUnlocked() && level.getLevelScore() != null && level.getStarsCount() != null) {
                    completedLevels++;
                    continue;
                }
            }
            break;
        }
        int completedLevelsPercentage = Math.round(MathUtils.normalizeValue(completedLevels, 0, 100, 0, levels.size()));
        String completedLevelsRatio = Integer.toString(completedLevelsPercentage) + "%";
        LoggingUtil.d(TAG, ".getCompletedLevelsRatio() obtained: " + completedLevelsRatio + " from " + completedLevels + " number of completed levels, from a total of " + levels.size() + " levels.");
        return completedLevelsRatio;
    }

    /**
     * Sums star counts from the start of the list and stops at the first null level or a level
     * with null or zero stars. The total is measured against three stars per level: stars 3, 2, 0,
     * 3 over four levels sum to 5 against a total of 12, because the fourth level is never
     * reached.
     */
    private String getStarsEarnedRatio(List<Level> levels) {
        int starsEarned = 0;
        for (Level level : levels) {
            if (level != null) {
                if (level.getStarsCount() != null && level.getStarsCount() > 0) {
                    starsEarned += level.getStarsCount();
                    continue;
                }
            }
            break;
        }
        int starsEarnedPercentage = Math.round(MathUtils.normalizeValue(starsEarned, 0, 100, 0, levels.size() * 3));
        String starsEarnedRatio = Integer.toString(starsEarnedPercentage) + "%";
        LoggingUtil.d(TAG, ".getStarsEarnedRatio() obtained: " + starsEarnedRatio + " from " + starsEarned + " number of earned stars, from a total of " + (levels.size() * 3) + " number of stars.");
        return starsEarnedRatio;
    }

    /**
     * Counts answered questions from the start of the list and stops at the first null or
     * unanswered one. Answered, answered, unanswered, answered gives 2 out of 4.
     */
    private String getNumberOfAnsweredQuestions(List<Question> questions) {
        int answeredQuestions = 0;
        for (Question question : questions) {
            if (question != null) {
                // isQuestionAnswered is a Boolean, and checking it for null first keeps the
                // unboxing in the second test from throwing.
                if (question.isQuestionAnswered() != null && question.isQuestionAnswered()) {
                    answeredQuestions++;
                    continue;
                }
            }
            break;
        }
        int answeredQuestionsPercentage = Math.round(MathUtils.normalizeValue(answeredQuestions, 0, 100, 0, questions.size()));
        String answeredQuestionsRatio = Integer.toString(answeredQuestionsPercentage) + "%";
        LoggingUtil.d(TAG, ".getNumberOfAnsweredQuestions() obtained: " + answeredQuestionsRatio + " from " + answeredQuestions + " number of answered questions, from a total of " + questions.size() + " questions.");
        return answeredQuestionsRatio;
    }
}
