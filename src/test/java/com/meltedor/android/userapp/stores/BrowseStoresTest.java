package com.meltedor.android.userapp.stores;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowseStoresTest extends JobTest {

    static Intent home(String distEn, String distAr, int cat) {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("UserLocation", 0).edit().putString("latitude", "").putString("longitude", "")
                .putString("cityEn", "Port Said").putString("cityAr", "بورسعيد").putString("distEn", distEn).putString("distAr", distAr).commit();
        ModelController.getInstance().getModel().setAreas(null);
        ModelController.getInstance().requestSupportedAreas("EG", "Port Said", distEn, null, null, "en");
        waitFor(() -> ModelController.getInstance().getSupportedAreas() != null);
        App.selected_cat = cat;
        App.selectedCity = "Port Said-بورسعيد";
        App.selectedArea = distEn + "-" + distAr;
        App.selected_cat_Name = ModelController.getInstance().getSupportedAreas().getData().get(cat).getValue();
        return new Intent(c, MainActivity.class);
    }

    @Test
    public void browse() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity a = Robolectric.buildActivity(MainActivity.class, home("Al Zohour", "الزهور", 0)).create().start().postCreate(null).visible().resume().get();
        System.out.println("ATTACHED " + a.getWindow().getDecorView().isAttachedToWindow());
        RecyclerView list = a.findViewById(R.id.rv_market_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        dump(a.findViewById(android.R.id.content), "");
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
