/*
 * An empty public class with no fields, methods or constructors of its own.
 */
package com.velrivel.android.consumer.model.securenet;

public class SecurenetParams {
}
