// Stand-in for the Play billing client library, which no registry here serves:
// the parameters of a purchase or upgrade flow. The stand-in completes no purchase, so it only holds them
// and names the product.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private final SkuDetails skuDetails;
    private final String oldSku;
    private final String oldPurchaseToken;

    private BillingFlowParams(SkuDetails skuDetails, String oldSku, String oldPurchaseToken) {
        this.skuDetails = skuDetails;
        this.oldSku = oldSku;
        this.oldPurchaseToken = oldPurchaseToken;
    }

    public String getSku() {
        return skuDetails == null ? null : skuDetails.getSku();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String oldSku;
        private String oldPurchaseToken;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            this.oldSku = oldSku;
            this.oldPurchaseToken = purchaseToken;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, oldSku, oldPurchaseToken);
        }
    }
}
