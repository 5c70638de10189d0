package com.evernote.context;

import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.AppAccount;
import com.evernote.edam.notestore.RelatedResult;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.RelatedContent;
import com.evernote.ui.helper.NotesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wraps exactly one related item for the context list: each constructor sets either mContent or
 * mNote and leaves the other null, and the getters branch on which one is set.
 */
public class ContextItemWrapper
{

    public static final Logger LOGGER = Logger.getLogger(ContextItemWrapper.class.getSimpleName());

    public static final String CONTEXT_DATA_TYPE = "CONTEXT_DATA_TYPE";
    public static final String CONTEXT_SOURCE = "CONTEXT_SOURCE";
    public static final String CONTEXT_RESULT_RANK = "CONTEXT_RESULT_RANK";

    /**
     * Next rank to hand out. It is static and shared by every build, so
     * generateContextItemWrapperList resets it to 1 on each call.
     */
    public static int sRelatedResultRank;

    public int mResultRankIndex;

    public RelatedContent mContent = null;

    public Note mNote = null;
    public boolean mNoteIsLinked;
    public NotesHelper.NoteType mNoteType;

    /**
     * build a list of ContextItemWrappers from RelatedContent and Note arrays inside a RelatedResult
     *
     * @param account
     * @param relatedResult
     * @return
     */
    public static ArrayList<ContextItemWrapper> generateContextItemWrapperList(AppAccount account, RelatedResult relatedResult)
    {
        ArrayList<ContextItemWrapper> itemList = new ArrayList<ContextItemWrapper>();

        Iterator<RelatedContent> relatedContentIterator = null;
        Iterator<Note> relatedNoteIterator = null;

        // Both maps are keyed by note GUID and are read in transferToList for every note taken.
        HashMap<String, NotesHelper.NoteType> noteTypeMap = ContextManager.removeNotesOfUnknownType(account, relatedResult);
        HashMap<String, Boolean> noteLinkedStateMap = ContextManager.getNoteLinkedStateMap(account, relatedResult);
        // Either source list may be null; its iterator then stays null and transferToList adds
        // nothing from it.
        if (relatedResult.getRelatedContent() != null)
        {
            relatedContentIterator = relatedResult.getRelatedContent().iterator();
        }

        if (relatedResult.getNotes() != null)
        {
            relatedNoteIterator = relatedResult.getNotes().iterator();
        }

        // start from beginning every time we call this
        sRelatedResultRank = 1;

        // Per-pass cap used by all four transferToList calls, for content as well as notes. With 5
        // content items and 5 notes the passes rank content 1-2, notes 3-4, content 5-6 and notes
        // 7-8 before trimming.
        final int MAX_PREMIUM_NOTES_TO_DISPLAY = 2;
        // Applied only after all passes, so when both sources have enough items, only the first
        // content pass and the first note pass survive.
        final int MAX_TOTAL_ITEMS_TO_DISPLAY = 4;

        // todo: set any of these to 0 if we want to test with only notes or only related content
        // display news items first
        transferToList(relatedContentIterator, itemList, MAX_PREMIUM_NOTES_TO_DISPLAY, RelatedContent.class);

        // display notes next
        transferToList(relatedNoteIterator, itemList, MAX_PREMIUM_NOTES_TO_DISPLAY, noteTypeMap, noteLinkedStateMap, Note.class);

        // fill remaining slots from whichever source still has items
        transferToList(relatedContentIterator, itemList, MAX_PREMIUM_NOTES_TO_DISPLAY, RelatedContent.class);
        // The later passes continue the same iterators past the items already taken, so a short
        // source leaves room for the other. For example, 0 content and 5 notes give notes ranked
        // 1-4, and the fifth note is never taken.
        transferToList(relatedNoteIterator, itemList, MAX_PREMIUM_NOTES_TO_DISPLAY, noteTypeMap, noteLinkedStateMap, Note.class);

        LOGGER.debug("generateContextItemWrapperList - wrapper list contains " + itemList.size() + " items");
        if (itemList.size() > MAX_TOTAL_ITEMS_TO_DISPLAY)
        {
            // subList is a view, so clearing it removes the surplus from itemList itself.
            List<ContextItemWrapper> listOfExtraItems = itemList.subList(MAX_TOTAL_ITEMS_TO_DISPLAY, itemList.size());
            listOfExtraItems.clear();

            LOGGER.debug("generateContextItemWrapperList - trimmed wrapper list to " + itemList.size() + " items");
        }

        return itemList;
    }

