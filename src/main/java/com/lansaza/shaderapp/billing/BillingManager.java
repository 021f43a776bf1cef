/*
 * Wraps a Play Billing client, with this object as both purchase and connection listener, and the
 * constructor starts connecting. A successful setup sets connected and queries existing
 * subscriptions. Each purchase, whether queried or from a new flow, goes through handlePurchase
 * for a signature check, a listener callback and acknowledgement, and onPurchasesLoaded then gets
 * the surviving list. Actions wrapped in runWhenConnected run only while connected; otherwise they
 * start a reconnect and are dropped, so callers must retry.
 */
package com.lansaza.shaderapp.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Handles all the interactions with Google Play Billing.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    public interface BillingListener {
        void onSetupFinished(int responseCode);
        void onPurchasesLoaded(int responseCode, List<Purchase> purchases);
        void onPurchaseHandled(Purchase purchase, boolean purchased);
    }

    private BillingClient billingClient;
    private BillingListener listener;
    private boolean connected;
    /**
     * -1 until onBillingSetupFinished runs, then the last setup response code.
     */
    private int responseCode = -1;

    public BillingManager(Context context, BillingListener listener) {
        this.listener = listener;
        initialize(context);
    }

    private void initialize(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(this);
        // Lets purchases arrive in the PENDING state, which handlePurchase reports to the
        // listener.
        builder.enablePendingPurchases();

        billingClient = builder.build();
        startConnection();
    }

    // Runs the runnable if connected; otherwise starts a connection attempt and drops the runnable
    private void runWhenConnected(Runnable runnable) {
        if(connected) runnable.run();
        else startConnection();
    }

    /**
     * Returns false when verification fails or Security throws IOException for a bad key, which
     * makes handlePurchase reject the purchase.
     */
    private boolean verifyPurchaseSignature(String originalJson, String signature) {
        boolean verifyOK = false;
        try {
            verifyOK = com.lansaza.shaderapp.billing.Security.verifyPurchase(com.lansaza.shaderapp.billing.Security.xorTransform("", 8), originalJson, signature);
        } catch (IOException e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
        }
        return verifyOK;
    }

    /**
     * Runs only if the subscriptions feature is supported; the query results pass through
     * onPurchasesUpdated, so the listener sees them just like new purchases.
     */
    private void queryPurchases() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if(isSubscribed()) {
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
                    onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
                }
            }
        });
    }

    private void startConnection() {
        // billingClient is null after endConnection, so no reconnect happens then.
        if(billingClient != null) billingClient.startConnection(this);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The next runWhenConnected call will reconnect instead of running its action.
        connected = false;
    }

    /**
     * Only the listed response codes show a toast; any other code returns without showing
     * anything.
     */
    public void showBillingError(int responseCode, Context context){
        Toast switch_case;
        switch(responseCode){
            // The service is unavailable.
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                switch_case = Toast.makeText(context, "", Toast.LENGTH_LONG);
                break;
            // The service is disconnected.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                switch_case = Toast.makeText(context, "", Toast.LENGTH_LONG);
                break;
            case BillingClient.BillingResponseCode.ERROR:
                switch_case = Toast.makeText(context, "", Toast.LENGTH_LONG);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                switch_case = Toast.makeText(context, "", Toast.LENGTH_LONG);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                switch_case = Toast.makeText(context, "Purchase Cancelled!", Toast.LENGTH_SHORT);
                break;
            default:
                return;
        }
        switch_case.show();
    }

    public void launchPurchaseFlow(final Activity activity, final SkuDetails skuDetails) {
        if (skuDetails == null) return;

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
                BillingFlowParams billingFlowParams = purchaseParams.build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    /**
     * setOldSku ties the new purchase to the existing subscription named by its SKU and purchase
     * token.
     */
    public void launchUpgradeFlow(final Activity activity, final SkuDetails skuDetails, final String oldSku, final String oldPurchaseToken) {
        if (skuDetails == null) return;

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setOldSku(oldSku, oldPurchaseToken);
                BillingFlowParams billingFlowParams = purchaseParams.build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    /**
     * The listener hears every setup result before connected changes; only BILLING_UNAVAILABLE (3)
     * also reports onPurchaseHandled(null, false).
     */
    @Override // On Billing Setup Finished
    public void onBillingSetupFinished(BillingResult billingResult) {
        responseCode = billingResult.getResponseCode();
        if(listener != null) listener.onSetupFinished(billingResult.getResponseCode());
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            connected = true;
            queryPurchases();
        }
        else {
            switch(billingResult.getResponseCode()) {
                case -2:
                    // FEATURE NOT SUPPORTED
                    connected = false;
                    break;
                case 3:
                    // BILLING UNAVAILABLE
                    connected = false;
                    if(listener != null) listener.onPurchaseHandled(null, false);
                    break;
                default:
                    connected = false;
                    break;
            }
        }
    }

    @Override // On Query Purchase Finished
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Purchases failing handlePurchase are removed in place, so onPurchasesLoaded sees only
        // verified ones. A null or empty list reports "not purchased" unless the user cancelled.
        // listener is used without a null check, so it must be set.
        if(purchases != null && purchases.size() > 0) {
            Iterator<Purchase> iterator = purchases.iterator();
            while (iterator.hasNext()) {
                if(!handlePurchase(iterator.next())) {
                    iterator.remove();
                }
            }
        }
        else if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            listener.onPurchaseHandled(null, false);
        }
        listener.onPurchasesLoaded(billingResult.getResponseCode(), purchases);
    }

    /**
     * now true asks for all SKUs from getAllSkus, and false only the discounted ones; results go
     * straight to the caller's listener.
     */
    public void querySkuDetails(final SkuDetailsResponseListener params, final boolean now) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                List<String> skuList = now ? SkuLists.getAllSkus() : SkuLists.getDiscountSkus();
                SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
                paramsBuilder.setSkusList(skuList).setType("subs");
                if(billingClient != null) billingClient.querySkuDetailsAsync(paramsBuilder.build(), params);
            }
        });
    }

    /**
     * Returns false only on a bad signature. PURCHASED reports to the listener and acknowledges if
     * needed, and PENDING or UNSPECIFIED reports purchased=true without acknowledging.
     */
    boolean handlePurchase(final Purchase purchase) {
        if (!verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.i("BillingManager", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return false;
        }

        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            listener.onPurchaseHandled(purchase, true);

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());

                AcknowledgePurchaseParams acknowledgePurchaseParams1 = acknowledgePurchaseParams.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams1, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                    }
                });
            }
        } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING || purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            listener.onPurchaseHandled(purchase, true);
        }

        return true;
    }

    public boolean isSubscribed() {
        // "subscriptions" is the library's subscription feature type and 0 is OK, so this tells
        // whether the device supports subscriptions, not whether the user holds one.
        BillingResult res = billingClient.isFeatureSupported("subscriptions");
        int responseCode = res.getResponseCode();
        return responseCode == 0;
    }

    public void endConnection() {
        connected = false;
        // The client is ended and cleared only if it is ready; otherwise it stays referenced.
        if(billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public int getResponseCode() { return responseCode; }

    public boolean isConnected() { return connected; }
}
