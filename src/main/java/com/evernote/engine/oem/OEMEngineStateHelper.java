/*
 * Stores the OEM engine's persistent switches and history in one preferences file. These are
 * whether native onboarding and the original promo activation are blocked, whether the engine may
 * run at all, and the set of message ids already shown. Each getter reads straight from
 * preferences on every call, with no cached copy, and each setter writes straight back. The shown
 * ids are kept as one delimited string: getShownMessageIds splits it into a fresh set and
 * persistShownMessageIds joins a set back. messageIdShown is therefore a read, add and write of
 * the whole list.
 */
package com.evernote.engine.oem;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class OEMEngineStateHelper 
{

    public static final Logger LOGGER = Logger.getLogger(OEMEngineStateHelper.class);
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    public static final String OEM_ENGINE_ALLOW_TO_RUN_PREFIX = "AllowToRun_";
    
    public static final String OEM_ENGINE_SAVE_STATE_FILENAME = "OEMEngineStateFile";
    public static final String OEM_ENGINE_BLOCK_NATIVE_ONBOARDING_KEY = "BlockNativeOnboarding";
    public static final String OEM_ENGINE_BLOCK_ORIGINAL_PROMO_ACTIVATION_KEY = "BlockOriginalPromoActivation";
    public static final String OEM_ENGINE_SHOWN_MESSAGE_IDS_KEY = "ShownMessageIds";

    public static final String MESSAGE_ID_DELIMITER = ";;;";

    /**
     * Defaults to false, so promo activation is not blocked until a setter stores true.
     */
    public static boolean blockOriginalPromoActivation()
    {
        boolean doBlock = Preferences.getBooleanValue(OEM_ENGINE_SAVE_STATE_FILENAME, OEM_ENGINE_BLOCK_ORIGINAL_PROMO_ACTIVATION_KEY, false);

        if(DEBUG)
        {
            LOGGER.debug("blockOriginalPromoActivation - doBlock = " + doBlock);
        }
        
        return doBlock;
    }

    public static void setBlockOriginalPromoActivation(boolean doBlock)
    {
        if (DEBUG)
        {
            LOGGER.debug("setBlockOriginalPromoActivation - called with doBlock = " + doBlock);
        }
        Preferences.writeBoolean(OEM_ENGINE_SAVE_STATE_FILENAME, OEM_ENGINE_BLOCK_ORIGINAL_PROMO_ACTIVATION_KEY, doBlock);
    }
    
    public static boolean blockNativeOnboarding() 
    {
        boolean doBlock = Preferences.getBooleanValue(OEM_ENGINE_SAVE_STATE_FILENAME, OEM_ENGINE_BLOCK_NATIVE_ONBOARDING_KEY, false);

        if (DEBUG)
        {
            LOGGER.debug("blockNativeOnboarding - doBlock = " + doBlock);
        }
        
        return doBlock;
    }

    public static void setBlockNativeOnboarding(boolean doBlock)
    {
        if (DEBUG)
        {
            LOGGER.debug("setBlockNativeOnboarding - called with blockNativeOnboarding = " + doBlock);
        }
        Preferences.writeBoolean(OEM_ENGINE_SAVE_STATE_FILENAME, OEM_ENGINE_BLOCK_NATIVE_ONBOARDING_KEY, doBlock);

    }

    /**
     * Unlike the block flags, the run flag defaults to true, so with nothing stored the engine may
     * run.
     */
    public static boolean allowOEMEngineToRun()
    {
        // Default behavior is allow to run
        return Preferences.getBooleanValue(OEM_ENGINE_SAVE_STATE_FILENAME, getAllowToRunOEMEngineKey(), true);
    }

    public static void setAllowOEMEngineToRun(boolean allowedToRun)
    {
        if (DEBUG)
        {
            LOGGER.debug("setAllowOEMEngineToRun - called with allowedToRun = " + allowedToRun);
        }
        Preferences.writeBoolean(OEM_ENGINE_SAVE_STATE_FILENAME, getAllowToRunOEMEngineKey(), allowedToRun);
    }

    /**
     * Returns a new HashSet each time, so callers may modify it without touching stored state
     * until they persist it.
     */
    public static Set<String> getShownMessageIds() 
    {
        String cachedEventsString = Preferences.getStringValue(OEM_ENGINE_SAVE_STATE_FILENAME, OEM_ENGINE_SHOWN_MESSAGE_IDS_KEY, null);
        
        // An absent value and an empty value both give an empty set, which is how a set persisted
        // as empty is read back.
        if (TextUtils.isEmpty(cachedEventsString))
        {
            LOGGER.warn("getShownMessageIds - cachedEventsString is empty; returning empty set");
            return new HashSet<>();
        }
        else
        {
            // String.split drops trailing empty strings, so the delimiter written after the last
            // id adds no blank entry: "a;;;b;;;" yields {"a","b"}.
            final String[] individualEvents = cachedEventsString.split(MESSAGE_ID_DELIMITER);
            HashSet<String> results = new HashSet<>();
            Collections.addAll(results, individualEvents);
            return results;
        }
    }

    public static boolean hasShownMessage(String messageId)
    {
        // Reads and splits the whole stored list on every call.
        boolean hasShown = getShownMessageIds().contains(messageId);

        if (DEBUG)
        {
            LOGGER.debug("hasShownMessage - messageId = " + messageId + "; hasShown = " + hasShown);
        }
        
        return hasShown;
    }
    
    public static void messageIdShown(String messageId)
    {
        Set<String> shownMessageIds = getShownMessageIds();
        // Adding an id that is already present leaves the set unchanged, so the stored list holds
        // each id once.
        shownMessageIds.add(messageId);
        persistShownMessageIds(shownMessageIds);

        if (DEBUG)
        {
            LOGGER.debug("messageIdShown - called for messageId = " + messageId);
        }
    }
    
    public static void persistShownMessageIds(Set<String> shownMessageIdsSet)
    {
        // An empty set is stored as null rather than as an empty string; getShownMessageIds treats
        // both as no ids.
        if (shownMessageIdsSet.size() == 0)
        {
            LOGGER.debug("persistShownMessageIds - shownMessageIdsSet is empty; persisting null String and returning");
            Preferences.writeString(OEM_ENGINE_SAVE_STATE_FILENAME, OEM_ENGINE_SHOWN_MESSAGE_IDS_KEY, null);
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        
        // Every id is followed by the delimiter, including the last one. The set's iteration order
        // decides the stored order, which reading back ignores.
        for(String id : shownMessageIdsSet) 
        {
            stringBuilder.append(id);
            stringBuilder.append(MESSAGE_ID_DELIMITER);
        }

        Preferences.writeString(OEM_ENGINE_SAVE_STATE_FILENAME, OEM_ENGINE_SHOWN_MESSAGE_IDS_KEY, stringBuilder.toString());
    }

    /**
     * The key is the prefix followed by a fixed number, so run permission is read and written
     * under that exact combined key.
     */
    public static String getAllowToRunOEMEngineKey()
    {
        return OEM_ENGINE_ALLOW_TO_RUN_PREFIX + 808;
    }

}
