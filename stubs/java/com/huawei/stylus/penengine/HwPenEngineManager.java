// Stand-in for the Huawei pen engine's HwPenEngineManager (not served): the pen engine is not available.
package com.huawei.stylus.penengine;

import android.content.Context;

public final class HwPenEngineManager {
    private HwPenEngineManager() {
    }

    /** The Huawei pen engine is not installed here. */
    public static boolean isEngineRuntimeAvailable(Context context) {
        return false;
    }
}
