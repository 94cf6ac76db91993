/*
 * Immutable holder for the app key and channel id passed to AppSpeed.init, built through the
 * nested Builder. The values are checked by AppSpeed when it stores them in the session, not here,
 * and fields never set stay null.
 */
package com.pridelix.appspeed.core;

public class InitParams {

    private final String appKey;
    private final String channelId;

    private InitParams(Builder builder) {
        this.appKey = builder.appKey;
        this.channelId = builder.channelId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public String toString() {
        return "InitParams{" +
                "appKey=" + appKey +
                ", channelId=" + channelId +
                '}';
    }

    public static class Builder {
        private String appKey;
        private String channelId;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls on the same builder do not
         * change an instance that is already built.
         */
        public InitParams build() {
            return new InitParams(this);
        }
    }
}
