package com.meltedor.android.userapp.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.firebase.ui.auth.SignInActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/** Helpers of the account job tests: users, the home drawer, started screens and the server's records. */
abstract class AccountTest extends JobTest {

    static UserData user() {
        return ModelController.getInstance().getModel().getUser();
    }

    /** Signs uid in as the start-up does when Firebase still has a user: its id token is exchanged for the customer. */
    static UserData signIn(String uid) {
        System.setProperty("stub.user", uid + "|" + uid + "|" + uid + "@users.example|01000000000");
        FirebaseAuth.getInstance().signInStubUser();
        ModelController.getInstance().getModel().setUser(null);
        ModelController.getInstance().requestUserData("stub-token:" + uid);
        waitFor(() -> user() != null);
        return user();
    }

    /** The home screen (AreaSelectorActivity with its fragment and drawer), created and resumed. */
    static ActivityController<AreaSelectorActivity> home() {
        return Robolectric.buildActivity(AreaSelectorActivity.class).setup();
    }

    /** Taps a button of the dialog shown last. */
    static void clickDialog(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        waitFor(() -> true);
    }

    /** Taps a drawer item of a screen with the drawer. */
    static void drawer(Activity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> true);
    }

    /** The drawer's sign-in: the sign-in screen runs and returns its result to the screen that opened it. */
    static void signInFromDrawer(Activity screen, String uid) {
        System.setProperty("stub.user", uid + "|" + uid + "|" + uid + "@users.example|01000000000");
        drawer(screen, R.id.nav_logout);
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(SignInActivity.class, signIn).setup();
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        waitFor(() -> user() != null);
    }

    /** The next screen `from` started with the given class (others it started are skipped), created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent i = started(from, screen.getName());
        assertNotNull(screen.getSimpleName() + " was not started", i);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The next Intent `from` started whose class (or, with no class, action) is `name`. */
    static Intent started(Activity from, String name) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (name.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) return i;
        return null;
    }

    /** The server's record of the customer of a uid. */
    static JsonObject customer(String uid) {
        for (JsonElement c : db().getAsJsonArray("customers"))
            if (uid.equals(c.getAsJsonObject().get("uid").getAsString())) return c.getAsJsonObject();
        return null;
    }

    static JsonObject db() {
        try {
            Field f = StubServer.class.getDeclaredField("db");
            f.setAccessible(true);
            return (JsonObject) f.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The saved addresses of a customer (the JSON held in its user_addresses meta). */
    static JsonArray addresses(String uid) {
        for (JsonElement m : customer(uid).getAsJsonArray("meta_data"))
            if (m.getAsJsonObject().get("key").getAsString().equals("user_addresses"))
                return new com.google.gson.JsonParser().parse(m.getAsJsonObject().getAsJsonArray("value").get(0).getAsString()).getAsJsonArray();
        return new JsonArray();
    }

    /** POSTs a form (or a JSON object) to the server's store or admin route, as the store's staff or another app would. */
    static void post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", form.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes("UTF-8")); }
            if (c.getResponseCode() != 200) throw new AssertionError(path + " -> " + c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
