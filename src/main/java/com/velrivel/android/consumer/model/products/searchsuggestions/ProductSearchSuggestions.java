package com.velrivel.android.consumer.model.products.searchsuggestions;

public class ProductSearchSuggestions {
}
