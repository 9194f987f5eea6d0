package com.velrivel.android.consumer.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * A map that always starts with app_build and app_version filled in; callers may overwrite
 * them with put.
 */
public class Params<S1, S2> extends HashMap<S1, S2> {

  public Params(Context context) {
    defaultParams(context);
  }

  @Override
  public Object put(Object key, Object value) {
    return super.put((S1) key, (S2) value);
  }

  @Override
  public S2 get(Object key) {
    return super.get(key);
  }

  public void defaultParams(Context context) {
    this.put("app_build", Config.appBuild());
    this.put("app_version", Config.appVersion());
  }
}
