/*
 * Defines the analytics events that can be sent to any number of TrackerV4 instances, logged, and
 * then released. Plain events and screen views come from fixed-size object pools through obtain()
 * and go back through recycle(). Exception and e-commerce events are built with constructors, and
 * their recycle() does nothing. The expected order is obtain or construct, then send and/or log,
 * then recycle once. After recycle a pooled object may be handed out again with new values, so it
 * must not be used anymore.
 */
package com.evernote.client.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.util.Global;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

/**
 * An event, that can be sent to multiple analytics tracker instances.
 */
public interface GaEvent {

    /**
     * Shared logger used when a pooled event cannot be released.
     */
    Logger LOGGER = Logger.getLogger(GaEvent.class);

    void send(@NonNull TrackerV4 tracker);

    boolean isWebClip();

    void log(@NonNull Logger logger);

    void recycle();

    final class DefaultEvent implements GaEvent {

        /**
         * Holds at most 64 idle events. When it is full, release drops the event instead of
         * keeping it.
         */
        public static final Pools.SynchronizedPool<DefaultEvent> POOL = new Pools.SynchronizedPool<>(64);

        public String mCategory;
        public String mAction;
        public String mLabel;
        public long mValue;
        /**
         * May be null or empty; each entry becomes one custom dimension on the hit.
         */
        public Map<GoogleAnalyticsDimension, String> mCustomDimensions;
        public String mCampaignUrl;

        public boolean mIsWebClip;

        /**
         * Reuses a pooled instance when one is available, else creates one. Every field is
         * overwritten, so no value from an earlier use survives.
         */
        public static DefaultEvent obtain(@NonNull String category,
                                   @NonNull String action,
                                   @NonNull String label,
                                   long value,
                                   @Nullable Map<GoogleAnalyticsDimension, String> customDimensions,
                                   @Nullable String campaignUrl,
                                   boolean isWebClip) {

            DefaultEvent event = POOL.acquire();
            if (event == null) {
                event = new DefaultEvent();
            }

            event.mCategory = category;
            event.mAction = action;
            event.mLabel = label;
            event.mValue = value;
            event.mCustomDimensions = customDimensions;
            event.mCampaignUrl = campaignUrl;
            event.mIsWebClip = isWebClip;

            return event;
        }

        @Override
        public boolean isWebClip() {
            // DefaultEvent is the only event type that can report a web clip; the others always
            // return false.
            return mIsWebClip;
        }

        @Override
        public void send(@NonNull TrackerV4 tracker) {
            HitBuilders.HitBuilder hitBuilder = new HitBuilders.EventBuilder(mCategory, mAction)
                    .setLabel(mLabel)
                    .setValue(mValue);

            if (mCustomDimensions != null && !mCustomDimensions.isEmpty()) {
                for (GoogleAnalyticsDimension dimension : mCustomDimensions.keySet()) {
                    // Each dimension is placed at its own index on the hit, with the string mapped
                    // to it as the value.
                    hitBuilder.setCustomDimension(dimension.getIndex(), mCustomDimensions.get(dimension));
                }
            }

            if (mCampaignUrl != null) {
                // Campaign parameters are taken from the URL only when one was given.
                hitBuilder.setCampaignParamsFromUrl(mCampaignUrl);
            }

            tracker.send(hitBuilder);
        }

        @Override
        public void log(@NonNull Logger logger) {
            String customDimensions = null;

            if (mCustomDimensions != null && !mCustomDimensions.isEmpty()) {
                StringBuilder sb = new StringBuilder();

                for (Map.Entry<GoogleAnalyticsDimension, String> entry : mCustomDimensions.entrySet()) {
                    sb.append(entry.getKey().getReadableName())
                    .append(" = ")
                    .append(entry.getValue())
                    .append("; ");
                }

                // Cuts off the trailing "; " after the last entry. Example: one entry builds "X =
                // a; " and ends as "X = a". With no dimensions the log shows "customDimensions =
                // null".
                customDimensions = sb.substring(0, sb.length() - 2);
            }

            logger.info("logEventToConsole"
                    + " - category = " + mCategory
                    + "; action = " + mAction
                    + "; label = " + mLabel
                    + "; value = " + mValue
                    + "; customDimensions = " + customDimensions);
        }

