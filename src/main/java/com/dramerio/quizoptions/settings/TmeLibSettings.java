package com.dramerio.quizoptions.settings;

import com.google.gson.annotations.SerializedName;
import com.dramerio.tmelib.TmeCustomSettings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.CrossPromo;
import quiz.dramerio.com.quizoptionssdk.model.Level;
import quiz.dramerio.com.quizoptionssdk.model.Question;
import quiz.dramerio.com.quizoptionssdk.model.Wallpaper;

/************************************ handling data settings ************************************/
/** Extends TmeCustomSettings with the app's customized model classes
 * */
public class TmeLibSettings extends TmeCustomSettings {

    // @SerializedName: this annotation refers to the name of the corresponding key in the json file
    @SerializedName("levels")
    List<Level> levelList;

    /**
     * Each field is filled by Gson from the json key named in its annotation; renaming a field
     * does not change the key it reads.
     */
    @SerializedName("questions")
    List<Question> questionList;

    @SerializedName("crossPromos")
    List<CrossPromo> crossPromoList;

    @SerializedName("wallpapers")
    List<Wallpaper> wallpaperList;

    /************** array of objects getters **************/
    public List<Level> getLevelList() {
        // Returns the field itself, so changes to the returned list change the settings' own list.
        return levelList;
    }
    public List<Question> getQuestionList() {
        return questionList;
    }
    public List<CrossPromo> getCrossPromoList() {
        return crossPromoList;
    }
    public List<Wallpaper> getWallpaperList() {
        return wallpaperList;
    }

    /**
     * This will return a map that holds all the arrays of objects
     * where key: is the corresponded class
     *       value: is an array of the corresponded class
     * */
    public HashMap<Class<? extends BaseIdentity>, List<? extends BaseIdentity>> getModelMap(){
        // A LinkedHashMap keeps insertion order, so callers that iterate the map see Level,
        // Question, CrossPromo, Wallpaper in that order.
        HashMap<Class<? extends BaseIdentity>, List<? extends BaseIdentity>> modelMap = new LinkedHashMap<>();
        // Values are the deserialized lists as they stand; a key absent from the json leaves its
        // list null, and the map entry then holds null.
        modelMap.put(Level.class, levelList);
        modelMap.put(Question.class, questionList);
        modelMap.put(CrossPromo.class, crossPromoList);
        modelMap.put(Wallpaper.class, wallpaperList);
        return modelMap;
    }

}
