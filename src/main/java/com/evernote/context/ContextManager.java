package com.evernote.context;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreSyncConnection;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.RelatedQuery;
import com.evernote.edam.notestore.RelatedResult;
import com.evernote.edam.notestore.RelatedResultSpec;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.RelatedContent;
import com.evernote.edam.type.RelatedContentImage;
import com.evernote.edam.type.RelatedContentType;
import com.evernote.edam.utility.RelatedContentSourcePreference;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.ui.helper.NotesHelper.NoteType;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Process-wide holder for Context (related content) state: one related-content request at a time
 * with a queue for the rest, a cached list of source preferences, and the preference flags for
 * education and upsell prompts.
 */
public class ContextManager {

    /**
     * Context FAQ URLs
     */
    public static String LEARN_MORE_ABOUT_CONTEXT_URL = "https://context.example/context-redirect?utm_source=mobile_app&utm_medium=android";
    public static String LEARN_MORE_ABOUT_CONTEXT_URL_YXBJ = "https://faq.example/context/faq/?utm_source=mobile_app&utm_medium=android";

    public static final Logger LOGGER = Logger.getLogger("ContextManager");

    public static final boolean INCLUDED_CONTAINING_NOTEBOOKS = false;
    public static final boolean RETURN_WRITABLE_NOTEBOOKS_ONLY = false;
    public static final boolean INCLUDE_DEBUG_INFO = false;
    /**
     * Passed to every findRelated call through getRelatedResultSpec as the cap on returned notes.
     */
    public static final int MAX_NOTE_RESULT_COUNT = 4;
    /**
     * Cap on returned related-content items per findRelated call.
     */
    public static final int MAX_RELATED_CONTENT_COUNT = 4;
    public static final int MAXIMUM_CONTEXT_CARDS_TO_SHOW = 4;

    /**
     * Minimum number of characters needed for a note to be eligible for contexting.
     */
    public static final int MINIMUM_CHAR_COUNT_FOR_CONTEXTING = 20;
    /**
     * The minimum number of characters that a note must have to be eligible for showing an ad below it.
     */
    public static final int MINIMUM_CHAR_COUNT_FOR_UPSELL = 200;

    /**
     * Minimum number of notes needed for user to be eligible for context upsell.
     */
    public static final int MINIMUM_NOTE_COUNT_FOR_UPSELL = 100;

    /**
     * Default value of the global Context setting.
     */
    public static final boolean CONTEXT_ENABLED_DEFAULT_VALUE = true;
    /**
     * Minimum number of days to have elapsed before re-showing upsell.
     */
    public static final int DAYS_BEFORE_SHOWING_UPSELL_AGAIN = 1;

    /**
     * Factor for converting a note's content length to a character count.
     */
    public static final int CONTENT_LENGTH_TO_CHARACTER_COUNT_FACTOR = 10;

    /**
     * Delay time to wait before calling findRelated.
     */
    public static final int DELAY_BEFORE_CALLING_FIND_RELATED = 5000;

    /**
     * Whether the user has dismissed an ad for context
     */
    public static final String DID_USER_DISMISS_CONTEXT_UPSELL_BELOW_NOTE_KEY = "DID_USER_DISMISS_CONTEXT_UPSELL_BELOW_NOTE_KEY";
    public static final String TIMESTAMP_USER_LAST_SAW_UPSELL_BELOW_NOTE_KEY = "TIMESTAMP_USER_LAST_SAW_UPSELL_BELOW_NOTE_KEY";
    public static final String DID_SHOW_CONTEXT_EDUCATION_KEY = "DID_SHOW_CONTEXT_EDUCATION_KEY";

    /**
     * Boolean variable to gate calls to findRelatedContent()
     */
    public boolean mIsFindingRelatedContent = false;


    public static ContextManager sInstance;

    /**
     * List of supported Related Content sources, as well as some meta data about them.
     */
    public List<RelatedContentSourcePreference> mRelatedContentSourcePreferenceList = new ArrayList<>();

    /**
     * Interface for clients that need to notified after an asynchronous call to find related content.
     */
    public interface FindRelatedContentInterface {
        /**
         * These callbacks are invoked on the worker thread started by findRelatedContent, not on
         * the UI thread.
         */
        public void relatedContentFound(String noteGuid, RelatedResult relatedResult);
        public void noRelatedContentFound(String noteGuid);
        public void errorFindingRelatedContent(String noteGuid);
    }

