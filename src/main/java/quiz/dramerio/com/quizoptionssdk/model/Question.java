package quiz.dramerio.com.quizoptionssdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One question of a level, with its right answer and three wrong ones; levelID holds the _id of
 * the level it belongs to and is queried as the "levelID" column.
 */
public class Question extends BaseIdentity {
    /**
     * Boxed, so two Longs compared with == test identity; compare with equals or against a long
     * value.
     */
    @SerializedName("levelID")
    private Long levelID;
    @SerializedName("question")
    private String question;
    @SerializedName("correctAnswer")
    private String correctAnswer;
    @SerializedName("wrongAnswer1")
    private String wrongAnswer1;
    @SerializedName("wrongAnswer2")
    private String wrongAnswer2;
    @SerializedName("wrongAnswer3")
    private String wrongAnswer3;
    /**
     * Boxed Boolean that is null until set. Unboxing it then, as in an if, throws
     * NullPointerException.
     */
    @SerializedName("questionAnswered")
    private Boolean questionAnswered;

    public Question() {
    }

    public Question(Long _id) {
        super(_id);
    }

    public Long getLevelID() {
        return levelID;
    }

    public String getQuestion() {
        return question;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getWrongAnswer1() {
        return wrongAnswer1;
    }

    public String getWrongAnswer2() {
        return wrongAnswer2;
    }

    public String getWrongAnswer3() {
        return wrongAnswer3;
    }

    public Boolean isQuestionAnswered() {
        return questionAnswered;
    }

    /**
     * Takes a primitive, so once set the flag is never null again.
     */
    public void setQuestionAnswered(boolean questionAnswered) {
        this.questionAnswered = questionAnswered;
    }
}
