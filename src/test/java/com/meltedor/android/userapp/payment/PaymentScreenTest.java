/*
 * Drives the card payment screen under Robolectric against a stub gateway, from the card form to
 * the result the screen returns. `start` builds the screen with checkout extras, `fill` types a
 * card and presses proceed, and `authenticate` also runs the 3-D Secure screen and feeds its
 * result back. `payDialog` waits for the gateway's answer alert. The stub's static `Gateway.paid`
 * and `Gateway.droppedPays` choose approval and failed pay calls, and they are reset after each
 * test. Tests also read the static transaction ids kept on `App`.
 */
package com.meltedor.android.userapp.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.paymentGateWay.Gateway3DSecureActivity;
import com.meltedor.android.userapp.paymentGateWay.PaymentScreen;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Gateway;

/** J22: card payment from PaymentScreen, opened with the extras the checkout's card option gives. */
public class PaymentScreenTest extends JobTest {

    @After
    public void unpay() {
        // Resets the stub to declining with no dropped pay calls, so one test's flags do not leak
        // into the next.
        Gateway.paid = false;
        Gateway.droppedPays = 0;
    }

    private static PaymentScreen open() {
        return start().get();
    }

    private static ActivityController<PaymentScreen> start() {
        // Clears earlier alerts so `getLatestAlertDialog` can only return one shown by this
        // screen.
        ShadowAlertDialog.reset();
        Intent intent = new Intent().putExtra("amount", "125.50").putExtra("firstName", "Mona")
                .putExtra("lastName", "Adel").putExtra("email", "mona@mail.example");
        return Robolectric.buildActivity(PaymentScreen.class, intent).setup();
    }

    private static void fill(PaymentScreen screen, String card, String month, String year, String cvv) {
        ((EditText) screen.findViewById(R.id.card_number)).setText(card);
        ((EditText) screen.findViewById(R.id.expiryMonth)).setText(month);
        ((EditText) screen.findViewById(R.id.expiryYear)).setText(year);
        ((EditText) screen.findViewById(R.id.securityCode)).setText(cvv);
        // The click runs the form check and, if it passes, starts the gateway steps.
        screen.findViewById(R.id.proceedButton).performClick();
    }

    /** Card form → session, order, card, 3DS steps (the 3-D Secure screen's answer) → pay → the gateway's answer. */
    private static AlertDialog payDialog(PaymentScreen screen) {
        authenticate(screen);
        // Waits for the framework alert that carries the gateway's answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void authenticate(PaymentScreen screen) {
        // A 16-digit card with expiry 12/30 passes both the form check and the gateway's card
        // step.
        fill(screen, "4111111111111111", "12", "30", "123");
        ShadowActivity shadow = shadowOf(screen);
        // The 3-D Secure page is opened with `startActivityForResult`, so the test polls until
        // that request is recorded.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult secure = shadow.getNextStartedActivityForResult();
        assertEquals(Gateway3DSecureActivity.class.getName(), secure.intent.getComponent().getClassName());
        assertNotNull(secure.intent.getStringExtra("com.mastercard.gateway.android.HTML")); // the gateway's page
        // Builds the 3-D Secure screen from the same intent, so the result it sets is its own
        // answer to that page.
        Activity acs = Robolectric.buildActivity(Gateway3DSecureActivity.class, secure.intent).setup().get();
        // Hands that result back to the payment screen as an activity result.
        shadow.receiveResult(secure.intent, shadowOf(acs).getResultCode(), shadowOf(acs).getResultIntent());
    }

    /** The screen's own "transaction failed" alert, which a refused step shows. */
    private static void transactionFailedShown(PaymentScreen screen) {
        // The failure alert is an appcompat dialog, which `ShadowAlertDialog` does not return, so
        // it is found through `ShadowDialog`.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(screen.getString(R.string.trans_failed), title.getText().toString());
    }

