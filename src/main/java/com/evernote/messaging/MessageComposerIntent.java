/*
 * Collects settings in MessageComposerIntentBuilder and converts them in build into an intent of
 * this class. getTargetClass first picks the activity from the thread id, the recipients and the
 * attachment type; each field is then copied into an extra keyed by constants of
 * MessageThreadFragment or MessageThreadListFragment. Setters only store values and check nothing,
 * so all rules apply in build, which may be called again to get a fresh intent from the same
 * settings. generateShareIntent is a ready-made builder chain for sharing one note.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;

import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.phone.NavigationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The intent that opens a message thread or the sharing screen, with the extras that
 * MessageThreadFragment and NewSharingFragment read. Built with {@link MessageComposerIntentBuilder}.
 * <p>
 * Target: an existing thread, or a thread started with recipients, opens the message thread;
 * sharing a note or notebook (an attachment type and no recipient) opens the sharing screen,
 * the profile sharing screen when profile sharing is on.
 */
public class MessageComposerIntent extends Intent {

    /**
     * Key under which build stores the fragment id; it is written only when a non-negative id was
     * set.
     */
    public static final String EXTRA_FRAGMENT_ID = "FRAGMENT_ID";

    public MessageComposerIntent(Context context, Class<?> target) {
        super(context, target);
    }

    /**
     * Intent for sharing one note.
     *
     * @param notebookGuid the note's notebook, or null
     */
    public static Intent generateShareIntent(Context context, int fragmentId, String noteGuid, String noteTitle,
                                             String notebookGuid, boolean isLinked, boolean isBusiness) {
        // The thread stays new with id -1 and no recipient is added, so the attachment type alone
        // decides and getTargetClass returns ShareViaMessageThread, since setIsProfile is never
        // called. The declared return type is Intent, though the object is a
        // MessageComposerIntent.
        return new MessageComposerIntentBuilder(context)
                .setIsNewThread(true)
                .setAttachmentType(MessageAttachmentType.NOTE.getValue())
                .setNoteGuid(noteGuid)
                .setAttachmentTitle(noteTitle)
                .setNotebookGuid(notebookGuid)
                .setIsLinked(isLinked)
                .setIsBusiness(isBusiness)
                .setFragmentId(fragmentId)
                .build();
    }

    public static class MessageComposerIntentBuilder {

        private final Context mContext;

        private boolean mIsNewThread;
        /**
         * This -1, like the -1 defaults of mAttachmentType and mFragmentId, means unset. build
         * also treats a thread id of 0 as unset, since it only writes ids above 0.
         */
        private long mThreadId = -1;
        private boolean mIsOutboundThread;
        private int mAttachmentType = -1;
        private String mNoteGuid;
        private String mNotebookGuid;
        private String mNotebookTitle;
        private String mAttachmentTitle;
        private ArrayList<String> mNoteGuidList;
        private ArrayList<String> mAttachmentTitleList;
        private boolean mIsLinked;
        private boolean mIsBusiness;
        private boolean mIsProfile;
        private boolean mIsShared;
        private boolean mIsSpaceNote;
        private boolean mForceDisableTabMode;
        private boolean mOpenNotesInFullScreen;
        private boolean mJumpToSummary;
        private int mFragmentId = -1;
        /**
         * Filled by both setViewer and setRecipients, which append rather than replace; duplicates
         * are kept and end up twice in the recipient extra and its count.
         */
        private final ArrayList<RecipientItem> mRecipients = new ArrayList<>();

        public MessageComposerIntentBuilder(Context context) {
            mContext = context;
        }

        public MessageComposerIntentBuilder setIsNewThread(boolean isNewThread) {
            mIsNewThread = isNewThread;
            return this;
        }

        public MessageComposerIntentBuilder setThreadId(long threadId) {
            mThreadId = threadId;
            return this;
        }

        public MessageComposerIntentBuilder setIsOutboundThread(boolean isOutboundThread) {
            mIsOutboundThread = isOutboundThread;
            return this;
        }

