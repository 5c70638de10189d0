/*
 * Binds a grouped list of notes to an expandable list view, where each group is a section header
 * and each child is either a note card or a reminder row. A row is found by adding a child index
 * to its group's startOffset, which gives an index into the flattened NotesHelper; that helper may
 * hand the row to the sub-helper that owns it. Thumbnails and snippet text come from
 * SnippetHelper, which reports back through onSnippetLoaded. Tag names are loaded on a worker
 * handler into a concurrent cache that the UI thread reads. mLock guards the group list and helper
 * swaps, notifyDataSetChanged(EntityHelper) rebuilds groups and sections, and clean releases the
 * helpers and bitmaps.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.NoteListViewOptions;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.search.SearchResultsListFragment;
import com.evernote.ui.widget.StringListTextView;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.ui.widget.ViewPresenceLayout;
import com.evernote.util.ArraysUtil;
import com.evernote.util.MemoryStatus;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ViewUtil;
import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.album.R;

import ext.android.content.ContextExtensionsKt;
import ext.android.content.ContextKt;
import ext.android.graphics.BitmapKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class NoteListAdapterSnippet extends BaseExpandableListAdapter implements EvernoteListAdapter, SectionIndexer, SnippetHelper.SnippetLoadingListener {
    public static final Logger LOGGER = Logger.getLogger(NoteListAdapterSnippet.class.getSimpleName());

    public static final String VERTICAL_BAR = " | ";

    public static final boolean DEBUG = false;

    public Bitmap mLoadingBitmap = null;
    public Bitmap mVideoBitmap = null;
    public Activity mActivity = null;

    public LayoutInflater mInflator;
    public NoteListEventInterface mNoteListEventInterface = null;
    public NotesHelper mEntityHelper = null;
    public SnippetHelper mSnippetHelper = null;
    public boolean mIsLinked;
    /**
     * Keyed by note guid, each value holds the note's tag names joined with ", ", or an empty
     * string when the note has no tags. A missing key means the tags have not been loaded yet, and
     * fillTags then queues a load. The worker thread writes the map and the UI thread reads it,
     * which is why it is a concurrent map.
     */
    public ConcurrentHashMap<String, String> mTagListCache = new ConcurrentHashMap<>();

    /**
     * Note scroll state for performance
     *
     * @see android.widget.AbsListView#SCROLL_STATE_FLING
     */
    public int mScrollState = 0;

    /**
     * Thumbnail edge in pixels, set in init() from the snippet_image_width dimension and used as
     * the decode size for the placeholder bitmaps.
     */
    public int mStdThumbnailSize = 0;

    public String mSelectedGuid = null;
    public AppAccount mAccount;
    public Handler mHandler;
    public TimeUtils.DateTimeStrategy mDateTimeStrategy;
    /**
     * Maps a note guid to the viewers shown in that card's presence layout; fillChildViewNormal
     * looks up the entry for each bound note.
     */
    public Map<String, HashMap<Integer, Viewer>> mGuidToViewers;

    // array of length 0 to prevent NullPointerExceptions in case sections don't load in time
    public Section[] mSections = new Section[0];

    // Keep a reference to the list of groups for use in constructing/expanding the view
    public List<NotesHelper.GroupItem> mGroupList;
    /**
     * Guards mGroupList, mSections and mEntityHelper while they are swapped in
     * notifyDataSetChanged or cleared in clean, and it serializes the worker handler's tag loads
     * against those swaps. Java monitors are reentrant, so methods that already hold the lock can
     * still call isValidGroupPosition.
     */
    public final Object mLock = new Object();

    public ForegroundColorSpan mMetaDataStyle = null;
    public StyleSpan mBoldStyleSpan = null;

    // number of items in the adapter
    public int mItemCount = -1;

    /**
     * The message "what" that the worker handler tests for a tag-load request; fillTags sends it
     * with a MessageObject payload.
     */
    public static final int HANDLE_TAGS = 1;
    /**
     * Group and child view-type values handed to the list for recycling; getGroupType returns the
     * first pair and getChildType the second.
     */
    public static final int GROUP_TYPE_NORMAL   = 0;
    public static final int GROUP_TYPE_REMINDER = 1;
    public static final int CHILD_TYPE_NORMAL   = 2;
    public static final int CHILD_TYPE_REMINDER = 3;
    /**
     * Shared by every reminder row. Each listener reads the list position from the clicked view's
     * note_position tag and forwards it to the event interface.
     */
    public View.OnClickListener mCheckboxClickListener;
    public View.OnClickListener mReminderDateClickListener;
    public int mViewOptions;

    /**
     * Copies of the selections passed to the setters. getChildViewNormal checks the note set and
     * getChildViewReminder checks the reminder set when marking rows as selected.
     */
    public Set<String> mSelectedNoteGUIDs = new HashSet<String>();
    public Set<String> mSelectedReminderGUIDs = new HashSet<String>();
    /**
     * When true, note cards show a checkmark circle and their snippet keeps whatever line limit it
     * already has, because fillNoteContent only forces one line outside multi-select.
     */
    public boolean mMultiSelectMode;
    /**
     * When true, the checkbox and date of every reminder row are disabled, even for notes whose
     * content can be updated.
     */
    public boolean mBlockReminderItemsSelection;
    public Plurr mPlurr;

    /**
     * Construct the adapter.
     */
    public NoteListAdapterSnippet(final Activity activity, @NonNull AppAccount account, NoteListEventInterface listener,
                                  Map<String, HashMap<Integer, Viewer>> guidToViewers, Handler handler, EntityHelper entityHelper, boolean isLinked) {
        // Fields are set in dependency order: mEntityHelper must exist before mGroupList is read
        // from it, and mGroupList must exist before buildSections runs.
        super();
        mActivity = activity;
        Components components = Components.INSTANCE;
        // The plural formatter is used by getGroupView to build result-count headers for search
        // lists.
        PlurrComponent plurrComponent = components.find(activity, PlurrComponent.class);
        this.mPlurr = plurrComponent.plurr();
        this.mAccount = account;
        this.mNoteListEventInterface = listener;
        this.mInflator = this.mActivity.getLayoutInflater();
        this.mIsLinked = isLinked;

        // The cast assumes the caller passes a NotesHelper; any other EntityHelper would throw a
        // ClassCastException here.
        mEntityHelper = (NotesHelper)entityHelper;
        mGuidToViewers = guidToViewers;
        mGroupList = mEntityHelper.getGroupItemList();
        mSections = buildSections();
        // This adapter registers itself as the SnippetLoadingListener, so finished thumbnail and
        // snippet loads come back through onSnippetLoaded.
        mSnippetHelper = new SnippetHelper(mActivity, mAccount, this, handler, mEntityHelper.mBaseNoteUri);
        mHandler = handler;
        mMetaDataStyle = new ForegroundColorSpan(ContextExtensionsKt.getThemeColor(mActivity, R.attr.typeTertiary));
        mBoldStyleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        // Reads the stored option bitmask once here; notifyDataSetChanged(EntityHelper) reads it
        // again, so a change takes effect on the next data refresh.
        mViewOptions = getViewOptions();
        Context context = mActivity.getApplicationContext();
        mDateTimeStrategy = new TimeUtils.ShortDateStrategy(context);
        mCheckboxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The row binding stores the position under the note_position tag. A view with
                    // no such tag makes the click do nothing, and any exception from the handler
                    // is logged, not thrown.
                    Integer pos = (Integer)v.getTag(R.integer.note_position);
                    if (pos == null) {
                        return;
                    }
                    mNoteListEventInterface.handleReminderCompletedClick(v, pos);
                } catch (Exception e) {
                    LOGGER.error("handleNoteClick()::error=" + e.toString());
                }
            }

        };
        mReminderDateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Integer pos = (Integer)v.getTag(R.integer.note_position);
                    if (pos == null) {
                        return;
                    }
                    mNoteListEventInterface.handleReminderDateChange(v, pos);
                } catch (Exception e) {
                    LOGGER.error("handleNoteClick()::error=" + e.toString());
                }
            }
        };
        // init() runs last because it needs mActivity resources; it decodes the placeholder
        // bitmaps that fillNoteContent falls back on.
        init();
    }

    // build the section array, giving a letter per group
    public Section[] buildSections() {
        // n counts the groups already seen, so each section start moves one row further for each
        // header above it. Example: groups at startOffset 0 with 3 items and startOffset 3 with 2
        // items give section starts 0 and 4. Every section is labelled with a single space.
        int n = 0;
        ArrayList<Section> sections = new ArrayList<>();
        for (NotesHelper.GroupItem g : mGroupList) {
            sections.add(new Section(" ", g.startOffset + n++));
        }

        // toArray fills the array when it has the same size as the list, which gives a typed
        // Section[] for getSections.
        Section[] dummy = new Section[sections.size()];
        sections.toArray(dummy);
        return dummy;
    }

    // Items without image and text use the smaller minimum height
    public final void changeItemHeightByViewOption(View view, int viewOptions) {
        // Two dimensions are compared against the option bits. When neither images nor text are
        // shown, the no-content height is used; otherwise the snippet height. The setter is only
        // called when the height actually changes.
        if (view == null || mActivity == null) {
            return;
        }
        int noContentHeight = (int) mActivity.getResources().getDimension(R.dimen.note_list_item_no_content_height);
        int snippetHeight = (int) mActivity.getResources().getDimension(R.dimen.snippet_height);
        if (!NoteListViewOptions.isShowImage(viewOptions) && !NoteListViewOptions.isShowText(viewOptions)) {
            if (view.getMinimumHeight() != noContentHeight) {
                view.setMinimumHeight(noContentHeight);
            }
        } else if (view.getMinimumHeight() != snippetHeight) {
            view.setMinimumHeight(snippetHeight);
        }
    }

    /**
     * Caches the views of a note card so a recycled row skips findViewById. It also records which
     * note (guid, pos) the card shows now, so late snippet callbacks can check that the card still
     * matches. The private constructor means only this adapter creates holders.
     */
    @VisibleForTesting
    public static class ChildCardHolder {
        public ImageView picture;
        public ImageView iconVoice;
        public ProgressBar progressHolder;
        public ImageView videoOverlay;
        @VisibleForTesting
        public TextView noteTitle;
        public TextView noteDateAndSize;
        public TextView noteFirstAudioSize;
        public TextView noteFirstAudioDuration;
        @VisibleForTesting
        public TextView noteText;
        public Spannable spannableText;
        public ImageView noteSyncStatus;
        public ImageView multiselectCheckmark;
        public LinearLayout container;
        public LinearLayout errorHolder;
        public SvgImageView errorIcon;
        public TextView errorText;
        public TextView reminderDate;
        public ImageView reminderIcon;
        public StringListTextView tag_text;

        /**
         * guid is updated on every bind. onSnippetLoaded compares it with the guid of the finished
         * load to tell whether the card was recycled for another note in the meantime.
         */
        public String guid;
        public String contentClass;
        public String linkedNotebookGuid;
        public int pos;
        public ViewPresenceLayout viewPresenceLayout;

        private ChildCardHolder() {}
    }

    /**
     * Holder for reminder rows. getChildViewReminder fills only the checkbox, title, date and text
     * views, so the other inherited view fields stay null for these rows.
     */
    public static class ChildReminderCardHolder extends ChildCardHolder {
        public CheckBox checkbox;

        private ChildReminderCardHolder() {
            super();
        }
    }

    /**
     * Holder for section header views. numOfNotes is only looked up for search-result headers, so
     * it stays null otherwise.
     */
    public static class GroupCardHolder {
        public TextView title;
        public TextView numOfNotes;
        public ViewGroup headerFrame;

        private GroupCardHolder() {}
    }

    /**
     * The decode options carry mStdThumbnailSize as outWidth and outHeight. Both bitmaps are kept
     * for the adapter's lifetime and recycled in clean().
     */
    public void init() {
        mStdThumbnailSize = mActivity.getResources().getDimensionPixelSize(R.dimen.snippet_image_width);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = options.outHeight = mStdThumbnailSize;
        mLoadingBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.thumbnail_placeholder, options);
        mVideoBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.ic_attach_video_snippet, options);
    }

    public boolean isValidGroupPosition(int groupPos) {
        synchronized (mLock) {
            // A null group list, which happens after notifyDataSetChanged with a null helper,
            // counts as invalid for every position.
            return mGroupList != null && ArraysUtil.indexWithin(groupPos, mGroupList);
        }
    }

    /**
     * Runs on the worker looper under mLock. It returns at once for a null message or after
     * clean() has cleared mEntityHelper, so a queued request posted before shutdown is dropped.
     */
    public void workerThreadHandler(Message msg) {
        if (null == msg || null == mEntityHelper) {
            return;
        }

        // The payload is the MessageObject built in fillTags, holding the note guid and, for
        // linked helpers, the parent notebook guid.
        MessageObject mObj = (MessageObject) msg.obj;
        // The second test matches any "what" that has the HANDLE_TAGS bit set; for the single
        // value 1 both tests agree.
        if (msg.what == HANDLE_TAGS || (msg.what & HANDLE_TAGS) == HANDLE_TAGS) {
            // Skips notes already cached, so repeated binds of the same row before the load
            // finishes cost only one database lookup each.
            if (!mTagListCache.containsKey(mObj.noteGuid)) {
                final ArrayList<String> tagNames = mEntityHelper.getTags(mObj.noteGuid, mObj.notebookGuid);
                // An empty string is cached for a note with no tags. fillTags then hides the tag
                // view and does not request the note again, because it only re-queues on a null
                // lookup.
                if (tagNames.isEmpty()) {
                    mTagListCache.put(mObj.noteGuid, "");
                } else {
                    // Joins names with ", ", so ["home", "work"] becomes "home, work". The flag
                    // keeps the separator off the front of the first name.
                    StringBuilder sb = new StringBuilder("");
                    boolean first = true;
                    for (String tag : tagNames) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append(", ");
                        }
                        sb.append(tag);
                    }
                    mTagListCache.put(mObj.noteGuid, sb.toString());

                    // Message 100 is only posted when there are tags to show. The same code is
                    // cleared from mHandler in clean and notifyDataSetChanged(EntityHelper).
                    mHandler.sendEmptyMessageDelayed(100, 300);
                }
            }
        }
    }

    /**
     * Always reports the hover event as not consumed. It is only attached to image thumbnails in
     * fillNoteContent and removed again on each rebind.
     */
    public View.OnHoverListener mOnHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            return false;
        }
    };

    /**
     * Fills the date/size line, the optional prefix label, the snippet and the thumbnail of one
     * card. pos indexes into notesHelper, the helper that owns the note, while listPos is the
     * adapter-wide position used for click routing. The holder's guid must already be set, because
     * the size lookup reads holder.guid.
     */
    public final void fillNoteContent(int pos, ChildCardHolder holder, boolean showThumbnail,
                                 boolean showSnippet, int listPos, NotesHelper notesHelper, String noteGuid, boolean setAndFilled, int viewOptions) {

        // The size is only shown when the view options allow it for this linked or unlinked list.
        boolean showSize = NoteListViewOptions.isShowSize(viewOptions, mIsLinked);
        notesHelper.setDateTimeStrategy(mDateTimeStrategy);

        StringBuilder sb = new StringBuilder();
        StringBuilder textAppend = new StringBuilder();
        String date;
        // Both creation-date sort orders show the creation date; every other sort shows the update
        // date.
        if (notesHelper.getSortCriteria() == NotesHelper.Sort.BY_DATE_CREATED_19 ||
                notesHelper.getSortCriteria() == NotesHelper.Sort.BY_DATE_CREATED_91) {
            date = notesHelper.getDateCreated(pos);
        } else {
            date = notesHelper.getDateUpdated(pos);
        }

        String size = null;
        // A size of zero or less leaves size null, so the line shows only the date. Other sizes
        // are formatted with a 1 KB floor.
        if (showSize) {
            long noteSize = mAccount.notes().getNoteSize(holder.guid);
            if (noteSize > 0) {
                size = MemoryStatus.formatSizeWithMinimum1KB(noteSize);
            }
        }

        int start = sb.length();
        if (!TextUtils.isEmpty(size)) {
            // When sorting by size, the size comes first: "3 KB | date". Otherwise it is "date | 3
            // KB".
            if (notesHelper.getSortCriteria() == NotesHelper.Sort.BY_NOTE_SIZE) {
                textAppend.append(size).append(" | ").append(date);
                holder.noteDateAndSize.setText(textAppend);
            } else {
                textAppend.append(date).append(" | ").append(size);
                holder.noteDateAndSize.setText(textAppend.toString());
            }
        } else {
            holder.noteDateAndSize.setText(date);
        }
        int end = sb.length();

        // When the note's content class matches the checked class, a fixed label string goes into
        // noteText ahead of the snippet.
        ContentClass cc = notesHelper.getContentClassObject(pos);
        boolean isSkitch = cc.belongsTo(ContentClass.SKITCH);
        if (isSkitch) {
            sb.append(mActivity.getString(R.string.skitch));
        }


        // Setting the text as SPANNABLE makes getText() return a Spannable, which the cast on the
        // next line relies on.
        holder.noteText.setText(sb.toString(), TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) holder.noteText.getText();
        span.setSpan(mMetaDataStyle, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isSkitch) {
            span.setSpan(mBoldStyleSpan, end + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The span holding the label is kept on the holder. updateViewFromSnippet later resets
        // noteText to it before appending a snippet that finished loading.
        holder.spannableText = span;

        // The snippet helper's loaded text takes priority; the helper's stored snippet is the
        // fallback. The text is only appended when it is non-empty after trimming and text display
        // is on.
        String snippet = mSnippetHelper.getSnippet(noteGuid);
        if (snippet == null) {
            snippet =  notesHelper.getSnippet(pos);
        }
        if (null != snippet) {
            snippet = snippet.trim();
            if ((snippet.length() > 0) && (showSnippet)) {
                holder.noteText.append(snippet);
            }
        }

        // Outside multi-select the content is limited to one line; in multi-select the line limit
        // is left as it was.
        if (!mMultiSelectMode) {
            holder.noteText.setMaxLines(1);
        }

        TextView noteText = holder.noteText;
        // The text view is hidden when it ends up empty, that is, with no label and no snippet
        // shown.
        noteText.setVisibility(TextUtils.isEmpty(noteText.getText().toString()) ? View.GONE : View.VISIBLE);

        // A thumbnail area only appears when thumbnails are enabled and the note has a thumbnail
        // MIME type; otherwise every thumbnail-related view is hidden in the final branch.
        String mime = notesHelper.getThumbnailMimeType(pos);
        if (showThumbnail && !TextUtils.isEmpty(mime)) {
            Bitmap bmp = mSnippetHelper.getBitmapFromCache(noteGuid, mime);

            // Audio notes show a voice icon with size and duration instead of a picture. The
            // picture view still receives tags, listeners and a bitmap below.
            if (mime.startsWith("audio")) {
                holder.picture.setVisibility(View.GONE);
                holder.iconVoice.setVisibility(View.VISIBLE);
                holder.noteFirstAudioSize.setVisibility(View.VISIBLE);
                holder.noteFirstAudioDuration.setVisibility(View.VISIBLE);

                // The linked flag comes from the sub-helper that owns this position, not from the
                // adapter-level mIsLinked.
                NotesHelper owningHelper = notesHelper.getNotesHelper(pos).notesHelper;
                boolean isLinked = owningHelper.isLinked();

                String enml = GetEnmlFromNoteGuid.INSTANCE.getEnml(getAccount().getFileHelper(),noteGuid,isLinked);

                // The callback writes into this holder. The parse failure path blanks both audio
                // labels, and the success path fills them from the parsed bean.
                EnmlParserHelper.INSTANCE.parserEnmlForDurationAndSize(enml, getAccount(),
                        isLinked, noteGuid, new EnmlParserHelper.ParserEnmlCallBack() {
                            @Override
                            public void parserFiled(@NotNull String message) {
                                LOGGER.error("show duration and size error  "+message);
                                holder.noteFirstAudioSize.setText("");
                                holder.noteFirstAudioDuration.setText("");
                            }

                            @Override
                            public void parserSucces(@NotNull NoteDurationAndSizeBean mNoteDurationAndSizeBean) {
                                LOGGER.error("show duration and size success  "+new Gson().toJson(mNoteDurationAndSizeBean));
                                if (mNoteDurationAndSizeBean != null) {
                                    holder.noteFirstAudioSize.setText(mNoteDurationAndSizeBean.size);
                                    holder.noteFirstAudioDuration.setText(mNoteDurationAndSizeBean.duration);
                                }
                            }
                        });

            } else {
                holder.iconVoice.setVisibility(View.GONE);
                holder.noteFirstAudioSize.setVisibility(View.GONE);
                holder.noteFirstAudioDuration.setVisibility(View.GONE);
                holder.picture.setVisibility(View.VISIBLE);
            }
            // The position tag carries the adapter-wide listPos, which is what the click handler
            // forwards. The holder tag lets the picture be traced back to its card.
            holder.picture.setTag(R.integer.note_position, listPos);
            holder.picture.setTag(R.integer.image_position, 0);
            holder.picture.setTag(R.integer.snippet_holder, holder);
            // A new click listener is attached on each bind. It reads the position back from the
            // tag and ignores views whose tag was cleared.
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Integer pos = (Integer) view.getTag(R.integer.note_position);
                        if (pos == null) {
                            return;
                        }
                        mNoteListEventInterface.handleNoteClick(pos, view);
                    } catch (Exception exc) {
                        LOGGER.error("fillNoteContent/onClick - exception thrown: ", exc);
                    }
                }
            });
            // A long press on the thumbnail is redirected to its parent, so it behaves like a long
            // press on the whole row. It returns true even when the forwarded call throws.
            holder.picture.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        Integer pos = (Integer) view.getTag(R.integer.note_position);
                        if (pos == null) {
                            return false;
                        }
                        // Pass long press to the view container
                        ((View) view.getParent()).performLongClick();
                    } catch (Exception exc) {
                        LOGGER.error("fillNoteContent/onLongClick - exception thrown: ", exc);
                    }
                    return true;
                }
            });

            // Image thumbnails hide the progress holder and get the hover listener; other MIME
            // types leave the progress holder as it was.
            if (mime.startsWith("image")) {
                // No progress indicator for images
                holder.progressHolder.setVisibility(View.GONE);
                holder.picture.setOnHoverListener(mOnHoverListener);
            }

            // On a cache miss, video notes show the video placeholder and others the loading
            // placeholder, and a load is requested. The video overlay only shows on top of a real
            // cached video thumbnail.
            boolean needToLoadImage = false;
            if (bmp != null) {
                holder.videoOverlay.setVisibility(mime.startsWith("video") ? View.VISIBLE : View.GONE);
            } else {
                if (mime.startsWith("video")) {
                    bmp = mVideoBitmap;
                    holder.videoOverlay.setVisibility(View.GONE);
                } else {
                    bmp = mLoadingBitmap;
                    holder.videoOverlay.setVisibility(View.GONE);
                }
                needToLoadImage = true;
            }
            // The corners are rounded by 8 dp converted to pixels for this screen. A new bitmap is
            // produced on each bind.
            Bitmap roundedBitmap = BitmapKt.roundCorners(bmp, ContextKt.dpToPx(mActivity, 8));
            holder.picture.setImageBitmap(roundedBitmap);

            // The urgent request passes the holder so onSnippetLoaded can update this exact card
            // when the thumbnail arrives, after checking its guid still matches.
            if (needToLoadImage) {
                mSnippetHelper.requestSnippetUrgent(1, noteGuid, mime,
                        notesHelper.getThumbnailResourceGuid(pos),
                        notesHelper.getThumbnailBitmask(pos),
                        notesHelper.getUSN(pos), holder);
            }

        } else {
            // With no thumbnail the picture, overlay and all audio views are hidden. The picture's
            // tags and listeners were already cleared by fillChildViewNormal.
            holder.picture.setVisibility(View.GONE);
            holder.videoOverlay.setVisibility(View.GONE);
            holder.iconVoice.setVisibility(View.GONE);
            holder.noteFirstAudioSize.setVisibility(View.GONE);
            holder.noteFirstAudioDuration.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the "not synced" banner as a unit: the container, its icon and its text.
     */
    public final void noteNotSyncedBannerVisible(ChildCardHolder holder, int visibility){
        holder.errorHolder.setVisibility(visibility);
        holder.errorIcon.setVisibility(visibility);
        holder.errorText.setVisibility(visibility);
    }

    /**
     * Shows cached tag names at once and, when the note has no cache entry, queues a tag load at
     * the front of the worker queue. The UI catches up when the worker posts message 100. A null
     * guid or tag display turned off hides the tag view and returns before any request is made.
     */
    public final void fillTags(int pos, ChildCardHolder holder, NotesHelper notesHelper, String noteGuid, int viewOptions) {

        if (!NoteListViewOptions.isShowTag(viewOptions) || noteGuid == null) {
            holder.tag_text.setVisibility(View.GONE);
            return;
        }

        // strategy is the position to load, or -1 when the cache already has an entry, including
        // the empty string for "no tags".
        String cachedTags = mTagListCache.get(noteGuid);
        int strategy = cachedTags == null ? pos : -1;

        // An empty string hides the view exactly like a missing entry; the difference is only
        // whether a load is queued.
        if (!TextUtils.isEmpty(cachedTags)) {
            holder.tag_text.setVisibility(View.VISIBLE);
            holder.tag_text.setStrings(cachedTags.split(","));
        } else {
            holder.tag_text.setVisibility(View.GONE);
        }

        // Get the tags from the DB and queue it up for updating the UI
        String parentNotebookGuid = null;
        // Only linked helpers supply a parent notebook guid. For other helpers it stays null in
        // the message.
        if (notesHelper instanceof LinkedNotesHelper) {
            parentNotebookGuid = notesHelper.getNotebookGuid(pos);
        }

        // When a request is needed strategy equals pos, so the front-of-queue branch is the one
        // taken; that lets visible rows go ahead of earlier queued requests.
        if (strategy != -1) {
            Message msg = mWorkerHandler.obtainMessage(HANDLE_TAGS,
                    new MessageObject(notesHelper.getGuid(strategy), parentNotebookGuid));

            if (strategy == pos) {
                mWorkerHandler.sendMessageAtFrontOfQueue(msg);
            } else {
                mWorkerHandler.sendMessage(msg);
            }
        }
    }

    public AppAccount getAccount() {
        return mAccount;
    }

    /**
     * Returns the note guid at the flattened helper index, startOffset plus child index. Unlike
     * section positions, this index leaves out header rows.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mEntityHelper.getGuid(mGroupList.get(groupPosition).startOffset + childPosition);
    }

    public View getChildViewNormal(int groupPosition, int childPosition, View v, ViewGroup parent, int viewOption) {

        // A recycled view is only reused when its tag is exactly ChildCardHolder; a reminder
        // holder, being a subclass, fails this test and forces a new inflation.
        if (v != null && v.getTag().getClass() != ChildCardHolder.class) {
            v = null;
        }

        ChildCardHolder holder;
        if (v == null) {
            v = mInflator.inflate(R.layout.note_list_child_card_snippets, parent, false);
            holder = new ChildCardHolder();
            holder.picture = v.findViewById(R.id.picture);
            holder.iconVoice = v.findViewById(R.id.icon_voice);


            holder.progressHolder = v.findViewById(R.id.progressHolder);
            holder.videoOverlay = v.findViewById(R.id.video_overlay);
            holder.noteTitle = v.findViewById(R.id.title);
            holder.noteDateAndSize = v.findViewById(R.id.note_date_and_size);
            holder.noteFirstAudioSize = v.findViewById(R.id.note_first_audio_size);
            holder.noteFirstAudioDuration = v.findViewById(R.id.note_first_audio_duration);
            holder.noteText = v.findViewById(R.id.content);
            holder.noteSyncStatus = v.findViewById(R.id.sync_status);
            holder.multiselectCheckmark = v.findViewById(R.id.multiselect_checkmark_imageview);
            holder.container = v.findViewById(R.id.item_container);
            holder.errorHolder = v.findViewById(R.id.error_holder);
            holder.errorIcon = v.findViewById(R.id.error_icon);
            holder.errorText = v.findViewById(R.id.error_text);
            holder.reminderDate = v.findViewById(R.id.reminder_date);
            holder.reminderIcon = v.findViewById(R.id.reminder_icon);
            holder.tag_text = v.findViewById(R.id.tag_text);
            holder.viewPresenceLayout = v.findViewById(R.id.view_presence_layout);
            holder.viewPresenceLayout.setAvatarTemplates(R.layout.view_presence_avatar_notelist, R.layout.view_presence_collapsed_notelist);
            holder.viewPresenceLayout.setMaxElementsToShow(2);
            v.setTag(holder);
            ViewUtil.setLollipopHotspotTouchListener(v);
        } else {
            holder = (ChildCardHolder) v.getTag();
        }

        // Flattened index into mEntityHelper, for example child 2 of a group starting at offset 5
        // gives index 7.
        int pos = mGroupList.get(groupPosition).startOffset + childPosition;

        String noteGuid = mEntityHelper.getGuid(pos);
        // A note counts as selected when it is checked in multi-select or is the single item set
        // through setSelectedItem.
        boolean checked = mSelectedNoteGUIDs != null && mSelectedNoteGUIDs.contains(noteGuid);
        boolean selected = checked | (mSelectedGuid != null && mSelectedGuid.equals(noteGuid));

        // In multi-select the checkmark icon and the card background both reflect the checked
        // state, with separate icons on flow screens. Outside it the checkmark is hidden and the
        // normal background is restored.
        if (mMultiSelectMode) {
            if (checked) {
                int circleCheckmarkResId = ContextExtensionsKt.resolveResourceId(mActivity, R.attr.circleCheckmarkButton);
                holder.multiselectCheckmark.setImageResource(
                        SystemUtils.isFlowScreen() ?
                                R.drawable.vd_checkcircle_checked_flow :
                                circleCheckmarkResId);
                holder.container.setBackgroundDrawable(v.getResources().getDrawable(R.mipmap.item_note_list_press));
            } else {
                holder.multiselectCheckmark.setImageResource(
                        SystemUtils.isFlowScreen() ?
                                R.drawable.checkcircle_empty_flow :
                                R.drawable.checkcircle_empty);
                holder.container.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.item_note_list));
            }
            holder.multiselectCheckmark.setVisibility(View.VISIBLE);
        } else {
            holder.multiselectCheckmark.setVisibility(View.GONE);
            holder.container.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.item_note_list));
        }

        // 18 dp padding on every side, reapplied on each bind because the background drawable set
        // above can change a view's padding.
        int padding = ContextKt.dpToPx(mActivity, 18);
        holder.container.setPadding(padding, padding, padding, padding);

        v.setSelected(selected);

        // Binding happens after the selection state is set. fillChildViewNormal receives the
        // flattened position and works out the owning helper itself.
        fillChildViewNormal(pos, holder, v, viewOption);

        return v;
    }

    /**
     * Fills a note card from the helper that owns listPos. It resets per-bind state on the
     * recycled holder, then fills title, sync state, reminder date, tags and content in that
     * order.
     */
    public void fillChildViewNormal(int listPos, final ChildCardHolder holder, View v, int viewOption) {
            boolean showImage = NoteListViewOptions.isShowImage(viewOption);
            boolean showText = NoteListViewOptions.isShowText(viewOption);

            // The adapter-wide position is mapped to a sub-helper and its local position. If no
            // mapping exists, the top helper and the unmapped position are used, and the problem
            // is reported, not thrown.
            NotesHelper.NotesHelperId notesHelperId = mEntityHelper.getNotesHelper(listPos);
            NotesHelper notesHelper;
            int pos;
            if (notesHelperId != null) {
                notesHelper = notesHelperId.notesHelper;
                pos = notesHelperId.pos;
            } else {
                notesHelper = mEntityHelper;
                pos = listPos;
                // Reports a non-fatal exception describing the bad position and helper count;
                // binding then carries on with the fallback.
                SystemUtils.reportException
                        (new Exception("NoteListAdapterSnippet.fillChildViewNormal():  failed to get notes helper id: it's null, from pos:" + listPos + " mEntityHelper of count:" + mEntityHelper.getCount()));
            }
            String noteGuid = notesHelper.getGuid(pos);

            holder.guid = noteGuid;

            // Viewers come from the guid map when present. Otherwise the test preference can
            // supply fake viewers, and failing that the presence layout is cleared with null.
            HashMap<Integer, Viewer> eachUsers = (noteGuid != null) ? mGuidToViewers.get(noteGuid) : null;
            if (noteGuid == null) {
                SystemUtils.reportException
                        (new Exception("NoteListAdapterSnippet.fillChildViewNormal(): pos:" + pos + " is null in mEntityHelper of count:" + mEntityHelper.getCount() + " entityHelper of count:" + notesHelper.getCount()));
            }
            if (eachUsers != null) {
                holder.viewPresenceLayout.setViewers(eachUsers);
            } else if (Pref.Test.FAKE_VIEW_PRESENCE.getValue()) {
                holder.viewPresenceLayout.setViewers(TestPreferenceActivity.FakeViewPresenceGenerator.getFakeViewingIdsMap());
            } else {
                holder.viewPresenceLayout.setViewers((Collection) null);
            }

            // The linked notebook guid is only recorded for linked lists; otherwise the holder
            // field is cleared so a recycled card keeps no stale value.
            holder.contentClass = notesHelper.getContentClass(pos);
            holder.linkedNotebookGuid = mIsLinked ? notesHelper.getNotebookGuid(pos) : null;

            // Clears tags and listeners left from the card's previous note. fillNoteContent sets
            // them again only when a thumbnail is shown.
            holder.picture.setTag(R.integer.note_position, null);
            holder.picture.setTag(R.integer.image_position, null);
            holder.picture.setOnClickListener(null);
            holder.picture.setOnHoverListener(null);

            // holder.pos is the local position inside the owning helper, not the adapter-wide one.
            holder.pos = pos;
            holder.noteTitle.setSingleLine(true);
            holder.noteTitle.setMaxLines(1);
            holder.noteTitle.setEllipsize(TextUtils.TruncateAt.END);
            holder.noteTitle.setText(notesHelper.getTitle(pos));
            holder.noteTitle.invalidate();

            // An error state takes priority over the dirty flag; it shows the error icon and hides
            // the banner.
            if (NoteStateMask.inErrorState(notesHelper.getStateMask(pos))) {
                holder.noteSyncStatus.setImageResource(R.drawable.ic_sync_error);
                holder.noteSyncStatus.setVisibility(View.VISIBLE);
                noteNotSyncedBannerVisible(holder, View.GONE);
            } else if (notesHelper.isDirty(pos)) {
                holder.noteSyncStatus.setImageResource(R.drawable.ic_note_sync);
                holder.noteSyncStatus.setVisibility(View.VISIBLE);

                AppAccountInfo info = mAccount.info();
                if (info != null && info.getSyncStatus().getStatus() == 1 && info.getSyncStatus().getLowMemory()){
                    noteNotSyncedBannerVisible(holder, View.VISIBLE);
                }else{
                    noteNotSyncedBannerVisible(holder, View.GONE);
                }
            } else {
                noteNotSyncedBannerVisible(holder, View.GONE);
                holder.noteSyncStatus.setVisibility(View.GONE);
            }

            // A reminder date is only shown for reminders set with a date; a reminder without a
            // date hides both the date and its icon.
            Reminder reminder = notesHelper.getReminder(pos);
            if (reminder.isSet()) {
                if (reminder.isSetWithDate()) {
                    String reminderDate = notesHelper.getTaskDueDateS(pos);
                    holder.reminderDate.setVisibility(View.VISIBLE);
                    holder.reminderIcon.setVisibility(View.VISIBLE);
                    holder.reminderDate.setText(reminderDate);
                } else {
                    holder.reminderDate.setVisibility(View.GONE);
                    holder.reminderIcon.setVisibility(View.GONE);
                }
            } else {
                holder.reminderDate.setVisibility(View.GONE);
                holder.reminderIcon.setVisibility(View.GONE);
            }
            // Tags are requested before content is filled. fillNoteContent reads holder.guid,
            // which was set above.
            fillTags(pos, holder, notesHelper, noteGuid, viewOption);
            fillNoteContent(pos, holder, showImage, showText, listPos, notesHelper, noteGuid, reminder.isSet(), viewOption);

            // An empty option set switches the title to the small snippet style; other option sets
            // keep the title appearance from the layout.
            if (NoteListViewOptions.isEmpty(viewOption)) {
                holder.noteTitle.setTextAppearance(mActivity, R.style.snippet_title_small);
            }
    }

    /**
     * Fills a reminder row. The flattened position is turned into a reminder cache position, and
     * that position drives every lookup, click tag and selection check here. Completion state can
     * be overridden by a pending intermediate state from the event interface until sync catches
     * up.
     */
    public View getChildViewReminder(int groupPosition, int childPosition, View v, ViewGroup parent, int viewOption) {

        // Views are only reused when they already hold a reminder holder; a plain note-card view
        // is inflated fresh.
        if (v != null && ChildReminderCardHolder.class != v.getTag().getClass()) {
            v = null;
        }

        ChildReminderCardHolder holder;
        if (v == null) {
            v = mInflator.inflate(R.layout.note_list_child_card_snippets_reminder, parent, false);
            holder = new ChildReminderCardHolder();
            holder.checkbox = v.findViewById(R.id.checkbox);
            holder.noteTitle = v.findViewById(R.id.title);
            holder.noteDateAndSize = v.findViewById(R.id.note_date_and_size);
            holder.noteText = v.findViewById(R.id.content);
            v.setTag(holder);
        } else {
            holder = (ChildReminderCardHolder) v.getTag();
        }

        int pos = mGroupList.get(groupPosition).startOffset + childPosition;
        // All later lookups use the reminder cache position, not the flattened index computed
        // above.
        holder.pos = mEntityHelper.getReminderCachePosition(pos);

        holder.noteTitle.setText(mEntityHelper.getTitle(holder.pos));
        holder.noteTitle.setEllipsize(TextUtils.TruncateAt.END);
        holder.noteTitle.setMaxLines(1);
        holder.noteTitle.setSingleLine(true);

        String noteGuid = mEntityHelper.getGuid(holder.pos);
        holder.guid = noteGuid;
        long dueDate = mEntityHelper.getTaskDueDate(holder.pos);
        long completionDate = mEntityHelper.getTaskCompleteDate(holder.pos);

        // A due date of 0 means no date, and the date line is hidden; otherwise the formatted date
        // is upper-cased.
        if (dueDate == 0) {
            holder.noteText.setVisibility(View.GONE);
        } else {
            String reminderDate = mEntityHelper.getTaskDueDateS(holder.pos).toUpperCase();
            holder.noteText.setVisibility(View.VISIBLE);
            holder.noteText.setText(reminderDate);
        }

        // A null result means no pending local toggle for this note, so the synced completion date
        // decides the checkbox.
        Boolean isReminderDone = mNoteListEventInterface.getReminderIntermediateState(noteGuid);

        long intermediateCompletionDate = completionDate;
        // Example: the user ticked done (true) but completionDate is still 0, so the row shows as
        // done through the value 100; once completionDate is non-zero the pending state is
        // removed. Only zero or non-zero matters in what follows.
        if (isReminderDone != null) {
            // The intermediate state is available, check whether it can be cleared (we are back in sync) or whether it needs to be used
            if (((isReminderDone) && (completionDate != 0) ) ||
                    (!isReminderDone) && completionDate == 0) {
                // The intermediate state can be cleared
                mNoteListEventInterface.removeReminderIntermediateState(noteGuid);
            } else {
                // The reminder state is not synced yet, use the intermediate state instead
                intermediateCompletionDate = isReminderDone ? 100 : 0;
            }
        }

        // The strike-through flag is only toggled when it differs from the wanted state. XOR
        // clears it and OR sets it, which leaves the other paint flags alone.
        int curTextFlags = holder.noteTitle.getPaintFlags();
        if (intermediateCompletionDate == 0) {
            holder.checkbox.setChecked(false);
            if ((curTextFlags & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG) {
                holder.noteTitle.setPaintFlags(curTextFlags ^ Paint.STRIKE_THRU_TEXT_FLAG);
            }
            holder.noteTitle.setTextColor(ContextExtensionsKt.getThemeColor(mActivity, R.attr.typeSecondary));
        } else {
            holder.checkbox.setChecked(true);
            if ((curTextFlags & Paint.STRIKE_THRU_TEXT_FLAG) != Paint.STRIKE_THRU_TEXT_FLAG) {
                holder.noteTitle.setPaintFlags(curTextFlags | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            holder.noteTitle.setTextColor(ContextExtensionsKt.getThemeColor(mActivity, R.attr.typeTertiary));
        }

        // The title is disabled when it can't be updated. Click listeners and position tags are
        // only attached when content can be updated.
        holder.noteTitle.setEnabled(mEntityHelper.canUpdateTitle(holder.pos));
        boolean canUpdateContent = mEntityHelper.canUpdateContent(holder.pos);
        // The position tag holds the reminder cache position, which the shared listeners forward
        // to the event interface.
        if (canUpdateContent) {
            holder.checkbox.setOnClickListener(mCheckboxClickListener);
            holder.checkbox.setTag(R.integer.note_position, holder.pos);

            holder.noteText.setOnClickListener(mReminderDateClickListener);
            holder.noteText.setTag(R.integer.note_position, holder.pos);
        }
        // Notes whose content can't be updated stay disabled.
        holder.checkbox.setEnabled(!mBlockReminderItemsSelection && canUpdateContent);
        holder.noteText.setEnabled(!mBlockReminderItemsSelection && canUpdateContent);

        if (mNoteListEventInterface.shouldAnimateReminderEntry(holder.guid)) {
            // Slides the row in from 1000 pixels to the right over 500 ms and keeps the end state;
            // the event interface decides which guids animate.
            Animation anim = new TranslateAnimation(1000, 0, 0, 0);
            anim.setFillAfter(true);
            anim.setDuration(500);

            v.startAnimation(anim);
        }

        // The selection state comes from the reminder selection set, checked against the guid at
        // the reminder cache position.
        v.setSelected(mSelectedReminderGUIDs != null && mSelectedReminderGUIDs.contains(mEntityHelper.getGuid(holder.pos)));
        ViewUtil.setLollipopHotspotTouchListener(v);

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
        int viewOptions = mViewOptions;
        // The child type follows the group's reminder flag, so every child of a reminder group is
        // drawn as a reminder row.
        int childType = getChildType(groupPosition, childPosition);

        if (childType == CHILD_TYPE_NORMAL) {
            return getChildViewNormal(groupPosition, childPosition, v, parent, viewOptions);
        } else {
            return getChildViewReminder(groupPosition, childPosition, v, parent, viewOptions);
        }
    }

    /**
     * Children of a reminder group report CHILD_TYPE_REMINDER, all others CHILD_TYPE_NORMAL.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        boolean isReminder = mGroupList.get(groupPosition).isReminderGroup;
        return isReminder ? CHILD_TYPE_REMINDER : CHILD_TYPE_NORMAL;
    }

    /**
     * Two child layouts exist, the note card and the reminder row.
     */
    @Override
    public int getChildTypeCount() {
        return 2;
    }

    /**
     * Returns the flattened helper index for a child, or -1 for a group position outside the list
     * or when there is no group list.
     */
    @Override
    public int getCursorPosition(int groupPosition, int childPosition) {
        if (mGroupList != null && ArraysUtil.indexWithin(groupPosition, mGroupList)) {
            return mGroupList.get(groupPosition).startOffset + childPosition;
        } else {
            return -1;
        }
    }

    /**
     * Taken under mLock so the count is read against the same group list a concurrent swap would
     * replace; a null list reports 0 children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        synchronized (mLock) {
            return mGroupList == null ? 0 : mGroupList.get(groupPosition).itemCount;
        }
    }

    /**
     * Child ids are only unique within a group, since the child position is returned as is.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reports 0 groups once the group list has been cleared.
     */
    @Override
    public int getGroupCount() {
        synchronized (mLock) {
            return (mGroupList == null ? 0 : mGroupList.size());
        }
    }

    //
    // For a given group position (as returned by position in sections array) return value of the item at that position
    // The string is retrieved from the appropriate class helper
    //
    @Override
    public Object getGroup(int groupPosition) {
        synchronized (mLock) {
            if (isValidGroupPosition(groupPosition)) {
                // get section header for string at current list position
                return mGroupList.get(groupPosition).title;
            }
            return null;
        }
    }

    /**
     * Same lookup as getGroup, typed as a String; null for an invalid position.
     */
    @Override
    public String getGroupHeader(int groupPosition) {
        synchronized (mLock) {
            if (isValidGroupPosition(groupPosition)) {
                return mGroupList.get(groupPosition).title;
            }
            return null;
        }
    }

    /**
     * Returns the GroupItem itself for callers that need offsets and counts, or null out of range.
     */
    @Override
    public Object getGroupItem(int groupPosition) {
        synchronized (mLock) {
            if (isValidGroupPosition(groupPosition)) {
                return mGroupList.get(groupPosition);
            }
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Uses the item's reminder-header flag, which is separate from the isReminderGroup flag that
     * getChildType reads.
     */
    @Override
    public int getGroupType(int groupPosition) {
        if (mGroupList.get(groupPosition).isReminderHeader()) {
            return GROUP_TYPE_REMINDER;
        } else {
            return GROUP_TYPE_NORMAL;
        }
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    /**
     * Reminder headers are replaced by an empty view of zero height, so they take no space. Other
     * headers are inflated or reused and filled with the group title, a search result count and
     * size settings.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
        int groupType = getGroupType(groupPosition);
        if (groupType == GROUP_TYPE_REMINDER) {
            synchronized (mLock) {
                // A fresh zero-height view is built on each call instead of reusing v.
                View reminderHeaderReplacement = new View(mActivity);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.height = 0;
                reminderHeaderReplacement.setLayoutParams(lp);
                return reminderHeaderReplacement;
            }
        }

        // Only reuse views that hold a GroupCardHolder
        if (v != null) {
            Object tag = v.getTag();
            if (tag == null || tag.getClass() != GroupCardHolder.class) {
                v = null;
            }
        }

        // Holding mLock means the group item and list size read below belong to the same group
        // list.
        synchronized (mLock) {
            GroupCardHolder holder;
            NotesHelper.GroupItem gi = mGroupList.get(groupPosition);
            String sectionTitle = gi.title;
            String sectionTitleNumOfNotes = null;

            // Search result lists use their own header layout, which has a count view that the
            // normal header lacks.
            boolean isSearchList = mNoteListEventInterface instanceof SearchResultsListFragment;
            if (v == null) {
                holder = new GroupCardHolder();
                v = View.inflate(mActivity, isSearchList ? R.layout.search_list_header_note
                        : R.layout.list_header_note, null);
                holder.title = v.findViewById(R.id.list_header_title);
                holder.headerFrame = v.findViewById(R.id.list_header);
                if (isSearchList) {
                    holder.numOfNotes = v.findViewById(R.id.list_header_count);
                }

                v.setTag(holder);
            } else {
                holder = (GroupCardHolder) v.getTag();
            }

            if (isSearchList) {
                // A search with one group titled "SingleGroup" replaces the title with a plural
                // result count. In a business context with a known business name, the count string
                // is then formatted with that name.
                if (mGroupList.size() == 1 && sectionTitle.equals("SingleGroup")) {
                    String businessName = this.mAccount.info().getBusinessName();
                    if (this.mAccount.isBusinessContext() && businessName != null) {
                        sectionTitle = mPlurr.format(R.string.plural_num_results_business, "N", Integer.toString((getChildrenCount(groupPosition))));
                        sectionTitle = String.format(Locale.getDefault(), sectionTitle, businessName);
                    } else {
                        sectionTitle = mPlurr.format(R.string.plural_num_results, "N", Integer.toString((getChildrenCount(groupPosition))));
                    }
                } else {
                    // Searches with several groups leave the title alone and put an upper-cased
                    // per-notebook count in numOfNotes.
                    sectionTitleNumOfNotes = mPlurr.format(R.string.plural_num_results_in_notebook, "N", Integer.toString((getChildrenCount(
                            groupPosition))))
                            .toUpperCase();
                }
            }

            // A null title becomes empty so the prefix check and setText below never see null.
            if (sectionTitle == null) {
                sectionTitle = "";
            }

            // In a reminder group, any title that starts with this fixed prefix is cut down to
            // just the prefix.
            if (gi.isReminderGroup && sectionTitle.startsWith("空间")) {
                sectionTitle = "空间";
            }
            holder.title.setText(sectionTitle);

            // A positive test override sets the size to 10 plus the override; tablets otherwise
            // get 16; everything else keeps the layout size.
            if (Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getValue() > 0) {
                holder.title.setTextSize(10 + Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getValue());
            } else if (TabletUtil.isTablet()) {
                holder.title.setTextSize(16f);
            }
            // The title is filled and sized but then hidden. Only the count view and the header
            // frame stay visible.
            holder.title.setVisibility(View.GONE);

            if (isSearchList && (sectionTitleNumOfNotes != null)) {
                holder.numOfNotes.setText(sectionTitleNumOfNotes);
                holder.numOfNotes.setVisibility(View.VISIBLE);
            }

            // Headers of empty groups are hidden by collapsing their frame.
            if (holder.headerFrame != null) {
                holder.headerFrame.setVisibility(((gi.itemCount <= 0) ? View.GONE : View.VISIBLE));
            }

            // Clearing the click listener lets clicks on the header reach the list instead of a
            // listener left on a recycled view.
            v.setOnClickListener(null);

            return v;
        }
    }

    //
    // Return the number of records (children) in the cursor
    //

    @Override
    public int getCount() {
        // The count is cached in mItemCount after the first call;
        // notifyDataSetChanged(EntityHelper) resets it to -1 so the next call asks the helper
        // again.
        if (mEntityHelper == null) {
            return 0;
        }

        if (mItemCount != -1) {
            return mItemCount;
        }

        return mItemCount = mEntityHelper.getCount();
    }

    //
    // For the given section, return the list position where it starts
    //

    @Override
    public int getPositionForSection(int section) {
        // A section index past the end maps to the total row count: children plus one header per
        // group. With groups (0, 3 items) and (3, 2 items) that is 3 + 2 + 2 = 7.
        if (section >= mSections.length) {
            NotesHelper.GroupItem last = mGroupList.get(mGroupList.size() - 1);
            return last.startOffset + last.itemCount + mGroupList.size();
        } else {
            return mSections[section].positionStart;
        }
    }

    //
    // Given some position find the closest previous section in the index array
    //

    @Override
    public int getSectionForPosition(int position) {
        int i;
        // Scans from the second section and stops at the first start not below the position.
        // Positions 0 to 4 map to section 0 and 5 and above to section 1 in the example starts 0
        // and 4. An empty section array returns 0.
        for (i = 1; i < mSections.length; i++) {
            if (position <= mSections[i].positionStart) {
                break;
            }
        }
        return i - 1;
    }

    //
    // Just return the list of sections. The call is caught in the fast-scroll and possibly other parts of the system
    //

    @Override
    public Object[] getSections() {
        // Returns the live array, so its entries are the single-space labels set in buildSections.
        return mSections;
    }

    public int getCurrentViewOptions() {
        return mViewOptions;
    }

    /**
     * Stable ids are promised, while group and child ids are simply their positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Checks the range first, so an out-of-range group reports false instead of throwing.
     */
    @Override
    public boolean isReminderGroup(int groupPosition) {
        synchronized (mLock) {
            return isValidGroupPosition(groupPosition) && mGroupList.get(groupPosition).isReminderGroup;
        }
    }

    /**
     * Range-checked version of getGroupType; true only for valid reminder-header positions.
     */
    public boolean isReminderHeader(int groupPosition) {
        synchronized (mLock) {
            return isValidGroupPosition(groupPosition) && getGroupType(groupPosition) == GROUP_TYPE_REMINDER;
        }
    }

    /**
     * Fast-scroll entry. display is the label the scroller shows through toString, and
     * positionStart is the flattened row of the section header.
     */
    public static class Section {
        public String display = "";
        public int positionStart = 0;

        public Section(String d, int s) {
            display = d;
            positionStart = s;
        }

        @Override
        public String toString() {
            return display;
        }
    }

    /**
     * Called when a SnippetHelper has finished loading a thumbnail
     */
    @Override
    public void onSnippetLoaded(String guid, int changeType, Object holder) {
        // Because this could be loaded at a later time and the notes list might have changed
        // by then, do a check to make sure
        if (mEntityHelper == null) {
            return;
        }

        if (mSnippetHelper == null) {
            return;
        }

        // With no usable card holder, the visible rows are searched for a card showing this guid.
        // Otherwise the given holder is updated only if it still shows the same guid. Any
        // exception during the update is logged and dropped.
        try {
            if (holder == null || !ChildCardHolder.class.equals(holder.getClass())) {
                ViewGroup listView = (ViewGroup) mNoteListEventInterface.getListView();

                if (listView == null) {
                    return;
                }

                // In a drag-sort list each row is wrapped, so the holder sits on the wrapper's
                // first child.
                boolean isDragSortListView = listView instanceof DragSortListView;
                int childCount = listView.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    View view = listView.getChildAt(i);

                    // Rows of other types, such as reminder rows and headers, fail the exact class
                    // test and are skipped.
                    if (isDragSortListView && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                        view = ((ViewGroup) view).getChildAt(0);
                    }

                    Object h = view.getTag();

                    if (h == null || !ChildCardHolder.class.equals(h.getClass())) {
                        continue;
                    }

                    holder = view.getTag();

                    if (holder == null || !ChildCardHolder.class.equals(holder.getClass())) {
                        continue;
                    }

                    ChildCardHolder holderCompat = (ChildCardHolder) holder;

                    // Only the first visible card with a matching guid is updated, and the search
                    // then stops.
                    if (holderCompat.guid != null && holderCompat.guid.equals(guid)) {
                        updateViewFromSnippet(guid, changeType, holderCompat, mViewOptions);
                        return;
                    }
                }
                return;
            }

            // The card may have been recycled for another note since the request; a guid mismatch
            // drops the update.
            ChildCardHolder holderCompat = (ChildCardHolder) holder;
            if (!holderCompat.guid.equals(guid)) {
                return;
            }

            updateViewFromSnippet(guid, changeType, (ChildCardHolder) holder, mViewOptions);
        } catch (Exception e) {
            LOGGER.error("onSnippetLoaded()", e);
        }
    }

    /**
     * Called to clean up before we exit. This will be called from the UI Thread
     */
    @Override
    public void clean() {
        // Runs under mLock so the worker can't be inside a tag load while the helper is cleared.
        // After this, mEntityHelper is null and workerThreadHandler ignores any queued messages.
        synchronized (mLock) {
            mSnippetHelper.clean();
            mSnippetHelper = null;
            // Pending message 100 posts are dropped so nothing is delivered after cleanup.
            mHandler.removeMessages(100);

            // Clean up bitmaps
            mLoadingBitmap.recycle();
            mLoadingBitmap = null;
            mVideoBitmap.recycle();
            mVideoBitmap = null;
            // Clearing the helper also makes getCount return 0 and onSnippetLoaded return early.
            mEntityHelper = null;
        }
    }

    @Override
    public boolean handleCacheChanges(String guid, Intent changeIntent) {
        boolean found = false;
        // A tags-changed extra drops the note's cached tag string, so the next bind queues a fresh
        // load.
        if (changeIntent.getBooleanExtra("EXTRA_TAGS_CHANGED", false)) {
            found = (mTagListCache != null && mTagListCache.remove(guid) != null);
        }
        // The snippet helper call comes before the || so it always runs. The result is true if
        // either cache held the guid.
        found = mSnippetHelper.handleCacheChanges(guid, changeIntent.getAction()) || found;
        return found;
    }

    /**
     * Handle rename of tag; update in memory cache data.
     */
    public void handleTagRenamed(String oldTagName, String newTagName) {
        if (mTagListCache != null) {
            for (Map.Entry<String, String> entry : mTagListCache.entrySet()) {
                String value = entry.getValue();
                if (value != null) {
                    // Check if value contains the oldTagName (as substring)
                    if (TextUtils.indexOf(value, oldTagName) >= 0) {
                        value = TextUtils.replace(value, new String[]{oldTagName}, new String[]{newTagName}).toString();
                        entry.setValue(value); // update cache data.
                    }
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged(EntityHelper newHelper) {
        // Swaps in the new helper under mLock, then notifies observers after releasing it. The
        // snippet helper is told first so it drops work tied to the old data.
        synchronized (mLock) {
            mSnippetHelper.notifyDataSetChanged(newHelper);

            // Remove any messages for UI updates just as a precaution
            mHandler.removeMessages(100);

            // reset cache
            mItemCount = -1;

            // The cast expects a NotesHelper. A null helper is allowed and empties both the group
            // list and the section array.
            mEntityHelper = (NotesHelper)newHelper;

            if (mEntityHelper != null) {
                mGroupList = mEntityHelper.getGroupItemList();
                mSections = buildSections();
            } else {
                mGroupList = null;
                mSections = null;
            }

            // View options are read again from preferences, so option changes take effect on a
            // data refresh.
            mViewOptions = getViewOptions();
        }
        // The base notify runs outside the lock, so a list redraw that takes mLock in
        // getGroupCount cannot block on this thread.
        notifyDataSetChanged();
    }

    @Override
    public void pause() {
        mSnippetHelper.pause();
    }

    @Override
    public void setScrollState(int state) {
        mScrollState = state;
    }

    @Override
    public void setSelectedItem(Object object) {
        // Only guid strings or null are accepted; null clears the single selection. Each change
        // triggers a redraw.
        if (!(object instanceof String) && object != null) {
            throw new IllegalArgumentException("Must be a guid");
        }

        mSelectedGuid = (String) object;
        notifyDataSetChanged();
    }

    public void starting() {
        if (mSnippetHelper != null) {
            mSnippetHelper.starting();
        }
    }

    public void stopping() {
        mSnippetHelper.stopping();
    }

    /**
     * Applies a finished load to one card. changeType is a bit set: bit 2 means snippet text and
     * bit 1 means thumbnail, so 3 applies both.
     */
    public final void updateViewFromSnippet(String guid, int changeType, final ChildCardHolder holder, int viewOption) {
        // The equality test is covered by the bit test; for example changeType 3 passes both this
        // test and the thumbnail test below.
        final boolean snippetFilled = changeType == 2
                || (changeType & 2) == 2;

        String snippet = null;
        boolean snippetShown = false;

        if (snippetFilled) {
            snippet = mSnippetHelper.getSnippet(guid);
            if (null != snippet) {
                snippet = snippet.trim();
                // The text is reset to the span saved by fillNoteContent so the snippet is
                // appended after the label only once.
                holder.noteText.setText(holder.spannableText);
                if (NoteListViewOptions.isShowText(viewOption)) {
                    holder.noteText.append(snippet);
                    snippetShown = snippet.length() > 0;
                }
            }
        }

        // The thumbnail is only applied when the helper's cache holds it; the bitmap is rounded
        // the same way as in fillNoteContent.
        boolean thumbFilled = changeType == 1
                || (changeType & 1) == 1;

        if (thumbFilled && mSnippetHelper.hasBitmapInCache(guid)) {
            Bitmap bitmap = mSnippetHelper.getBitmapFromCache(guid);

            if (bitmap != null) {
                Bitmap roundedBitmap = BitmapKt.roundCorners(bitmap, ContextKt.dpToPx(mActivity, 8));
                holder.picture.setImageBitmap(roundedBitmap);

                if (snippet != null && !snippetShown) {
                    // A thumbnail was loaded but no snippet text is shown: keep the title on a single line
                    holder.noteTitle.setSingleLine(true);
                    holder.noteTitle.setMaxLines(1);
                    holder.noteTitle.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        }
    }

    public void setMultiSelectMode(boolean multiSelectMode) {
        this.mMultiSelectMode = multiSelectMode;
    }

    /**
     * Copies the argument so later changes by the caller have no effect until the next set call; a
     * null collection would throw here.
     */
    public void setSelectedNoteGUIDs(Collection<String> selectedNoteGUIDs) {
        mSelectedNoteGUIDs = new HashSet<String>(selectedNoteGUIDs);
    }

    public void setSelectedReminders(Collection<String> selectedNoteGUIDs) {
        mSelectedReminderGUIDs = new HashSet<String>(selectedNoteGUIDs);
    }

    public void setBlockReminderItemsSelection(boolean blockReminderItemsSelection) {
        this.mBlockReminderItemsSelection = blockReminderItemsSelection;
    }

    /**
     * Returns the sub-helper that owns a flattened position, or null when the position has no
     * mapping.
     */
    public Object getEntityHelper(int position) {
        NotesHelper.NotesHelperId id = mEntityHelper.getNotesHelper(position);
        if (id == null) {
            return null;
        }
        return id.notesHelper;
    }

    /**
     * True when the position's reminder cache index is the last one, that is, reminder count minus
     * 1.
     */
    public final boolean isLastReminderInList(int pos) {
        return mEntityHelper.getReminderCachePosition(pos) == mEntityHelper.getReminderCount() - 1;
    }

    /**
     * Reads the stored option bitmask from preferences, falling back to 6 when nothing is stored.
     */
    public final int getViewOptions() {
        LOGGER.debug("getViewOptions - called");
        return Preferences.getPreferences(mActivity)
                .getInt("NoteListFragmentVIEW_OPTIONS", 6);
    }

    /**
     * Payload for a tag-load request, carrying the note guid and, for linked helpers, its notebook
     * guid.
     */
    public class MessageObject {
        public String noteGuid;
        public String notebookGuid;

        public MessageObject(String noteGuid, String notebookGuid) {
            this.noteGuid = noteGuid;
            this.notebookGuid = notebookGuid;
        }
    }

    // Loads tag names off the UI thread
    public Handler mWorkerHandler = new Handler(MyLooper.singleton()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message is handled under mLock, so tag loads never overlap a helper swap or
            // clean(). Exceptions are logged so one bad message can't stop the looper.
            synchronized (mLock) {
                try {
                    workerThreadHandler(msg);
                } catch (Exception e) {
                    LOGGER.error("mWorkerHandler" + e.toString(), e);
                }
            }
        }
    };
}
