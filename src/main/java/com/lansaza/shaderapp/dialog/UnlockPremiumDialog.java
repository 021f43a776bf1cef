/*
 * Presents purchasable plans from a BillingManager as a list, with a tinted progress bar shown
 * while they load. onViewCreated binds the views, shows the loader, wires the close button and
 * then starts billing, whose outcome always arrives in onSkuDetailsResponse. A successful result
 * shows the plan list after a short delay, and the four named failure codes each produce a toast.
 * Picking a plan launches the purchase flow and closes as not cancelled, while the close button
 * closes as cancelled. When the dialog was opened from the privacy dialog, the first of
 * closeWithResult, dismiss or onDetach to run while the flag is set asks ShaderActivity to refresh
 * ads.
 */
package com.lansaza.shaderapp.dialog;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.ShaderActivity;
import com.lansaza.shaderapp.adapters.UnlockPremiumAdapter;
import com.lansaza.shaderapp.billing.BillingManager;
import com.lansaza.shaderapp.utils.ColorUtils;

import java.util.List;

public class UnlockPremiumDialog extends OptionDialogFragment implements SkuDetailsResponseListener {
    private View dialogView;
    private View contentView;
    private View closeButton;

    private RecyclerView skuList;
    private ProgressBar loadingBar;

    private int accentColor;
    private int overlayColor;

    /**
     * Set only from a successful response, and read by showSkus once the delay ends.
     */
    private List<SkuDetails> skuDetails;

    private BillingManager billingManager;
    /**
     * Read from the arguments in onCreate, and cleared whenever an ad refresh runs or a plan is
     * picked, so the refresh happens at most once.
     */
    private boolean fromGdpr;

