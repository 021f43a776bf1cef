/*
 * Tests the premium purchase path. BillingClient's static addPurchase, setSetupResponseCode and
 * getLaunchedSku let each test set what billing reports and read which plan was launched.
 * mainScreen builds ShaderActivity with the intro marked shown. openUnlockDialog clicks the
 * premium button and reads the dialog from dialog_container. plans advances the clock until the
 * plan list is shown and labelled. assertNotPremium checks both signs of a free user: the premium
 * button is still visible, and the Favorites intent carries extra_str_is_premium as false.
 */
package com.lansaza.shaderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lansaza.shaderapp.activity.MySubscriptionActivity;
import com.lansaza.shaderapp.dialog.UnlockPremiumDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PremiumTest extends AppTest {

    /**
     * Advances the main looper's clock by the given time, running the work posted within it.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ShaderActivity mainScreen() {
        introShown();
        return start(ShaderActivity.class);
    }

    /** Clicks the main screen's premium button; the unlock dialog, if it stayed open. */
    private static UnlockPremiumDialog openUnlockDialog(ShaderActivity main) {
        main.findViewById(R.id.action_premium).performClick();
        idle();
        // Returns null when the dialog closed itself, as it does when billing is unavailable.
        return (UnlockPremiumDialog) main.getSupportFragmentManager().findFragmentById(R.id.dialog_container);
    }

    /** The plans' list, once it is shown (400 ms) and its labels are set (1000 ms more). */
    private static RecyclerView plans(ShaderActivity main) {
        // Moves the clock in the two steps the Javadoc names; plans are read only after both.
        idleFor(400);
        idleFor(1000);
        return main.findViewById(R.id.premium_sku_recyclerview);
    }

    private static String text(RecyclerView list, int position, int id) {
        // Reads the text of one view in the plan row at the given position; that row must be laid
        // out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void assertNotPremium(ShaderActivity main) {
        assertEquals(View.VISIBLE, main.findViewById(R.id.action_premium).getVisibility());
        main.findViewById(R.id.action_favorites).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The default of true means a missing extra fails the check instead of passing as not
        // premium.
        assertFalse(intent.getBooleanExtra("extra_str_is_premium", true));
    }

    @Test
    public void theAppStartsNotPremium() {
        ShaderActivity main = mainScreen();

        assertNotPremium(main);
        // Settings and gradient defaults are also opened with the extra false.
        for (int id : new int[]{R.id.action_settings, R.id.action_defaults}) {
            main.findViewById(id).performClick();
            assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("extra_str_is_premium", true));
        }
    }

    @Test
    public void aPurchaseWhoseSignatureCannotBeVerifiedUnlocksNothing() throws Exception {
        // An acknowledged, auto-renewing yearly purchase is queued with a signature that fails
        // verification, and the user must stay free.
        BillingClient.addPurchase("subs", new Purchase("{\"productId\":\"shader_sub_yearly\",\"purchaseState\":1,"
                + "\"purchaseToken\":\"token\",\"autoRenewing\":true,\"acknowledged\":true}", "bad-signature"));

        assertNotPremium(mainScreen());
    }

    @Test
    public void theUnlockDialogListsThePlansByPriceWithTheirLabels() {
        ShaderActivity main = mainScreen();
        openUnlockDialog(main);
        RecyclerView list = plans(main);

        // The three plans are listed cheapest first. The loading bar is gone once the labels are
        // set.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.sku_loading_progressbar).getVisibility());
        assertEquals("Monthly Premium", text(list, 0, R.id.subscription_listing_title));
        assertEquals(" $1.99/month + 3 days free trial", text(list, 0, R.id.subscription_listing_subtitle));
        // The monthly plan has no best-deal badge and a plain Subscribe button.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.best_deal).getVisibility());
        assertEquals("Subscribe", text(list, 0, R.id.buy_button));

        assertEquals("3-Month Premium", text(list, 1, R.id.subscription_listing_title));
        assertEquals("$6.00 $3.99/3 months", text(list, 1, R.id.subscription_listing_subtitle));
        // The badges 33 and 50 agree with the cut from $6.00 to $3.99 and from $24.00 to $11.99,
        // each dropped to a whole percent.
        assertEquals("33", text(list, 1, R.id.best_deal));

        assertEquals("Yearly Premium", text(list, 2, R.id.subscription_listing_title));
        assertEquals("$24.00 $11.99/year", text(list, 2, R.id.subscription_listing_subtitle));
        assertEquals("50 & Best Value", text(list, 2, R.id.best_deal));
        assertEquals("SAVE 50%", text(list, 2, R.id.buy_button));
    }

    @Test
    public void aPlansButtonStartsThePurchaseFlowAndEndsInNoPurchase() {
        ShaderActivity main = mainScreen();
        openUnlockDialog(main);
        RecyclerView list = plans(main);

        // Row 1 is the 3-month plan, so its button launches shader_sub_3_months. The flow ends
        // with no purchase, the dialog closes, and the user stays free.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buy_button).performClick();
        idle();

        assertEquals("shader_sub_3_months", BillingClient.getLaunchedSku());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.dialog_container));
        assertNotPremium(main);
    }

    @Test
    public void theCloseButtonCloses() {
        ShaderActivity main = mainScreen();
        openUnlockDialog(main);

        main.findViewById(R.id.unlock_premium_close).performClick();
        idle();

        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.dialog_container));
    }

    @Test
    public void theErrorCodesGiveTheirToasts() {
        // Each error code is paired with the toast it must produce. For each one the dialog stays
        // added, so the user can try again.
        Object[][] cases = {
                {BillingClient.BillingResponseCode.ERROR, "Error! Please make sure you are connected to the internet and then try again."},
                {BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "Billing Service is unavailable! Please make sure you are connected to the internet."},
                {BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing is unavailable for this device right now. Please try again later."},
        };
        for (Object[] c : cases) {
            BillingClient.setSetupResponseCode((Integer) c[0]);
            // A new main screen is built for each code, so billing is set up again under the new
            // response.
            ShaderActivity main = mainScreen();

            UnlockPremiumDialog dialog = openUnlockDialog(main);

            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isAdded());
        }

        // Billing unavailable: the dialog says so and closes, and the user is still not premium.
        BillingClient.setSetupResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        ShaderActivity main = mainScreen();
        assertNotPremium(main);

        assertNull(openUnlockDialog(main));
        assertEquals("Not Supported! Billing is unavailable for this device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPurchaseMySubscriptionsKeepsTheListHiddenAndManageOpensTheStore() {
        ShaderActivity main = mainScreen();
        // With no purchase, the progress bar stays visible and the list hidden even a second after
        // the screen opens.
        main.findViewById(R.id.action_subscriptions).performClick();
        MySubscriptionActivity subs = next(MySubscriptionActivity.class);
        idleFor(1000);

        assertEquals(View.VISIBLE, subs.findViewById(R.id.mysubs_progessbar).getVisibility());
        assertEquals(View.GONE, subs.findViewById(R.id.my_subs_recyclerview).getVisibility());

        // Manage opens the Play Store's subscriptions page with ACTION_VIEW.
        subs.findViewById(R.id.manage_subscription_button).performClick();
        Intent intent = shadowOf(subs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/account/subscriptions", intent.getDataString());
    }
}
