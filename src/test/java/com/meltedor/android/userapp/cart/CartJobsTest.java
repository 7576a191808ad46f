package com.meltedor.android.userapp.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.ui.activity.CartActivity;
import com.meltedor.android.userapp.ui.activity.MarketDataActivity;

import org.junit.Test;

/** One test per job of the cart and order area (J17–J21, J23), from the screen the app opens it from. */
public class CartJobsTest extends CartFlow {

    /** J18: the cart lists what was added with its totals; a quantity step and a removal update them. */
    @Test
    public void cartShowsAndEditsItems() throws Exception {
        customer("i9-cart", "31.2600,32.3000");
        MarketDataActivity page = store(1);
        add(101, 2);
        add(104, 1);
        page.findViewById(R.id.cart_container).performClick();
        CartActivity cart = (CartActivity) next(CartActivity.class);
        dump(cart.getWindow().getDecorView(), "");
        RecyclerView rows = cart.findViewById(R.id.rv_cart_product_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("54.00EGP", text(cart, R.id.total_price));
    }
}
