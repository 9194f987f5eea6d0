/*
 * Checks the three ways a VelrivelService call can end for a screen. A server error body becomes a
 * ResponseError code and message. A request is stopped before sending when the device reports no
 * connection. An empty success body reaches the success callback as null. Each test uses the
 * callback form of VelrivelService.service and keeps the outcome in an AtomicReference, then polls
 * AppDriver.waitFor until a callback has stored something.
 */
package com.velrivel.android.consumer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrivel.android.consumer.AppDriver;
import com.velrivel.android.consumer.AppTest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.start.Flows;
import com.velrivel.android.consumer.utils.Preferences;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import rx.Observable;

/** The failures the screens' error actions rest on, as VelrivelService hands them over. */
public class NetworkErrorsTest extends AppTest {

    /**
     * The Robolectric application context, passed to every service helper and used to look up the
     * connectivity service.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs a call the way the screens do and returns its ResponseError, failing if it succeeds. */
    private ResponseError errorOf(Observable<?> call) {
        // Carries the error out of the callback to the test; null means no failure has arrived
        // yet, which is what the wait below polls on.
        AtomicReference<ResponseError> error = new AtomicReference<>();
        // Success throws, so a call that unexpectedly succeeds does not pass quietly; only the
        // error callback stores anything.
        VelrivelService.service(call, result -> { throw new AssertionError("expected a failure, got " + result); }, error::set);
        // Returns once the error callback has run; the first argument names what is awaited.
        AppDriver.waitFor("the error", () -> error.get() != null);
        return error.get();
    }

    @Test
    public void serverErrorBodyGivesCodeAndMessage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "demo@velrivel.test");
        params.put("password", "wrong-one");
        // A wrong password must fail, and the server's error body supplies both the code and the
        // readable message asserted next.
        ResponseError error = errorOf(VelrivelServiceUsers.apiLogin(context, params));
        assertEquals("invalid_credentials", error.getErrorCode());
        assertEquals("The email or password is incorrect.", error.getErrorMessage());
    }

    @Test
    public void noConnectivityStopsTheRequest() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the active network as a disconnected WiFi network, so the service's connectivity
        // check fails.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ResponseError error = errorOf(VelrivelServiceSessions.apiCreateSession(context));
        assertEquals("app_no_internet_connection", error.getErrorCode());
        // StubServer recorded no hits, which shows the request was stopped on the device and never
        // reached the server.
        assertEquals(0, com.velrivel.stub.server.StubServer.hits().size());
    }

    @Test
    public void emptyBodyArrivesAsNullResult() {
        // A session token is stored first so the delete request carries one; Flows.call returns
        // the session the call produced.
        Preferences.setToken(context, Flows.call(VelrivelServiceSessions.apiCreateSession(context)).getToken());
        // The sentinel marks that no callback has run yet, because null is the very result this
        // test expects and cannot also mean "not yet".
        AtomicReference<Object> result = new AtomicReference<>("nothing yet");
        VelrivelService.service(VelrivelServiceOrders.deleteOrderPayment(context, "p1"), result::set,
                error -> result.set(new AssertionError("failed: " + error.getErrorMessage())));
        // Waits until either callback has replaced the sentinel.
        AppDriver.waitFor("the result", () -> !"nothing yet".equals(result.get()));
        assertNull(result.get());
    }
}
