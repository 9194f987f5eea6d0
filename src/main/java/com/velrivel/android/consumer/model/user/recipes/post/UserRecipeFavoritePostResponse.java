package com.velrivel.android.consumer.model.user.recipes.post;

public class UserRecipeFavoritePostResponse {
}
