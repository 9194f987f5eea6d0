/*
 * Tests how AlertDialogs turns a request failure into the code and message a dialog shows. HTTP
 * errors read the code and message from the JSON body, and fall back to the status and reason when
 * those are absent. The offline exception and timeouts get fixed codes. A ResponseError passes
 * through as the same object, and any other exception becomes unknown_error with its own message.
 * prepareMessage gives UNKNOWN_ERROR_MESSAGE for a blank or null error.
 */
package com.velrivel.android.consumer.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.model.error.ResponseError;

import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How every request failure becomes the code and message the screens show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertDialogsTest {

    /**
     * Builds a retrofit HttpException around a raw OkHttp response with the given status and
     * reason; the request is set because the response builder requires one. Single quotes in body
     * become double quotes, so the JSON literals stay readable.
     */
    private static HttpException http(int status, String reason, String body) {
        okhttp3.Response raw = new okhttp3.Response.Builder().code(status).message(reason).protocol(Protocol.HTTP_1_1)
                .request(new Request.Builder().url("http://127.0.0.1/v1/sessions").build()).build();
        return new HttpException(Response.error(ResponseBody.create(MediaType.parse("application/json"), body.replace('\'', '"')), raw));
    }

    @Test
    public void httpErrorTakesCodeAndMessageFromBody() {
        // The error_code and error_message keys give the code, and prepareMessage returns the
        // message unchanged.
        ResponseError wrongPassword = AlertDialogs.throwableToResponseError(http(422, "Unprocessable Entity", "{'error_code':'invalid_credentials','error_message':'Wrong email or password'}"));
        assertEquals("invalid_credentials", wrongPassword.getErrorCode());
        assertEquals("Wrong email or password", AlertDialogs.prepareMessage(wrongPassword));
        // The shorter code and message keys are read as well.
        ResponseError plain = AlertDialogs.throwableToResponseError(http(403, "Forbidden", "{'code':'sign_out_required','message':'Please sign in again'}"));
        assertEquals("sign_out_required", plain.getErrorCode());
        assertEquals("Please sign in again", plain.getErrorMessage());
        // a body without those keys, or no JSON at all, keeps the HTTP status and reason
        ResponseError expired = AlertDialogs.throwableToResponseError(http(401, "Unauthorized", "{'error_code':null}"));
        assertEquals("401", expired.getErrorCode());
        assertEquals("Unauthorized", expired.getErrorMessage());
        // The body is not JSON and the reason is empty: the code is "502" and the message is
        // UNKNOWN_ERROR_MESSAGE.
        ResponseError html = AlertDialogs.throwableToResponseError(http(502, "", "<html>Bad gateway</html>"));
        assertEquals("502", html.getErrorCode());
        assertEquals(AlertDialogs.UNKNOWN_ERROR_MESSAGE, html.getErrorMessage());
    }

    @Test
    public void networkAndOtherFailures() {
        // The offline exception's text becomes the code, while the message is the fixed
        // NO_CONNECTION_MESSAGE.
        ResponseError offline = AlertDialogs.throwableToResponseError(new ApiBuilder.OfflineException("app_no_internet_connection"));
        assertEquals("app_no_internet_connection", offline.getErrorCode());
        assertEquals(AlertDialogs.NO_CONNECTION_MESSAGE, offline.getErrorMessage());
        // A socket timeout maps to network_error.
        assertEquals("network_error", AlertDialogs.throwableToResponseError(new SocketTimeoutException("timeout")).getErrorCode());
        ResponseError own = new ResponseError("invalid_version", "Please update the app");
        // assertSame shows an existing ResponseError is returned as the same object.
        assertSame(own, AlertDialogs.throwableToResponseError(own));
        // Any other exception gives unknown_error with the exception's own message.
        ResponseError other = AlertDialogs.throwableToResponseError(new IllegalStateException("Bad state"));
        assertEquals("unknown_error", other.getErrorCode());
        assertEquals("Bad state", other.getErrorMessage());
        // A message of only whitespace counts as blank, and a null error gets the same fallback.
        assertEquals(AlertDialogs.UNKNOWN_ERROR_MESSAGE, AlertDialogs.prepareMessage(new ResponseError("x", " ")));
        assertEquals(AlertDialogs.UNKNOWN_ERROR_MESSAGE, AlertDialogs.prepareMessage(null));
    }
}
