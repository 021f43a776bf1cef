// Stand-in for the Play billing client library, which no registry here serves:
// the parameters of a purchase acknowledgement. The stand-in acknowledges every purchase, so the
// token is not kept.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        /**
         * This builds even without a token, unlike the library, which throws when no purchase
         * token is set.
         */
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
