/*
 * Stand-in for the RxCupboard library (nl.nl2312.rxcupboard2), which no registry serves: each call
 * runs the matching Cupboard operation when the returned Single or Observable is subscribed to.
 */
package nl.nl2312.rxcupboard2;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Single;
import nl.qbusict.cupboard.DatabaseCompartment;

public class RxDatabase {
    private final DatabaseCompartment compartment;

    RxDatabase(DatabaseCompartment compartment) {
        this.compartment = compartment;
    }

    /**
     * Inserts or updates the entity; Cupboard sets its _id, and the same entity is emitted.
     */
    public <T> Single<T> put(final T entity) {
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                compartment.put(entity);
                return entity;
            }
        });
    }

    public <T> Single<T> delete(final T entity) {
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                compartment.delete(entity);
                return entity;
            }
        });
    }

    public <T> Single<Boolean> delete(final Class<T> type, final long id) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return compartment.delete(type, id);
            }
        });
    }

    public <T> Single<Long> delete(final Class<T> type, final String selection, final String... selectionArgs) {
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() {
                return (long) compartment.delete(type, selection, selectionArgs);
            }
        });
    }

    public <T> Single<Long> deleteAll(final Class<T> type) {
        return delete(type, null);
    }

    public <T> DatabaseCompartment.QueryBuilder<T> buildQuery(Class<T> type) {
        return compartment.query(type);
    }

    /**
     * Emits every entity the query finds, read when subscribed to.
     */
    public <T> Observable<T> query(final DatabaseCompartment.QueryBuilder<T> query) {
        return Observable.defer(new Callable<Observable<T>>() {
            @Override
            public Observable<T> call() {
                return Observable.fromIterable(query.list());
            }
        });
    }
}
