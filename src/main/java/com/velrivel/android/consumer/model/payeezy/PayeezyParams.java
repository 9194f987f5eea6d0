package com.velrivel.android.consumer.model.payeezy;

/**
 * Request body for the Payeezy token call; nothing builds it in the app yet.
 */
public class PayeezyParams {


}
