/*
 * Callback that reports whether an order submission succeeded.
 */
package com.meltedor.android.userapp.model.listener;

public interface IOrderSubmitObserver {
    void onOrderSubmitStatus(boolean success);
}
