package com.meltedor.android.userapp.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;
import com.meltedor.android.userapp.ui.activity.OrdersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class OrdersTest extends JobTest {

    static UserData signIn(String uid) {
        System.setProperty("stub.user", uid + "|Order Tester|" + uid + "@example.com|01000000001");
        FirebaseAuth.getInstance().signInStubUser();
        ModelController.getInstance().getModel().setUser(null);
        ModelController.getInstance().requestUserData("stub-token:" + uid);
        waitFor(() -> ModelController.getInstance().getModel().getUser() != null);
        return ModelController.getInstance().getModel().getUser();
    }

    static String call(String path, String auth, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        if (auth != null) c.setRequestProperty("Authorization", "Bearer " + auth);
        c.setRequestProperty("Content-Type", json == null ? "application/x-www-form-urlencoded" : "application/json");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write((json == null ? "" : json).getBytes(StandardCharsets.UTF_8)); }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        UserData u = signIn("orders-1");
        String o = call("/wp-json/wc/v3/orders", "stub-token:orders-1", "{\"payment_method\":\"COD\",\"customer_note\":\"\",\"billing\":{\"first_name\":\"Order\",\"city\":\"Port Said\",\"state\":\"Al Sharq\",\"address_1\":\"St 1\",\"phone\":\"01000000001\"},\"shipping_lines\":[{\"total\":\"10\"}],\"line_items\":[{\"product_id\":101,\"quantity\":2}],\"meta_data\":[{\"key\":\"_vendor\",\"value\":\"1\"}]}");
        System.out.println("ORDER " + o);
        AreaSelectorActivity home = Robolectric.buildActivity(AreaSelectorActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_my_orders, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("NEXT " + next);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, next).setup().get();
        RecyclerView list = orders.findViewById(R.id.rv_market_list);
        System.out.println("ATTACHED " + orders.getWindow().getDecorView().isAttachedToWindow() + " " + list.isAttachedToWindow());
        try { waitFor(() -> list.getAdapter().getItemCount() > 0); } catch (AssertionError e) { e.printStackTrace(); }
        dump(orders.findViewById(android.R.id.content), "");
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
