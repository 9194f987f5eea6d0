/*
 * Gives static access to the version label, the build number and the keys for API and asset
 * requests. appVersionText combines the version and the build: version V and build B give "V (B)".
 * When the OneSignal app id is not empty, it is added in brackets. API keys come from the sub-app
 * selected in Preferences when there is one, and from AppProperties otherwise.
 */
package com.velrivel.android.consumer.utils;

import android.content.Context;

import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.OneSignalManager;

public class Config {

  public final static String LOG_TAG = "com.velrivel.android";

  public static String appVersionText() {
    String text = appVersion() + " (" + appBuild() + ")";

    String velrivelAppId = OneSignalManager.shared.getAppId();
    if (!DataHelper.isNullOrEmpty(velrivelAppId)) {
      text += String.format(" [%s]", velrivelAppId);
    }
    return text;
  }

  public static String appVersion() {
    return "20210422";
  }

  public static String apiKey(Context context) {
    // A selected sub-app takes precedence, so switching sub-apps changes the API key without
    // touching AppProperties.
    if (Preferences.getSelectedSubApp(context) != null) {
      return Preferences.getSelectedSubApp(context).getAppKey();
    } else {
      return AppProperties.appKey(context, AppProperties.VelrivelURIType.API);
    }
  }

  public static String assetKey(Context context) {
    return AppProperties.appKey(context, AppProperties.VelrivelURIType.ASSET);
  }

  /**
   * API and API_2 both resolve through apiKey, so both honour a selected sub-app. Any other type
   * returns null.
   */
  public static String appKey(Context context, AppProperties.VelrivelURIType type) {
    if (type == AppProperties.VelrivelURIType.API) {
      return Config.apiKey(context);
    } else if (type == AppProperties.VelrivelURIType.ASSET) {
      return Config.assetKey(context);
    } else if (type .equals(AppProperties.VelrivelURIType.API_2)) {
        return Config.apiKey(context);
    } else {
      return null;
    }
  }

  public static String apiBuild(Context context) {
    return AppProperties.apiBuild(context);
  }

  public static String appBuild() {
    return "2032";
  }
}
