/*
 * Pairs a numeric refusal reason with the ids of the orders being refused. Both values are set
 * only through the Builder.
 */
package com.drarato.compass.network.request;

import androidx.annotation.NonNull;

import java.util.List;

public class RefuseOrdersRequest {

    private int reason;
    private List<String> orderIds;

    public static final class Builder {

        /**
         * This is a primitive int, so leaving it unset sends a reason of 0.
         */
        private int reason;
        private List<String> orderIds;

        public Builder() {
        }


        @NonNull
        public Builder reason(int val) {
            reason = val;
            return this;
        }

        @NonNull
        public Builder orderIds(List<String> val) {
            this.orderIds = val;
            return this;
        }

        /**
         * The orderIds list is passed on by reference, so changing it after build also changes the
         * request.
         */
        public RefuseOrdersRequest build() {
            return new RefuseOrdersRequest(this);
        }


    }

    private RefuseOrdersRequest(Builder builder) {
        reason = builder.reason;
        orderIds = builder.orderIds;
    }
}
