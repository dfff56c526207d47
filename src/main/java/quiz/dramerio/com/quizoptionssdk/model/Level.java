/*
 * Data model for one quiz level, read from and written to JSON by Gson through the SerializedName
 * keys and kept locally through Cupboard, with identity handled by BaseIdentity. Callers fill it
 * through the no-arg constructor and the setters, or by id through the other constructor. Every
 * field except numberOfQuestions is both mapped to JSON and stored.
 */
package quiz.dramerio.com.quizoptionssdk.model;

import com.google.gson.annotations.SerializedName;

import nl.qbusict.cupboard.annotation.Ignore;

public class Level extends BaseIdentity {
    /**
     * The boxed Integer and Long fields stay null when the JSON lacks their key, while the int and
     * boolean fields fall back to 0 and false.
     */
    @SerializedName("levelNumber")
    private Integer levelNumber;
    @SerializedName("referenceTime")
    private Long referenceTime;
    @SerializedName("referenceLifeCount")
    private int referenceLifeCount;
    @SerializedName("starsCount")
    private Integer starsCount;
    @SerializedName("isUnlocked")
    private boolean isUnlocked;
    @SerializedName("levelScore")
    private String levelScore;
    /**
     * Cupboard skips this field, so a loaded Level has 0 here until it is set again. Having no
     * SerializedName, it goes through Gson under its field name.
     */
    @Ignore
    private int numberOfQuestions;

    public Level() {
    }

    public Level(Long _id) {
        super(_id);
    }

    public Integer getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(Integer levelNumber) {
        this.levelNumber = levelNumber;
    }

    public Long getReferenceTime() {
        return referenceTime;
    }

    public void setReferenceTime(Long referenceTime) {
        this.referenceTime = referenceTime;
    }

    public int getReferenceLifeCount() {
        return referenceLifeCount;
    }

    public void setReferenceLifeCount(int referenceLifeCount) {
        this.referenceLifeCount = referenceLifeCount;
    }

    public Integer getStarsCount() {
        return starsCount;
    }

    public void setStarsCount(Integer starsCount) {
        this.starsCount = starsCount;
    }

    public int getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public void setNumberOfQuestions(int numberOfQuestions) {
        this.numberOfQuestions = numberOfQuestions;
    }

    public String getLevelScore() {
        return levelScore;
    }

    public void setLevelScore(String levelScore) {
        this.levelScore = levelScore;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public void setUnlocked(boolean unlocked) {
        isUnlocked = unlocked;
    }
}
