/*
 * Shows one product inside ProductDetailsActivity, taking the product and market id from the
 * fragment's arguments. onCreateView fills the image pager, prices, HTML description, quantity
 * stepper and buttons. For a variable product it starts loadVariations, which fetches every page
 * of variations before showVariations fills the spinner. Adding to the cart reads the spinner,
 * uses the model's add call, and offers a replace dialog if that call returns false. It then
 * updates the host's badge from the Room cart. The shopping-list button posts the product id for
 * the signed-in user.
 */
package com.meltedor.android.userapp.ui.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Model;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.model.VariationModel;
import com.meltedor.android.userapp.model.data.Image;
import com.meltedor.android.userapp.model.data.Product;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.activity.ProductDetailsActivity;
import com.meltedor.android.userapp.ui.adapter.ViewPagerAdapter;
import com.meltedor.android.userapp.utils.DataExchangeParam;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Product details inside ProductDetailsActivity: pictures, name, prices, description, the
 * variations of a variable product, a quantity, add to cart (one market per cart, as the product
 * lists do) and add to the signed-in user's shopping list.
 */
public class ProductDetailsFragment extends Fragment {

    /**
     * Page size requested from the server; a returned page of exactly this size is the signal to
     * ask for the next one.
     */
    private static final int VARIATIONS_PER_PAGE = 100;

    private Product product;
    private int marketId;
    /**
     * Number of units to add, never below one through the buttons; it is read when the cart is
     * changed, so later taps affect the next add.
     */
    private int quantity = 1;
    /**
     * Gathers the variations across pages in server order; spinner positions index this list
     * directly.
     */
    private final List<VariationModel> variations = new ArrayList<>();
    private View rootView;

    public static ProductDetailsFragment newInstance(Product product, int marketId) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(DataExchangeParam.ARG_PRODUCT, product);
        args.putInt(DataExchangeParam.ARG_MARKET_ID, marketId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.product_details, container, false);
        // Both values come only from newInstance's bundle, so the fragment must be created through
        // that method.
        product = (Product) requireArguments().getSerializable(DataExchangeParam.ARG_PRODUCT);
        marketId = requireArguments().getInt(DataExchangeParam.ARG_MARKET_ID);

        // Main image first, then the gallery; with no picture at all the market logo stands in.
        List<String> images = new ArrayList<>();
        if (product.getMainImage() != null && !product.getMainImage().isEmpty()) {
            images.add(product.getMainImage());
        }
        if (product.getImages() != null) {
            for (Image image : product.getImages()) {
                // The contains check drops duplicates, so a gallery that repeats the main image
                // gives one page, not two. For example, main "a.jpg" with gallery [a.jpg, b.jpg]
                // yields [a.jpg, b.jpg].
                if (!images.contains(image.getSrc())) {
                    images.add(image.getSrc());
                }
            }
        }
        if (images.isEmpty()) {
            images.add(App.CurrentMarketLogo);
        }
        ((ViewPager) rootView.findViewById(R.id.vp_product_images)).setAdapter(
                new ViewPagerAdapter(getContext(), images, App.SelectedSuperMarket, Glide.with(this)));