    /**
     * The manager arrives through the constructor, while the GDPR flag travels in the arguments
     * bundle built by newInstance.
     */
    public UnlockPremiumDialog(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    private void showSkus() {
        // The delayed transition starts on skuList's great-grandparent, so hiding the loader and
        // filling the list animate together.
        androidx.transition.TransitionManager.beginDelayedTransition((ViewGroup) skuList.getParent().getParent().getParent());

        loadingBar.setVisibility(View.GONE);
        skuList.setAdapter(new UnlockPremiumAdapter(skuDetails, ColorUtils.withFullAlpha(accentColor),
                new UnlockPremiumAdapter.OnPlanClickListener() {
                    @Override
                    public void onPlanClick(SkuDetails skuDetails, int position) {
                        // Cleared before closing, so launching a purchase does not trigger the ad
                        // refresh in closeWithResult.
                        fromGdpr = false;
                        billingManager.launchPurchaseFlow(getActivity(), skuDetails);
                        closeWithResult(false);
                    }
                }));
    }

    /**
     * Instantiates a new instance of this Fragment.
     *
     * @param billingManager the billing manager
     * @param isFromGdpr     check if dialog opened from privacy dialog.
     *                       Passed to refresh ad when dialog is closed.
     * @return UnlockPremiumDialog
     */
    public static UnlockPremiumDialog newInstance(BillingManager billingManager, boolean isFromGdpr) {
        UnlockPremiumDialog fragment = new UnlockPremiumDialog(billingManager);

        Bundle args = new Bundle();
        args.putBoolean("com.lansaza.shaderapp.fragment.from_gdpr", isFromGdpr);
        fragment.setArguments(args);

        return fragment;

    }

    private void bindViews(View rootView) {
        loadingBar = rootView.findViewById(R.id.sku_loading_progressbar);
        skuList = rootView.findViewById(R.id.premium_sku_recyclerview);
        closeButton = rootView.findViewById(R.id.unlock_premium_close);
    }

    private void startBilling() {
        if(billingManager.isConnected() && billingManager.isSubscribed()) {
            // Only a manager that is both connected and subscribed is queried, with this dialog as
            // the listener.
            billingManager.querySkuDetails(this, true);
        } else {
            // Otherwise a result carrying the manager's current response code is built and passed
            // with a null list, so this case reaches the same error handling as a real response.
            BillingResult.Builder billingResult = BillingResult.newBuilder();
            billingResult.setResponseCode(billingManager.getResponseCode());

            onSkuDetailsResponse(billingResult.build(), null);
        }
    }

    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult(true);
            }
        });
    }

    private void setupLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        // The layout manager is set here so the adapter assigned later in showSkus already has
        // one.
        skuList.setLayoutManager(new LinearLayoutManager(requireContext()));

        /* Tint the progress bar with the accent color. */
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before API 23 the drawable is tinted through a SRC_IN color filter, and later
            // versions use setTint. Both apply the accent color at full alpha.
            loadingBar.getIndeterminateDrawable().setColorFilter(ColorUtils.withFullAlpha(accentColor),
                    PorterDuff.Mode.SRC_IN);
        } else {
            loadingBar.getIndeterminateDrawable().setTint(ColorUtils.withFullAlpha(accentColor));
        }
    }

    @Override
    public void onDetach() {
        Log.d("UnlockPremiumDF", "onDetach: ");
        //refreshes ad only for dialogs opened by the privacy dialog
        if (fromGdpr) {
            // This covers a detach while the flag is still set, for example when neither
            // closeWithResult nor dismiss ran first.
            fromGdpr = false;
            androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity instanceof ShaderActivity) {
                ((ShaderActivity) activity).refreshAds();
            }
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.dialog_unlock_prime, container, false);
        contentView = ((ViewGroup) dialogView).getChildAt(0);

        overlayColor = ContextCompat.getColor(dialogView.getContext(), R.color.white_alpha_50);

        return dialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupLoading();
        setListeners();
        startBilling();
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // The response can arrive after the dialog has left its activity. Without this guard,
        // requireContext and the views below would be used on a detached fragment.
        if(!isAdded()){
            Log.d("UnlockPremiumDF", "onBilling onSkuDetailsResponse: UnlockPremiumDialog is NULL | Not shown.");
            return;
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            skuDetails = skuDetailsList;

            // showSkus runs 400 ms later on the looper of the thread that created the Handler.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            showSkus();
                        }
                    }, 400
            );
        } else {
            String message = "";

            // Only ERROR, SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE and SERVICE_DISCONNECTED produce
            // a message. Any other failing code returns silently and leaves the loading bar as it
            // is.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                message = "Error! Please make sure you are connected to the internet and then try again.";

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                message = "Billing Service is unavailable! Please make sure you are connected to the internet.";

                // Keeps the loader showing while the billing service is unavailable.
                loadingBar.setVisibility(View.VISIBLE);

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                message = "Not Supported! Billing is unavailable for this device.";

                // BILLING_UNAVAILABLE shows its own toast and closes as not cancelled. The early
                // return keeps the shared toast below from showing a second time.
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();

                closeWithResult(false);
                return;
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                message = "Billing is unavailable for this device right now. Please try again later.";

            } else {
                return;
            }
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A random accent color with its own alpha. The progress bar and the plan adapter use it
        // at full alpha, and getBackgroundColor returns it unchanged.
        this.accentColor = ColorUtils.randomColorWithAlpha(0.1F, 0.9F, 0.875F);
        if (getArguments() != null)
            fromGdpr = getArguments().getBoolean("com.lansaza.shaderapp.fragment.from_gdpr", false);

    }

    @Override
    public void closeWithResult(boolean isCancelled) {
        Log.d("UnlockPremiumDF", "dismiss: isCancelled = " + isCancelled);
        //refreshes ad only for dialogs opened by the privacy dialog

        if (fromGdpr) {
            // The flag is cleared before refreshing, so a dismiss or onDetach that follows in the
            // same close finds it false and does not refresh ads again.
            fromGdpr = false;
            androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity instanceof ShaderActivity) {
                ((ShaderActivity) activity).refreshAds();
            }
        }
        super.closeWithResult(isCancelled);
    }

    @Override
    public void dismiss() {
        Log.d("UnlockPremiumDF", "dismiss: ");
        //refreshes ad only for dialogs opened by the privacy dialog

        if (fromGdpr) {
            // This follows the same clear-then-refresh order as closeWithResult, so only one of
            // the close paths refreshes ads.
            fromGdpr = false;
            androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity instanceof ShaderActivity) {
                ((ShaderActivity) activity).refreshAds();
            }
        }
        super.dismiss();
    }

    @Override
    public int getBackgroundColor() {
        return accentColor;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public int getOverlayColor() {
        return overlayColor;
    }

    @Override
    public View getRootView() {
        return dialogView;
    }

    @Override
    public boolean shouldBlendOverlay() {
        // The overlay is blended for this dialog in every case.
        return true;
    }
}
