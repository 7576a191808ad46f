package com.meltedor.android.userapp.ui.activity.addresses.editAddress;

/**
 * Edits the delivery address from the checkout. It is the profile's edit form (the "editAddress"
 * extra, EditMapCheckout for the point, the saved address becoming the default); UserUpdateSubmitter
 * closes it once the update is stored, returning to the checkout.
 */
public class EditAddressCheckout extends EditAddressProfile {
}
