/*
 * Reads and writes questions and levels through the QuizOptionsSDK singleton, with results
 * arriving in asynchronous callbacks. Question fetches and level counts report back to the
 * presenter callback. A failure there is turned into an empty list or 0, so the presenter gets an
 * answer in every case. Level updates report through a callback supplied by the caller, and save
 * only when the score or the stars improve. Unlocking the next level reports to no one; its
 * outcome is only logged.
 */
package com.dramerio.quizoptions.fragments.question;

import com.crashlytics.android.Crashlytics;
import com.dramerio.quizoptions.utils.LoggingUtil;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseResponse;
import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.Level;
import quiz.dramerio.com.quizoptionssdk.model.Question;

public class QuestionModel {

  private static final String TAG = QuestionModel.class.getSimpleName();
  /**
   * Receives question lists and level counts; set once in the constructor.
   */
  private QuestionContract.IPresenter presenterCallback;

  public QuestionModel(QuestionContract.IPresenter presenterCallback) {
    this.presenterCallback = presenterCallback;
  }

  public void getQuestionsForLevelID(Long levelID) {
    // The "?" is bound to the level id passed as the last argument, in plain digits as stored.
    String query = "levelID = ?";
    QuizOptionsSDK.getInstance().getModelObjectBySelection(Question.class, query, new IBaseResponse() {

      @Override
      public <T extends BaseIdentity> void onSuccess(List<T> result) {
        // This unchecked cast relies on the SDK returning Question objects when it is queried with
        // Question.class.
        presenterCallback.onQuestionFetchCompleted((List<Question>) result);
      }

      @Override
      public void onFailure(Throwable throwable) {
        Crashlytics.logException(throwable);
        LoggingUtil.e(TAG, ".getQuestionsByLevelID onFailure error: " + throwable.getMessage());
        // After the exception is sent to Crashlytics, an empty list is delivered so the presenter
        // still completes its fetch flow.
        presenterCallback.onQuestionFetchCompleted(new ArrayList<Question>());
      }
    }, String.valueOf(levelID));
  }

  /**
   * levelScore must contain "/", because the part before the first slash is cut out and compared.
   * The callback gets the level, saved or not, or the failure.
   */
  public void updateCurrentLevel(final Long levelID, final int starsCount, final String levelScore,
                                 final IBaseResponse callback) {
    QuizOptionsSDK.getInstance().getModelObjectByID(Level.class, levelID, new IBaseResponse() {
      @Override
      public <T extends BaseIdentity> void onSuccess(List<T> result) {
        // Only the first result is used, which assumes a lookup by id returns at least one level.
        Level level = (Level) result.get(0);
        boolean levelUpdated = false;
        if (level.getLevelScore() != null) {
          // Keeps the text before the slash, for example "7/10" gives "7".
          String databaseLevelScore = level.getLevelScore().substring(0, level
              .getLevelScore()
              .indexOf("/"));
          String currentLevelScore = levelScore.substring(0, levelScore.indexOf("/"));
          try {
            // Both numbers are parsed with the default-locale number format. A stored 7 against a
            // new 8 replaces the score, while an equal score keeps the stored one.
            int previousScore = NumberFormat.getNumberInstance().parse(databaseLevelScore).intValue();
            int currentScore = NumberFormat.getNumberInstance().parse(currentLevelScore).intValue();
            if (previousScore < currentScore) {
              levelUpdated = true;
              level.setLevelScore(levelScore);
            }
          } catch (ParseException exception) {
            exception.printStackTrace();
          }
        } else {
          // With no stored score, the first result is always taken.
          levelUpdated = true;
          level.setLevelScore(levelScore);
        }
        // Stars are compared on their own, so a stored 2 becomes 3 even when the new score is
        // lower. Best score and best stars may therefore come from different attempts.
        if (level.getStarsCount() != null) {
          if (level.getStarsCount() < starsCount) {
            levelUpdated = true;
            level.setStarsCount(starsCount);
          }
        } else {
          levelUpdated = true;
          level.setStarsCount(starsCount);
        }

        // When nothing improved, the save is skipped, but the unchanged level is still passed to
        // the callback so the caller can continue.
        if (!levelUpdated) {
          LoggingUtil.d(TAG, ".updateCurrentLevel() level " + level.get_id() + " doesn't need" +
              " to be " +
              "updated");
          List<Level> response = new ArrayList<>();
          response.add(level);
          callback.onSuccess(response);
          return;
        }

        LoggingUtil.d(TAG, ".updateCurrentLevel() level " + level.get_id() + "  needs to be " +
            "updated");
        // The save result, or its error, is forwarded unchanged to the caller's callback.
        QuizOptionsSDK.getInstance().saveModelObject(level, new IBaseResponse() {
          @Override
          public <T extends BaseIdentity> void onSuccess(List<T> result) {
            LoggingUtil.d(TAG, ".updateCurrentLevel() onSuccess() level updated successfully");
            callback.onSuccess(result);
          }

          @Override
          public void onFailure(Throwable throwable) {
            LoggingUtil.e(TAG, ".updateCurrentLevel() onFailure() error: " + throwable.getMessage());
            callback.onFailure(throwable);
          }
        });
      }

      @Override
      public void onFailure(Throwable throwable) {
        LoggingUtil.e(TAG, ".updateCurrentLevel() onFailure() error: " + throwable.getMessage());
        callback.onFailure(throwable);
      }
    });
  }

  public void unlockNextLevel(final Long currentLevelID) {
    // Assumes level ids are consecutive, so the next level is the current id plus one.
    final long nextLevelID = currentLevelID + 1;
    // Loads every level and scans for the next id. If no level has that id, nothing is unlocked
    // and nothing is reported.
    QuizOptionsSDK.getInstance().getAll(Level.class, new IBaseResponse() {
      @Override
      public <T extends BaseIdentity> void onSuccess(List<T> result) {
        List<Level> levels = (List<Level>) result;
        for (Level level : levels) {
          if (level.get_id() == nextLevelID) {
            level.setUnlocked(true);
            // The save outcome is only logged; no caller is told.
            QuizOptionsSDK.getInstance().saveModelObject(level, new IBaseResponse() {
              @Override
              public <T extends BaseIdentity> void onSuccess(List<T> result) {
                LoggingUtil.d(TAG, ".unlockNextLevel() onSuccess() level unlocked successfully");
              }

              @Override
              public void onFailure(Throwable throwable) {
                LoggingUtil.e(TAG, ".unlockNextLevel() onFailure() error: " + throwable.getMessage());
              }
            });
          }
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        LoggingUtil.e(TAG, ".unlockNextLevel() onFailure() error: " + throwable.getMessage());
      }
    });
  }

  public void getNumberOfLevels() {
    QuizOptionsSDK.getInstance().getAll(Level.class, new IBaseResponse() {
      @Override
      public <T extends BaseIdentity> void onSuccess(List<T> result) {
        // The count is the size of the full level list.
        int numberOfLevels = result.size();
        LoggingUtil.d(TAG, ".getNumberOfLevels() returned " + numberOfLevels + " levels.");
        presenterCallback.onGetNumberOfLevelsCompleted(numberOfLevels);
      }

      @Override
      public void onFailure(Throwable throwable) {
        LoggingUtil.e(TAG, ".getNumberOfLevels() failed with error: " + throwable.getMessage());
        // A failure is reported as zero levels.
        presenterCallback.onGetNumberOfLevelsCompleted(0);
      }
    });
  }
}
