package com.velrivel.android.consumer.model.user;

/**
 * The user as the sign-up call returns it; kept in Preferences. No caller reads a member of it.
 */
public class User {

}
