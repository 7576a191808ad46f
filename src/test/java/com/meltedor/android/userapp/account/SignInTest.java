package com.meltedor.android.userapp.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import com.firebase.ui.auth.SignInActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.ui.activity.AreaSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends JobTest {
    @Test
    public void signInFromDrawer() {
        System.setProperty("stub.user", "acct-signin|Sam|sam@x.example|01011112222");
        FirebaseAuth.getInstance().signOut();
        ModelController.getInstance().getModel().setUser(null);
        ActivityController<AreaSelectorActivity> c = Robolectric.buildActivity(AreaSelectorActivity.class).setup();
        Activity home = c.get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        System.out.println("XX " + signIn);
        Robolectric.buildActivity(SignInActivity.class, signIn).setup();
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        waitFor(() -> ModelController.getInstance().getModel().getUser() != null);
        waitFor(() -> "تم تسجيل الدخول بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        TextView name = nav.getHeaderView(0).findViewById(R.id.username);
        System.out.println("XX name=" + name.getText());
    }
}
