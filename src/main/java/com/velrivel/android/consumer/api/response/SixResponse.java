package com.velrivel.android.consumer.api.response;

/**
 * The results of six zipped requests (NetworkRequest.asyncZipTaskForSix), in call order.
 */
public class SixResponse<T1, T2, T3, T4, T5, T6> extends FiveResponse<T1, T2, T3, T4, T5> {
    /**
     * Result of the sixth request; public, unset until assigned, so it may be null.
     */
    public T6 object6;
}
