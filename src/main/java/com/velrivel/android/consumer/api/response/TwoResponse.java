package com.velrivel.android.consumer.api.response;

/**
 * The results of two requests zipped by NetworkRequest.asyncZipTaskForTwo, in the order the
 * requests were passed.
 */
public class TwoResponse<T1, T2> {
    /**
     * Public fields, unset until assigned; either may be null, e.g. after an empty body.
     */
    public T1 object1;
    public T2 object2;
}