        /**
         * @param attachmentType a {@link MessageAttachmentType} value, or a negative value for none
         */
        public MessageComposerIntentBuilder setAttachmentType(int attachmentType) {
            mAttachmentType = attachmentType;
            return this;
        }

        public MessageComposerIntentBuilder setNoteGuid(String noteGuid) {
            mNoteGuid = noteGuid;
            return this;
        }

        public MessageComposerIntentBuilder setNotebookGuid(String notebookGuid) {
            mNotebookGuid = notebookGuid;
            return this;
        }

        public MessageComposerIntentBuilder setNotebookTitle(String notebookTitle) {
            mNotebookTitle = notebookTitle;
            return this;
        }

        public MessageComposerIntentBuilder setAttachmentTitle(String attachmentTitle) {
            mAttachmentTitle = attachmentTitle;
            return this;
        }

        public MessageComposerIntentBuilder setNoteGuidList(List<String> noteGuids) {
            // Stores a copy, so later changes to the caller's list do not reach the intent. Null
            // clears an earlier list, and build then writes no extra for it.
            mNoteGuidList = noteGuids == null ? null : new ArrayList<>(noteGuids);
            return this;
        }

        public MessageComposerIntentBuilder setAttachmentTitleList(List<String> titles) {
            mAttachmentTitleList = titles == null ? null : new ArrayList<>(titles);
            return this;
        }

        public MessageComposerIntentBuilder setIsLinked(boolean isLinked) {
            mIsLinked = isLinked;
            return this;
        }

        public MessageComposerIntentBuilder setIsBusiness(boolean isBusiness) {
            mIsBusiness = isBusiness;
            return this;
        }

        public MessageComposerIntentBuilder setIsProfile(boolean isProfile) {
            mIsProfile = isProfile;
            return this;
        }

        public MessageComposerIntentBuilder setIsShared(boolean isShared) {
            mIsShared = isShared;
            return this;
        }

        public MessageComposerIntentBuilder setIsSpaceNote(boolean isSpaceNote) {
            mIsSpaceNote = isSpaceNote;
            return this;
        }

        public MessageComposerIntentBuilder setForceDisableTabMode(boolean forceDisableTabMode) {
            mForceDisableTabMode = forceDisableTabMode;
            return this;
        }

        public MessageComposerIntentBuilder setOpenNotesInFullScreen(boolean openNotesInFullScreen) {
            mOpenNotesInFullScreen = openNotesInFullScreen;
            return this;
        }

        public MessageComposerIntentBuilder setJumpToSummary(boolean jumpToSummary) {
            mJumpToSummary = jumpToSummary;
            return this;
        }

        public MessageComposerIntentBuilder setFragmentId(int fragmentId) {
            mFragmentId = fragmentId;
            return this;
        }

        /**
         * Adds the viewer as a recipient; null adds nothing.
         */
        public MessageComposerIntentBuilder setViewer(Viewer viewer) {
            if (viewer != null) {
                mRecipients.add(new RecipientItem(viewer));
            }
            return this;
        }

        /**
         * Adds the recipients; null adds nothing.
         */
        public MessageComposerIntentBuilder setRecipients(RecipientItem[] recipients) {
            if (recipients != null) {
                for (RecipientItem recipient : recipients) {
                    mRecipients.add(recipient);
                }
            }
            return this;
        }

