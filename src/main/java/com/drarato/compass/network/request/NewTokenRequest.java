/*
 * Holds the grant type, username and password for a new token. The class has no getters, so these
 * values are set only through the Builder and cannot be read through this class's methods.
 */
package com.drarato.compass.network.request;

import androidx.annotation.NonNull;

public final class NewTokenRequest {
    private NewTokenRequest(@NonNull Builder builder) {
        this.grantType = builder.grantType;
        this.username = builder.username;
        this.password = builder.password;
    }

    private String grantType;
    private String username;
    private String password;

    public static final class Builder {
        private String grantType;
        private String username;
        private String password;

        public Builder() {
        }

        @NonNull
        public Builder grantType(String val) {
            grantType = val;
            return this;
        }

        @NonNull
        public Builder username(String val) {
            username = val;
            return this;
        }

        @NonNull
        public Builder password(String val) {
            this.password = val;
            return this;
        }

        /**
         * Each call creates a new request from the builder's current values. Any value that was
         * never set stays null.
         */
        public NewTokenRequest build() {
            return new NewTokenRequest(this);
        }
    }

}
