/*
 * Checks form input and server objects, and for failed field checks shows a toast that is
 * cancelled after one second. Each check returns true when the input fails, so callers can stop at
 * the first true result. The toasts and the Handler timer must be created on a thread with a
 * Looper, usually the main thread.
 */
package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.payments.Payments;

public class Validation {

    public final static String stripe = "stripe";
    public final static String payeezy = "payeezy";
    public final static String inPerson = "in_person";

    public final static String[] allowedPaymentTypes = {"stripe", "payeezy", "in_person"};

    /**
     * Input is trimmed, so whitespace-only text counts as empty, and a null EditText is treated as
     * empty. The message comes from validation_please_validate, with "|fieldText|" replaced by the
     * field's hint, or by nothing when there is no hint.
     */
    public static final boolean isEmpty(Context context, EditText editText) {

        String string = "";

        if (editText != null) {

            string = editText.getText().toString().trim();
        }

        // matches("") is true only for the empty string.
        if (string.matches("")) {
            final Toast toast;
            if (editText != null && editText.getHint() != null) {

                toast = Toast.makeText(
                        context,
                        context.getResources().getString(R.string.validation_please_validate).replace("|fieldText|", editText.getHint().toString()),
                        Toast.LENGTH_SHORT
                );
            } else {

                toast = Toast.makeText(
                        context,
                        context.getResources().getString(R.string.validation_please_validate).replace("|fieldText|", ""),
                        Toast.LENGTH_SHORT
                );
            }

            toast.show();
            // new Handler() binds to the calling thread's Looper. The toast is cancelled after
            // 1000 ms instead of waiting for LENGTH_SHORT to run out.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    toast.cancel();
                }
            }, 1000);

            return true;
        }

        return false;
    }

    /**
     * Uses the same emptiness rule as isEmpty, but shows the caller's message unchanged.
     */
    public static final boolean isEmptyWithMsg(Context context, EditText editText, String message) {

        String string = "";

        if (editText != null) {

            string = editText.getText().toString().trim();
        }

        if (string.matches("")) {
            final Toast toast;

            toast = Toast.makeText(
                    context,
                    message,
                    Toast.LENGTH_SHORT
            );

            toast.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    toast.cancel();
                }
            }, 1000);

            return true;
        }

        return false;
    }

    /**
     * Compares trimmed text, so "abc " and "abc" match. A null EditText counts as "", so two null
     * fields are equal and the method returns false. It returns true when the values differ, and
     * fieldName is inserted into validation_do_not_match through String.format.
     */
    public static boolean isNotEqual(Context context, String fieldName, EditText editTextA, EditText editTextB) {

        String stringA = "";
        String stringB = "";

        if (editTextA != null) {

            stringA = editTextA.getText().toString().trim();
        }

        if (editTextB != null) {

            stringB = editTextB.getText().toString().trim();
        }

        if (!stringA.equals(stringB)) {
            final Toast toast;

            toast = Toast.makeText(
                    context,
                    String.format(
                            context.getResources().getString(R.string.validation_do_not_match),
                            fieldName
                    ),
                    Toast.LENGTH_SHORT
            );

            toast.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    toast.cancel();
                }
            }, 1000);

            return true;
        }

        return false;
    }

    /**
     * Null or empty input fails before the pattern is tried; otherwise the whole sequence must
     * match Patterns.EMAIL_ADDRESS.
     */
    public static final boolean isNotValidEmail(Context context, CharSequence target, String fieldName) {

        if (TextUtils.isEmpty(target) || !Patterns.EMAIL_ADDRESS.matcher(target).matches()) {

            final Toast toast;

            toast = Toast.makeText(
                    context,
                    String.format(
                            context.getResources().getString(R.string.validation_must_be_valid_email),
                            fieldName
                    ),
                    Toast.LENGTH_SHORT
            );

            toast.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    toast.cancel();
                }
            }, 1000);

            return true;
        }

        return false;
    }

    /**
     * True when at least one of the four provider entries is non-null; a null Payments gives
     * false.
     */
    public static final boolean hasAllowedPaymentTypes(Payments payments) {

        boolean compatibleTypes = false;

        if (payments != null) {
            if(payments.getStripe() != null
                    || payments.getInPerson() != null
                    || payments.getPayeezy() != null
                    || payments.getSecurenet() != null) {
                compatibleTypes = true;
            }
        }

        return compatibleTypes;
    }

    /**
     * True only for the three listed error codes. A null error or null code gives false, and the
     * comparison is exact and case-sensitive.
     */
    public static final boolean showAlertWithAction(ResponseError error) {

        boolean result = false;

        if (error != null && error instanceof ResponseError && error.getErrorCode() != null) {

            if (error.getErrorCode().equals("app_no_internet_connection")
                    || error.getErrorCode().equals("sign_out_required")
                    || error.getErrorCode().equals("invalid_version")) {

                result = true;
            }
        }

        return result;
    }
}
