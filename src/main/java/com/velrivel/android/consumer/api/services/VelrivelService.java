/*
 * Wraps Rx request observables in subscriptions and checks runtime permissions. Each service
 * overload hands the observable to a matching NetworkRequest method. It then subscribes the
 * caller's success, error and optional completion actions, and returns the Subscription so the
 * caller can unsubscribe. OnSuccess and OnError let callers pass abstract-class callbacks, which
 * one overload adapts to the Action1 form. The permission checks are independent static queries on
 * a Context.
 */
package com.velrivel.android.consumer.api.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.model.error.ResponseError;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class VelrivelService {

    /**
     * The raw cast lets a ResponseError handler stand in for the Throwable error callback. This
     * only holds if every error reaching subscribe is a ResponseError; any other error type makes
     * the handler call fail with a ClassCastException.
     */
    public static <T> Subscription serviceOutsidePayeezy(Observable<T> observable, final Action1<? super T> servicePerformAction, final Action1<ResponseError> serviceFailedAction) {
        return NetworkRequest.performAsyncRequestPayeezy(observable).subscribe(servicePerformAction, (Action1) serviceFailedAction);
    }

    public static <T> Subscription serviceOutsideSecurenet(Observable<T> observable, final Action1<? super T> servicePerformAction, final Action1<ResponseError> serviceFailedAction) {
        return NetworkRequest.performAsyncRequestSecurenet(observable).subscribe(servicePerformAction, (Action1) serviceFailedAction);
    }

    public static <T> Subscription service(Observable<T> observable, final Action1<? super T> servicePerformAction, final Action1<? super ResponseError> serviceFailedAction) {
        return NetworkRequest.performAsyncRequest(observable).subscribe(servicePerformAction, (Action1) serviceFailedAction);
    }

    /**
     * Unlike the other overloads, the error action takes Throwable, so no cast is needed and any
     * error type reaches it.
     */
    public static <T> Subscription serviceCustom(Observable<T> observable, final Action1<? super T> onNext, final Action1<Throwable> onError) {
        return NetworkRequest.performAsyncRequestCustom(observable).subscribe(onNext, onError);
    }

    public static <T> Subscription service(Observable<T> observable, final Action1<? super T> servicePerformAction, final Action1<? super ResponseError> serviceFailedAction, Action0 serviceCompletedAction) {
        return NetworkRequest.performAsyncRequest(observable).subscribe(servicePerformAction, (Action1) serviceFailedAction, serviceCompletedAction);
    }

    public abstract static class OnSuccess<T> {
        public abstract void onSuccess(T response);
    }

    public abstract static class OnError {
        public abstract void onError(ResponseError error);
    }

    public static <T> Subscription service(Observable<T> observable, final OnSuccess<T> onSuccess, final OnError onError) {
        // Method references adapt the two callback objects to Action1, and the three-argument
        // overload then does the work.
        return service(observable, onSuccess::onSuccess, onError::onError);
    }

    /**
     * True only when both fine and coarse location are granted; if either is missing the result is
     * false.
     */
    public static boolean checkPermission(final Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkCameraPermission(final Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkFingerprintPermission(final Context context){
        // On API 28 and up USE_BIOMETRIC is checked, and on 23 to 27 USE_FINGERPRINT, so API 26
        // checks USE_FINGERPRINT. Below 23 the result is always false.
        if(Build.VERSION.SDK_INT >= 28){
                return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED;
        } else if ( Build.VERSION.SDK_INT >= 23){
            return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }
}
