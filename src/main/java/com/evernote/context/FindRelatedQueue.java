/*
 * Holds pending related-content queries, capped at QUEUE_MAX_SIZE. Adding evicts from the head
 * until there is room, so the oldest queries go first. Because the cap is 1, each add replaces any
 * waiting query, and the next read returns the latest query.
 */
package com.evernote.context;

import com.evernote.android.arch.log.compat.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class FindRelatedQueue
{

    /**
     * With a value of 1, the while loop in addQueryToQueue empties the queue before every add.
     */
    public static final int QUEUE_MAX_SIZE = 1;

    public LinkedList<FindRelatedQuery> mFindRelatedQueryQueue;

    public static final Logger LOGGER = Logger.getLogger(FindRelatedQueue.class.getSimpleName());

    public FindRelatedQueue()
    {
        mFindRelatedQueryQueue = new LinkedList<FindRelatedQuery>();
    }

    public void addQueryToQueue (FindRelatedQuery queryToAdd)
    {
        // A loop rather than a single removal, so the size drops under the cap even if the queue
        // somehow holds more than one entry.
        while(mFindRelatedQueryQueue.size() >= QUEUE_MAX_SIZE)
        {
            FindRelatedQuery removedQuery = mFindRelatedQueryQueue.remove();
            LOGGER.debug("addQueryToQueue - queue has too many elements; removing query for noteGuid = " + removedQuery.noteGuid);
        }

        mFindRelatedQueryQueue.add(queryToAdd);
    }

    public boolean isQueueEmpty()
    {
        return mFindRelatedQueryQueue.isEmpty();
    }

    /**
     * Takes the query off the queue, so a second call without a new add returns null.
     */
    public FindRelatedQuery getQueuedFindRelatedQuery()
    {
        if(mFindRelatedQueryQueue.isEmpty())
        {
            LOGGER.debug("getQueuedFindRelatedQuery - queue is empty! Try calling isQueueEmpty() first! Returning null!");

            return null;
        }

        return mFindRelatedQueryQueue.remove();
    }

    public static class FindRelatedQuery
    {
        public String noteGuid;
        public int noteUsn;
        public boolean isBusinessNote;
        /**
         * Held weakly so a queued query does not keep its caller alive; the referent may be gone
         * by the time the query runs.
         */
        public WeakReference<ContextManager.FindRelatedContentInterface> findRelatedContentInterfaceWeakReference;

        public FindRelatedQuery(String noteGuid, int savedNoteUsn, boolean isBizNote, WeakReference<ContextManager.FindRelatedContentInterface> findRelatedContentInterfaceWeakReference)
        {
            this.noteGuid = noteGuid;
            this.noteUsn = savedNoteUsn;
            this.isBusinessNote = isBizNote;
            this.findRelatedContentInterfaceWeakReference = findRelatedContentInterfaceWeakReference;
        }
    }
}
