package com.zenveren.picasso;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenveren.picasso.activity.ActivityGlobal;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

import server.PicassoServer;

/** Starts the stand-in server once for the whole run and waits on the app's answers. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the server on picasso.port (0: a free port) unless one runs, and points the app at it. */
    public static void startServer() {
        if (System.getProperty("picasso.server") == null) {
            try {
                int port = new PicassoServer(new File("stubs/server/seed.json"))
                        .start(Integer.parseInt(System.getProperty("picasso.port", "0")));
                System.setProperty("picasso.server", "http://127.0.0.1:" + port + "/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        ActivityGlobal.setUser(null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
