/*
 * Looks up the question screen's widgets from an inflated root view once and keeps them, so
 * fragment code can reach them through getters. The constructor also tints the three images and
 * configures the progress bar. If the root view is null, every field stays null and the getters
 * return null. getButtonByAnswer maps an answer's text back to one of the four buttons, and
 * resetButtonsBackgroundColor gives all four the accent colour again.
 */
package com.dramerio.quizoptions.fragments.question.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.utils.LoggingUtil;
import com.dramerio.quizoptions.utils.view.StepProgressBar;

import java.text.NumberFormat;

public class QuestionFragmentViews {

  private static final String TAG = QuestionFragmentViews.class.getSimpleName();
  /**
   * Used for colour lookups in the setup methods.
   */
  private Context context;
  private LinearLayout banner;
  private ImageView headerBackgroundImage;
  private ImageView imageOne;
  private ImageView imageTwo;
  private ImageView imageThree;
  private StepProgressBar progressBar;
  private TextView questionTime;
  private AppCompatTextView questionText;
  private Button button1;
  private Button button2;
  private Button button3;
  private Button button4;

  private LinearLayout hintContainer;
  private AppCompatTextView hintBadgeText;

  public QuestionFragmentViews(Context context, View rootView) {
    this.context = context;
    initializeItems(rootView);
  }

  /**
   * All lookups must finish before setupImages and setupProgressBar run, because both dereference
   * the fields found here.
   */
  private void initializeItems(View rootView) {
    if (rootView != null) {
      banner = rootView.findViewById(R.id.banner);
      headerBackgroundImage = rootView.findViewById(R.id.header_background_image);
      progressBar = rootView.findViewById(R.id.level_progress_bar);
      questionTime = rootView.findViewById(R.id.question_time_text);
      // Initial text is the 20 seconds of a question, formatted in the default locale.
      questionTime.setText(NumberFormat.getInstance().format(20));
      imageOne = rootView.findViewById(R.id.image_one);
      imageTwo = rootView.findViewById(R.id.image_two);
      imageThree = rootView.findViewById(R.id.image_three);
      questionText = rootView.findViewById(R.id.question_text);
      button1 = rootView.findViewById(R.id.button1);
      button2 = rootView.findViewById(R.id.button2);
      button3 = rootView.findViewById(R.id.button3);
      button4 = rootView.findViewById(R.id.button4);
      hintContainer = rootView.findViewById(R.id.hint_container);
      hintBadgeText = rootView.findViewById(R.id.hint_badge_text);

      setupImages();
      setupProgressBar();
    }
  }


  /**
   * Applies a white colour filter in DST_ATOP mode to the current drawable of each of the three
   * images.
   */
  private void setupImages() {
    imageOne.getDrawable()
        .setColorFilter(ContextCompat.getColor(context, R.color.white),
            PorterDuff.Mode.DST_ATOP);
    imageTwo.getDrawable()
        .setColorFilter(ContextCompat.getColor(context, R.color.white),
            PorterDuff.Mode.DST_ATOP);
    imageThree.getDrawable()
        .setColorFilter(ContextCompat.getColor(context, R.color.white),
            PorterDuff.Mode.DST_ATOP);
  }

  /**
   * Sets the bar's background to white and its progress to the accent colour, with a progress
   * duration of 1000.
   */
  private void setupProgressBar() {
    progressBar.setBackgroundTint(ContextCompat.getColor(context, R.color.white));
    progressBar.setProgressTint(ContextCompat.getColor(context, R.color.colorAccent));
    progressBar.setProgressDuration(1000);
  }

  public LinearLayout getBanner() {
    return banner;
  }

  public ImageView getHeaderBackgroundImage() {
    return headerBackgroundImage;
  }

  public StepProgressBar getProgressBar() {
    return progressBar;
  }

  public TextView getQuestionTime() {
    return questionTime;
  }

  public ImageView getImageOne() {
    return imageOne;
  }

  public ImageView getImageTwo() {
    return imageTwo;
  }

  public ImageView getImageThree() {
    return imageThree;
  }

  public TextView getQuestionText() {
    return questionText;
  }

  public Button getButton1() {
    return button1;
  }

  public Button getButton2() {
    return button2;
  }

  public Button getButton3() {
    return button3;
  }

  public Button getButton4() {
    return button4;
  }

  public LinearLayout getHintContainer() {
    return hintContainer;
  }

  public AppCompatTextView getHintBadgeText() {
    return hintBadgeText;
  }

  /**
   * Checks the buttons in order 1 to 4 and returns the first whose text equals the answer. If two
   * buttons show the same text, the lower-numbered one wins. When no button matches, the result is
   * null and callers must handle that.
   */
  public View getButtonByAnswer(@NonNull String answer) {
    View foundButton;
    LoggingUtil.d(TAG, ".getButtonByAnswer() answer is: " + answer);
    LoggingUtil.d(TAG, ".getButtonByAnswer() button 1 text is: " + button1.getText());
    LoggingUtil.d(TAG, ".getButtonByAnswer() button 2 text is: " + button2.getText());
    LoggingUtil.d(TAG, ".getButtonByAnswer() button 3 text is: " + button3.getText());
    LoggingUtil.d(TAG, ".getButtonByAnswer() button 4 text is: " + button4.getText());
    if (button1.getText().equals(answer)) {
      LoggingUtil.d(TAG, ".getButtonByAnswer() returning button1: " + button1);
      foundButton = button1;
    } else if (button2.getText().equals(answer)) {
      LoggingUtil.d(TAG, ".getButtonByAnswer() returning button2: " + button2);
      foundButton = button2;
    } else if (button3.getText().equals(answer)) {
      LoggingUtil.d(TAG, ".getButtonByAnswer() returning button3: " + button3);
      foundButton = button3;
    } else if (button4.getText().equals(answer)) {
      LoggingUtil.d(TAG, ".getButtonByAnswer() returning button4: " + button4);
      foundButton = button4;
    } else {
      LoggingUtil.d(TAG, ".getButtonByAnswer() returning null ");
      foundButton = null;
    }
    return foundButton;
  }

  /**
   * Uses the passed context, not the stored one, to give all four buttons the same accent colour.
   */
  public void resetButtonsBackgroundColor(Context context) {
    int colorForButton = ContextCompat.getColor(context, R.color.colorAccent);
    button1.setBackgroundColor(colorForButton);
    button2.setBackgroundColor(colorForButton);
    button3.setBackgroundColor(colorForButton);
    button4.setBackgroundColor(colorForButton);
  }
}
