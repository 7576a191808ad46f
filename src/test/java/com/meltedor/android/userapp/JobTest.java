package com.meltedor.android.userapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.webservice.ServiceGenerator;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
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

    /** Lets the test's own work finish within it, then signs out, so the next test starts signed out. */
    @After
    public void settleAndSignOut() throws Exception {
        settle();
        signOut();
    }

    /** Signs the user out of Firebase and the app's model. */
    protected static void signOut() {
        System.clearProperty("stub.user");
        FirebaseAuth.getInstance().signOut();
        ModelController.getInstance().getModel().setUser(null);
    }

    /** Waits until the work the test started (AsyncTasks, network calls and their callbacks) has finished. */
    protected static void settle() throws Exception {
        java.lang.reflect.Field client = ServiceGenerator.class.getDeclaredField("client");
        client.setAccessible(true);
        okhttp3.Dispatcher http = ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> http.runningCallsCount() == 0 && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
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
