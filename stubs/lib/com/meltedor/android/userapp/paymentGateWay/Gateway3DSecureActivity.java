// Stand-in for the card gateway SDK's 3-D Secure screen, in the package the app names it from: passes at once.
package com.meltedor.android.userapp.paymentGateWay;

import android.app.Activity;
import android.os.Bundle;

/**
 * 3-D Secure step of the card payment. The gateway's challenge page (the redirect HTML that
 * AhlyPaymentGateway passes in) can't be had here, so this stand-in reports the challenge as passed
 * at once and the payment goes on to its final call.
 */
public class Gateway3DSecureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
