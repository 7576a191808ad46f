/*
 * Callback that reports the true or false result of a user data update.
 */
package com.meltedor.android.userapp.model.listener;

public interface IUserDataUpdateObserver {
    void onUserUpdateStatusChange(boolean result);
}
