/*
 * Sends a loaded PaymentInfoModel to registered listeners. Listeners are kept in registration
 * order in a plain list. Adding ignores null and duplicates, removing ignores null, and
 * onDisplayDataLoaded calls each listener in turn on the caller's thread.
 */
package com.evernote.ui.tiers;

import com.evernote.ui.new_tier.PaymentInfoModel;

import java.util.ArrayList;
import java.util.List;

public class DisplayDataLoadedListenerManager {
    /**
     * The field is public and not final, so outside code can replace it; onDisplayDataLoaded
     * returns early if it is null.
     */
    public List<OnDisplayDataLoadedListener> mOnDisplayDataLoadedListeners = new ArrayList<>();

    public interface OnDisplayDataLoadedListener {
        void onDisplayDataLoaded(PaymentInfoModel paymentInfoModel);
    }

    public void addOnDisplayDataLoadedListener(OnDisplayDataLoadedListener onDisplayDataLoadedListener) {
        // contains compares with equals, so a listener equal to one already registered is skipped.
        if (onDisplayDataLoadedListener != null && !mOnDisplayDataLoadedListeners.contains(onDisplayDataLoadedListener)) {
            mOnDisplayDataLoadedListeners.add(onDisplayDataLoadedListener);
        }
    }

    public void removeOnDisplayDataLoadedListener(OnDisplayDataLoadedListener onDisplayDataLoadedListener) {
        if (onDisplayDataLoadedListener != null) {
            mOnDisplayDataLoadedListeners.remove(onDisplayDataLoadedListener);
        }
    }

    public void onDisplayDataLoaded(PaymentInfoModel paymentInfoModel) {

        if (mOnDisplayDataLoadedListeners == null || mOnDisplayDataLoadedListeners.size() == 0) {
            return;
        }

        // Every listener receives the same model instance.
        for (OnDisplayDataLoadedListener mOnDisplayDataLoadedListener : mOnDisplayDataLoadedListeners) {
            mOnDisplayDataLoadedListener.onDisplayDataLoaded(paymentInfoModel);
        }
    }
}
