package com.meltedor.android.userapp.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.meltedor.android.userapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fills the checkout's picked-time label and schedule field from the date chosen in the picker
 * dialog.
 */
class CheckoutActivity$6 implements SingleDateAndTimePickerDialog.Listener {
    final CheckoutActivity activity;

    CheckoutActivity$6(CheckoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(Date date) {

        // Uses the default locale, so 5 March 14:30 becomes "Mar 5, 2:30 PM" in English. The label
        // and the schedule field hold the same text.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a");
        SimpleDateFormat.getAvailableLocales();
        ((TextView) activity.findViewById(R.id.picked_time)).getText();
        Log.e("tester111", String.valueOf(((TextView) activity.findViewById(R.id.picked_time)).getText()));
        ((TextView) activity.findViewById(R.id.picked_time)).setText(sdf.format(date));
        activity.schedule = sdf.format(date);
        ((TextView) activity.findViewById(R.id.picked_time)).setVisibility(View.VISIBLE);
    }
}
