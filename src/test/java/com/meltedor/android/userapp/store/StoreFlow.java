package com.meltedor.android.userapp.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.data.SuperMarket;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.CartData.CartItem;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;
import com.meltedor.android.userapp.utils.DataExchangeParam;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the store tests: open a store page as the store list does, follow started screens, read lists. */
abstract class StoreFlow extends JobTest {
    /** Delivery points inside the seeded stores' areas: Port Said (stores 1, 2), store 3's district, Ismailia (store 4). */
    static final String PORT_SAID = "31.26,32.30", ZOHOUR = "31.235,32.28", ISMAILIA = "30.59,32.27";
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        settle(); // the screens' own work ends before they close
        for (ActivityController<?> c : opened) c.pause().stop().destroy(); // detaches the screens from ModelController
    }

    /** The store list's step: the stores of the point loaded, the tapped store made the selected one, its id in the extras. */
    MarketDataActivity openStore(int id, String point) {
        Model model = loadStores(point);
        waitFor(() -> model.getMarket(id).getMarketName() != null || model.getChainStore(id).getMarketName() != null);
        SuperMarket m = model.getMarket(id).getMarketName() != null ? model.getMarket(id) : model.getChainStore(id);
        App.CLICKED_SHOP = m.getMarketName();
        App.CLICKED_SHOP_ID = m.getId();
        App.SelectedSuperMarket = m;
        App.accept_coupons = m.isAccept_coupons();
        MarketDataActivity a = open(MarketDataActivity.class, new Intent().putExtra(DataExchangeParam.ARG_MARKET_ID, id));
        RecyclerView cats = a.findViewById(R.id.rv_category_list);
        waitFor(() -> cats.getAdapter().getItemCount() > 0);
        return a;
    }

    /** The stores of the point, as the store list loads them (earlier lists dropped first). */
    static Model loadStores(String point) {
        Model model = ModelController.getInstance().getModel();
        model.setMarketList(new ArrayList<>());
        model.setChainStores(new ArrayList<>());
        ModelController.getInstance().requestVendorList("", "", "", 1, point);
        return model;
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the screen the app started last, which must be of the given class. */
    <T extends Activity> T follow(Class<T> cls) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(cls, i);
    }

    /** The row of the list that shows the text, all rows laid out. */
    static View row(RecyclerView list, String text) {
        layOut(list);
        for (int n = 0; n < list.getChildCount(); n++) if (shows(list.getChildAt(n), text)) return list.getChildAt(n);
        throw new AssertionError("no row shows " + text + " in " + names(list));
    }

    /** The texts of each row's name view (tv_product_name, tv_category_name, ...), as shown. */
    static List<String> names(RecyclerView list) {
        layOut(list);
        List<String> out = new ArrayList<>();
        for (int n = 0; n < list.getChildCount(); n++) out.add(((TextView) ((ViewGroup) list.getChildAt(n)).findViewById(nameId(list.getChildAt(n)))).getText().toString());
        return out;
    }

    private static int nameId(View row) {
        for (int id : new int[]{R.id.tv_product_name, R.id.tv_category_name, R.id.tv_review_name, R.id.chainName})
            if (row.findViewById(id) != null) return id;
        throw new AssertionError("row without a name view");
    }

    private static void layOut(RecyclerView list) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 8000);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) if (shows(((ViewGroup) v).getChildAt(n), text)) return true;
        return false;
    }

    /** Presses a button of the dialog shown last. */
    static void press(int button) {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<CartItem> cart() {
        AppDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        return db.TransactionsDao().getAll();
    }
}
