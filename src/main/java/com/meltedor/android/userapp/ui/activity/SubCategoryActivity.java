/*
 * Shows the sub-categories of one category for one market by hosting a SubCategoryFragment. The
 * category and market id come from the saved state when the activity is recreated, or from the
 * launching intent otherwise; onSaveInstanceState writes both back. The cart badge count is the
 * number of rows returned from the "CartDB" Room database, read at creation and again on every
 * resume.
 */
package com.meltedor.android.userapp.ui.activity;

import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.room.Room;

import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.Category;
import com.meltedor.android.userapp.ui.CartData.AppDatabase;
import com.meltedor.android.userapp.ui.fragment.SubCategoryFragment;
import com.meltedor.android.userapp.ui.utils.BadgeDrawable;
import com.meltedor.android.userapp.utils.DataExchangeParam;

public class SubCategoryActivity extends AppCompatActivity {
    /**
     * Tag used to detect a fragment that the fragment manager has already restored.
     */
    private static String SUBCAT_FRAGMENT_TAG = "subCategoryFragment";
    //attributes
    Category mCategory;
    int mMarketId;
    private MenuItem cartItem;
    private int badgeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        // 0- Handle any method param data ...
        AppDatabase cartDB = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        // The database is built, queried on the UI thread and closed here; the count is set before
        // the badge can be drawn.
        badgeCount = cartDB.TransactionsDao().getAll().size();
        cartDB.close();
        // A non-null bundle means recreation, so the values saved in onSaveInstanceState take
        // precedence over the intent.
        if (savedInstanceState != null) {
            mCategory = (Category) savedInstanceState.getSerializable(DataExchangeParam.ARG_CATEGORY);
            mMarketId = savedInstanceState.getInt(DataExchangeParam.ARG_MARKET_ID);
        } else {
            mCategory = (Category) getIntent().getSerializableExtra(DataExchangeParam.ARG_CATEGORY);
            mMarketId = getIntent().getIntExtra(DataExchangeParam.ARG_MARKET_ID, 0);
        }

        if (mCategory != null) {
            //1- Set title
            setTitle(mCategory.getCatName());
            //2- Attach new fragment
            SubCategoryFragment subCatFragment = SubCategoryFragment.newInstance(mCategory, mMarketId);
            // Skips adding when a restored fragment with this tag already exists, so the instance
            // built above is not used.
            if (getSupportFragmentManager().findFragmentByTag(SUBCAT_FRAGMENT_TAG) == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_view, subCatFragment, SUBCAT_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppDatabase cartDB = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "CartDB").allowMainThreadQueries().build();
        // Recounts on every resume so cart changes made on other screens show on the badge.
        badgeCount = cartDB.TransactionsDao().getAll().size();
        cartDB.close();
        updateBadgeValue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Serialize some data
        outState.putInt(DataExchangeParam.ARG_MARKET_ID, mMarketId);
        outState.putSerializable(DataExchangeParam.ARG_CATEGORY, mCategory);

        // 3- Now we should always call superclass method
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing while cartItem is null; otherwise it writes the count as text onto the icon,
     * which must be a LayerDrawable.
     */
    private void updateBadgeValue() {
        if (cartItem != null)
            BadgeDrawable.setBadgeCount(this, (LayerDrawable) cartItem.getIcon(),
                    Integer.toString(badgeCount));
    }


}
