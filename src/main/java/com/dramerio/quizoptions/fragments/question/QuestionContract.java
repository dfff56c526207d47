package com.dramerio.quizoptions.fragments.question;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.Question;

/**
 * Contract between the question screen's view and presenter.
 */
public interface QuestionContract {

    interface IView {

        void onQuestionFetchCompleted(List<Question> questionEntities);

        void dismissLoading();

        void showWrongAnswerAnimation(String rightAnswer);

        /**
         * Takes the button text to show on the last wrong answer, along with the right answer.
         */
        void showFinalWrongAnswerAnimation(String finalButtonText, String rightAnswer);

        void showCorrectAnswerAnimation(String rightAnswer);

        void showLevelCompletedDialog();

        void showGameOverDialog();

        void onGetNumberOfLevelsCompleted(int numberOfLevelsCompleted);
    }

    /**
     * Receives results that the presenter then forwards to the view.
     */
    interface IPresenter {

        void onQuestionFetchCompleted(List<Question> questions);

        void onGetNumberOfLevelsCompleted(int numberOfLevels);
    }
}
