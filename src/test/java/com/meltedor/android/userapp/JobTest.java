package com.meltedor.android.userapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the job tests: the replacement server on 127.0.0.1, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(0, Paths.get("stubs/server/store-data.json"));
            System.setProperty("app.server", server.url());
        }
    }

    /** Calls one of the replacement server's admin routes (e.g. "admin/settings?app_is_closed=1"), as the store would. */
    protected static void admin(String pathAndQuery) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/" + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        if (c.getResponseCode() != 200) throw new AssertionError("admin route failed: " + c.getResponseCode());
    }

    /** Idles the main looper until the condition holds (network replies arrive on OkHttp's threads). */
    protected static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
