package com.evernote.engine;

import android.os.Handler;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.FileUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for engines whose callbacks are of type T. It holds the initialization flags and a map of
 * callbacks keyed by string.
 */
public abstract class CommonEngine<T extends CommonEngine.CommonEngineInterface> {
    public static final Logger LOGGER = Logger.getLogger(CommonEngine.class);

    public static final String ENCODING = "UTF-8";
    public static final String MIME_TYPE_LOAD_DATA_WITH_BASE_URL = "text/html";
    public static String COMM_ENGINE_BASE_URL = "file:///android_asset/";
    /**
     * True on every build that is not public.
     */
    public static final boolean DEBUG = !(Evernote.isPublicBuild());

    ////////////
    // member variables

    public boolean mInitializeCalled;

    // FIXME: can mInitialized be merged with AtomicBoolean mInitializationInProgress??
    // shutdown() is refused while this is false
    public boolean mInitialized;

    // true while initialization is running; shutdown() is refused during that time
    public AtomicBoolean mInitializationInProgress = new AtomicBoolean(false);

    public boolean mErrorInitializing;
    /**
     * Anything posted through this handler runs on the main (UI) thread.
     */
    public Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    // this is the map of callback interfaces registered to our callbacks;
    // we use LinkedHashMap so the items are retained in insertion order
    public LinkedHashMap<String, T> mCommonEngineInterfacesMap = new LinkedHashMap<String, T>();

    ///////////
    // methods

    // called to determine whether engine is ready to do work;
    // subclasses may override this to add further criteria
    public boolean isEngineInitialized() {
        return mInitialized;
    }

    // called to alert engine that it's time to shut down; returns false if shutdown isn't allowed
    public boolean shutdown() {
        getLogger().debug("shutdown - called");
        // Returns true only when initialized and not still initializing. This base version tears
        // nothing down and leaves the flags as they are.
        if (!mInitialized) {
            getLogger().warn("shutdown - mInitialized is false already; aborting!");
            return false;
        }
        if (mInitializationInProgress != null && mInitializationInProgress.get()) {
            getLogger().error("shutdown - mInitializationInProgress is true; aborting!");
            return false;
        }
        return true;
    }

    public abstract Logger getLogger();

    /**
     * A null callback removes the key. Re-adding an existing key moves it to the end: with keys A
     * then B, re-adding A gives B then A.
     */
    public void addEngineCallbackInterface(String key, T callbackInterface) {
        if (callbackInterface == null) {
            // if callback to add is null, then intended action is to remove callback
            mCommonEngineInterfacesMap.remove(key);
        } else if (mCommonEngineInterfacesMap.containsKey(key)) {
            // remove the existing callback first so the new one goes to the end of the insertion order
            mCommonEngineInterfacesMap.remove(key);
            mCommonEngineInterfacesMap.put(key, callbackInterface);
        } else {
            mCommonEngineInterfacesMap.put(key, callbackInterface);
        }
    }

    // returns a snapshot of all registered callbacks in insertion order
    public final List<T> getEngineInterfaceList() {
        // The list is a copy, so callers can add or remove callbacks while looping over it. The
        // callback objects themselves are shared.
        return new ArrayList<T>(mCommonEngineInterfacesMap.values());
    }

    public boolean isEngineInterfaceListEmpty() {
        // An empty map and a null map both count as empty.
        return mCommonEngineInterfacesMap == null || mCommonEngineInterfacesMap.size() == 0;
    }

    public void removeEngineCallbackInterface(String key) {
        // passing null indicates removeEngineCallbackInterface
        addEngineCallbackInterface(key, null);
    }

    ////////////////////////////////////////////////
    public static String loadTestHtml(String fileNameBase) {

        // Stays null if reading the asset throws. Any exception is logged and swallowed, never
        // rethrown.
        String testHtml = null;

        try {
            testHtml = FileUtils.readFromAssets(Evernote.getEvernoteApplicationContext(), fileNameBase).toString();
        } catch (Exception e) {
                LOGGER.error("loadTestHtml - error reading test HTML; returning null");
            }

        return testHtml;
    }
    ////////////////////////////////////////////////

    ////////////////////////////////////////////////
    public interface CommonEngineInterface { }
    ////////////////////////////////////////////////
}
