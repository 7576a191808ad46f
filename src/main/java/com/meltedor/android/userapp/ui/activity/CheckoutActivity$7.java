package com.meltedor.android.userapp.ui.activity;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;

/**
 * Display callback for the picker dialog. Nothing is done when the picker appears.
 */
class CheckoutActivity$7 implements SingleDateAndTimePickerDialog.DisplayListener {
    final CheckoutActivity activity;

    CheckoutActivity$7(CheckoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDisplayed(SingleDateAndTimePicker picker) {
    }
}
