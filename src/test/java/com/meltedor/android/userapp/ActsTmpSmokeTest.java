package com.meltedor.android.userapp;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.data.AddressModel;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.activity.*;
import com.meltedor.android.userapp.ui.activity.mapBrowserSuperMarket.SingleShotLocationProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class ActsTmpSmokeTest extends JobTest {
    @Test
    public void screens() throws Exception {
        Gson g = new Gson();
        UserData u = g.fromJson("{\"id\":5,\"first_name\":\"A\",\"last_name\":\"B\",\"display_name\":\"A B\",\"email\":\"a@b.c\",\"billing\":{\"address_1\":\"St-1-2-3\",\"city\":\"C\",\"state\":\"S\",\"phone\":\"0100\"},\"meta_data\":[],\"wallet\":50}", UserData.class);
        ModelController.getInstance().getModel().setUser(u);
        App.SelectedSuperMarket = g.fromJson("{\"id\":12,\"market_name\":\"M\",\"market_delivery_fees\":\"15\",\"price_per_km\":\"0\",\"market_coords\":{\"lat\":\"31.26\",\"long\":\"32.30\"},\"accept_coupons\":true,\"provide_atm\":true,\"provide_online_payment\":true,\"accept_wallet\":true,\"receive_from_shop\":1,\"market_delivery_duration\":\"30\",\"sales_commission\":\"5\"}", SuperMarket.class);
        AddressModel a = new AddressModel(); a.setCity("C"); a.setCoordinates("31.25,32.29"); a.setStreet("St");
        App.defaultAddress = a;
        Intent i = new Intent(); i.putExtra("shipping", "15"); i.putExtra("customer_note_x", "text"); i.putExtra("customer_note", new ArrayList<>());
        App.order_text_global = "two breads";
        ActivityController<CheckoutActivity> c = Robolectric.buildActivity(CheckoutActivity.class, i).setup();
        waitFor(() -> App.item_is_empty_id != -1 || true);
        Thread.sleep(1500); waitFor(() -> true);
        CheckoutActivity act = c.get();
        System.out.println("ACTS total=" + ((TextView) act.findViewById(R.id.checkout_total)).getText() + " delivery=" + ((TextView) act.findViewById(R.id.checkout_delivery)).getText() + " empty_id=" + App.item_is_empty_id);
        act.findViewById(R.id.checkout_place_order).performClick();
        Thread.sleep(2000); waitFor(() -> true);
        System.out.println("ACTS after place loading=" + act.findViewById(R.id.checkout_loading).getVisibility());
        // cart checkout
        ActivityController<CheckoutActivity> c2 = Robolectric.buildActivity(CheckoutActivity.class, new Intent()).setup();
        Thread.sleep(1500); waitFor(() -> true);
        System.out.println("ACTS cart total=" + ((TextView) c2.get().findViewById(R.id.checkout_total)).getText());
        Robolectric.buildActivity(CartActivity.class).setup();
        Robolectric.buildActivity(ContactUs.class).setup();
        Robolectric.buildActivity(ChargeWallet.class).setup();
        Robolectric.buildActivity(AddImagePost.class).setup();
        Robolectric.buildActivity(AreaSelectorActivity.class).setup();
        SingleShotLocationProvider.requestCurrentLocation(act, l -> System.out.println("ACTS loc " + l.latitude));
        System.out.println("ACTS done");
    }
}
