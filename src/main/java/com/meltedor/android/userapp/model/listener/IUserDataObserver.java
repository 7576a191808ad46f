/*
 * Callback with no data that signals user data is ready.
 */
package com.meltedor.android.userapp.model.listener;

public interface IUserDataObserver {
    void onUserDataReady();
}
