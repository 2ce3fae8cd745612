// Stand-in for androidx.room:room-rxjava2 2.2.5 (not on Maven Central): the RxRoom calls the committed and the generated DAOs make.
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {

    /** Emitted once on subscription and again each time one of the tables changes. */
    public static final Object NOTHING = new Object();

    public static Observable<Object> createObservable(final RoomDatabase database, final String... tableNames) {
        return Observable.create(emitter -> {
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    emitter.onNext(NOTHING);
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setDisposable(Disposables.fromAction(
                    () -> database.getInvalidationTracker().removeObserver(observer)));
            emitter.onNext(NOTHING);
        });
    }

    /** Runs the query on the database's executor at first and after every change; a null result is skipped. */
    public static <T> Observable<T> createObservable(final RoomDatabase database, final boolean inTransaction,
                                                     final String[] tableNames, final Callable<T> callable) {
        Executor executor = inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor();
        Scheduler scheduler = Schedulers.from(executor);
        final Maybe<T> maybe = Maybe.fromCallable(callable);
        return createObservable(database, tableNames)
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .flatMapMaybe(o -> maybe);
    }

    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }

    /** As createObservable, as a Flowable that keeps the latest result. */
    public static <T> Flowable<T> createFlowable(final RoomDatabase database, final boolean inTransaction,
                                                 final String[] tableNames, final Callable<T> callable) {
        return createObservable(database, inTransaction, tableNames, callable).toFlowable(BackpressureStrategy.LATEST);
    }
}
