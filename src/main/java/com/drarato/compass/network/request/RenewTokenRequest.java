/*
 * Holds the grant type and refresh token used to renew a token. Both values are set only through
 * the Builder, and the class exposes neither of them through getters.
 */
package com.drarato.compass.network.request;

import androidx.annotation.NonNull;

public final class RenewTokenRequest {
    private String grantType;
    private String refreshToken;

    private RenewTokenRequest(Builder builder) {
        grantType = builder.grantType;
        refreshToken = builder.refreshToken;
    }


    public static final class Builder {
        private String grantType;
        private String refreshToken;

        public Builder() {
        }

        @NonNull
        public Builder grantType(String val) {
            grantType = val;
            return this;
        }

        @NonNull
        public Builder refreshToken(String val) {
            refreshToken = val;
            return this;
        }

        /**
         * An unset field stays null. Each call returns a new object with the builder's current
         * values.
         */
        public RenewTokenRequest build() {
            return new RenewTokenRequest(this);
        }
    }
}
