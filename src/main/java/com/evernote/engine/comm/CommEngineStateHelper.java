/*
 * Persists the Comm Engine state blob as a Base64 string under one key in a named preferences
 * file, and reads it back as bytes. saveState skips null input and writes only while an account is
 * logged in. getState returns an empty array when nothing is stored. The wipe method clears that
 * key and an events key in the same file. In non-public builds, each save reads the value straight
 * back and logs whether the round trip matched.
 */
package com.evernote.engine.comm;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.Global;

import java.util.Arrays;

public class CommEngineStateHelper
{
    public static final Logger LOGGER = Logger.getLogger(CommEngineStateHelper.class);

    /**
     * This flag is true in non-public builds; it enables extra debug logging and the read-back
     * check in saveState.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    public static final String COMM_ENGINE_SAVE_STATE_FILENAME = "CommEngineStateFile";
    public static final String COMM_ENGINE_SAVE_STATE_KEY = "CommEngineSavedState";

    @Nullable
    public static byte[] getState()
    {
        String savedStateString = Preferences.getStringValue(COMM_ENGINE_SAVE_STATE_FILENAME, COMM_ENGINE_SAVE_STATE_KEY, null);

        byte[] emptyByteArray = new byte[0];

        // A null or empty stored string counts as no state and gives a zero-length array;
        // malformed Base64 makes Base64.decode throw IllegalArgumentException.
        if(TextUtils.isEmpty(savedStateString))
        {
            LOGGER.warn("getState - no saved state; returning empty byte array");
            return emptyByteArray;
        }
        else
        {
            return Base64.decode(savedStateString, Base64.DEFAULT);
        }
    }

    public static boolean isCommEngineStateEmpty()
    {
        String savedStateString = Preferences.getStringValue(COMM_ENGINE_SAVE_STATE_FILENAME, COMM_ENGINE_SAVE_STATE_KEY, null);
        // This is true both when the key is absent and when it holds an empty string, matching
        // getState's empty branch.
        return TextUtils.isEmpty(savedStateString);
    }

    /***
     *
     * @param commEngineState - the 'state' of Communication Engine to save.
     */
    public static void saveState(byte[] commEngineState)
    {
        if(commEngineState == null)
        {
            if(DEBUG) LOGGER.debug("saveState - called with null byte[] array; aborting");
            return;
        }

        if(!Global.accountManager().isLoggedIn())
        {
            LOGGER.warn("saveState - not logged in; aborting");
            return;
        }

        LOGGER.debug("saveState - called");

        // With DEFAULT, the encoder adds line breaks to long output, and decoding with DEFAULT in
        // getState accepts them.
        String stateDataString = Base64.encodeToString(commEngineState, Base64.DEFAULT);
        Preferences.writeString(COMM_ENGINE_SAVE_STATE_FILENAME, COMM_ENGINE_SAVE_STATE_KEY, stateDataString);

        if(DEBUG)
        {
            byte[] savedState = getState();
            LOGGER.debug("saveState - state and restored state are equal = " + Arrays.equals(commEngineState, savedState));
        }
    }

    public static void wipeCommEngineStatePreferences()
    {
        LOGGER.debug("wipeCommEngineStatePreferences - called");

        Preferences.writeString(COMM_ENGINE_SAVE_STATE_FILENAME, COMM_ENGINE_SAVE_STATE_KEY, null);
        // This clears a second key in the same file that no other method here reads or writes.
        Preferences.writeString(COMM_ENGINE_SAVE_STATE_FILENAME, "CommEngineSavedEvents", null);
    }
}