    /**
     * Invoked on the worker thread started by setRelatedContentSourceActivated.
     */
    public interface SetSourceActivatedInterface {
        public void successfullySetActivatedStatus(String sourceId, String sourceDesc, boolean isActivated);
        public void errorSettingActivatedStatus(String sourceId, String sourceDesc, boolean isActivated);
    }

    /**
     * BroadcastReceiver for note save events; flushes the related result cache when a note was deleted.
     */
    public BroadcastReceiver mNoteChangedFilter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("mNoteChangedFilter/onReceive - called");
            // A null intent or a missing extra leaves the type at 0, which matches no case, so
            // nothing is flushed.
            int noteSaveIntentType = 0;
            if(intent != null) {
                noteSaveIntentType = intent.getIntExtra("note_type", 0);
            }
            switch (noteSaveIntentType) {
                // note type sent for deleted notes
                case 3:
                    LOGGER.debug("mNoteChangedFilter/onReceive - NOTE_TYPE_NOTE_DELETE");
                    RelatedResultCache.getInstance().flushCache();
                    break;
            }
        }
    };

    /**
     * Queue for findRelated calls
     */
    public FindRelatedQueue mFindRelatedQueue = new FindRelatedQueue();

    /**
     * The application context.
     */
    public Context mContext = null;


    public ContextManager() {
        // The application context is used so the receiver registered below is not tied to any
        // activity's lifetime.
        mContext = Evernote.getEvernoteApplicationContext();

        // Register mNoteChangedFilter BroadcastReceiver
        IntentFilter saveNoteFilter = new IntentFilter();
        saveNoteFilter.addAction("com.obnevio.everconnection.action.SAVE_NOTE_DONE");
        mContext.registerReceiver(mNoteChangedFilter, saveNoteFilter);
    }

    /**
     * Get a static instance of ContextManager
     * @return the shared instance
     */
    public static ContextManager getInstance() {
        // Created lazily. The first call constructs the instance, and that also registers the
        // note-save receiver.
        if (null == sInstance) {
            sInstance = new ContextManager();
        }
        return sInstance;
    }


    /**
     * This method is utilized to create a dialog that will educate a user about Context.
     *
     * @param activity - the activity to create the Dialog on
     * @param resourceId - the string ID to utilize as the Call To Action (CTA)
     * @return a dialog that can be shown
     */
    public static <T extends Activity&AppAccountProviderPlugin.AccountDependent> Dialog createContextEducationDialog(final T activity, @StringRes int resourceId) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        // Offset from the bottom edge as a fraction of the window height, because gravity is
        // BOTTOM.
        wlp.verticalMargin = .15f;
        // The no-title feature must be requested before setContentView, which happens at the end
        // of this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View root = activity.getLayoutInflater().inflate(R.layout.context_education_dialog, null);

        TextView description = (TextView) root.findViewById(R.id.description);
        // China profiles get a different description. All other profiles keep the layout's default
        // text.
        if (activity.getAccount().info().isChinaProfile()) {
            description.setText(R.string.context_education_desc_yxbj);
        }

        // The call-to-action button only dismisses the dialog. Any further action is up to the
        // caller's own listeners on the dialog.
        root.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A resource ID of 0 means keep the layout's default button label.
        if (resourceId != 0) {
            TextView cta = (TextView) root.findViewById(R.id.button);
            cta.setText(resourceId);
        }

        root.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        return dialog;
    }

    /**
     * Never returns null. A note whose isLinkedNote lookup throws is left out of the map but stays
     * in relatedResult, so get() returns null for that GUID.
     */
    public static HashMap<String, Boolean> getNoteLinkedStateMap(AppAccount accountInfo, RelatedResult relatedResult) {
        HashMap<String, Boolean> linkedStateMap;

        if (relatedResult == null || relatedResult.getNotes() == null) {
            LOGGER.debug("getNoteLinkedStateMap - relatedResult is null or has no notes");
            linkedStateMap = new HashMap<>();
        } else {
            linkedStateMap = new HashMap<>();
            List<Note> notesList = relatedResult.getNotes();

            for (Note note : notesList) {
                String noteGuid = note.getGuid();

                try {
                    Boolean isLinked = accountInfo.notes().isLinkedNote(noteGuid);
                    linkedStateMap.put(noteGuid, isLinked);
                } catch (Exception e) {
                    LOGGER.warn("getNoteLinkedStateMap - exception thrown calling isLinkedNote with guid: "
                            + noteGuid, e);
                    e.printStackTrace();
                }
            }
        }

        return linkedStateMap;
    }

    /**
     * This mutates relatedResult: notes whose type is UNKNOWN, or whose type lookup throws, are
     * removed from its notes list in place. The returned map holds exactly the GUIDs that remain.
     * It is never null, and it is empty when there is no result or no notes.
     */
    public static HashMap<String, NoteType> removeNotesOfUnknownType(@NonNull AppAccount accountInfo, RelatedResult relatedResult) {
        HashMap<String, NoteType> notesToNoteTypes;

        if (relatedResult == null || relatedResult.getNotes() == null) {
            LOGGER.debug("removeNotesOfUnknownType - relatedResult is null or has no notes");
            notesToNoteTypes = new HashMap<>();
        } else {
            notesToNoteTypes = new HashMap<>();
            List<Note> notesList = relatedResult.getNotes();
            Iterator<Note> iterator = notesList.iterator();

            // The iterator's remove is used so that entries can be dropped while the list is being
            // walked.
            while(iterator.hasNext()) {
                Note note = iterator.next();
                String noteGuid = note.getGuid();
                boolean appendToResults = false;
                try {
                    NoteType type = accountInfo.notes().getNoteType(noteGuid);
                    if(type != NoteType.UNKNOWN) {
                        notesToNoteTypes.put(noteGuid, type);
                        appendToResults = true;
                    }
                } catch (Exception e) {
                    LOGGER.error("removeNotesOfUnknownType - exception thrown while getting note type", e);
                }
                if(!appendToResults) {
                    LOGGER.debug("removeNotesOfUnknownType - removing note with guid: " + noteGuid);
                    iterator.remove();
                }
            }
        }
        return notesToNoteTypes;
    }


    /**
     *
     * @param accountInfo
     *          the user's account; it must be eligible for context
     *
     * @return true if this user should see the "Here's what's related" portions of the UI.
     */
    public boolean isContextEnabled(AppAccount accountInfo) {
        // Eligibility is decided by the CONTEXT feature check for this account. The user's setting
        // is consulted only after that check passes.
        if(!isEligibleForContext(accountInfo)) {
            LOGGER.info("isContextEnabled - user has free account; Context is not enabled; returning false");
            return false;
        }
        // The setting is enabled when it has never been written.
        boolean contextEnabled = Preferences.getPreferences(mContext).getBoolean("CONTEXT_ENABLED", CONTEXT_ENABLED_DEFAULT_VALUE);
        if(!contextEnabled) {
            LOGGER.info("isContextEnabled - global Context setting is toggled off in Settings; returning false");
        }
        return contextEnabled;
    }


    public boolean isEligibleForContext(AppAccount accountInfo) {
        return Global.features().isFeatureAvailable(FeatureUtil.FeatureList.CONTEXT, accountInfo);
    }

    /**
     * Synchronously retrieve related content source preferences from the server.
     */
    public List<RelatedContentSourcePreference> getRelatedContentSourcePreferencesSynchronous(final AppAccount accountInfo) {
        try {
            EvernoteSession session = EvernoteService.getSession(accountInfo);
            List<RelatedContentSourcePreference> relatedContentSourcePreferencesList = session.getRelatedContentSourcePreferences();
            // The cached list is replaced only on success. On failure null is returned and the
            // previously cached list is kept.
            mRelatedContentSourcePreferenceList = relatedContentSourcePreferencesList;
            return mRelatedContentSourcePreferenceList;
        } catch (Exception e) {
            LOGGER.error("getRelatedContentSourcePreferences() - exception thrown: ", e);
            return null;
        }
    }

    /**
     * The main method for retrieving related content for a note.
     *
     * @param appAccount
     *          the user's account
     * @param noteGuid
     *          the GUID of the note to retrieve related content for
     * @param noteUsn
     *          the USN of the note being retreived. The related result is cached under this USN.
     * @param isBusinessNote
     *          a boolean indicating whether the note is a business note.
     * @param findRelatedContentCallback
     *          a callback that will be notified upon success (during the following events: related content was found,
     *          no related content was found) or error of the method.
     */
    public void findRelatedContent(final AppAccount appAccount,
                                   final String noteGuid,
                                   final int noteUsn,
                                   final boolean isBusinessNote,
                                   FindRelatedContentInterface findRelatedContentCallback) {
        LOGGER.debug("findRelatedContent - called with note GUID, " + noteGuid + ". isBusinessNote = " + isBusinessNote);

        // Only one request runs at a time. A call made while one is in flight is parked in
        // mFindRelatedQueue and is run from the finally block of the running request.
        if(mIsFindingRelatedContent) {
            LOGGER.warn("findRelatedContent - in the process of finding related content; queueing query for note with guid: " + noteGuid);
            mFindRelatedQueue.addQueryToQueue(new FindRelatedQueue.FindRelatedQuery(noteGuid, noteUsn, isBusinessNote,
                    new WeakReference<>(findRelatedContentCallback)));
            return;
        } else {
            mIsFindingRelatedContent = true;
        }

        // The worker thread holds the callback only weakly, so a caller that has gone away is not
        // kept alive. If it has been collected, results are cached but nobody is told.
        final WeakReference<FindRelatedContentInterface> interfaceWeakReference = new WeakReference<>(findRelatedContentCallback);

        Thread findRelatedThread = new Thread() {
            public void run() {
                RelatedResult relatedResult = null;
                NoteStoreSyncConnection connection = null;
                // the callback is told about an error only after the queue has been processed
                boolean failed = false;
                try {
                    // Returning here still runs the finally block, so the busy flag is cleared and
                    // queued queries are still drained.
                    if (appAccount == null) {
                        LOGGER.warn("findRelatedContent - accountInfo is null; returning now");
                        return;
                    }

                    // Related content is fetched only when there is a GUID and the note either has
                    // a positive USN or has no unsynced local changes. Otherwise relatedResult
                    // stays null and the callback gets errorFindingRelatedContent. For example,
                    // USN 0 with a dirty note is never sent to the server.
                    if (noteGuid != null && (noteUsn > 0 || !appAccount.notes().isNoteDirty(noteGuid, isBusinessNote))) {

                        RelatedQuery relatedQuery = new RelatedQuery();
                        relatedQuery.setNoteGuid(noteGuid);

                        RelatedResultSpec relatedResultSpec = getRelatedResultSpec();
                        EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), appAccount.info());
                        BaseSession activeSession = session;

                        String authToken;
                        // check to see if this is a business note
                        if (isBusinessNote) {
                            LOGGER.debug("findRelatedContent - calling findRelated() on business session");
                            activeSession = session.getBusinessSession(mContext);
                            authToken = activeSession.getAuthenticationToken();
                        } else {
                            LOGGER.debug("findRelatedContent - calling findRelated() on personal Evernote session");
                            authToken = appAccount.info().getAuthToken();
                        }

                        connection = activeSession.getSyncConnection();
                        relatedResult = activeSession.findRelated(connection, authToken, relatedQuery, relatedResultSpec);
                        // Cache the related result if we successfully received it
                        if (relatedResult != null) {
                            // The result is cached under the USN exactly as passed, which can be 0
                            // or negative for a note that is not dirty.
                            RelatedResultCache.getInstance().cacheRelatedResult(noteGuid, noteUsn, relatedResult);
                        }

                        activeSession.getSyncConnection().close();
                    }

                    FindRelatedContentInterface findRelatedCallback = interfaceWeakReference.get();
                    if (findRelatedCallback != null) {
                        if (relatedResult != null) {

                            // A null list counts as zero. For example, 2 notes and a null
                            // related-content list give a total of 2 and the event label
                            // "num_context_result_2".
                            int relatedNotesCount = (null == relatedResult.getNotes() ? 0 : relatedResult.getNotes().size());
                            int relatedContentCount = (null == relatedResult.getRelatedContent() ? 0 : relatedResult.getRelatedContent().size());
                            int totalRelatedResultCount = relatedNotesCount + relatedContentCount;

                            GATracker.trackEvent("context", "context_request_executed", "num_context_result_" + totalRelatedResultCount);
                            // A non-null result with nothing in it is reported as "no content",
                            // not as an error.
                            if (totalRelatedResultCount == 0 ) {
                                findRelatedCallback.noRelatedContentFound(noteGuid);
                            } else {
                                findRelatedCallback.relatedContentFound(noteGuid, relatedResult);
                            }
                        } else {
                            findRelatedCallback.errorFindingRelatedContent(noteGuid);
                        }
                    } else {
                        LOGGER.warn("findRelatedContent - interfaceWeakReference does not hold an interface anymore! noteGuid = " + noteGuid);
                    }

                } catch (EDAMUserException e) {
                    LOGGER.error("findRelatedContent - EDAMUserException thrown: ", e);
                    LOGGER.error(e.getMessage() + " - " + e.getParameter() + " - " + e.getErrorCode());
                    failed = true;
                } catch (Exception e) {
                    LOGGER.error("findRelatedContent - exception thrown: ", e);
                    LOGGER.error(e.getMessage() + " - " + e.getLocalizedMessage() + " - " + e.getCause());
                    failed = true;
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                    // The busy flag is cleared before the queue is drained, so the recursive
                    // findRelatedContent call below starts its own request instead of being queued
                    // again behind this one.
                    mIsFindingRelatedContent = false;
                    if(!mFindRelatedQueue.isQueueEmpty()) {
                        LOGGER.debug("findRelatedContent - mFindRelatedQueue is not empty; attempting to process queued query");
                        FindRelatedQueue.FindRelatedQuery queuedQuery = mFindRelatedQueue.getQueuedFindRelatedQuery();
                        FindRelatedContentInterface findRelatedCallback = queuedQuery.findRelatedContentInterfaceWeakReference.get();
                        if(findRelatedCallback != null) {
                            LOGGER.debug("findRelatedContent - WeakReference to interface holds something; calling findRelatedContent for note with guid = " + queuedQuery.noteGuid);
                            findRelatedContent(appAccount, queuedQuery.noteGuid, queuedQuery.noteUsn, queuedQuery.isBusinessNote, findRelatedCallback);
                        } else {
                            LOGGER.debug("findRelatedContent - WeakReference to interface holds nothing; not processing queued query for note with guid = " + queuedQuery.noteGuid);
                        }
                    }
                }

                // The error callback runs after the finally block, so any queued query has already
                // been started when the caller hears about the failure.
                if (failed) {
                    FindRelatedContentInterface findRelatedCallback = interfaceWeakReference.get();
                    if (findRelatedCallback != null) {
                        findRelatedCallback.errorFindingRelatedContent(noteGuid);
                    }
                }
            }
        };
        findRelatedThread.start();
    }

    /**
     * @return a RelatedResultSpec that should be used in every findRelated call
     */
    public RelatedResultSpec getRelatedResultSpec() {
        RelatedResultSpec relatedResultSpec = new RelatedResultSpec();
        relatedResultSpec.setMaxNotes(MAX_NOTE_RESULT_COUNT);
        relatedResultSpec.setMaxRelatedContent(MAX_RELATED_CONTENT_COUNT);
        relatedResultSpec.setWritableNotebooksOnly(RETURN_WRITABLE_NOTEBOOKS_ONLY);
        relatedResultSpec.setWritableNotebooksOnly(INCLUDED_CONTAINING_NOTEBOOKS);
        relatedResultSpec.setIncludeDebugInfo(INCLUDE_DEBUG_INFO);
        // The initial capacity is sized by the enum's size. Only three types are actually added.
        Set<RelatedContentType> relatedContentTypes = new HashSet<>(RelatedContentType.values().length);
        // Only the following related types are requested:
        // PROFILE_PERSON, PROFILE_ORGANIZATION, and NEWS_ARTICLE.
        relatedContentTypes.add(RelatedContentType.NEWS_ARTICLE);
        relatedContentTypes.add(RelatedContentType.PROFILE_PERSON);
        relatedContentTypes.add(RelatedContentType.PROFILE_ORGANIZATION);
        relatedResultSpec.setRelatedContentTypes(relatedContentTypes);
        return relatedResultSpec;
    }
    
    /**
     * China profiles get the alternate FAQ URL. accountInfo must not be null.
     */
    public String getContextFAQUrlString(final AppAccount accountInfo) {
        return accountInfo.info().isChinaProfile() ? LEARN_MORE_ABOUT_CONTEXT_URL_YXBJ : LEARN_MORE_ABOUT_CONTEXT_URL;
    }

    /**
     * Every author, including the last, is followed by "; ". For example, ["A", "B"] gives "A; B;
     * ". A null list gives "".
     */
    public final String getAuthorsAsString (List<String> authorsList) {
        if (authorsList == null) {
            return "";
        }
        StringBuilder authors = new StringBuilder();
        for (String author : authorsList) {
            authors.append(author).append("; ");
        }
        return authors.toString();
    }

    /**
     * Same format as getAuthorsAsString, using each thumbnail's URL.
     */
    public final String getThumbnailsAsString (List<RelatedContentImage> thumbnailsList) {
        if (thumbnailsList == null) {
            return "";
        }
        StringBuilder thumbnails = new StringBuilder();
        for (RelatedContentImage thumbnail : thumbnailsList) {
            thumbnails.append(thumbnail.getUrl()).append("; ");
        }
        return thumbnails.toString();
    }


    /**
     * Utility method for converting a Contact object to a printable string
     */
    public final String getContactAsString(Contact contact) {
        if (contact == null) {
            return "";
        }
        StringBuilder contactString = new StringBuilder();
        // Null fields appear as "null", because StringBuilder.append prints them that way.
        contactString.append(contact.getId()).append("; ")
                .append(contact.getName()).append("; ")
                .append(contact.getPhotoUrl()).append("; ")
                .append(contact.getMessagingPermit());
        return contactString.toString();
    }

    /**
     * Utility method for printing a Note object
     */
    public final void printRelatedNote(Note note) {
        StringBuilder noteString = new StringBuilder();
        noteString.append(note.getGuid()).append("; ")
                .append(note.getTitle()).append("; ")
                .append(note.getContent()).append("; ")
                .append(note.getContentHash()).append("; ")
                .append(note.getContentLength()).append("; ")
                .append(note.getCreated()).append("; ")
                .append(note.getUpdated()).append("; ")
                .append(note.getDeleted()).append("; ")
                .append(note.isActive()).append("; ")
                .append(note.getUpdateSequenceNum()).append("; ")
                .append(note.getNotebookGuid());

        LOGGER.debug("Note - " + noteString.toString());
    }

    /**
     * Utility method for printing a RelatedContent object
     */
    public final void printRelatedContent(RelatedContent relatedContent) {
        StringBuilder relatedContentString = new StringBuilder();
        relatedContentString.append(relatedContent.getContentId()).append("; ")
                .append(relatedContent.getTitle()).append("; ")
                .append(relatedContent.getUrl()).append("; ")
                .append(relatedContent.getSourceId()).append("; ")
                .append(relatedContent.getSourceUrl()).append("; ")
                .append(relatedContent.getSourceFaviconUrl()).append("; ")
                .append(relatedContent.getSourceName()).append("; ")
                .append(relatedContent.getDate()).append("; ")
                .append(relatedContent.getTeaser()).append("; ")
                .append(getThumbnailsAsString(relatedContent.getThumbnails())).append("; ")
                .append(relatedContent.getContentType()).append("; ")
                .append(relatedContent.getAccessType()).append("; ")
                .append(relatedContent.getVisibleUrl()).append("; ")
                .append(relatedContent.getClipUrl()).append(getContactAsString(relatedContent.getContact())).append("; ")
                .append(getAuthorsAsString(relatedContent.getAuthors()));

        LOGGER.debug("RelatedContent - " + relatedContentString.toString());
    }

    /**
     * Utility method for printing a RelatedResult object
      */
    public final void logRelatedContent(RelatedResult relatedResult) {
        // A null result is logged and ignored. Null note or content lists are skipped on their
        // own.
        if (relatedResult == null) {
            LOGGER.warn("logRelatedContent - relatedResult is null; aborting!");
            return;
        }

        if (relatedResult.getNotes() != null) {
            for (Note note : relatedResult.getNotes()) {
                printRelatedNote(note);
            }
        }

        if (relatedResult.getRelatedContent() != null) {
            List<RelatedContent> relatedContentList = relatedResult.getRelatedContent();
            for (RelatedContent relatedContent : relatedContentList) {
                printRelatedContent(relatedContent);
            }
        }
    }

    /**
     * Utility method for printing to logcat the activated status of each RelatedContentSourcePreference stored in
     * our member variable.
     */
    public final void logActivatedStatus() {
        // This logs whatever list was last fetched, which is empty before the first successful
        // fetch.
        for (RelatedContentSourcePreference preference : mRelatedContentSourcePreferenceList) {
            LOGGER.debug("logActivatedStatus - " + preference.getSourceId() + " is activated = " + preference.isActivated());
        }
    }

    /**
     * This returns the live field, so changes made by setSourceActivated are visible through it.
     */
    public List<RelatedContentSourcePreference> getRelatedContentPrefsList() {
        return mRelatedContentSourcePreferenceList;
    }

    /**
     * Method for a UI client to utilize during a user's interaction with the settings page of
     * Related Content sources. This method should be utilized to set the activated field to true or
     * false.
     *
     * @param appAccount
     *          user's session info
     * @param sourceId
     *          the ID specific to the desired source
     * @param sourceDesc
     *          the description of the source
     * @param isActivated
     *          desired setting for the source
     * @param setSourceActivatedCallback
     *          interface used to notified the calling client about the status of the asynchronous call
     */
    public void setRelatedContentSourceActivated(final AppAccount appAccount,
                                                final String sourceId,
                                                final String sourceDesc,
                                                final boolean isActivated,
                                                SetSourceActivatedInterface setSourceActivatedCallback) {
        LOGGER.debug("setRelatedContentSourceActivated() - begin. Attempting to set sourceId, " + sourceId + ", to activated state: " + isActivated);
        final WeakReference<SetSourceActivatedInterface> weakRefToInterface = new WeakReference<>(setSourceActivatedCallback);
        Thread setRelatedContentActivatedThread = new Thread() {
            public void run() {
                try {
                    EvernoteSession session = EvernoteService.getSession(appAccount);
                    session.setRelatedContentSourceActivated(sourceId, isActivated);
                    LOGGER.debug("setRelatedContentSourceActivated() - set sourceId, " + sourceId + ", to activated state: " + isActivated);

                    // The local copy is updated only after the server call succeeds, so the cached
                    // list never shows a state the server rejected.
                    setSourceActivated(sourceId, isActivated);
                    SetSourceActivatedInterface callback = weakRefToInterface.get();
                    if (callback != null) {
                        callback.successfullySetActivatedStatus(sourceId, sourceDesc, isActivated);
                    }

                } catch (Exception e) {
                    LOGGER.error("setRelatedContentSourceActivated() - exception thrown: ", e);
                    SetSourceActivatedInterface callback = weakRefToInterface.get();
                    if (callback != null) {
                        callback.errorSettingActivatedStatus(sourceId, sourceDesc, isActivated);
                    }
                }
            }
        };
        setRelatedContentActivatedThread.start();
    }

    /**
     * Utility method for setting a RelatedContentSourcePreference's isActivated field.
     *
     * @param sourceId
     *          the identifying string for the source
     * @param isActivated
     *          desired setting for the isActivated field
     */
    public void setSourceActivated(String sourceId, boolean isActivated) {
        // Only the first preference with a matching ID is changed. sourceId must not be null. An
        // unknown ID leaves the list unchanged.
        for (RelatedContentSourcePreference preference : mRelatedContentSourcePreferenceList) {
            if (sourceId.equals(preference.getSourceId())) {
                preference.setActivated(isActivated);
                break;
            }
        }
    }


    /**
     * Returns true until setDidShowContextEducation has written the flag.
     */
    public boolean shouldShowContextEducation() {
        return !Preferences.getBooleanValue(DID_SHOW_CONTEXT_EDUCATION_KEY, false);
    }

    public void setDidShowContextEducation() {
        Preferences.writeBoolean(DID_SHOW_CONTEXT_EDUCATION_KEY, true);
    }

    /**
     * Stores whether context cards should be shown.
     *
     * @param shouldShowContext
     *          indicates whether we should be showing context cards at all
     */
    public void setShowContextCards(boolean shouldShowContext) {
        Preferences.writeBoolean("SHOW_CONTEXT_CARDS", shouldShowContext);
    }

    public boolean shouldShowContextCards() {
        // Cards are shown by default when the flag has never been written.
        return Preferences.getBooleanValue("SHOW_CONTEXT_CARDS", true);
    }

    public void userDismissedContextUpsellBelowNote() {
        Preferences.writeBoolean(DID_USER_DISMISS_CONTEXT_UPSELL_BELOW_NOTE_KEY, true);
    }

    public void userHasSeenContextPremiumUpsell() {
        // The upsell time is stored in epoch milliseconds for daysSinceLastContextUpsellShown.
        long timeUserLastSawUpsell = System.currentTimeMillis();
        Preferences.writeLong(TIMESTAMP_USER_LAST_SAW_UPSELL_BELOW_NOTE_KEY, timeUserLastSawUpsell);
    }

    /**
     * Helper method for letting us know how many days have passed since the last time the user saw a
     * Context upsell prompt.
     * @return the number of days since last upsell
     *          or Integer.MAX_VALUE if the time stamp has never been set
     */
    public final int daysSinceLastContextUpsellShown() {
        // -1 marks "never shown". Returning Integer.MAX_VALUE makes the day check in
        // shouldShowContextUpsell pass.
        long timeUserLastSawUpsell = Preferences.getLongValue(TIMESTAMP_USER_LAST_SAW_UPSELL_BELOW_NOTE_KEY, -1);
        if(-1 == timeUserLastSawUpsell) {
            return Integer.MAX_VALUE;
        }

        long currentTime = System.currentTimeMillis();
        long timeElapsed = currentTime - timeUserLastSawUpsell;

        // Elapsed time is measured in wall-clock milliseconds, so it depends on the device clock.
        int daysSinceLastShowingUpsell = (int) TimeUtils.millisToDays(timeElapsed);

        LOGGER.debug("shouldShowContextUpsellBasedOnTimeLastShown - daysSinceLastShowingUpsell = " + daysSinceLastShowingUpsell);
        return daysSinceLastShowingUpsell;
    }

    /**
     * This method is used to determine whether a upsell should be shown below a note.
     *
     * @param isWebClip
     *              a boolean value indicating whether or not the note of concern is a web clip
     * @param noteCharCount
     *              the character count of the note body
     * @param totalNoteCount
     *              the number of notes that the user currently has
     *
     * @return true if an upsell should be shown
     *          false otherwise
     */
    public boolean shouldShowContextUpsell(boolean isWebClip, int noteCharCount, int totalNoteCount) {
        LOGGER.debug("shouldShowContextUpsell - called. isWebClip = " + isWebClip + "; noteCharCount = " + noteCharCount + "; totalNoteCount = " + totalNoteCount);
        // A dismissal is permanent: no code here ever writes this flag back to false.
        if(Preferences.getBooleanValue(DID_USER_DISMISS_CONTEXT_UPSELL_BELOW_NOTE_KEY, false)) {
            LOGGER.debug("shouldShowContextUpsell - user dismissed context upsell previously; returning false");
            return false;
        }
        // With DAYS_BEFORE_SHOWING_UPSELL_AGAIN at 1, the upsell is suppressed until millisToDays
        // reports at least one day since it was last seen.
        if(daysSinceLastContextUpsellShown() < DAYS_BEFORE_SHOWING_UPSELL_AGAIN) {
            LOGGER.debug("shouldShowContextUpsell - not enough days have passed since last showing upsell; returning false");
            return false;
        }

        boolean shouldShowUpsell = false;

        // Web clips skip the size thresholds. Other notes need strictly more than both minimums,
        // for example at least 201 characters and at least 101 notes.
        if(isWebClip) {
            shouldShowUpsell = true;
        } else if(noteCharCount > MINIMUM_CHAR_COUNT_FOR_UPSELL && totalNoteCount > MINIMUM_NOTE_COUNT_FOR_UPSELL) {
            shouldShowUpsell = true;
        }

        LOGGER.debug("shouldShowContextUpsell - returning: " + shouldShowUpsell);
        return shouldShowUpsell;
    }
}
