// Stand-in for SingleDateAndTimePicker (com.github.florent37): the picker dialog and its builder.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

/** Dialog showing a SingleDateAndTimePicker; OK gives the picked date-time to the listener. */
public class SingleDateAndTimePickerDialog {
    /** Told the picked date-time when the user confirms. */
    public interface Listener {
        void onDateSelected(Date date);
    }

    /** Told the picker once the dialog is shown. */
    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    private final Builder builder;

    private SingleDateAndTimePickerDialog(Builder builder) {
        this.builder = builder;
    }

    /** Shows the dialog. */
    public void display() {
        SingleDateAndTimePicker picker = new SingleDateAndTimePicker(builder.context);
        new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (builder.listener != null) builder.listener.onDateSelected(picker.getDate());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        if (builder.displayListener != null) builder.displayListener.onDisplayed(picker);
    }

    /** Sets up and shows the dialog. */
    public static class Builder {
        private final Context context;
        private String title;
        private Listener listener;
        private DisplayListener displayListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public SingleDateAndTimePickerDialog build() {
            return new SingleDateAndTimePickerDialog(this);
        }

        public void display() {
            build().display();
        }
    }
}
