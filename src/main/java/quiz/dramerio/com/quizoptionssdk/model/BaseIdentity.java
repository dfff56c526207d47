package quiz.dramerio.com.quizoptionssdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every stored model. Cupboard keeps the row id in the _id field, and the bundled JSON
 * names it the same way.
 */
public class BaseIdentity {
    /**
     * A Long, so a model made with the empty constructor has a null id until one is given.
     */
    @SerializedName("_id")
    private Long _id;

    public BaseIdentity() {
    }

    public BaseIdentity(Long _id) {
        this._id = _id;
    }

    public Long get_id() {
        return _id;
    }
}
