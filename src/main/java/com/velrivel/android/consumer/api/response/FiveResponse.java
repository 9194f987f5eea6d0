package com.velrivel.android.consumer.api.response;

/**
 * The results of five zipped requests (NetworkRequest.asyncZipTaskForFive), in call order.
 */
public class FiveResponse<T1, T2, T3, T4, T5> extends FourResponse<T1, T2, T3, T4> {
    /**
     * Result of the fifth request; public, unset until assigned, so it may be null.
     */
    public T5 object5;
}
