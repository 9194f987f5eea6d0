package com.velrivel.android.consumer;

import android.app.Activity;
import android.content.Intent;

import com.velrivel.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the server stand-in runs on 127.0.0.1 with its seed data, and a driver
 * plays the phone's part.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected final AppDriver driver = new AppDriver();

    @Before
    public void startServer() {
        StubServer.start();
        // Resetting gives each test the seed data again, whatever earlier tests in this JVM
        // changed.
        StubServer.reset();
    }

    /**
     * ButterKnife's click debounce is one static flag, set again by a runnable posted to the
     * looper: a test that ends before it runs would leave every later test's clicks dead.
     */
    @Before
    public void enableClicks() throws ReflectiveOperationException {
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** ButterKnife turns clicks back on from a main-looper message: run it before the next test. */
    @After
    public void finishPendingWork() {
        AppDriver.idle();
    }

    /** Starts a screen with the intent its caller sends and runs it until it settles. */
    protected <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        T activity = screen.cast(driver.start(intent));
        // This waits for 300ms without a new screen, at most 10s. The screen first started is
        // returned, even if the app has moved on to another.
        driver.settle(300, 10000);
        return activity;
    }
}
