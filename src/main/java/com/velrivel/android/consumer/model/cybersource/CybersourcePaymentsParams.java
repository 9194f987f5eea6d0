package com.velrivel.android.consumer.model.cybersource;

/**
 * Request body for the Cybersource payments call; nothing builds it in the app yet.
 */
public class CybersourcePaymentsParams {


}