    /**
     * Moves up to limit items into list, stamping each with the current sRelatedResultRank. The
     * class argument picks the constructor. The two maps are read only for Note items, so the
     * nulls passed by the shorter overload are never touched for RelatedContent.
     */
    public static <T> void transferToList(Iterator<T> iterator, List<ContextItemWrapper> list, int limit, HashMap<String, NotesHelper.NoteType> noteTypeMap, HashMap<String, Boolean> noteLinkedStateMap, Class<T> notesOrRelatedContentClass)
    {
        int i;
        for (i = 0; i < limit; ++i)
        {
            // A null iterator comes from a null source list and is treated as empty.
            if (iterator == null) break;
            if (!iterator.hasNext()) break;

            if (notesOrRelatedContentClass.equals(RelatedContent.class))
            {
                RelatedContent relatedContent = (RelatedContent) iterator.next();
                list.add(new ContextItemWrapper(relatedContent, sRelatedResultRank));
            }
            else if (notesOrRelatedContentClass.equals(Note.class))
            {
                Note note = (Note) iterator.next();
                list.add(new ContextItemWrapper(note, noteLinkedStateMap.get(note.getGuid()), noteTypeMap.get(note.getGuid()), sRelatedResultRank));
            }

            // The rank advances once per item taken, so ranks stay consecutive across passes and
            // across both sources.
            ++sRelatedResultRank;
        }
        // i is declared outside the loop so it still holds the number of items moved when it is
        // logged.
        LOGGER.debug("transferToList - moved " + i + " items");
    }

    /**
     * Shorter form for RelatedContent, which needs no note maps.
     */
    public static <T> void transferToList(Iterator<T> iterator, List<ContextItemWrapper> list, int limit, Class<T> notesOrRelatedContentClass)
    {
        transferToList(iterator, list, limit, null, null, notesOrRelatedContentClass);
    }

    /**
     * constructor for a ContextItemWrapper wrapping a RelatedContent item
     *
     * @param content
     */
    public ContextItemWrapper(RelatedContent content, int relatedResultRank)
    {
        this.mContent = content;
        this.mNote = null;
        this.mResultRankIndex = relatedResultRank;
    }

    /**
     * constructor for a ContextItemWrapper wrapping a Note item
     *
     * @param note
     */
    public ContextItemWrapper(Note note, boolean isNoteLinked, NotesHelper.NoteType noteType, int relatedResultRank)
    {
        this.mNote = note;
        this.mNoteIsLinked = isNoteLinked;
        this.mNoteType = noteType;
        this.mContent = null;
        this.mResultRankIndex = relatedResultRank;
    }

    /**
     * return whether the wrapped Note is linked; returns false if this wrapper does not wrap a Note
     *
     * @return
     */
    public boolean isNoteLinked()
    {
        if (mNote == null)
        {
            LOGGER.warn("isNoteLinked - mNote is null so you probably shouldn't be calling this method; returning false!");
            return false;
        }
        else
        {
            return mNoteIsLinked;
        }
    }

    /**
     * get the wrapped RelatedContent out of this wrapper. Returns null if this wrapper wraps a Note.
     * @return
     */
    public RelatedContent getContent()
    {
        return mContent;
    }

    /**
     * get the wrapped Note out of this wrapper. Returns null if this wrapper wraps RelatedContent.
     * @return
     */
    public Note getNote()
    {
        return mNote;
    }

    /**
     * returns whether this Note is from a Business Notebook. This will return false if mNote is null.
     *
     * @return
     */
    public boolean isBusinessNote()
    {
        if(getNote() == null)
        {
            LOGGER.warn("getNoteType - mNote is null so you probably shouldn't be calling this method; returning false!");

            return false;
        }

        return (getNoteType() == NotesHelper.NoteType.BUSINESS);

    }

    /**
     * returns the NotesHelper.NoteType of the wrapped Note; returns UNKNOWN if no Note is wrapped.
     *
     * @return
     */
    public NotesHelper.NoteType getNoteType()
    {
        if(getNote() == null)
        {
            LOGGER.warn("getNoteType - mNote is null so you probably shouldn't be calling this method; returning note type UNKNOWN (-1)!");

            return NotesHelper.NoteType.UNKNOWN;
        }

        return mNoteType;
    }

    /**
     * Analytics data type. Notes are always "note". Content is classed by substrings of its source
     * ID, and ".business" is tested before "profile.", so an ID containing both counts as
     * "company".
     */
    public String getContextDataType()
    {
        String TYPE_NOTE = "note";

        if(getNote() != null)
        {
            return TYPE_NOTE;
        }

        String TYPE_COMPANY = "company";
        String TYPE_PEOPLE = "people";
        String TYPE_NEWS = "news";

        String TYPE_UNKNOWN = "unknown";

        RelatedContent relatedContent = getContent();

        if(relatedContent == null)
        {
            LOGGER.error("getContextDataType - relatedContent is null; returning type as unknown");

            return TYPE_UNKNOWN;
        }

        if (relatedContent.getSourceId().contains(".business"))
        {
            return TYPE_COMPANY;
        }
        else if (relatedContent.getSourceId().contains("profile."))
        {
            return TYPE_PEOPLE;
        }
        else
        {
            return TYPE_NEWS;
        }
    }

