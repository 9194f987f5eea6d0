/*
 * Wraps RxJava observables so their work runs on IO threads and their results arrive on the
 * Android main thread. performAsyncRequest also maps every error through
 * AlertDialogs.throwableToResponseError, and two more entry points just delegate to it. The zip
 * tasks subscribe each source on its own IO thread and combine one item from each into a numbered
 * response object. They pass it through performAsyncRequest and subscribe at once, returning the
 * Subscription that the caller unsubscribes to stop delivery. A failure of any one source ends the
 * zip with that mapped error.
 */
package com.velrivel.android.consumer.api;

import com.velrivel.android.consumer.api.response.FiveResponse;
import com.velrivel.android.consumer.api.response.FourResponse;
import com.velrivel.android.consumer.api.response.SixResponse;
import com.velrivel.android.consumer.api.response.ThreeResponse;
import com.velrivel.android.consumer.api.response.TwoResponse;
import com.velrivel.android.consumer.helper.AlertDialogs;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs API observables off the main thread and delivers their results on it. Failures of the
 * performAsyncRequest family (and of the zip tasks) arrive as ResponseError, built from the
 * server's error body; performAsyncRequestCustom hands on the raw Throwable.
 */
public class NetworkRequest {

    /**
     * Callback for the two-source zip when the caller does not name the result types; the response
     * arrives as a raw TwoResponse.
     */
    public abstract static class NetworkResponseForTwo {
        public abstract void onSuccess(TwoResponse response);
    }

    /**
     * Through the zip tasks, receives the error already mapped by performAsyncRequest.
     */
    public abstract static class NetworkError {
        public abstract void onRespond(Throwable t);
    }

    /**
     * onErrorResumeNext comes before observeOn, so the mapping runs off the main thread and only
     * the mapped error is handed to the main thread.
     */
    public static <T> Observable<T> performAsyncRequest(Observable<T> observable) {
        return observable
                .onErrorResumeNext(t -> Observable.error(AlertDialogs.throwableToResponseError(t)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No error mapping: onError gets the exception exactly as the source raised it.
     */
    public static <T> Observable<T> performAsyncRequestCustom(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Behaves exactly like performAsyncRequest under a separate name.
     */
    public static <T> Observable<T> performAsyncRequestPayeezy(Observable<T> observable) {
        return performAsyncRequest(observable);
    }

    /**
     * Also identical to performAsyncRequest.
     */
    public static <T> Observable<T> performAsyncRequestSecurenet(Observable<T> observable) {
        return performAsyncRequest(observable);
    }

    /**
     * Items keep argument order: o1's item goes to object1 and o2's to object2. Both the success
     * and error actions run on the main thread.
     */
    public static <T1, T2> Subscription asyncZipTaskForTwo(Observable<T1> o1, Observable<T2> o2,
                                                           Action1<? super TwoResponse<T1, T2>> onSuccess, Action1<Throwable> onError) {
        // Both sources start in parallel through io; the outer subscribeOn added by
        // performAsyncRequest only moves the subscription to the zip itself.
        return performAsyncRequest(Observable.zip(io(o1), io(o2), (r1, r2) -> {
            TwoResponse<T1, T2> response = new TwoResponse<>();
            response.object1 = r1;
            response.object2 = r2;
            return response;
        })).subscribe(onSuccess, onError);
    }

    public static Subscription asyncZipTaskForTwo(Observable<?> o1, Observable<?> o2, NetworkResponseForTwo onSuccess, NetworkError onError) {
        // Turns the abstract callbacks into Action1s and lets the generic overload do the work.
        return asyncZipTaskForTwo(o1, o2, response -> onSuccess.onSuccess(response), onError::onRespond);
    }

    public static <T1, T2, T3> Subscription asyncZipTaskForThree(Observable<T1> o1, Observable<T2> o2, Observable<T3> o3,
                                                                 Action1<? super ThreeResponse<T1, T2, T3>> onSuccess, Action1<Throwable> onError) {
        // Same pattern with three sources; object1 to object3 follow argument order.
        return performAsyncRequest(Observable.zip(io(o1), io(o2), io(o3), (r1, r2, r3) -> {
            ThreeResponse<T1, T2, T3> response = new ThreeResponse<>();
            response.object1 = r1;
            response.object2 = r2;
            response.object3 = r3;
            return response;
        })).subscribe(onSuccess, onError);
    }

    public static <T1, T2, T3, T4> Subscription asyncZipTaskForFour(Observable<T1> o1, Observable<T2> o2, Observable<T3> o3, Observable<T4> o4,
                                                                    Action1<? super FourResponse<T1, T2, T3, T4>> onSuccess, Action1<Throwable> onError) {
        // Four sources, each on its own IO thread; nothing is emitted until all four have produced
        // an item.
        return performAsyncRequest(Observable.zip(io(o1), io(o2), io(o3), io(o4), (r1, r2, r3, r4) -> {
            FourResponse<T1, T2, T3, T4> response = new FourResponse<>();
            response.object1 = r1;
            response.object2 = r2;
            response.object3 = r3;
            response.object4 = r4;
            return response;
        })).subscribe(onSuccess, onError);
    }

    public static <T1, T2, T3, T4, T5> Subscription asyncZipTaskForFive(Observable<T1> o1, Observable<T2> o2, Observable<T3> o3, Observable<T4> o4, Observable<T5> o5,
                                                                        Action1<? super FiveResponse<T1, T2, T3, T4, T5>> onSuccess, Action1<Throwable> onError) {
        // Five sources; the error of whichever source fails first ends the whole zip.
        return performAsyncRequest(Observable.zip(io(o1), io(o2), io(o3), io(o4), io(o5), (r1, r2, r3, r4, r5) -> {
            FiveResponse<T1, T2, T3, T4, T5> response = new FiveResponse<>();
            response.object1 = r1;
            response.object2 = r2;
            response.object3 = r3;
            response.object4 = r4;
            response.object5 = r5;
            return response;
        })).subscribe(onSuccess, onError);
    }

    public static <T1, T2, T3, T4, T5, T6> Subscription asyncZipTaskForSix(Observable<T1> o1, Observable<T2> o2, Observable<T3> o3, Observable<T4> o4, Observable<T5> o5, Observable<T6> o6,
                                                                           Action1<? super SixResponse<T1, T2, T3, T4, T5, T6>> onSuccess, Action1<Throwable> onError) {
        // Six sources, combined in argument order into object1 to object6.
        return performAsyncRequest(Observable.zip(io(o1), io(o2), io(o3), io(o4), io(o5), io(o6), (r1, r2, r3, r4, r5, r6) -> {
            SixResponse<T1, T2, T3, T4, T5, T6> response = new SixResponse<>();
            response.object1 = r1;
            response.object2 = r2;
            response.object3 = r3;
            response.object4 = r4;
            response.object5 = r5;
            response.object6 = r6;
            return response;
        })).subscribe(onSuccess, onError);
    }

    /* Each zipped request runs on its own IO thread, so they go out together. */
    private static <T> Observable<T> io(Observable<T> observable) {
        // When a source already has its own subscribeOn, the one nearest the source takes effect,
        // so that source keeps its scheduler.
        return observable.subscribeOn(Schedulers.io());
    }
}
