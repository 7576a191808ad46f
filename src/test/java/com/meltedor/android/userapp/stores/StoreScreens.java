package com.meltedor.android.userapp.stores;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.activity.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Helpers of the store-list tests: the home tile's Intent, opening screens, finding rows and dialogs. */
abstract class StoreScreens extends JobTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    static Application app() { return RuntimeEnvironment.getApplication(); }

    /** What the home's category tile does (AreaSelectorFragment.listen_outside_category) for a district of Port Said. */
    static Intent home(String distEn, String distAr, int cat) {
        app().getSharedPreferences("UserLocation", 0).edit().putString("latitude", "").putString("longitude", "")
                .putString("cityEn", "Port Said").putString("cityAr", "بورسعيد").putString("distEn", distEn).putString("distAr", distAr).commit();
        ModelController.getInstance().getModel().setAreas(null);
        ModelController.getInstance().requestSupportedAreas("EG", "Port Said", distEn, null, null, "en");
        waitFor(() -> ModelController.getInstance().getSupportedAreas() != null);
        App.selected_cat = cat;
        App.selectedCity = "Port Said-بورسعيد";
        App.selectedArea = distEn + "-" + distAr;
        App.selected_cat_Name = ModelController.getInstance().getSupportedAreas().getData().get(cat).getValue();
        return new Intent(app(), MainActivity.class);
    }

    /** Starts a screen the host's ordinary way (created, started, resumed, then shown). */
    <T extends Activity> T open(Class<T> c, Intent i) {
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        opened.add(ac);
        waitFor(() -> true);
        return ac.get();
    }

    @After
    public void closeScreens() throws Exception {
        settle(); // the screens' own work ends before they close
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** The next started Intent for that screen, skipping others. */
    static Intent started(Class<?> c) { return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())); }

    static Intent started(Predicate<Intent> p) {
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) if (p.test(i)) return i;
        return null;
    }

    /** The item view of a list that shows this text, or null. */
    static View row(ViewGroup list, String text) {
        for (int n = 0; n < list.getChildCount(); n++) if (find(list.getChildAt(n), text) != null) return list.getChildAt(n);
        return null;
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
            TextView t = find(((ViewGroup) v).getChildAt(n), text);
            if (t != null) return t;
        }
        return null;
    }

    static AlertDialog alert() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    /** Presses a button of the shown AlertDialog (its click arrives through the main looper). */
    static void press(int button) {
        alert().getButton(button).performClick();
        waitFor(() -> true);
    }
}
