/*
 * Turns successive scroll steps into an up-or-down decision once movement in one direction passes
 * about five millimetres.
 */
package com.evernote.ui.skittles;

import com.evernote.ui.helper.Utils;
import com.evernote.util.function.Optional;

public class ScrollSlideout {

    /**
     * ydpi / 25.4 gives pixels per millimetre, times 5, with +0.5 to round: 254 dpi gives 50 px.
     */
    public final int mScrollToleranceDist = (int) (Utils.getDisplayMetrics().ydpi / 25.4f * 5 + 0.5f);
    public int mAccumulatedScrollDistance;

    public void reset() {
        mAccumulatedScrollDistance = 0;
    }

    public Optional<Boolean> slideOut(int scrollDistFromLastCheck, int dy) {
        int scrollDelta = scrollDistFromLastCheck - dy;
        // A sign change restarts the total, so a total of 30 followed by a step of -10 gives -10,
        // not 20.
        if (scrollDelta * mAccumulatedScrollDistance < 0) {
            mAccumulatedScrollDistance = scrollDelta;
        } else {
            mAccumulatedScrollDistance += scrollDelta;
        }

        if (Math.abs(mAccumulatedScrollDistance) <= mScrollToleranceDist) {
            return Optional.empty();
        }

        /**
         * 上滑, 还是下滑
         */
        boolean isSlideUp = mAccumulatedScrollDistance > 0;
        return Optional.of(isSlideUp);

    }
}
