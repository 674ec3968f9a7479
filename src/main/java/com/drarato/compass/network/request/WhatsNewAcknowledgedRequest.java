package com.drarato.compass.network.request;

/**
 * Wraps one what's-new item id to mark it acknowledged. The value comes from the Builder and can
 * be changed afterwards with setWhatsNewID.
 */
public class WhatsNewAcknowledgedRequest {

    private int whatsNewID;

    public int getWhatsNewID() {
        return whatsNewID;
    }

    public void setWhatsNewID(int whatsNewID) {
        this.whatsNewID = whatsNewID;
    }


    public static final class Builder {
        /**
         * This is a primitive int, so a builder that never calls whatsNewID produces a request
         * with an id of 0.
         */
        private int whatsNewID;

        public Builder() {
        }

        public Builder whatsNewID(int val) {
            whatsNewID = val;
            return this;
        }


        public WhatsNewAcknowledgedRequest build() {
            return new WhatsNewAcknowledgedRequest(this);
        }

    }

    private WhatsNewAcknowledgedRequest(Builder builder) {
        whatsNewID = builder.whatsNewID;

    }
}