    public int getResultRankIndex()
    {
        return mResultRankIndex;
    }

    /**
     * For example, rank 3 gives "context_result_rank_3".
     */
    public String getResultRankForAnalytics()
    {
        return "context_result_rank_" + getResultRankIndex();
    }

    public String getSourceId()
    {
        if (mNote != null)
        {
            LOGGER.warn("getSourceId - trying to get source ID for ContextItemWrapper with a note inside; returning null!");

            return null;
        }
        else if (mContent != null)
        {
            return mContent.getSourceId();
        }
        else
        {
            LOGGER.warn("getSourceId - all items wrapped are null; returning null"); // todo: make sure this doesn't need to be a throw
            return null;
        }
    }

    /**
     * Notes have no source ID of their own, so they report a fixed business or personal ID based
     * on their note type. Content reports its own source ID.
     */
    public String getSourceIdForAnalytics()
    {
        String SOURCE_ID_PREFIX_BIZ = "evernote.business";
        String SOURCE_ID_PREFIX_PERSONAL = "evernote.personal";

        if(getNote() != null)
        {
            return (isBusinessNote()) ? SOURCE_ID_PREFIX_BIZ : SOURCE_ID_PREFIX_PERSONAL;
        }
        else
        {
            return getSourceId();
        }
    }

    public String getSourceName()
    {
        if (mNote != null)
        {
            return "TODO";
        }
        else if (mContent != null)
        {
            return mContent.getSourceName();
        }
        else
        {
            LOGGER.warn("getSourceName - all items wrapped are null; returning null"); // todo: make sure this doesn't need to be a throw
            return null;
        }
    }

    public String getSourceImageUrl()
    {
        if (mNote != null)
        {
            return "TODO";
        }
        else if (mContent != null)
        {
            return mContent.getSourceFaviconUrl();
        }
        else
        {
            LOGGER.warn("getSourceImageUrl - all items wrapped are null; returning null"); // todo: make sure this doesn't need to be a throw
            return null;
        }
    }

    /**
     * return a Map of analytics custom dimensions (data type, source and result rank) for this item
     * @return
     */
    public Map<GoogleAnalyticsDimension, String> generateCustomDimensionMap()
    {
        // Holds the same three values as generateCustomDimensionMapBundle. Keep both in step with
        // getCustomDimensionMapFromBundle.
        HashMap<GoogleAnalyticsDimension,String> dimensionMap = new HashMap<GoogleAnalyticsDimension, String>();
        dimensionMap.put(GoogleAnalyticsDimension.CONTEXT_DATA_TYPE, getContextDataType());
        dimensionMap.put(GoogleAnalyticsDimension.CONTEXT_SOURCE, getSourceIdForAnalytics());
        dimensionMap.put(GoogleAnalyticsDimension.CONTEXT_RESULT_RANK, getResultRankForAnalytics());

        return dimensionMap;
    }

    /**
     * return a Map of analytics custom dimensions read from a Bundle made by generateCustomDimensionMapBundle();
     * the result rank is left out when isBodyLink is true
     * @param fromBundle
     * @return
     */
    public static Map<GoogleAnalyticsDimension, String> getCustomDimensionMapFromBundle(Bundle fromBundle, boolean isBodyLink)
    {
        // Bundle.getString returns null for a missing key, so these map values can be null.
        HashMap<GoogleAnalyticsDimension,String> dimensionMap = new HashMap<GoogleAnalyticsDimension, String>();
        dimensionMap.put(GoogleAnalyticsDimension.CONTEXT_DATA_TYPE, fromBundle.getString(CONTEXT_DATA_TYPE));
        dimensionMap.put(GoogleAnalyticsDimension.CONTEXT_SOURCE, fromBundle.getString(CONTEXT_SOURCE));

        if(!isBodyLink)
        {
            dimensionMap.put(GoogleAnalyticsDimension.CONTEXT_RESULT_RANK, fromBundle.getString(CONTEXT_RESULT_RANK));
        }

        return dimensionMap;
    }

    /**
     * return a Bundle holding the analytics custom dimensions for this item, keyed by the CONTEXT_* Strings
     * @return
     */
    public Bundle generateCustomDimensionMapBundle()
    {
        Bundle mapBundle = new Bundle();

        mapBundle.putString(CONTEXT_DATA_TYPE, getContextDataType());
        mapBundle.putString(CONTEXT_SOURCE, getSourceIdForAnalytics());
        mapBundle.putString(CONTEXT_RESULT_RANK, getResultRankForAnalytics());

        return mapBundle;
    }

}
