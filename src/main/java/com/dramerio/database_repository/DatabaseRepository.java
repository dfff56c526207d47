/*
 * Gives the app one SQLite database whose tables come from Cupboard-mapped classes, with reactive
 * put, delete, count and query calls that return RxJava Singles. init must run first, since it
 * builds the single instance that every static method reads. registerType must then run for each
 * mapped class, because only it assigns the RxDatabase that all reads and writes go through. List
 * fields are stored as JSON text through a Gson converter factory, and
 * registerFieldConverterFactory can add a Gson converter for a further type by rebuilding the
 * Cupboard.
 */
package com.dramerio.database_repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import nl.nl2312.rxcupboard2.RxCupboard;
import nl.nl2312.rxcupboard2.RxDatabase;
import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;

public class DatabaseRepository extends SQLiteOpenHelper {
    /**
     * Set only by init; every static method dereferences it, so calling any of them before init
     * fails.
     */
    private static DatabaseRepository instance;
    private static String DATABASE_NAME = "QuizOptions2018.db";
    private static final int DATABASE_VERSION = 1;
    private Cupboard cupboard;
    private RxDatabase rxDatabase;
    private Gson gson;

    private DatabaseRepository(Context context) {
        // The application context is used so the helper does not hold on to an Activity that may
        // be destroyed.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);

        this.gson = new Gson();
        GsonListFieldConverterFactory fieldConverterFactory = new GsonListFieldConverterFactory(this.gson);
        // The list converter is registered at build time, so the first tables created already map
        // List fields to TEXT columns.
        cupboard = new CupboardBuilder().useAnnotations().registerFieldConverterFactory(fieldConverterFactory).build();
    }

    public static void init(Context context) {
        // Each call replaces the instance, and any types registered on the previous one have to be
        // registered again.
        instance = new DatabaseRepository(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, on the first getWritableDatabase call when the file does not exist yet, and
        // creates tables only for the types registered at that moment.
        cupboard.withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // this method WILL be called after you will increase your DB version
        cupboard.withDatabase(db).upgradeTables();
    }

    public static void registerTypes(List<Class> typesToMap) {
        for (Class typeToMap : typesToMap) {
            registerType(typeToMap);
        }
    }

    public static void registerType(Class typeToMap) {
        // The first getWritableDatabase call below opens the file and can trigger onCreate, which
        // already sees this type.
        instance.cupboard.register(typeToMap);
        // Rebuilt on every registration, so the RxDatabase picks up the current Cupboard and all
        // types registered so far.
        instance.rxDatabase = RxCupboard.with(instance.cupboard, instance.getWritableDatabase());
        // create or update the table of the newly registered type
        instance.cupboard.withDatabase(instance.getWritableDatabase()).upgradeTables();
    }

    public static void registerFieldConverterFactory (Class typeToMap) {
        // Starts a builder from the current Cupboard, and the new converter is added on top of it.
        // rxDatabase keeps the old Cupboard until the next registerType call.
        CupboardBuilder cupboardBuilder = new CupboardBuilder(instance.cupboard);
        GsonFieldConverterFactory fieldConverterFactory = new GsonFieldConverterFactory(instance.gson, typeToMap);
        cupboardBuilder.registerFieldConverterFactory(fieldConverterFactory);
        instance.cupboard = cupboardBuilder.build();
    }

    public static <T> Single<T> put (T itemToPut) {
        return instance.rxDatabase.put(itemToPut);
    }

    public static <T> Single<List<T>> putAll (final List<T> itemsToPut) {
        // Each put is only created here and runs when the zipped Single is subscribed.
        List<Single<T>> singleList = new ArrayList<>();
        for (T itemToPut : itemsToPut) {
            singleList.add(DatabaseRepository.put(itemToPut));
        }
        // zip emits once after every put succeeds, with results in input order. With an empty
        // input list, RxJava's zip signals NoSuchElementException rather than an empty list.
        return Single.zip(singleList, new Function<Object[], List<T>>() {
            @Override
            public List<T> apply(Object[] objects) throws Exception {
                try {
                    List<T> items = new ArrayList<>();
                    for (Object o : objects) {
                        items.add((T) o);
                    }
                    return items;
                } catch (Exception e) {
                    return null;
                }
            }
        });
    }

    public static <T> Single<T> delete (T itemToDelete) {
        return instance.rxDatabase.delete(itemToDelete);
    }

    public static <T> Single<Boolean> delete (Class<T> type, long id) {
        return instance.rxDatabase.delete(type, id);
    }

    public static <T> Single<Long> delete(Class<T> type, String where, String... whereArgs) {
        return instance.rxDatabase.delete(type, where, whereArgs);
    }

    public static <T> Single<Long> deleteAll(Class<T> type) {
        return instance.rxDatabase.deleteAll(type);
    }

    public static <T> Single<List<T>> deleteAll(List<T> items) {
        // Starting from empty means an empty input list yields an empty list.
        Observable<T> deleteObservable = Observable.empty();
        for (T itemToDelete : items) {
            // Merged rather than concatenated, so the result list follows the order in which the
            // deletes complete, not the input order.
            deleteObservable = deleteObservable.mergeWith(DatabaseRepository.delete(itemToDelete).toObservable());
        }
        return deleteObservable.toList();
    }

    public static <T> Single<Long> getCount(Class<T> type) {
        return instance.rxDatabase.query(instance.rxDatabase.buildQuery(type)).count();
    }

    public static <T> Single<List<T>> get (Class<T> type, long id) {
        // Matches on the _id column, so the list is empty when no row has that id.
        return instance.rxDatabase.query(instance.rxDatabase.buildQuery(type)
                .withSelection("_id = ?", String.valueOf(id))).toList();
    }

    public static <T> Single<List<T>> get(Class<T> type, String query, String... whereArgs) {
        return instance.rxDatabase.query(instance.rxDatabase.buildQuery(type).withSelection(query, whereArgs)).toList();
    }

    public static <T> Single<List<T>> getAll(Class<T> type) {
        return instance.rxDatabase.query(instance.rxDatabase.buildQuery(type)).toList();
    }
}