        public void recycle() {
            try {
                // The pool reports an object that is already in it by throwing
                // IllegalStateException, which means recycle was called twice.
                POOL.release(this);
            } catch (IllegalStateException ex) {
                // Thrown when the object is already in the pool
                if (Global.features().isDevBuild() || Global.features().isAutomationBuild()) {
                    // In dev and automation builds a double recycle fails loudly. Other builds
                    // only log it.
                    throw ex;
                } else {
                    LOGGER.error("Couldn't recycle object", ex);
                }
            }
        }
    }

    final class ScreenViewEvent implements GaEvent {

        /**
         * A separate pool of 64 from the one used by DefaultEvent.
         */
        public static final Pools.SynchronizedPool<ScreenViewEvent> POOL = new Pools.SynchronizedPool<>(64);

        public String mScreenName;
        public boolean mDataWarehouse;

        public static ScreenViewEvent obtain(String screenName, boolean dataWarehouse) {
            ScreenViewEvent event = POOL.acquire();
            if (event == null) {
                event = new ScreenViewEvent();
            }

            event.mScreenName = screenName;
            event.mDataWarehouse = dataWarehouse;

            return event;
        }

        @Override
        public boolean isWebClip() {
            return false;
        }

        @Override
        public void send(@NonNull TrackerV4 tracker) {
            // Data warehouse screen views carry the DATA_WAREHOUSE_EVENT dimension with the value
            // "1", so they can be told apart from plain ones.
            if (mDataWarehouse) {
                // mark the screen view as a data warehouse event
                tracker.trackScreenView(mScreenName, GoogleAnalyticsDimension.DATA_WAREHOUSE_EVENT,
                        "1");
            } else {
                tracker.trackScreenView(mScreenName);
            }
        }

        @Override
        public void log(@NonNull Logger logger) {
            logger.info("logEventToConsole"
                    + " - screenName = " + mScreenName
                    + " - dataWarehouse = " + mDataWarehouse);
        }

        public void recycle() {
            try {
                POOL.release(this);
            } catch (IllegalStateException ex) {
                // Thrown when the object is already in the pool
                if (Global.features().isDevBuild() || Global.features().isAutomationBuild()) {
                    throw ex;
                } else {
                    LOGGER.error("Couldn't recycle object", ex);
                }
            }
        }
    }

    /**
     * Not pooled: its fields are final and set once in the constructor.
     */
    final class ExceptionEvent implements GaEvent {

        public final boolean mFatal;
        public final String mDescription;

        public ExceptionEvent(boolean fatal, String description) {
            mFatal = fatal;
            mDescription = description;
        }

        @Override
        public boolean isWebClip() {
            return false;
        }

        @Override
        public void send(@NonNull TrackerV4 tracker) {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setFatal(mFatal)
                    .setDescription(mDescription));
        }

        @Override
        public void log(@NonNull Logger logger) {
            logger.info("logEventToConsole"
                    + " Exception - description = " + mDescription
                    + " - fatal = " + mFatal);
        }

        /**
         * Nothing is done, because these instances never came from a pool.
         */
        @Override
        public void recycle() {

        }
    }

    /**
     * Wraps either a transaction hit or an item hit. Each constructor sets one builder and leaves
     * the other null.
     */
    final class ECommerceEvent implements GaEvent {

        public final HitBuilders.TransactionBuilder mTransactionBuilder;
        public final HitBuilders.ItemBuilder mItemBuilder;

        public ECommerceEvent(HitBuilders.TransactionBuilder transactionBuilder) {
            mTransactionBuilder = transactionBuilder;
            mItemBuilder = null;
        }

        public ECommerceEvent(HitBuilders.ItemBuilder itemBuilder) {
            mTransactionBuilder = null;
            mItemBuilder = itemBuilder;
        }

        @Override
        public boolean isWebClip() {
            return false;
        }

        @Override
        public void send(@NonNull TrackerV4 tracker) {
            // The item builder is checked first. If both were null, nothing would be sent.
            if (mItemBuilder != null) {
                tracker.send(mItemBuilder);
            } else if (mTransactionBuilder != null) {
                tracker.send(mTransactionBuilder);
            }
        }

        @Override
        public void log(@NonNull Logger logger) {
            logger.info("logEventToConsole - ECommerceEvent");
        }

        @Override
        public void recycle() {

        }
    }
}
