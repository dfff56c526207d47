/*
 * Contract between the question screen's view and presenter. IView takes results and UI commands:
 * the fetched questions, answer animations, level-completed and game-over dialogs, and the count
 * of completed levels. IPresenter receives the same two data results, the question list and the
 * completed-level count, as callbacks.
 */
package com.dramerio.quizoptions.fragments.question;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.Question;

public interface QuestionContract {

    interface IView {

        void onQuestionFetchCompleted(List<Question> questionList);

        void dismissLoading();

        void showWrongAnswerAnimation(String wrongAnswer);

        /**
         * Shows the last wrong answer along with the right one.
         */
        void showFinalWrongAnswerAnimation(String wrongAnswer, String correctAnswer);

        void showCorrectAnswerAnimation(String correctAnswer);

        void showLevelCompletedDialog();

        void showGameOverDialog();

        void onGetNumberOfLevelsCompleted(int numberOfLevels);
    }

    interface IPresenter {

        void onQuestionFetchCompleted(List<Question> questionList);

        void onGetNumberOfLevelsCompleted(int numberOfLevels);
    }
}
