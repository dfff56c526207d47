/*
 * Wraps a database repository for quiz models behind one shared instance and turns its RxJava
 * Singles into callback calls. init hands the context to the repository and registers the level,
 * question, cross-promo and wallpaper classes. Most single-type methods run the repository call on
 * the computation scheduler and deliver the result on the Android main thread through
 * IBaseResponse, always as a list. parseInputJSON reads a bundled JSON asset on its own thread,
 * turns three arrays into models and saves them together through saveModelHashMap, whose
 * IBaseListResponse gets one list per type.
 */
package quiz.dramerio.com.quizoptionssdk;

import android.content.Context;

import com.dramerio.database_repository.DatabaseRepository;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quiz.dramerio.com.quizoptionssdk.callback.IBaseListResponse;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseResponse;
import quiz.dramerio.com.quizoptionssdk.helpers.CollectionDeserializer;
import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.CrossPromo;
import quiz.dramerio.com.quizoptionssdk.model.Level;
import quiz.dramerio.com.quizoptionssdk.model.Question;
import quiz.dramerio.com.quizoptionssdk.model.Wallpaper;

public class QuizOptionsSDK {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final QuizOptionsSDK ourInstance = new QuizOptionsSDK();

    public static QuizOptionsSDK getInstance() {
        return ourInstance;
    }

    private QuizOptionsSDK() {
    }

    /**
     * Wallpaper is passed both to registerFieldConverterFactory and to registerType, while the
     * other three model classes only go to registerType.
     */
    public void init(Context context){
        DatabaseRepository.init(context);
        DatabaseRepository.registerFieldConverterFactory(Wallpaper.class);
        DatabaseRepository.registerType(Level.class);
        DatabaseRepository.registerType(Question.class);
        DatabaseRepository.registerType(CrossPromo.class);
        DatabaseRepository.registerType(Wallpaper.class);
    }

