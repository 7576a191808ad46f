package com.meltedor.android.userapp.ui.listener;

/**
 * Asked to open the dialog for adding a delivery address at checkout.
 */
public interface listen_open_dialog {
    void listen_open_dialog();
}
