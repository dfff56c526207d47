/*
 * Sits between the question view and QuestionModel. It forwards the view's requests to a model it
 * creates itself and passes the model's results back to the view. It also decides whether a chosen
 * answer is correct. The model holds this presenter as its callback, which is why the model is
 * built in the constructor from `this`.
 */
package com.dramerio.quizoptions.fragments.question;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.callback.IBaseResponse;
import quiz.dramerio.com.quizoptionssdk.model.Question;

public class QuestionPresenter implements QuestionContract.IPresenter {

  private QuestionModel questionModel;
  private QuestionContract.IView viewCallback;

  public QuestionPresenter(QuestionContract.IView viewCallback) {
    this.viewCallback = viewCallback;
    this.questionModel = new QuestionModel(this);
  }

  @Override
  public void onQuestionFetchCompleted(List<Question> questionList) {
    // Loading is hidden before the list is delivered, including the empty list that results from a
    // failed fetch.
    viewCallback.dismissLoading();
    viewCallback.onQuestionFetchCompleted(questionList);
  }

  @Override
  public void onGetNumberOfLevelsCompleted(int numberOfLevels) {
    viewCallback.onGetNumberOfLevelsCompleted(numberOfLevels);
  }

  public void getQuestionsForLevel(Long levelID) {
    questionModel.getQuestionsForLevelID(levelID);
  }

  public void getNumberOfLevels() {
    questionModel.getNumberOfLevels();
  }

  public void handleAnswerClicked(String selectedAnswer, Question question) {
    String correctAnswer = question.getCorrectAnswer();
    // Exact, case-sensitive string match. selectedAnswer must not be null.
    if (selectedAnswer.equals(correctAnswer)) {
      viewCallback.showCorrectAnswerAnimation(selectedAnswer);
    } else {
      viewCallback.showWrongAnswerAnimation(selectedAnswer);
    }
  }

  /**
   * The result goes straight to the given callback, not through the view.
   */
  public void updateCurrentLevel(Long levelID, int starsCount, String levelScore, IBaseResponse
      callback) {
    questionModel.updateCurrentLevel(levelID, starsCount, levelScore, callback);
  }

  public void unlockNextLevel(Long currentLevelID) {
    questionModel.unlockNextLevel(currentLevelID);
  }
}
