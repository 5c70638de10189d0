package com.evernote.android.rx;

/**
 * Setup library either verbose or terse.
 */
public final class RxHelperPlugins {

    /**
     * @see #setVerbose(boolean)
     */
    public static boolean isVerbose() {
        // Mirrors RxLog.verbose, which defaults to false.
        return RxLog.verbose;
    }

    /**
     * Enable or disable verbose logging.
     */
    public static void setVerbose(boolean verbose) {
        RxLog.verbose = verbose;
    }

    /**
     * Resets the <code>RxHelper</code> singleton.
     */
    public static void resetSingleton() {
        RxHelper.resetSingleton();
    }

    /**
     * Resets all {@link RxHelper} plugins to their defaults.
     */
    public static void reset() {
        // Only restores logging. The RxHelper singleton is left as it is; use resetSingleton() for
        // that.
        setVerbose(false);
    }
}
