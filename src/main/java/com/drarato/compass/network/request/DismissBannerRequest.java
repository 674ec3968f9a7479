/*
 * Wraps a single notification banner id for a dismiss call. The value comes from the Builder or
 * from setNotificationBannerId, which can still change it after build.
 */
package com.drarato.compass.network.request;

import androidx.annotation.NonNull;

public class DismissBannerRequest {

    public Integer getNotificationBannerId() {
        return notificationBannerId;
    }

    public void setNotificationBannerId(Integer notificationBannerId) {
        this.notificationBannerId = notificationBannerId;
    }

    private Integer notificationBannerId;

    public static final class Builder {
        /**
         * This is a boxed Integer, so a builder that never sets it produces a request whose id is
         * null, not 0.
         */
        private Integer notificationBannerId;

        public Builder() {
        }



        public DismissBannerRequest build() {
            return new DismissBannerRequest(this);
        }

        @NonNull
        public Builder notificationBannerId(Integer val) {
            notificationBannerId = val;
            return this;
        }


    }

    private DismissBannerRequest(Builder builder) {
        notificationBannerId = builder.notificationBannerId;

    }
}
