package com.velrivel.android.consumer.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivel.android.consumer.model.error.ResponseError;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Error dialogs, toasts and snackbars, and the conversion of any request failure into a
 * ResponseError (code + message) that the screens show.
 */
public class AlertDialogs {

    public static final String UNKNOWN_ERROR_MESSAGE = "Something went wrong. Please try again.";
    public static final String NO_CONNECTION_MESSAGE = "No internet connection. Please check your connection and try again.";

    /**
     * A dialog with the message and an OK button that closes it. The caller shows it.
     */
    public static Dialog simpleErrorDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * The text to show for an error: its message, or a generic one when there is none.
     */
    public static String prepareMessage(ResponseError error) {
        // isNullOrEmpty also counts blank text and the text "null", so such a message shows the
        // generic one.
        if (error == null || DataHelper.isNullOrEmpty(error.getErrorMessage())) {
            return UNKNOWN_ERROR_MESSAGE;
        }
        return error.getErrorMessage();
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Any duration above 0 shows the long toast.
     */
    public static void showToast(Context context, String message, int duration) {
        if (context == null || DataHelper.isNullOrEmpty(message)) return;
        // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1; any other positive value also gives long,
        // and a negative one short.
        Toast.makeText(context, message, duration > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showSnackbar(View view, String message) {
        if (view == null || DataHelper.isNullOrEmpty(message)) return;
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * An HTTP error becomes the server's error_code / error_message (or code / message) from the
     * body; a network failure becomes its code (the offline check throws
     * "app_no_internet_connection"); a ResponseError passes through unchanged.
     */
    public static ResponseError throwableToResponseError(Throwable throwable) {
        // Checked first, so an error that was already converted keeps its code and message.
        if (throwable instanceof ResponseError) {
            return (ResponseError) throwable;
        }
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            String code = String.valueOf(httpException.code());
            String message = httpException.message();
            try {
                if (httpException.response() != null && httpException.response().errorBody() != null) {
                    // Any failure here, such as a body that is not JSON or has already been read,
                    // drops to the catch below.
                    JsonElement body = new JsonParser().parse(httpException.response().errorBody().string());
                    if (body != null && body.isJsonObject()) {
                        JsonObject json = body.getAsJsonObject();
                        // The "error_code" key wins over "code" when both are set; a value that is
                        // an object or array is passed over.
                        String bodyCode = firstString(json, "error_code", "code");
                        String bodyMessage = firstString(json, "error_message", "message");
                        if (!DataHelper.isNullOrEmpty(bodyCode)) code = bodyCode;
                        if (!DataHelper.isNullOrEmpty(bodyMessage)) message = bodyMessage;
                    }
                }
            } catch (Exception ignored) {
                // An unreadable body keeps the HTTP status and reason.
            }
            // When the body gives no code, the HTTP status becomes the code as text, e.g. 404
            // gives "404".
            return new ResponseError(code, DataHelper.isNullOrEmpty(message) ? UNKNOWN_ERROR_MESSAGE : message, throwable);
        }
        if (throwable instanceof IOException) {
            // The offline check puts its code in the exception message.
            String code = throwable.getMessage();
            if ("app_no_internet_connection".equals(code)) {
                return new ResponseError(code, NO_CONNECTION_MESSAGE, throwable);
            }
            // Any other network failure, such as a timeout, gets the same no-connection text under
            // a general code.
            return new ResponseError("network_error", NO_CONNECTION_MESSAGE, throwable);
        }
        // A null throwable also ends here, as "unknown_error" with the generic text.
        return new ResponseError("unknown_error", throwable != null && !DataHelper.isNullOrEmpty(throwable.getMessage()) ? throwable.getMessage() : UNKNOWN_ERROR_MESSAGE, throwable);
    }

    /**
     * Takes the first key that holds a primitive; a number comes back as text, e.g. 422 gives
     * "422".
     */
    private static String firstString(JsonObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key) && json.get(key).isJsonPrimitive()) {
                return json.get(key).getAsString();
            }
        }
        return null;
    }
}
