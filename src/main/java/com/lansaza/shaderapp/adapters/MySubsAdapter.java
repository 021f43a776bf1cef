/*
 * Shows subscription plans to a user who already holds a purchase, with the purchased plan moved
 * to the top and styled as subscribed while every other row offers a switch. The constructor
 * reorders the list by the purchase's SKU and then drops monthly SKUs other than the purchased
 * one. Binding reads that list and the purchase to build each row. A button click hands the
 * position and the whole list to the listener from setOnSubscribeListener, and nothing happens on
 * click while no listener is set.
 */
package com.lansaza.shaderapp.adapters;

import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.billing.SkuLists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MySubsAdapter extends RecyclerView.Adapter<MySubsAdapter.MySubsViewHolder> {
    private OnSubscribeListener listener;
    /**
     * Reordered copy built in the constructor and then shrunk by removeUnavailableSkus; positions
     * given to the listener index into this list.
     */
    private final List<SkuDetails> items;
    
    private final Purchase purchase;

    /**
     * purchase must be non-null because sortActiveFirst reads its SKU, and items must be assigned
     * before removeUnavailableSkus, which reads both fields.
     */
    public MySubsAdapter(List<SkuDetails> items, Purchase purchase) {
        this.items = sortActiveFirst(items, purchase);
        this.purchase = purchase;
        removeUnavailableSkus();
    }

    /**
     * Builds a new list and leaves the caller's list untouched; a matching SKU is inserted at
     * index 0 and the rest are appended in order, e.g. [monthly, 3 months, yearly] with a yearly
     * purchase gives [yearly, monthly, 3 months].
     */
    private List<SkuDetails> sortActiveFirst(List<SkuDetails> items, Purchase purchase) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).getSku().equals(purchase.getSku())) {
                skuDetailsList.add(0, items.get(i));
            } else {
                skuDetailsList.add(items.get(i));
            }
        }
        return skuDetailsList;
    }

    /**
     * For each monthly SKU that is not the purchased one, removes the first list entry with that
     * SKU; the break stops the scan right after remove() shifts the later indices.
     */
    private void removeUnavailableSkus() {
        for(final String sku : SkuLists.getMonthlySkus()) {
            if(!purchase.getSku().equals(sku)) {
                for(int i = 0; i < items.size(); i++) {
                    if(items.get(i).getSku().equals(sku)) {
                        items.remove(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MySubsViewHolder holder, int position) {
        final SkuDetails item = items.get(position);
        holder.titleView.setText(item.getTitle());

        String price = item.getPrice();
        StringBuilder periodText = new StringBuilder("/");

        // A SKU matching none of these ids gets only "/"; the trailing newline puts the purchase
        // date, added below, on its own line.
        if(item.getSku().equals(SkuLists.getMonthlySkus()[0])) periodText.append("month\n");
        else if(item.getSku().equals(SkuLists.getDiscountSkus().get(0))) periodText.append("3 months\n");
        else if(item.getSku().equals("shader_sub_6_months")) periodText.append("6 months\n");
        else if(item.getSku().equals(SkuLists.getAllSkus().get(2))) periodText.append("year\n");

        // Only the purchased plan's row shows the purchase time (milliseconds turned into a Date
        // string) and the green subscribed style.
        if(item.getSku().equals(purchase.getSku())) {
            periodText.append(new Date(purchase.getPurchaseTime()).toString());
            holder.actionButton.setText(holder.actionButton.getContext().getString(R.string.subscribed));
            // mutate() gives this button its own drawable state, so the tint does not spread to
            // other views sharing the same background.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                DrawableCompat.setTint(DrawableCompat.wrap(holder.actionButton.getBackground()).mutate(), ContextCompat.getColor(holder.actionButton.getContext(), R.color.green));
            else
                holder.actionButton.getBackground().mutate().setTint(ContextCompat.getColor(holder.actionButton.getContext(), R.color.green));
            holder.actionButton.setTextColor(ContextCompat.getColor(holder.actionButton.getContext(), R.color.white));
        } else {
            holder.actionButton.setText(holder.actionButton.getContext().getString(R.string._switch));
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                DrawableCompat.setTint(DrawableCompat.wrap(holder.actionButton.getBackground()).mutate(), ContextCompat.getColor(holder.actionButton.getContext(), R.color.colorAccent2_lighter));
            else
                holder.actionButton.getBackground().mutate().setTint(ContextCompat.getColor(holder.actionButton.getContext(), R.color.colorAccent2_lighter));
            holder.actionButton.setTextColor(ContextCompat.getColor(holder.actionButton.getContext(), R.color.colorAccent2));
        }

        // Only the price prefix is bold, e.g. price "$4.99" spans characters 0 to 5.
        SpannableStringBuilder subtitle = new SpannableStringBuilder(price.concat(periodText.toString()));
        subtitle.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.subtitleView.setText(subtitle);

        // Undoes the hidden, disabled state that the view holder constructor sets until the first
        // bind.
        holder.titleView.setVisibility(View.VISIBLE);
        holder.subtitleView.setVisibility(View.VISIBLE);
        holder.actionButton.setEnabled(true);
    }

    public void setOnSubscribeListener(OnSubscribeListener listener) {
        this.listener = listener;
    }

    @Override
    public MySubsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflate the item view layout
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemview_my_subs, viewGroup, false);
        return new MySubsViewHolder(v);
    }

    public class MySubsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private TextView titleView, subtitleView;
        private Button actionButton;

        public MySubsViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.mysubs_title);
            subtitleView = itemView.findViewById(R.id.mysubs_subtitle);
            actionButton = itemView.findViewById(R.id.mysubs_actionbutton);

            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            actionButton.setEnabled(false);

            actionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the holder's
            // position is not yet known, and it reaches the listener as is.
            if(listener != null) listener.onSubscribe(getAdapterPosition(), items);
        }
    }

    public interface OnSubscribeListener {
        void onSubscribe(int position, List<SkuDetails> items);
    }
}
