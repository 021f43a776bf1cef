// Stand-in for the Play billing client library, which no registry here serves: a plain client
// that lets the app's code run and answers unpaid. It connects with OK, knows a small product
// table, reports no purchases and cancels every billing flow. Answers arrive on the main Looper
// after the call returns. Only a test may add a purchase or change the setup answer, through the
// static hooks addPurchase, setSetupResponseCode and reset; getLaunchedSku tells a test which
// product the last billing flow was for.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /**
     * Several of the library's codes are left out, such as ITEM_ALREADY_OWNED and DEVELOPER_ERROR,
     * so no answer here carries them.
     */
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
    }

    // id, title, price text, price in micros, free-trial period; in the order of the ids, not the prices
    private static final Object[][] PRODUCTS = {
            {"shader_sub_3_months", "3-Month Premium (Shader)", "$3.99", 3990000L, ""},
            {"shader_sub_monthly", "Monthly Premium (Shader)", "$1.99", 1990000L, "P3D"},
            {"shader_sub_yearly", "Yearly Premium (Shader)", "$11.99", 11990000L, ""},
    };
    private static final String PRODUCT_TYPE = "subs";

    private static final Map<String, List<Purchase>> purchases = new HashMap<String, List<Purchase>>();
    private static int setupResponseCode = BillingResponseCode.OK;
    private static String launchedSku;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored, and unlike the library, build accepts a missing listener;
     * launchBillingFlow then posts no update.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing here, whereas the library's build refuses a client that has not called
         * it.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Test hook: the next queryPurchases(skuType) answers include this purchase. */
    public static synchronized void addPurchase(String skuType, Purchase purchase) {
        List<Purchase> list = purchases.get(skuType);
        if (list == null) {
            list = new ArrayList<Purchase>();
            purchases.put(skuType, list);
        }
        list.add(purchase);
    }

    /** Test hook: the answer of the next startConnection calls. */
    public static synchronized void setSetupResponseCode(int code) {
        setupResponseCode = code;
    }

    /** Test hook: the product of the last launchBillingFlow call, or null. */
    public static synchronized String getLaunchedSku() {
        return launchedSku;
    }

    /** Test hook: no purchases, setup answers OK, no billing flow launched. */
    public static synchronized void reset() {
        purchases.clear();
        setupResponseCode = BillingResponseCode.OK;
        launchedSku = null;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public void startConnection(final BillingClientStateListener listener) {
        final int code;
        synchronized (BillingClient.class) {
            code = setupResponseCode;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = code == BillingResponseCode.OK;
                listener.onBillingSetupFinished(result(code));
            }
        });
    }

    /** Ends the connection; answers not yet delivered are dropped. */
    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Only the feature string "subscriptions" answers OK; the library can report other features as
     * supported, depending on the device's Play Store.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result("subscriptions".equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * This answers only with purchases a test added, never with the Play Store's cached purchases
     * as the library does.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<Purchase>();
        synchronized (BillingClient.class) {
            List<Purchase> added = purchases.get(skuType);
            if (added != null) list.addAll(added);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> list = new ArrayList<SkuDetails>();
        for (Object[] product : PRODUCTS) {
            if (PRODUCT_TYPE.equals(params.getType()) && params.getSkusList().contains(product[0])) {
                list.add(toSkuDetails(product));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list);
            }
        });
    }

    private static SkuDetails toSkuDetails(Object[] product) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", product[0]);
            json.put("title", product[1]);
            json.put("price", product[2]);
            json.put("price_amount_micros", product[3]);
            json.put("freeTrialPeriod", product[4]);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers OK, then reports the flow as cancelled by the user: no purchase is made. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (BillingClient.class) {
            launchedSku = params.getSku();
        }
        if (purchasesUpdatedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                }
            });
        }
        return result(BillingResponseCode.OK);
    }

    /**
     * The params are ignored, and every acknowledgement answers OK, whatever the token.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
            }
        });
    }
}
