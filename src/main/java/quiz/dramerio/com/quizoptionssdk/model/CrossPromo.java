package quiz.dramerio.com.quizoptionssdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A sister quiz app promoted on the main screen and in the topic list; colorHEX is a "#RRGGBB"
 * colour and packageName its store id.
 */
public class CrossPromo extends BaseIdentity {
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("colorHEX")
    private String colorHEX;
    @SerializedName("logoImageURL")
    private String logoImageURL;
    @SerializedName("coverImageURL")
    private String coverImageURL;
    @SerializedName("packageName")
    private String packageName;

    /**
     * There are no setters, so the private fields get values only by reflection, from JSON or
     * stored rows.
     */
    public CrossPromo() {
    }

    /**
     * Only the id is set here; every other field stays null.
     */
    public CrossPromo(Long _id) {
        super(_id);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getColorHEX() {
        return colorHEX;
    }

    public String getLogoImageURL() {
        return logoImageURL;
    }

    public String getCoverImageURL() {
        return coverImageURL;
    }

    public String getPackageName() {
        return packageName;
    }
}
