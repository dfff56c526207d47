/*
 * Turns a JSON array into typed model objects by reparsing each element's JSON text with Gson. It
 * marks the level whose id is 1 as unlocked.
 */
package quiz.dramerio.com.quizoptionssdk.helpers;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.Level;

public class CollectionDeserializer {
    private static final String TAG = CollectionDeserializer.class.getSimpleName();

    /**
     * If get throws JSONException, the loop stops and the error is only logged, so the caller gets
     * just the objects parsed before it. A null array throws NullPointerException out to the
     * caller.
     */
    public static <T extends BaseIdentity> List<T> convertFromJsonArray(JSONArray jsonArray, Class<T> clazz) {
        List<T> listOfObjects = new ArrayList<T>();
        try {
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                String json = jsonArray.get(i).toString();
                T object = gson.fromJson(json, clazz);
                // the first level is always unlocked
                if (object instanceof Level) {
                    if(object.get_id() == 1)
                        ((Level) object).setUnlocked(true);
                }
                listOfObjects.add(object);
            }
        } catch (JSONException ex) {
            Log.e(TAG, ".convertFromJsonArray() failed with exception: " + ex.getMessage());
        }
        return listOfObjects;
    }
}
