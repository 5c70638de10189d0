/*
 * Keeps one process-wide, in-memory map from a note GUID to the last RelatedResult cached for it,
 * tagged with the note's USN and the insertion time. Callers check
 * containsValidCachedRelatedResult or call getCachedRelatedResult with the note's current USN. An
 * entry counts only if it is no more than an hour old and its USN matches exactly. pruneCache runs
 * on each cacheRelatedResult call, and flushCache empties the map.
 */
package com.evernote.context;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.notestore.RelatedResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RelatedResultCache
{
    public static final Logger LOGGER = Logger.getLogger("RelatedResultCache");

    public static final RelatedResultCache sInstance = new RelatedResultCache();

    public HashMap<String, RelatedResultContainer> mNoteGuidToRelatedResultContainerMap =
            new HashMap<String, RelatedResultContainer>();

    /**
     * 3,600,000 ms; an entry older than this is stale.
     */
    public static final int CACHE_ITEM_EXPIRATION = (1000 * 60 * 60); //ONE HOUR

    public static RelatedResultCache getInstance()
    {
        return sInstance;
    }

    /**
     * Prunes first, then stores the result, replacing any earlier entry for the GUID whatever its
     * USN; HashMap accepts a null GUID as a key.
     */
    public synchronized void cacheRelatedResult(String noteGuid, int noteUsn, RelatedResult relatedResult)
    {
        pruneCache();

        LOGGER.debug("cacheRelatedResult - caching related result for noteGuid = " + noteGuid + ", noteUsn = " + noteUsn);
        mNoteGuidToRelatedResultContainerMap.put(noteGuid, new RelatedResultContainer(noteUsn, relatedResult));
    }

    public boolean containsValidCachedRelatedResult(String noteGuid, int noteUsn)
    {
        RelatedResultContainer container = mNoteGuidToRelatedResultContainerMap.get(noteGuid);

        if (container == null)
        {
            LOGGER.debug("containsValidCachedRelatedResult - map does not have item for note guid = " + noteGuid);
            return false;
        }

        if (!container.isValid(noteUsn))
        {
            LOGGER.debug("containsValidCachedRelatedResult - cache contains item, " +
                    "but it is no longer valid for note guid = " + noteGuid);
            return false;
        }

        LOGGER.debug("containsValidCachedRelatedResult - found valid cached item for note guid = " + noteGuid);
        return true;
    }

    /**
     * Returns null for a missing, stale or USN-mismatched entry; a stale entry stays in the map
     * until the next prune.
     */
    public RelatedResult getCachedRelatedResult(String noteGuid, int noteUsn)
    {
        RelatedResultContainer relatedResultContainer = mNoteGuidToRelatedResultContainerMap.get(noteGuid);

        if (relatedResultContainer != null && relatedResultContainer.isValid(noteUsn))
        {
            return relatedResultContainer.relatedResult;
        }

        return null;
    }

    public synchronized void flushCache()
    {
        LOGGER.debug("flushCache - called");
        mNoteGuidToRelatedResultContainerMap.clear();
    }

    public final synchronized void pruneCache()
    {
        int itemsPruned = 0;

        Iterator<Map.Entry<String, RelatedResultContainer>> iter =
                mNoteGuidToRelatedResultContainerMap.entrySet().iterator();

        while (iter.hasNext()) {
            RelatedResultContainer container = iter.next().getValue();

            // Removal goes through the iterator, so the map can change during the loop without a
            // ConcurrentModificationException.
            if (container.isStale())
            {
                iter.remove();
                itemsPruned++;
            }
        }

        LOGGER.debug("pruneCache - removed " + itemsPruned + " items from the cache");
    }

    public static class RelatedResultContainer
    {
        public int noteUsn;
        public long insertionTime;
        public RelatedResult relatedResult;

        public RelatedResultContainer(int noteUsn, RelatedResult relatedResult)
        {
            this.noteUsn = noteUsn;
            this.insertionTime = System.currentTimeMillis();
            this.relatedResult = relatedResult;
        }

        public boolean isStale()
        {
            // The comparison is strictly greater, so an entry exactly one hour old is still fresh.
            boolean overExpirationTime = System.currentTimeMillis() >
                    (insertionTime + CACHE_ITEM_EXPIRATION);

            return overExpirationTime;
        }

        public boolean isValid(int noteUsn)
        {
            // Any different USN, older or newer, makes the entry invalid.
            return !isStale() && noteUsn == this.noteUsn;
        }
    }
}
