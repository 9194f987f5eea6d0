/*
 * Runs the app end to end as a command-line program. main starts the stub server and hands this
 * class to JUnit. The single test launches the manifest's launcher activity, follows the screens
 * the app opens until they settle, prints the activity showing and its texts, and tries to save a
 * PNG of its window. The exit code reports whether the test passed.
 */
package com.velrivel.android.consumer;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velrivel.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command: starts the server stand-in, boots the app from its manifest under
 * Robolectric, fires the launcher intent, lets the app's own flow run until the screen settles,
 * then prints the activity showing and its texts, and writes a PNG where NATIVE graphics load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        // These properties are set before JUnitCore runs, so the Robolectric runner sees them when
        // it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) System.setProperty("screenshot.file", args[0]);
        // Robolectric's native graphics (real drawing) load on x86_64 only
        String arch = System.getProperty("os.arch");
        if ("amd64".equals(arch) || "x86_64".equals(arch)) System.setProperty("robolectric.graphicsMode", "NATIVE");
        // Started before the run so that the app's first requests find a server listening.
        StubServer.start();
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity in the manifest", launcher);
        AppDriver driver = new AppDriver();
        driver.start(launcher);
        // Waits until no new screen appears for 1.5 s, up to 30 s in all, which gives the launcher
        // flow time to pass through the screens it opens.
        Activity shown = driver.settle(1500, 30000);
        View decor = shown.getWindow().getDecorView();
        System.out.println("showing: " + shown.getClass().getName());
        System.out.println(AppDriver.texts(decor));
        try {
            // Bitmap.createBitmap rejects zero sizes, so a window that was never laid out still
            // gets a 1x1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File(System.getProperty("screenshot.file", "target/screen.png")).getAbsoluteFile();
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out);
        } catch (Throwable noNativeGraphics) {
            System.out.println("no screenshot here (native graphics not loaded): " + noNativeGraphics);
        }
    }
}
