package com.meltedor.android.userapp.ui.listener;

/**
 * Told when a wallet top-up succeeded, with the new balance.
 */
public interface ChargeWalletListener {
    void onChargeSuccess(double newBalance);
}