    @Test
    public void cardPaymentShowsGatewayDeclineAndCancels() {
        // The chained assignment empties both ids, so what they hold afterwards comes from this
        // payment.
        App.bankTransactionId = App.bankTransactionOrderId = "";
        PaymentScreen screen = open();
        AlertDialog answer = payDialog(screen);
        assertEquals("DECLINED", shadowOf(answer).getTitle().toString());
        assertEquals("Declined", shadowOf(answer).getMessage().toString());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        // A declined payment ends the screen with RESULT_CANCELED; the transaction id stays empty
        // while the order id is set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("", App.bankTransactionId);
        assertFalse(App.bankTransactionOrderId.isEmpty());
    }

    @Test
    public void paidGatewayReturnsOkWithTransactionId() {
        // With `paid` set, the stub approves and the screen returns RESULT_OK with a transaction
        // id.
        Gateway.paid = true;
        App.bankTransactionId = "";
        PaymentScreen screen = open();
        AlertDialog answer = payDialog(screen);
        assertEquals("APPROVED", shadowOf(answer).getTitle().toString());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(App.bankTransactionId.isEmpty());
    }

    /** An empty field fails the form's own check; a short card number passes it and the gateway refuses it; a retry sends the new card. */
    @Test
    public void badCardDataIsRefused() throws Exception {
        PaymentScreen screen = open();
        // The empty year fails the screen's own check: the field gets the `required` error and a
        // `missed_data` alert is shown.
        fill(screen, "4111", "12", "", "123");
        assertEquals(screen.getString(R.string.required), ((TextView) screen.findViewById(R.id.expiryYear)).getError().toString());
        AlertDialog missed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.missed_data), shadowOf(missed).getTitle().toString());

        // All fields are now filled, so the short number passes the form and is refused by the
        // gateway instead.
        fill(screen, "4111 1111", "12", "30", "123");
        transactionFailedShown(screen);
        // After a refusal the proceed button can be pressed again and the screen stays open.
        assertTrue(screen.findViewById(R.id.proceedButton).isClickable());
        assertFalse(screen.isFinishing());

        ShadowAlertDialog.reset(); // a good card then goes alone: one gateway answer, no second refusal
        int shown = ShadowDialog.getShownDialogs().size();
        assertEquals("DECLINED", shadowOf(payDialog(screen)).getTitle().toString());
        settle();
        // Exactly one new dialog, the gateway's answer, appears for the retry.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    /** A screen recreated (turned) after a refused card pays from the new screen. */
    @Test
    public void recreatedScreenPaysAgain() {
        ActivityController<PaymentScreen> controller = start();
        fill(controller.get(), "4111 1111", "12", "30", "123");
        transactionFailedShown(controller.get());
        // `recreate` returns a new screen instance; the payment is then made entirely from it.
        PaymentScreen screen = controller.recreate().get();
        assertEquals("DECLINED", shadowOf(payDialog(screen)).getTitle().toString());
    }

    /** A pay call that fails is retried with the new attempt's 3-D Secure data, and its answer shows once. */
    @Test
    public void retryAfterAFailedPayUsesItsOwnAuthentication() throws Exception {
        // The first pay call fails, so the 3-D Secure step succeeds but the payment attempt does
        // not.
        Gateway.droppedPays = 1;
        PaymentScreen screen = open();
        authenticate(screen);
        transactionFailedShown(screen);
        int shown = ShadowDialog.getShownDialogs().size();
        // `payDialog` authenticates again, so the retry runs with this attempt's own 3-D Secure
        // result.
        assertEquals("DECLINED", shadowOf(payDialog(screen)).getTitle().toString());
        settle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    /** A screen recreated (turned) after a failed pay takes the kept gateway answers without a crash. */
    @Test
    public void recreatedAfterAFailedPayKeepsItsForm() throws Exception {
        Gateway.droppedPays = 1;
        ActivityController<PaymentScreen> controller = start();
        authenticate(controller.get());
        transactionFailedShown(controller.get());
        // The screen is recreated while the gateway's answers to the failed pay are kept, and the
        // new screen must take them without finishing.
        PaymentScreen screen = controller.recreate().get();
        settle();
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.proceedButton).isClickable());
    }
}
