package com.velrivel.android.consumer.model.user;

/**
 * An authorization of the signed-in user (part of Me). No caller reads a member of it.
 */
public class Authorization {

}
