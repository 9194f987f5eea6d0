/*
 * Holds a callback that reports an operation's outcome: success, offline and toast flags, a
 * check-in object, a message and fulfillment types.
 */
package com.velrivel.android.consumer.utils;

import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentType;
import com.google.gson.JsonObject;

import java.util.List;

public class Listeners {

  public interface CompleteListener {
    void onComplete(boolean success, boolean offline, boolean showToast, JsonObject checkIn,
                    String message, List<FulfillmentType> fulfillmentTypes);
  }

}