        ((TextView) rootView.findViewById(R.id.tv_product_details_name)).setText(product.getName());
        showPrice(product.getPrice());
        TextView oldPrice = rootView.findViewById(R.id.tv_product_details_old_price);
        // The old price is struck through and shown only when the product is on sale; otherwise it
        // is hidden.
        if (product.getOnSale()) {
            oldPrice.setText(getString(R.string.price, product.getRegularPrice()));
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            oldPrice.setVisibility(View.GONE);
        }
        // A null description is turned into "" so fromHtml gets a string.
        String description = product.getDescription() == null ? "" : product.getDescription();
        ((TextView) rootView.findViewById(R.id.tv_product_details_description)).setText(
                HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_COMPACT));

        TextView quantityText = rootView.findViewById(R.id.tv_details_quantity);
        quantityText.setText(String.valueOf(quantity));
        // Plus has no upper limit; minus stops at one.
        rootView.findViewById(R.id.btn_details_plus).setOnClickListener(v -> quantityText.setText(String.valueOf(++quantity)));
        rootView.findViewById(R.id.btn_details_minus).setOnClickListener(v -> {
            if (quantity > 1) {
                quantityText.setText(String.valueOf(--quantity));
            }
        });

        TextView addToCart = rootView.findViewById(R.id.btn_details_add_to_cart);
        // Only the exact status "instock" enables adding. Any other value, null included, disables
        // the button and shows it as out of stock.
        if ("instock".equals(product.getStockStatus())) {
            addToCart.setOnClickListener(v -> addToCart());
        } else {
            addToCart.setEnabled(false);
            addToCart.setBackgroundResource(R.color.gray);
            addToCart.setText(R.string.product_out_of_stock);
        }
        rootView.findViewById(R.id.btn_details_shopping_list).setOnClickListener(v -> addToShoppingList());

        if ("variable".equals(product.getType())) {
            rootView.findViewById(R.id.pb_product_variations).setVisibility(View.VISIBLE);
            // Starts at page 1, the first page for these list requests.
            loadVariations(1);
        }
        return rootView;
    }

    private void showPrice(String price) {
        ((TextView) rootView.findViewById(R.id.tv_product_details_price)).setText(getString(R.string.price, price));
    }

    /**
     * Fetches the variations page by page; a page shorter than VARIATIONS_PER_PAGE is the last.
     * App.isGettingVariations holds the host's back button meanwhile.
     */
    private void loadVariations(int page) {
        // This static flag is shared app-wide; it stays true across the chain of page requests and
        // clears on the last page or on failure.
        App.isGettingVariations = true;
        ServiceGenerator.createService(StoreAPIInterface.class, "https://store.example/wp-json/wc/v3/")
                .GetProductVariations(String.valueOf(product.getId()), page, VARIATIONS_PER_PAGE)
                .enqueue(new Callback<List<VariationModel>>() {
                    @Override
                    public void onResponse(Call<List<VariationModel>> call, Response<List<VariationModel>> response) {
                        List<VariationModel> body = response.body();
                        if (body != null) {
                            // Earlier pages are kept even if a later page brings no body.
                            variations.addAll(body);
                        }
                        // 230 variations take three requests (100, 100, 30); exactly 200 take a
                        // third request that returns an empty page and ends the chain.
                        if (body != null && body.size() == VARIATIONS_PER_PAGE) {
                            loadVariations(page + 1);
                            return;
                        }
                        App.isGettingVariations = false;
                        // Posted to the root view's queue, so the spinner is built on the UI
                        // thread after this callback returns.
                        rootView.post(() -> showVariations());
                    }

                    @Override
                    public void onFailure(Call<List<VariationModel>> call, Throwable t) {
                        // A failed request still shows whatever pages already arrived, possibly
                        // none.
                        App.isGettingVariations = false;
                        Log.e("ProductDetails", "Failed to get product variations", t);
                        rootView.post(() -> showVariations());
                    }
                });
    }

    private void showVariations() {
        // The response can arrive after the fragment has been detached, and requireContext below
        // would then throw.
        if (!isAdded()) {
            return;
        }
        rootView.findViewById(R.id.pb_product_variations).setVisibility(View.GONE);
        List<String> labels = new ArrayList<>();
        for (VariationModel variation : variations) {
            // Each label is the option text plus the formatted price, for example "Red 1L - "
            // followed by the price string.
            labels.add(variationText(variation) + " - " + getString(R.string.price, variation.getPrice()));
        }
        Spinner spinner = rootView.findViewById(R.id.sp_product_variations);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // An empty list hides the spinner, so addToCart will find no valid selection.
        spinner.setVisibility(labels.isEmpty() ? View.GONE : View.VISIBLE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the shown price changes; the price used for the cart line is read again in
                // addToCart.
                showPrice(variations.get(position).getPrice());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The variation's attribute options joined, for example "1L" or "Red 1L".
     */
    private static String variationText(VariationModel variation) {
        StringBuilder text = new StringBuilder();
        for (VariationModel.Attribute attribute : variation.getAttributes()) {
            // A space goes only between options, so a single option gives no leading space.
            text.append(text.length() == 0 ? "" : " ").append(attribute.getOption());
        }
        return text.toString();
    }

    /**
     * A variable product goes in as the chosen variation: its id, its price and, through
     * App.variation_txt, its text on the cart line.
     */
    private void addToCart() {
        Product toAdd = product;
        int variationId = -1;
        if ("variable".equals(product.getType())) {
            int position = ((Spinner) rootView.findViewById(R.id.sp_product_variations)).getSelectedItemPosition();
            // No add happens while loading is still running, or when no valid spinner entry
            // matches the list.
            if (App.isGettingVariations || position < 0 || position >= variations.size()) {
                Toast.makeText(getContext(), R.string.choose_variation, Toast.LENGTH_SHORT).show();
                return;
            }
            VariationModel variation = variations.get(position);
            variationId = variation.getId();
            // This is set in a static field just before adding, so the cart code that reads it
            // sees the variation just chosen.
            App.variation_txt = variationText(variation);
            toAdd = withPrice(product, variation.getPrice());
        }
        Model model = ModelController.getInstance().getModel();
        // A false result leads to the replace dialog instead of adding.
        if (model.addToCart(getContext(), toAdd, quantity, marketId, variationId)) {
            onAdded();
            return;
        }
        // These copies exist because toAdd and variationId are reassigned above and cannot be
        // captured by the lambda; quantity is a field, so it is read when the user confirms.
        Product replacing = toAdd;
        int replacingVariation = variationId;
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.alert_to_add_to_cart)
                .setPositiveButton(R.string.alert_to_add_to_cart_sure, (dialog, which) -> {
                    dialog.dismiss();
                    // The badge updates only if the replacing add also reports success.
                    if (model.addToCartReplace(getContext(), replacing, quantity, marketId, replacingVariation)) {
                        onAdded();
                    }
                })
                .setNegativeButton(R.string.alert_to_add_to_cart_cancel, (dialog, which) -> dialog.dismiss())
                .setIcon(R.drawable.danger)
                .show();
    }

    /**
     * A copy of the product with another price, made through its JSON form (Product has no
     * setters).
     */
    private static Product withPrice(Product product, String price) {
        Gson gson = new Gson();
        // The product is serialized to a JSON tree and the price is overwritten. This only takes
        // effect if Product's price is serialized under the name "price".
        JsonObject json = gson.toJsonTree(product).getAsJsonObject();
        json.addProperty("price", price);
        // Deserializing gives a new object, so the original product, still used for later adds,
        // keeps its own price.
        return gson.fromJson(json, Product.class);
    }

    private void onAdded() {
        Toast.makeText(getContext(), getString(R.string.product_added_to_cart), Toast.LENGTH_SHORT).show();
        // A Room handle on "CartDB" is opened only to count rows, then closed below.
        // allowMainThreadQueries lets this click-time query run on the UI thread.
        AppDatabase db = Room.databaseBuilder(requireContext(), AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        if (getActivity() instanceof ProductDetailsActivity) {
            ((ProductDetailsActivity) getActivity()).updateBadgeValue(db.TransactionsDao().getAll().size());
        }
        db.close();
    }

    private void addToShoppingList() {
        // Signed-out users get a prompt and no request is made.
        UserData user = ModelController.getInstance().getModel().getUser();
        if (user == null) {
            Toast.makeText(getContext(), R.string.sign_in_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // The id goes as a text/plain request body part, as the call signature requires.
        RequestBody productId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(product.getId()));
        ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/")
                .AddToShoppingListServer(String.valueOf(user.getId()), productId)
                .enqueue(new Callback<UserData>() {
                    @Override
                    public void onResponse(Call<UserData> call, Response<UserData> response) {
                        // Only a successful status shows the toast; an error status shows nothing,
                        // and a network failure is only logged.
                        if (response.isSuccessful()) {
                            rootView.post(() -> Toast.makeText(rootView.getContext(), R.string.added_to_shopping_list, Toast.LENGTH_SHORT).show());
                        }
                    }

                    @Override
                    public void onFailure(Call<UserData> call, Throwable t) {
                        Log.e("ProductDetails", "Failed to add to the shopping list", t);
                    }
                });
    }
}