    /**
     * The put result is a single object, so onSuccess wraps it in a one-element list to fit
     * IBaseResponse. The Disposable from onSubscribe is not kept, so nothing here can cancel the
     * write.
     */
    public <T extends BaseIdentity> void saveModelObject(T modelObject, final IBaseResponse callback){
        DatabaseRepository.put(modelObject).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    @Override
                    public void onSuccess(T response) {
                        List<T> modelList = new ArrayList<>();
                        modelList.add(response);
                        callback.onSuccess(modelList);
                    }

                    @Override public void onError(Throwable e) {
                        callback.onFailure(e);
                    }
                });
    }

    /**
     * Starts one putAll per map entry and zips them, so the callback fires once, after every save
     * succeeds, or goes to onFailure on the first error. Zip keeps source order, so the lists come
     * back in the map's iteration order. No subscribeOn or observeOn is applied here, unlike the
     * single-object methods.
     */
    public void saveModelHashMap(HashMap<Class<? extends BaseIdentity>, List<? extends BaseIdentity>> modelHashMap, final IBaseListResponse callback){
        List<SingleSource<?>> singles = new ArrayList<>();
        for (List<? extends BaseIdentity> modelList : modelHashMap.values()) {
            singles.add(DatabaseRepository.putAll(modelList));
        }
        Single.zip(singles, new Function<Object[], List<List<BaseIdentity>>>() {
            @SuppressWarnings("unchecked")
            @Override public List<List<BaseIdentity>> apply(Object[] objects) throws Exception {
               // Each zipped value is cast to a list of models. If that fails, the function
               // returns null, which RxJava 2 turns into an error for onError rather than a null
               // success.
               List<List<BaseIdentity>> list;
               try {
                   list= new ArrayList<List<BaseIdentity>>();
                   for (Object item : objects) {
                       list.add((List<BaseIdentity> ) item);
                   }
               } catch (Exception e) {
                   list = null;
               }
               return list;
          }
            }).subscribe(new SingleObserver<List<List<BaseIdentity>>>() {
                @Override public void onSubscribe(Disposable d) {

                 }

                @Override public void onSuccess(List<List<BaseIdentity>> lists) {
                   callback.onSuccess(lists);
                }

                @Override public void onError(Throwable e) {
                    callback.onFailure(e);
            }
            });
    }

    /**
     * As in saveModelObject, the one deleted object comes back wrapped in a one-element list.
     */
    public <T extends BaseIdentity> void deleteModelObject(T modelObject, final IBaseResponse callback){
        DatabaseRepository.delete(modelObject).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(T response) {
                        List<T> modelList = new ArrayList<>();
                        modelList.add(response);
                        callback.onSuccess(modelList);
                    }

                    @Override public void onError(Throwable e) {
                        callback.onFailure(e);
                    }
                });
    }

    /**
     * The repository already answers with a list, so it reaches the callback unchanged.
     */
    public <T extends BaseIdentity> void deleteModelObjectList(List<T> modelObjectList, final IBaseResponse callback){
        DatabaseRepository.deleteAll(modelObjectList).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<T>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<T> response) {
                        callback.onSuccess(response);
                    }

                    @Override public void onError(Throwable e) {
                        callback.onFailure(e);
                    }
                });
    }

    /**
     * _id is unboxed before the repository call, so a null id throws NullPointerException on the
     * caller's thread instead of reaching onFailure.
     */
    public <T extends BaseIdentity> void getModelObjectByID(Class<T> clazz, Long _id, final IBaseResponse callback){
        DatabaseRepository.get(clazz, _id.longValue()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<T>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<T> ts) {
                        callback.onSuccess(ts);
                    }

                    @Override public void onError(Throwable e) {
                        callback.onFailure(e);
                    }
                });
    }

    /**
     * selection and args go to the repository as given; args comes last because a varargs
     * parameter must be the final one.
     */
    public <T extends BaseIdentity> void  getModelObjectBySelection(Class<T> clazz, String selection, final IBaseResponse callback, String... args){
        DatabaseRepository.get(clazz, selection, args).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<T>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<T> ts) {
                        callback.onSuccess(ts);
                    }

                    @Override public void onError(Throwable e) {
                        callback.onFailure(e);
                    }
                });
    }

    /**
     * Returns the repository Single untouched, with no schedulers applied, so the caller chooses
     * the threads.
     */
    public <T> Single<List<T>> getAll(Class<T> type){
       return DatabaseRepository.getAll(type);
    }

    /**
     * This callback form of getAll is what the two level methods below build on.
     */
    public <T extends BaseIdentity> void  getAll(Class<T> clazz, final IBaseResponse callback){
        DatabaseRepository.getAll(clazz).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<T>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<T> ts) {
                        callback.onSuccess(ts);
                    }

                    @Override public void onError(Throwable e) {
                        callback.onFailure(e);
                    }
                });
    }

    /**
     * Walks the levels in the order the repository returns them. Example: unlocked flags true,
     * true, false, true give the second level, because the scan stops at the third.
     */
    public void getLastUnlockedLevel(final IBaseResponse responseCallback){
        QuizOptionsSDK.getInstance().getAll(Level.class, new IBaseResponse() {
            @Override public <T extends BaseIdentity> void onSuccess(List<T> result) {
                // This is an unchecked cast that relies on getAll(Level.class) handing back Level
                // objects.
                List<Level> levelList = (List<Level>) result;
                Level lastUnlockedLevel = null;
                // levels are unlocked in order; stop at the first locked one
                for (Level level : levelList) {
                    if(level.isUnlocked()) {
                        lastUnlockedLevel = level;
                    } else {
                        break;
                    }
                }
                // If the list is empty or the first level is locked, lastUnlockedLevel stays null
                // and the callback gets a one-element list holding null.
                List<Level> lastUnlockedLevelList = new ArrayList<>();
                lastUnlockedLevelList.add(lastUnlockedLevel);
                responseCallback.onSuccess(lastUnlockedLevelList);
            }

            @Override public void onFailure(Throwable throwable) { responseCallback.onFailure(throwable); }
        });
    }

    /**
     * Loads all levels and, only after that succeeds, all questions, then counts for each level
     * the questions whose level id equals its id. The counts are written into the loaded Level
     * objects and that same list goes to the callback. Example: level ids 1 and 2 with question
     * level ids 1, 2, 2 give counts 1 and 2. Every level scans every question, so the work grows
     * as levels times questions.
     */
    public void getAllLevelsWithNoOfQuestionsPerLevel(final IBaseResponse responseCallback){
        QuizOptionsSDK.getInstance().getAll(Level.class, new IBaseResponse() {
            @Override public <T extends BaseIdentity> void onSuccess(List<T> result) {
                final List<Level> levelList = (List<Level>) result;
                QuizOptionsSDK.getInstance().getAll(Question.class, new IBaseResponse() {
                    @Override public <T extends BaseIdentity> void onSuccess(List<T> result) {

                        final List<Question> questionList = (List<Question>) result;
                        for (Level level : levelList) {
                            int numberOfQuestions = 0;
                            for (Question question : questionList) {
                                if(level.get_id().equals(question.getLevelID()))
                                    numberOfQuestions++;
                            }
                            level.setNumberOfQuestions(numberOfQuestions);
                        }
                        responseCallback.onSuccess(levelList);
                    }

                    @Override public void onFailure(Throwable throwable) { responseCallback.onFailure(throwable); }
                });
            }

            @Override public void onFailure(Throwable throwable) { responseCallback.onFailure(throwable); }
        });
    }

    /**
     * Each call starts a new plain thread, so parsing and the failure callback for JSON or null
     * errors run off the main thread.
     */
    public void parseInputJSON(final Context context, final IBaseListResponse callback) {
        Thread thread = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    // If the asset cannot be read, loadJSONFromAssets returns null; the JSONObject
                    // constructor is then passed null and throws NullPointerException.
                    JSONObject obj = new JSONObject(loadJSONFromAssets(context));
                    // optJSONArray returns null for a missing key, and convertFromJsonArray then
                    // throws NullPointerException on length; it fails through the callback too.
                    JSONArray levelsJSONArray = obj.optJSONArray("levels");
                    JSONArray questionsJSONArray = obj.optJSONArray("questions");
                    JSONArray crossPromosJSONArray = obj.optJSONArray("crossPromos");
                    // Parsing levels also marks the level with id 1 unlocked, inside
                    // CollectionDeserializer.
                    List<Level> levelList = CollectionDeserializer.convertFromJsonArray(levelsJSONArray, Level.class);
                    List<Question> questionList = CollectionDeserializer.convertFromJsonArray(questionsJSONArray, Question.class);
                    List<CrossPromo> crossPromoList = CollectionDeserializer.convertFromJsonArray(crossPromosJSONArray, CrossPromo.class);
                    // A LinkedHashMap keeps insertion order, which fixes the order of the lists
                    // saveModelHashMap reports: index 0 levels, 1 questions, 2 cross-promos.
                    HashMap<Class<? extends BaseIdentity>, List<? extends BaseIdentity>> modelMap = new LinkedHashMap();
                    modelMap.put(Level.class,levelList);
                    modelMap.put(Question.class,questionList);
                    modelMap.put(CrossPromo.class,crossPromoList);
                    // The save starts from this background thread, and saveModelHashMap adds no
                    // scheduler, so its callbacks are not moved to the main thread.
                    saveModelHashMap(modelMap,callback);
                } catch (JSONException | NullPointerException e) {
                    callback.onFailure(e);
                }
            }
        });
        thread.start();
    }

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes the bytes as
     * UTF-8. An IOException, such as a missing asset, is printed and the method returns null.
     */
    private String loadJSONFromAssets(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("tme-quiz-options.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
