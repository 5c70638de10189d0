// Stand-in for ThirtyInch's TiConfiguration (net.grandcentrix.thirtyinch).
package net.grandcentrix.thirtyinch;

import net.grandcentrix.thirtyinch.serialize.PresenterSerializer;

/** Settings of a presenter and the delegate hosting it. */
public final class TiConfiguration {

    public static final TiConfiguration DEFAULT = new Builder().build();

    private final boolean mCallOnMainThreadInterceptorEnabled;
    private final boolean mDistinctUntilChangedInterceptorEnabled;
    private final boolean mRetainPresenterEnabled;
    private final PresenterSerializer mPresenterSerializer;

    private TiConfiguration(Builder builder) {
        mCallOnMainThreadInterceptorEnabled = builder.mCallOnMainThreadInterceptorEnabled;
        mDistinctUntilChangedInterceptorEnabled = builder.mDistinctUntilChangedInterceptorEnabled;
        mRetainPresenterEnabled = builder.mRetainPresenterEnabled;
        mPresenterSerializer = builder.mPresenterSerializer;
    }

    public boolean isCallOnMainThreadInterceptorEnabled() {
        return mCallOnMainThreadInterceptorEnabled;
    }

    public boolean isDistinctUntilChangedInterceptorEnabled() {
        return mDistinctUntilChangedInterceptorEnabled;
    }

    /** Whether the presenter outlives the recreation of its Activity or Fragment. */
    public boolean shouldRetainPresenter() {
        return mRetainPresenterEnabled;
    }

    public PresenterSerializer getPresenterSerializer() {
        return mPresenterSerializer;
    }

    public static class Builder {
        boolean mCallOnMainThreadInterceptorEnabled = true;
        boolean mDistinctUntilChangedInterceptorEnabled = true;
        boolean mRetainPresenterEnabled = true;
        PresenterSerializer mPresenterSerializer;

        public Builder setCallOnMainThreadInterceptorEnabled(boolean enabled) {
            mCallOnMainThreadInterceptorEnabled = enabled;
            return this;
        }

        public Builder setDistinctUntilChangedInterceptorEnabled(boolean enabled) {
            mDistinctUntilChangedInterceptorEnabled = enabled;
            return this;
        }

        public Builder setRetainPresenterEnabled(boolean enabled) {
            mRetainPresenterEnabled = enabled;
            return this;
        }

        public Builder setPresenterSerializer(PresenterSerializer serializer) {
            mPresenterSerializer = serializer;
            return this;
        }

        public TiConfiguration build() {
            return new TiConfiguration(this);
        }
    }
}
