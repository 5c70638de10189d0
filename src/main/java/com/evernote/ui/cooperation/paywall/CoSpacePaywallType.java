/*
 * Names the two paywall kinds, each carrying a fixed integer index returned by getIndex.
 */
package com.evernote.ui.cooperation.paywall;

import java.io.Serializable;

public enum CoSpacePaywallType implements Serializable {
    PAY_WALL_TYPE_SPACE_COUNT(0),
    PAY_WALL_TYPE_SHARED_SPACE_COUNT(1);

    private final int mIndex;

    CoSpacePaywallType(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }
}
