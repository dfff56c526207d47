/*
 * Turns the currently set question, and plain numbers, into display strings and lists for the
 * question screen. The caller builds it with a Context and then calls setQuestion. Until a
 * question is set, each question getter falls back to an empty string or an empty list rather than
 * failing. Numbers are formatted for the default locale, except the title, which uses the
 * configuration locale. Every getter logs its result.
 */
package com.dramerio.quizoptions.fragments.question;

import android.content.Context;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.utils.LoggingUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.Question;

public class QuestionMapper {

  private static final String TAG = QuestionMapper.class.getSimpleName();
  /**
   * Used only for string resources and the configuration locale of the title.
   */
  private Context context;
  /**
   * Stays null until setQuestion is called; the question getters check for this.
   */
  private Question question;

  public QuestionMapper(Context context) {
    this.context = context;
  }

  public void setQuestion(Question question) {
    this.question = question;
  }

  public String getQuestionTitleText() {
    String questionTitleText = "";
    if (question != null) {
      // The question id is substituted into the question_title_text resource pattern using the
      // configuration locale.
      questionTitleText = String.format(context.getResources().getConfiguration().locale,
          context.getString(R.string.question_title_text), question.get_id());
    }
    LoggingUtil.d(TAG, ".getQuestionTitleText() return: " + questionTitleText);
    return questionTitleText;
  }

  public String getQuestionText() {
    String questionText = "";
    if (question != null) {
      questionText = question.getQuestion();
    }
    LoggingUtil.d(TAG, ".getQuestionText() return: " + questionText);
    return questionText;
  }

  /**
   * A positive count becomes locale-formatted digits, for example 3 gives "3". Zero or a negative
   * count gives "+".
   */
  public String getHintBadgeText(int hintsAvailable) {
    String hintText;
    if (hintsAvailable > 0) {
      NumberFormat numberFormat = NumberFormat.getInstance();
      hintText = numberFormat.format(hintsAvailable);
    } else {
      hintText = "+";
    }
    LoggingUtil.d(TAG, ".getHintBadgeText() for hintsAvailable: " + hintsAvailable + " return: " + hintText);
    return hintText;
  }

  /**
   * Holds the correct answer plus three wrong ones, so the correct answer's position is random on
   * each call and callers must find it by text. With no question set, the list is empty and the
   * shuffle does nothing.
   */
  public List<String> getShuffledAnswerList() {
    List<String> answers = new ArrayList<>();
    if (question != null) {
      answers.add(question.getCorrectAnswer());
      answers.add(question.getWrongAnswer1());
      answers.add(question.getWrongAnswer2());
      answers.add(question.getWrongAnswer3());
    }
    Collections.shuffle(answers);
    LoggingUtil.d(TAG, ".getShuffledAnswerList() list size: " + answers.size());
    return answers;
  }

  public String getQuestionTimeFromMillis(long questionTimeMillis) {
    // The division is on longs and truncates first, so 19999 ms gives 19 and Math.round leaves it
    // unchanged.
    long questionTimeInSeconds = Math.round(questionTimeMillis / 1000);
    LoggingUtil.d(TAG, ".getQuestionTimeFromMillis() from " + questionTimeMillis + " ms obtained:" +
        " " + questionTimeInSeconds + " seconds.");
    return NumberFormat.getInstance().format(questionTimeInSeconds);
  }
}
