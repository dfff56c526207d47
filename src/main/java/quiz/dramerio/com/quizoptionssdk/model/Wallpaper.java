/*
 * Data model for a wallpaper entry: only a preview URL, mapped to the JSON key previewUrl by Gson,
 * with identity handled by BaseIdentity.
 */
package quiz.dramerio.com.quizoptionssdk.model;

import com.google.gson.annotations.SerializedName;

public class Wallpaper extends BaseIdentity{
    @SerializedName("previewUrl")
    private String previewUrl;

    public Wallpaper() {
    }

    public Wallpaper(Long _id) {
        super(_id);
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }
}
