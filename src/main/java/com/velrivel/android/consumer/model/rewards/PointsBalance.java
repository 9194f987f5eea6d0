package com.velrivel.android.consumer.model.rewards;

public class PointsBalance {
}