        public MessageComposerIntent build() {
            MessageComposerIntent intent = new MessageComposerIntent(mContext, getTargetClass());

            // Written only for an existing thread with a positive id, under the outbound or the
            // regular key. Example: setThreadId(42) with setIsOutboundThread(true) gives
            // EXTRA_OUTBOUND_THREAD_ID = 42. With setIsNewThread(true) no id is written, yet
            // getTargetClass still sees 42 and opens the message thread.
            if (!mIsNewThread && mThreadId > 0) {
                intent.putExtra(mIsOutboundThread ? MessageThreadFragment.EXTRA_OUTBOUND_THREAD_ID
                        : MessageThreadFragment.EXTRA_THREAD_ID, mThreadId);
            }

            // A negative type means no attachment, and then neither guid nor title is written.
            if (mAttachmentType >= 0) {
                intent.putExtra(MessageThreadFragment.EXTRA_ATTACHMENT_TYPE, mAttachmentType);
                // For a notebook only mNotebookGuid is read and mNoteGuid is ignored; for any
                // other type the note guid is used.
                if (mAttachmentType == MessageAttachmentType.NOTEBOOK.getValue()) {
                    // A notebook is the attachment itself; a linked one is also named by its
                    // linked-notebook guid.
                    intent.putExtra(MessageThreadFragment.EXTRA_ATTACHMENT_GUID, mNotebookGuid);
                    if (mIsLinked) {
                        intent.putExtra(MessageThreadFragment.EXTRA_ATTACHMENT_LINKEDNB_GUID, mNotebookGuid);
                    }
                } else {
                    intent.putExtra(MessageThreadFragment.EXTRA_ATTACHMENT_GUID, mNoteGuid);
                }
                // The title is written for notes and notebooks alike, even when null.
                intent.putExtra(MessageThreadFragment.EXTRA_ATTACHMENT_TITLE, mAttachmentTitle);
            }
            // Always written, even without an attachment and even when null.
            intent.putExtra(MessageThreadListFragment.EXTRA_NOTEBOOK_GUID, mNotebookGuid);
            intent.putExtra(MessageThreadFragment.EXTRA_NOTEBOOK_TITLE, mNotebookTitle);
            if (mNoteGuidList != null) {
                intent.putStringArrayListExtra(MessageThreadFragment.EXTRA_NOTES_GUID_LIST, mNoteGuidList);
            }
            if (mAttachmentTitleList != null) {
                intent.putStringArrayListExtra(MessageThreadFragment.EXTRA_NOTES_TITLE_LIST, mAttachmentTitleList);
            }
            // These flags are always written, so a reader gets the stored false rather than
            // relying on its own default.
            intent.putExtra(MessageThreadListFragment.EXTRA_IS_LINKED, mIsLinked);
            intent.putExtra(MessageThreadListFragment.EXTRA_IS_BUSINESS, mIsBusiness);
            intent.putExtra(MessageThreadFragment.EXTRA_IS_SHARED, mIsShared);
            intent.putExtra(MessageThreadFragment.EXTRA_IS_SPACE_NOTE, mIsSpaceNote);
            intent.putExtra(MessageThreadFragment.EXTRA_FORCE_NO_TABS, mForceDisableTabMode);
            intent.putExtra(MessageThreadFragment.EXTRA_OPEN_NOTES_IN_FULLSCREEN, mOpenNotesInFullScreen);
            intent.putExtra(MessageThreadFragment.EXTRA_JUMP_TO_SUMMARY_TAB, mJumpToSummary);
            // The recipient extras are added only when at least one recipient was given; the count
            // always equals the array length.
            if (!mRecipients.isEmpty()) {
                intent.putExtra(MessageThreadFragment.EXTRA_RECIPIENTS,
                        mRecipients.toArray(new RecipientItem[mRecipients.size()]));
                intent.putExtra(MessageThreadFragment.EXTRA_RECIPIENT_COUNT, mRecipients.size());
            }
            // The default of -1 leaves the fragment id out; generateShareIntent passes its
            // caller's id as is.
            if (mFragmentId >= 0) {
                intent.putExtra(EXTRA_FRAGMENT_ID, mFragmentId);
            }
            return intent;
        }

        private Class<?> getTargetClass() {
            // Any one of a positive thread id, a recipient or no attachment opens the message
            // thread; only an attachment with neither id nor recipients leads to a share screen.
            // Example: a notebook attachment with thread id -1, no recipients and
            // setIsProfile(true) gives ShareViaProfileThread; adding one viewer changes it to
            // MessageThread. mIsNewThread plays no part here.
            boolean opensThread = mThreadId > 0 || !mRecipients.isEmpty() || mAttachmentType < 0;
            if (opensThread) {
                return NavigationManager.MessageThread.getActivityClass();
            }
            return mIsProfile ? NavigationManager.ShareViaProfileThread.getActivityClass()
                    : NavigationManager.ShareViaMessageThread.getActivityClass();
        }
    }
}
