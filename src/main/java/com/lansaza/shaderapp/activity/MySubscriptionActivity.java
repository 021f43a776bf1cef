/*
 * Lists subscription plans and links to subscription management. onCreate shows a progress bar and
 * creates a BillingManager. When its listener reports purchases, the first purchased,
 * auto-renewing one is kept as activeSubscription, and a SKU query is made with this activity as
 * the response listener. onSkuDetailsResponse then fills the list through MySubsAdapter, routes
 * taps to the manage button or an upgrade flow, and swaps the progress bar for the list. The
 * billing connection ends in onDestroy.
 */
package com.lansaza.shaderapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.adapters.MySubsAdapter;
import com.lansaza.shaderapp.billing.BillingManager;

import java.util.List;
import java.util.Objects;

public class MySubscriptionActivity extends AppCompatActivity implements SkuDetailsResponseListener {

    private BillingManager billingManager;
    private RecyclerView subscriptionsRecyclerView;
    private View manageSubscriptionButton, progressBar;
    private List<SkuDetails> subscriptionSkus;
    /**
     * The first purchased, auto-renewing purchase; null until onPurchasesLoaded finds one. It
     * gates both the upgrade flow and the SKU-specific manage link.
     */
    private Purchase activeSubscription;

    /**
     * Set from onPurchaseHandled; the manage button opens the SKU-specific page only when this
     * flag and activeSubscription both hold.
     */
    private boolean hasActiveSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before the layout and again on every focus gain in
        // onWindowFocusChanged.
        applyWindowFlags(getWindow());
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_mysubscriptions);
        setSupportActionBar(findViewById(R.id.toolbar));
        findViews();

        setupRecyclerView();
        setupManageButton();
        initBillingManager();
    }

    @Override
    protected void onDestroy() {
        // Ends the connection held by billingManager so that it does not outlive the activity.
        if (billingManager!=null)
            billingManager.endConnection();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            applyWindowFlags(getWindow());
    }

    private void loadSubscriptions() {
        // Results arrive in onSkuDetailsResponse, since this activity is passed as the listener.
        billingManager.querySkuDetails(this, true);
    }

    private void findViews() {
        manageSubscriptionButton = findViewById(R.id.manage_subscription_button);
        progressBar = findViewById(R.id.mysubs_progessbar);
        subscriptionsRecyclerView = findViewById(R.id.my_subs_recyclerview);
    }

    private void initBillingManager() {
        billingManager = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onSetupFinished(int errorCode) {
                // The field is assigned only after the BillingManager constructor returns, so a
                // callback that arrives earlier sees null and is skipped.
                if (billingManager!=null) billingManager.showBillingError(errorCode, MySubscriptionActivity.this);
            }

            @Override
            public void onPurchasesLoaded(int errorCode, List<Purchase> purchases) {
                // Only the first PURCHASED entry is examined, and the loop stops after it. SKU
                // details are requested only when p.isAutoRenewing() holds for that entry.
                if (purchases != null) {
                    for(Purchase p: purchases) {
                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (p.isAutoRenewing()) {
                                activeSubscription = p;
                                loadSubscriptions();
                            }
                            // When the first purchased entry is not auto-renewing,
                            // activeSubscription stays unset and no SKU query is made, so the user
                            // is pointed to the store's subscription section instead.
                            if (activeSubscription==null)
                                Toast.makeText(MySubscriptionActivity.this, "Subscription may have been cancelled or in the last billing cycle. To restore, go to Google Play's subscriptions section.", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onPurchaseHandled(Purchase purchase, boolean isSubscribed) {
                hasActiveSubscription = isSubscribed;
            }

        });

    }

    private void setupManageButton() {
        manageSubscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the link that carries the SKU and a package parameter only when a
                // subscription is both active and known; otherwise it opens the general
                // subscriptions page.
                startActivity(hasActiveSubscription && activeSubscription !=null?
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + activeSubscription.getSku()
                        + "&package=com.example.shaderapp")):
                                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/account/subscriptions")));
            }
        });
    }

    private void setupRecyclerView() {
        // The list stays hidden behind the progress bar until onSkuDetailsResponse has data.
        progressBar.setVisibility(View.VISIBLE);
        subscriptionsRecyclerView.setVisibility(View.GONE);
        subscriptionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public void applyWindowFlags(Window window) {
        // On API 23 and above, the status bar gets dark icons and the navigation bar hides in
        // sticky immersive mode; below that, the status bar is hidden too and low-profile mode
        // applies.
        window.getDecorView().setSystemUiVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        // An error code or an empty list leaves the progress bar showing and the list hidden.
        if (result.getResponseCode()== BillingClient.BillingResponseCode.OK && skuDetailsList!=null && !skuDetailsList.isEmpty()) {
            subscriptionSkus = skuDetailsList;
            MySubsAdapter adapter = new MySubsAdapter(skuDetailsList, activeSubscription);
            adapter.setOnSubscribeListener(new MySubsAdapter.OnSubscribeListener() {
                @Override
                public void onSubscribe(int position, List<SkuDetails> skuDetailsList) {
                    // Position 0 goes to the manage button. Any other position starts the upgrade
                    // flow for the tapped SKU, unless it matches activeSubscription.getSku().
                    if (position==0) manageSubscriptionButton.callOnClick();
                    else if (activeSubscription!=null && skuDetailsList!=null)
                        for(SkuDetails s: skuDetailsList)
                            if (!s.getSku().equals(activeSubscription.getSku()) && s.getSku().equals(skuDetailsList.get(position).getSku())) {
                                // Passes the target SKU with the current SKU and purchase token to
                                // BillingManager. For example, tapping row 2, whose SKU differs
                                // from the active one, starts an upgrade to it, while tapping the
                                // active plan's row does nothing.
                                billingManager.launchUpgradeFlow(MySubscriptionActivity.this, s, activeSubscription.getSku(), activeSubscription.getPurchaseToken());
                                break;
                            }
                }
            });
            subscriptionsRecyclerView.setAdapter(adapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(subscriptionsRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(Objects.requireNonNull(getDrawable(R.drawable.margin_bg)));
            subscriptionsRecyclerView.addItemDecoration(dividerItemDecoration);
            // The list replaces the progress bar 400 ms after the adapter is set, on the looper of
            // the thread that created this Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    subscriptionsRecyclerView.setVisibility(View.VISIBLE);
                }
            }, 400);

        }
    }

}
