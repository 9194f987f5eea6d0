package com.velrivel.android.consumer.api.response;

/**
 * The results of three zipped requests (NetworkRequest.asyncZipTaskForThree), in call order.
 */
public class ThreeResponse<T1, T2, T3> extends TwoResponse<T1, T2> {
    /**
     * Result of the third request; public, unset until assigned, so it may be null.
     */
    public T3 object3;
}
