package com.velrivel.android.consumer.model.substitutiontypes;

public class SubstitutionType {
}
