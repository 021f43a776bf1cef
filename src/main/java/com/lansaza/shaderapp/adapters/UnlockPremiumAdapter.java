/*
 * Lists purchasable plans sorted by price, each with a title, a subtitle (struck-out original
 * price, actual price and period), a delayed discount label and an accent-coloured buy button. The
 * constructor sorts the caller's list in place and computes once how white text contrasts with the
 * accent colour. Binding gets discounts and original prices from getDiscountPercent and
 * computeOriginalPrice, both keyed on positions 1 and 2 of SkuLists.getAllSkus. A buy click sends
 * the SkuDetails and its position to the listener given at construction.
 */
package com.lansaza.shaderapp.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.android.billingclient.api.SkuDetails;
import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.billing.SkuLists;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UnlockPremiumAdapter extends RecyclerView.Adapter<UnlockPremiumAdapter.PlanViewHolder> {
    /**
     * The very list object the caller passed in, sorted in place, so the caller also sees the new
     * order.
     */
    private final List<SkuDetails> items;
    private int accentColor;
    private final OnPlanClickListener listener;
    /**
     * Set only by updateContrastRatio in the constructor, so it must be recomputed if accentColor
     * ever changes.
     */
    private double contrastRatio;

    public interface OnPlanClickListener {
        void onPlanClick(SkuDetails sku, int position);
    }

    public UnlockPremiumAdapter(List<SkuDetails> items, int accentColor, OnPlanClickListener listener) {
        items = sortByPrice(items);
        this.items = items;
        this.accentColor = accentColor;
        this.listener = listener;
        updateContrastRatio();
    }

    // ================================================== CHECKERS
    private int getDiscountPercent(String sku) {
        // A result of 0 means no struck-out price and a hidden discount label for that plan.
        if(sku.equals(SkuLists.getAllSkus().get(1))) return 33;
        else if(sku.equals(SkuLists.getAllSkus().get(2))) return 50;
        else return 0;
    }

    /**
     * Micros divided by 1,000,000 give currency units, then dividing by the remaining percentage
     * and multiplying by 100 gives the full price, e.g. yearly at 30,000,000 micros gives 30 / 50
     * * 100 = 60. Math.round drops the cents, and any other SKU returns 0.
     */
    private float computeOriginalPrice(SkuDetails sku) {
        long price = sku.getPriceAmountMicros();
        if(sku.getSku().equals(SkuLists.getAllSkus().get(1)))
            return Math.round(price / 1000000f / 66.4429f * 100);
        else if(sku.getSku().equals(SkuLists.getAllSkus().get(2)))
            return Math.round(price / 1000000f / 50f * 100);
        return 0;
    }

    // ================================================== SORTS AND UPDATES
    private List<SkuDetails> sortByPrice(List<SkuDetails> items) {
        // Ascending by micros, and Collections.sort is stable, so equal prices keep their order;
        // the last position holds the most expensive plan, which onBindViewHolder labels as best
        // value.
        Collections.sort(items, new Comparator<SkuDetails>() {
            @Override
            public int compare(SkuDetails left, SkuDetails right) {
                return Long.compare(left.getPriceAmountMicros(), right.getPriceAmountMicros());
            }
        });
        return items;
    }

    private void updateContrastRatio() {
        // calculateContrast returns a ratio from 1 to 21; onBindViewHolder compares it with 3.0 to
        // pick the button text colour.
        contrastRatio = ColorUtils.calculateContrast(Color.WHITE, accentColor);
    }

    // ================================================== VIEW HOLDER
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final PlanViewHolder holder, final int position) {
        final SkuDetails sku = items.get(position);
        // Keeps the title up to one character before the first "(", and needs "(" at index 1 or
        // later or substring throws.
        holder.titleView.setText(sku.getTitle().substring(0, sku.getTitle().indexOf("(")-1));

        String skuId = sku.getSku();
        String price = sku.getPrice();
        // Takes the currency symbol as the first character of the formatted price.
        char currency = price.charAt(0);
        String period = null;
        if(skuId.equals("shader_sub_monthly")) period = "/month";
        else if(skuId.equals("shader_sub_3_months")) period = "/3 months";
        else if(skuId.equals("shader_sub_6_months")) period = "/6 months";
        else if(skuId.equals("shader_sub_yearly")) period = "/year";
        String subtitleText = !sku.getFreeTrialPeriod().equals("") ? period + " + 3 days free trial" : period;

        // ========================== SET DISCOUNT
        String originalPrice = "";
        // originalPrice stays empty for undiscounted plans, so the spans over 0..originalPriceEnd
        // below cover nothing.
        if(getDiscountPercent(skuId) != 0)
            originalPrice = currency + new DecimalFormat("#.00").format(computeOriginalPrice(sku));

        // Worked offsets: originalPrice "$60.00" and price "$30.00" give originalPriceEnd 6 and
        // priceEnd 13 (6 + space + 6), with text "$60.00 $30.00/year". An undiscounted "$4.99"
        // gives 0 and 6, and the text begins with a space.
        int originalPriceEnd = originalPrice.length();
        int priceEnd = originalPrice.concat(" " + price).length();
        subtitleText = originalPrice.concat(" " + price).concat(subtitleText);

        // ========================== SPANNABLE STRING
        SpannableStringBuilder subtitle = new SpannableStringBuilder(subtitleText);
        // Bold, strike-through and 12dp apply to the original price, and bold and 14dp to the
        // actual price including its leading space.
        subtitle.setSpan(new StyleSpan(Typeface.BOLD), 0, originalPriceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle.setSpan(new StrikethroughSpan(),0, originalPriceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle.setSpan(new AbsoluteSizeSpan(12, true), 0, originalPriceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        subtitle.setSpan(new StyleSpan(Typeface.BOLD), originalPriceEnd, priceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitle.setSpan(new AbsoluteSizeSpan(14, true), originalPriceEnd, priceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.subtitleView.setText(subtitle);
        // The Handler uses the binding thread's looper and runs after one second with the sku and
        // position captured now, even if the holder has been rebound by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // ========================== SET BEST DEAL LABEL
                int discountPercent = getDiscountPercent(sku.getSku());
                TransitionManager.beginDelayedTransition((ViewGroup) holder.bestDealView.getParent());

                holder.bestDealView.setVisibility(discountPercent == 0 ? View.GONE : View.VISIBLE);
                // Shows the discount number, plus " & Best Value" on the last, most expensive row,
                // e.g. "50 & Best Value".
                holder.bestDealView.setText(discountPercent + "" + ((position == items.size() - 1) ? " & Best Value" : ""));
            }
        }, 1000);

        // ========================== SET BUY BUTTON
        if(position == items.size()-1) {
            holder.buyButton.setText("SAVE " + getDiscountPercent(sku.getSku()) + "%");
        } else {
            holder.buyButton.setText(holder.buyButton.getContext().getString(R.string.subscribe));
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            ((AppCompatButton) holder.buyButton).setSupportBackgroundTintList(ColorStateList.valueOf(accentColor));
        else
            holder.buyButton.getBackground().setTint(accentColor);

        // Below a 3.0 ratio, white text would stand out too little from the accent, so black is
        // used.
        holder.buyButton.setTextColor(contrastRatio < 3.0 ? Color.BLACK : Color.WHITE);

        holder.buyButton.setEnabled(true);
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflate the item view layout
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemview_unlock_premium, viewGroup, false);

        // Return the inflated view
        return new PlanViewHolder(v);
    }

    class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView, subtitleView, bestDealView;
        private Button buyButton;

        /**
         * bindViews must run before resetState, which uses the looked-up views; the label stays
         * hidden and the button disabled until onBindViewHolder runs.
         */
        PlanViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);
            resetState();
        }

        private void resetState() {
            bestDealView.setVisibility(View.GONE);
            buyButton.setEnabled(false);
        }

        private void bindViews(View itemView) {
            titleView = itemView.findViewById(R.id.subscription_listing_title);
            subtitleView = itemView.findViewById(R.id.subscription_listing_subtitle);
            buyButton = itemView.findViewById(R.id.buy_button);
            bestDealView = itemView.findViewById(R.id.best_deal);

            buyButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() is read twice, once to pick the item and once for the position
            // passed on.
            if(listener != null) listener.onPlanClick(items.get(getAdapterPosition()), getAdapterPosition());
        }
    }
}
