/*
 * Immutable timeout settings made by a builder, both stored in milliseconds.
 */
package com.belnenix.lib.network;

import java.util.concurrent.TimeUnit;

/**
 * Timeouts of the kit's HTTP client. Unset values keep the defaults (10 seconds each).
 */
public final class NetUtilConfig {

    private static final long DEFAULT_TIMEOUT_MILLIS = 10_000L;

    private final long connectionTimeoutMillis;
    private final long readTimeoutMillis;

    private NetUtilConfig(Builder builder) {
        this.connectionTimeoutMillis = builder.connectionTimeoutMillis;
        this.readTimeoutMillis = builder.readTimeoutMillis;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public long getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public static final class Builder {
        /**
         * Both timeouts start at the 10-second default, so a builder with nothing set still gives
         * working values.
         */
        private long connectionTimeoutMillis = DEFAULT_TIMEOUT_MILLIS;
        private long readTimeoutMillis = DEFAULT_TIMEOUT_MILLIS;

        private Builder() {
        }

        public Builder connectionTimeout(long timeout, TimeUnit unit) {
            // Converts on entry, for example 30 SECONDS becomes 30000; values finer than a
            // millisecond are truncated.
            connectionTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            readTimeoutMillis = unit.toMillis(timeout);
            return this;
        }

        /**
         * Each build copies the builder's current values, so one builder can yield several
         * configs.
         */
        public NetUtilConfig build() {
            return new NetUtilConfig(this);
        }
    }
}
