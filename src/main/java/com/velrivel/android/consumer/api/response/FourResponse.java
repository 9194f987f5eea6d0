package com.velrivel.android.consumer.api.response;

/**
 * The results of four zipped requests (NetworkRequest.asyncZipTaskForFour), in call order.
 */
public class FourResponse<T1, T2, T3, T4> extends ThreeResponse<T1, T2, T3> {
    /**
     * Result of the fourth request; public, unset until assigned, so it may be null.
     */
    public T4 object4;
}
