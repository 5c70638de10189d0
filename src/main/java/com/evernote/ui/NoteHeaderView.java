/*
 * Builds the header shown above a note: a title field, notebook and business info, grouped tag and
 * reminder buttons, and a fragment showing participant portraits. refreshSharing decides where the
 * share count comes from. A note that belongs to a space takes its count from the space's total
 * users; any other note asks the profile service for its share privileges, and that answer comes
 * back over RxBus to the annotated overload of fetchValidSharedPrivilegeList. Which header groups
 * accept clicks is worked out again in adjustHeaderClickableViewsState whenever the deleted flag,
 * the permissions or the notebook restrictions change. setReminderMenuItemClickListener creates
 * the reminder popup, so it has to run before showReminderMenu or dismissReminderMenu.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.event.UserInfo;
import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.TimeExpiryTracker;
import com.evernote.note.Reminder;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.note.NoteRtePortraitFragment;
import com.evernote.ui.note.history.VersionDetailFragment;
import com.evernote.ui.util.ViewGroupish;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.TabletUtil;
import com.evernote.util.ThreadUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.cospace.request.CoSpaceRequest;
import com.obnevio.everconnection.R;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.profile.proxy.ProfileServiceProxy;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lint warning is suppressed because the only constructor takes an Activity, fragment, account
 * and listener instead of the standard view constructor signatures.
 */
@SuppressLint("ViewConstructor")
public class NoteHeaderView extends AbstractNoteHeaderView {
    public static final Logger LOGGER = Logger.getLogger("NoteHeaderView");
    /**
     * Used whenever the device is in 24-hour mode, on both tablets and phones.
     */
    public static final String REMINDER_TIME_FORMAT_24 = "HH:mm"; // 19:12
    public static final String REMINDER_TIME_FORMAT_12_TABLET = "h:mm a"; // 7:12 PM tablet
    /**
     * The phone 12-hour pattern puts the AM/PM marker on a second line, so 19:12 shows as 7:12
     * with PM beneath it.
     */
    public static final String REMINDER_TIME_FORMAT_12_PHONE = "h:mm\na"; // 7:12 PM phone

    /**
     * Stays null until setReminderMenuItemClickListener creates it; showReminderMenu and
     * dismissReminderMenu both use it directly.
     */
    public PopupMenu mReminderPopupMenu = null;

    public final ImageView mNoteLocationIconTv;
    public final EvernoteTextView mNoteInfoButton;
    public final EvernoteEditText mNoteTitleEt;
    public final TextView mBusinessName;

    public final DateFormat mTimeFormat;
    /**
     * The phone date patterns break across two lines to match the phone time format; the tablet
     * patterns below keep everything on one line.
     */
    public final DateFormat mLongDateFormat =
            new SimpleDateFormat("MMM dd\nyyyy", LocaleUtil.getLocale());
    public final DateFormat mShortDateFormat =
            new SimpleDateFormat("MMM\ndd", LocaleUtil.getLocale());
    public final DateFormat mLongDateFormatTablet =
        new SimpleDateFormat("MMM dd yyyy", LocaleUtil.getLocale());
    public final DateFormat mShortDateFormatTablet =
            new SimpleDateFormat("MMM dd", LocaleUtil.getLocale());
    public final TextView mTagButtonTv;
    public final TextView mReminderDateTv;
    public final EvernoteTextView mReminderButton;
    public final View[] mBusinessNameViews;
    public final View mNotebookInfoContainer;
    public final View mNoteInfoContainer;
    public final EvernoteTextView mTagButton;
    public ViewGroup container_tag_right;
    public TextView mSharedNoteText;
    public final View mAlignmentStub;
    /**
     * Gives isClickedRecently a one-second window for dropping quick repeat taps on header
     * buttons.
     */
    public TimeExpiryTracker mHeaderItemClickedRecently =
            new TimeExpiryTracker(1000);
    public final FrameLayout portraitFrame;
    public boolean mIsDeletedNote;
    public boolean mIsSpaceNote;
    /**
     * Stays true until a privilege-list response names another user as the sharer of the first
     * membership.
     */
    public boolean mIsOwnerOfNormalShare = true;
    /**
     * Holds either the space's total user count or the size of the share membership list,
     * depending on which path refreshSharing takes.
     */
    public int mNoteShareCount;
    public FetchValidSharedCallBack fetchValidSharedCallBack;
    public NoteRtePortraitFragment fragment;
    /**
     * Keeps the current subscription to mRefreshSharingObservable so that a new refreshSharing
     * call can dispose of it before subscribing again.
     */
    public Disposable mRefreshDisposable;
    /**
     * Each ViewGroupish ties several views together so that one click listener, clickable flag and
     * visibility apply to all of them, with touches passed on to the delegate view.
     */
    public final ViewGroupish mNotebookGroupish;
    public final ViewGroupish mReminderGroupish;
    public final ViewGroupish mTagGroupish;

    /**
     * Replaced by each sharing refresh result; a restriction that forbids moving notes disables
     * the notebook group.
     */
    public NotebookRestrictions mNotebookRestrictions;

    public NoteHeaderView(Activity context, EvernoteFragment fragment, @NonNull AppAccount account,
                          @NonNull View.OnClickListener notebookInfoClickListener) {
        super(context, fragment, account);

        if (TimeUtils.isDevice24HourMode(context)) {
            mTimeFormat = new SimpleDateFormat(REMINDER_TIME_FORMAT_24, LocaleUtil.getLocale());
        } else if (TabletUtil.isTablet()) {
            mTimeFormat = new SimpleDateFormat(REMINDER_TIME_FORMAT_12_TABLET, LocaleUtil.getLocale());
        } else {
            mTimeFormat = new SimpleDateFormat(REMINDER_TIME_FORMAT_12_PHONE, LocaleUtil.getLocale());
        }

        LayoutInflater inflater = mActivity.getLayoutInflater();
        final View root;
        if (TabletUtil.isTablet()) {
            root = inflater.inflate(R.layout.note_header_layout_tablet, this);
        } else {
            root = inflater.inflate(R.layout.note_header_layout, this);
        }

        mNoteTitleEt = (EvernoteEditText) root.findViewById(com.radaee.R.id.title);

        portraitFrame = root.findViewById(R.id.portraitFrame);
        // showPortrait runs right after portraitFrame is found because it replaces the fragment
        // inside that container id.
        showPortrait();
        // Test preference override: any positive value is raised by 10 sp, so a value of 6 gives a
        // 16 sp title.
        if (Pref.Test.OVERRIDE_NOTE_TITLE_SIZE.getValue() > 0) {
            mNoteTitleEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Pref.Test.OVERRIDE_NOTE_TITLE_SIZE.getValue() + 10);
        }
        mAlignmentStub = findViewById(R.id.alignment_stub);
        mNotebookNameTv = (TextView) root.findViewById(R.id.notebook_name);
        if (Pref.Test.OVERRIDE_NOTEBOOK_NAME_SIZE.getValue() > 0) {
            mNotebookNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Pref.Test.OVERRIDE_NOTEBOOK_NAME_SIZE.getValue() + 10);
        }
        mNoteLocationIconTv = (ImageView) root.findViewById(R.id.note_location_thumbnail);
        mBusinessName = (TextView) root.findViewById(R.id.business_name);
        mBusinessNameViews = new View[] {mBusinessName, root.findViewById(R.id.business_name_divider)};

        mReminderButton = (EvernoteTextView) root.findViewById(R.id.reminder_button);
        mTagButton = (EvernoteTextView) root.findViewById(R.id.tag_button);
        mTagButtonTv = (TextView) root.findViewById(R.id.tag_count);
        mNoteInfoButton = (EvernoteTextView) root.findViewById(R.id.note_info_button);
        mReminderDateTv = (TextView) root.findViewById(R.id.reminder_date);
        mNotebookInfoContainer = root.findViewById(R.id.notebook_info);
        mNoteInfoContainer = root.findViewById(R.id.note_header_info_container);
        mSharedNoteText = findViewById(R.id.shared_note);
        container_tag_right = root.findViewById(R.id.extra_info);

        mNoteTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Walks backwards so that deleting a newline does not shift the characters still
                // to be checked; pasting "a\nb" leaves "ab".
                for (int i = s.length() - 1; i >= 0; i--) {
                    if (s.charAt(i) == '\n') {
                        s.delete(i, i + 1);
                    }
                }
            }
        });
        // Wrapping is turned on with a very high line cap, so long titles flow over several lines
        // even though typed newlines are removed.
        mNoteTitleEt.setHorizontallyScrolling(false);
        mNoteTitleEt.setMaxLines(10000);

        mNotebookGroupish = new ViewGroupish()
                .addHierarchy(mNotebookInfoContainer)
                .setDelegateTouchTo(mNoteLocationIconTv);
        mReminderGroupish = new ViewGroupish()
                .addViews(new View[]{mReminderButton, mReminderDateTv})
                .setDelegateTouchTo(mReminderButton);
        mTagGroupish = new ViewGroupish()
                .addViews(new View[]{mTagButton, mTagButtonTv})
                .setDelegateTouchTo(mTagButton);

        // The listener is set now but clicks stay off until adjustHeaderClickableViewsState has
        // the deleted flag, permissions and restrictions to judge by.
        mNotebookGroupish.setOnClickListener(notebookInfoClickListener);
        mNotebookGroupish.setClickable(false);
        // Registering with RxBus lets the RxBusSubscribe overload of fetchValidSharedPrivilegeList
        // receive privilege-list results.
        RxBus.getInstance().register(this);
        mNoteInfoButton.setVisibility(GONE);
        mNoteInfoContainer.setVisibility(GONE);
    }

    /**
     * The notebook group is disabled for a deleted note, a missing container, a permission that
     * forbids setting the notebook, or restrictions that forbid moving the note. The tag group is
     * disabled for a deleted note or a no-set-tags permission. The reminder group is disabled only
     * for a deleted note.
     */
    public final void adjustHeaderClickableViewsState() {

        boolean disableNotebookView = mIsDeletedNote || mNotebookInfoContainer == null;
        if (!disableNotebookView) {
            disableNotebookView = (mPermissions != null && mPermissions.mNoSetNotebook)
                    || (mNotebookRestrictions != null && mNotebookRestrictions.isNoCanMoveNote());
        }
        mNotebookGroupish.setClickable(!disableNotebookView);

        boolean disableTagsView = mIsDeletedNote;
        if (!disableTagsView) {
            disableTagsView = (mPermissions != null && mPermissions.mNoSetTags);
        }
        mTagGroupish.setClickable(!disableTagsView);
        mReminderGroupish.setClickable(!mIsDeletedNote);
    }

    public void changeContainerTagRight(boolean isSpacesNote) {
        this.container_tag_right.setVisibility(isSpacesNote ? GONE : VISIBLE);
    }

    /**
     * Passes the portraits to the fragment made in showPortrait, and only logs when none was made,
     * as happens when the context is not a FragmentActivity.
     */
    public void changePortraitData(List<UserInfo> data, String hostUserId) {
        if (fragment != null) {
            fragment.changePortraits(data, hostUserId);
        } else {
            LOGGER.error("!!!!NoteHeaderView changePortraitData fragment maybe is null or is not added");
        }
    }

    public void dismissReminderMenu() {
        mReminderPopupMenu.dismiss();
    }

    /**
     * Builds an attachment only to read its shard id, then asks the profile service for the note's
     * valid share privileges; the reply arrives later at the RxBus overload below.
     */
    public final void fetchValidSharedPrivilegeList() {
        MessageSyncService.OutboundMessageAttachment attachments = getAttachments(Global.accountManager().getAccount(),
                mGuid, mNoteTitle);
        final String shareId = attachments.getShardId();

        ProfileServiceProxy.Companion.getInstance().fetchValidSharedPrivilegeList(mGuid, shareId);
    }

    /**
     * Sets the guid, title and NOTE type, then lets the account's message layer fill in the
     * remaining attachment details for that guid.
     */
    public MessageSyncService.OutboundMessageAttachment getAttachments(AppAccount account, String guid, String noteTitle) {

        MessageSyncService.OutboundMessageAttachment attachment = new MessageSyncService.OutboundMessageAttachment();
        attachment.setGuid(guid);
        attachment.setTitle(noteTitle);
        attachment.setType(MessageAttachmentType.NOTE);
        account.messages().fillAttachmentInfoForNote(attachment, guid);

        return attachment;
    }

    public int getNoteShareCount() {
        return mNoteShareCount;
    }

    public EvernoteEditText getNoteTitleEditText() {
        return mNoteTitleEt;
    }

    public TextView getNotebookNameTextView() {
        return mNotebookNameTv;
    }

    public FrameLayout getPortraitFrame() {
        return portraitFrame;
    }

    public int getReminderButtonId() {
        return mReminderButton.getId();
    }

    /**
     * Tablets use the single-line date formats and phones the two-line ones; the same time format
     * chosen in the constructor serves both.
     */
    @NonNull
    public final String getReminderDateString(@NonNull Reminder reminder) {
        if (TabletUtil.isTablet()) {
            return ReminderUtil.getDateString(reminder.dueDate, mTimeFormat, mShortDateFormatTablet, mLongDateFormatTablet);
        } else {
            return ReminderUtil.getDateString(reminder.dueDate, mTimeFormat, mShortDateFormat, mLongDateFormat);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initTagViews() {
        // Nothing is done until refreshTagViews has supplied a tag list.
        if (mCurrentTagList == null)
            return;

        if (shouldHideTagsAndRemindersViews(mPermissions)) {
            setTagViewsVisibility(GONE);
            return;
        }
        setTagViewsVisibility(GONE);
        // blockingSingle waits on the calling thread, and the false default makes an empty result
        // count as not belonging to a space.
        if (new CoSpaceNoteHelper().guidContainsInCoSpaceNote(mGuid).blockingSingle(false)) {
            // 如果当前笔记id包含在sharedspace中，
            if (TextUtils.isEmpty(mCoSpaceId)) {
                // The space id is cached in mCoSpaceId, so only the first lookup for a note
                // queries it.
                mCoSpaceId = new CoSpaceNoteHelper().getSpaceIdByNoteGuid(mGuid).blockingSingle();
            }
            // An empty ownership result counts as not being the owner, which hides the tags.
            Boolean isOwner = new CoSpaceHelper().isSpaceOwner(mCoSpaceId).blockingSingle(false);
            if (!isOwner) {
                setTagViewsVisibility(GONE);
            }
        }
    }

    /**
     * Ignores repeated clicks that happen quickly in series
     */
    public boolean isClickedRecently() {
        // Inside the window this returns true without restarting the timer; otherwise it restarts
        // the timer and returns false. So if a tap passes at 0 ms, a tap at 400 ms is dropped and
        // one at 1200 ms passes.
        if (!mHeaderItemClickedRecently.hasExpired()) {
            return true;
        } else {
            mHeaderItemClickedRecently.refreshTimer();
            return false;
        }
    }

    public boolean isOwnerOfNormalShare() {
        return this.mIsOwnerOfNormalShare;
    }

    @Override
    public void refreshNoteSharingView() {
        // Invalidating the options menu makes the activity rebuild it, which picks up the new
        // sharing state.
        if (mActivity != null) {
            mActivity.invalidateOptionsMenu();
        }
    }

    public void refreshReminderInfo(Permissions permissions, Reminder reminder) {
        // Uses the same permission check and blocking space-ownership lookups as initTagViews,
        // hiding the reminders when a non-owner views a space note.
        if (shouldHideTagsAndRemindersViews(permissions)) {
            setReminderViewsVisibility(GONE);
            return;
        }

        if (new CoSpaceNoteHelper().guidContainsInCoSpaceNote(mGuid).blockingSingle(false)) {
            // 如果当前笔记id包含在sharedspace中，
            if (TextUtils.isEmpty(mCoSpaceId)) {
                mCoSpaceId = new CoSpaceNoteHelper().getSpaceIdByNoteGuid(mGuid).blockingSingle();
            }
            Boolean isOwner = new CoSpaceHelper().isSpaceOwner(mCoSpaceId).blockingSingle(false);
            if (!isOwner) {
                setReminderViewsVisibility(GONE);
                return;
            }
        }
        mReminderButton.setVisibility(GONE);
        mReminderDateTv.setVisibility(GONE);
    }

    @Override
    public void refreshSharing() {
        refreshUserRoleAllowsShare();
        // Only runs with a guid. An empty space id means a normal share, so the membership list is
        // fetched; otherwise the space details are loaded first and the total user count is read
        // only when that load succeeds.
        if (!TextUtils.isEmpty(mGuid))
            CoSpaceNoteHelperWrapper.INSTANCE.getSpaceIdByNoteGuid(mGuid).subscribe(new Consumer<String>() {
                @Override
                public void accept(String spaceId) throws Exception {
                    if (TextUtils.isEmpty(spaceId)) {
                        mIsSpaceNote = false;
                        fetchValidSharedPrivilegeList();
                    } else {
                        CoSpaceRequest.Companion.getInstance().getSpaceDetailData(spaceId, new IRetrofitCallback() {
                            @Override
                            public void success() {
                                CoSpaceNoteHelperWrapper.INSTANCE.getTotalUserCountByNoteGuid(mGuid)
                                        .subscribe(new Consumer<Integer>() {
                                            @Override
                                            public void accept(Integer integer) throws Exception {
                                                // A negative count is taken to mean the note is not
                                                // a space note, and the privilege list is fetched
                                                // instead, just as on the error path below.
                                                if (integer < 0) {
                                                    fetchValidSharedPrivilegeList();
                                                    mIsSpaceNote = false;
                                                } else {
                                                    mIsSpaceNote = true;
                                                    mNoteShareCount = integer;
                                                    // The toolbar is refreshed so it shows the new space
                                                    // user count.
                                                    mFragment.refreshToolbar();
                                                }
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                fetchValidSharedPrivilegeList();
                                                mIsSpaceNote = false;
                                            }
                                        });
                            }

                            @Override
                            public void failed(@NotNull ExceptionHandler.ResponseThrowable e) {

                            }
                        });
                    }
                }
            });


        // Skipped for deleted notes or when no guid is set; any earlier subscription is disposed
        // so that only the latest refresh updates the view.
        if (!mIsDeletedNote && mGuid != null) {
            if (mRefreshDisposable != null) {
                mRefreshDisposable.dispose();
            }
            mRefreshDisposable = mRefreshSharingObservable
                    .subscribe(new BiConsumer<RefreshResult, Throwable>() {
                        @Override
                        public void accept(RefreshResult refreshResult, Throwable error) throws Exception {
                            // Errors are logged and stop here, leaving the restrictions and
                            // clickable state as they were.
                            if (error != null) {
                                LOGGER.error("mRefreshObservable.onErrorResumeNext() Failed to refresh sharing", error);
                                return;
                            }

                            LOGGER.debug("mRefreshObservable.apply(): shouldRefresh:" + refreshResult.mShouldRefresh);

                            if (refreshResult.mShouldRefresh) {
                                refreshNoteSharingView();
                            }

                            if (shouldHideTagsAndRemindersViews(mPermissions)) {
                                setReminderViewsVisibility(GONE);
                                setTagViewsVisibility(GONE);
                            }

                            // The restrictions must be stored before
                            // adjustHeaderClickableViewsState runs, because it reads them to
                            // decide whether the notebook group can be clicked.
                            mNotebookRestrictions = refreshResult.mNotebookRestrictions;

                            // Update clickable header items:
                            adjustHeaderClickableViewsState();
                            updateNotebookViews();

                            invalidate();

                            if (mFragment != null) {
                                mFragment.refreshToolbar();
                            }
                        }
                    });
        }
    }

    /**
     * subscribeOn runs the work on the io scheduler and observeOn delivers the result on the
     * Android main thread, so the subscriber in refreshSharing may touch views.
     */
    public final Single<RefreshResult> mRefreshSharingObservable
            = Single.create(new SingleOnSubscribe<RefreshResult>() {

        @Override
        public void subscribe(SingleEmitter<RefreshResult> emitter) throws Exception {
            try {
                LOGGER.debug("mRefreshObservable.call()");
            } catch (Exception error) {
                emitter.tryOnError(error);
            }
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());



    @Override
    public void refreshTagViews(ArrayList<String> list) {
        // The list is stored first because initTagViews returns early while it is null.
        mCurrentTagList = list;
        initTagViews();
    }

    public void setFetchValidSharedCallBack(FetchValidSharedCallBack fetchValidSharedCallBack) {
        this.fetchValidSharedCallBack = fetchValidSharedCallBack;
    }

    public void setInfoButtonClickListeners(final OnClickListener clickListener) {
        // Wraps the caller's listener so that repeat taps inside the click window never reach it.
        mNoteInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isClickedRecently()) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Indicate if current note is deleted.
     */
    public void setIsDeletedNote(boolean isDeletedNote) {
        mIsDeletedNote = isDeletedNote;
        // Clickability is worked out again at once, since a deleted note disables all three
        // groups.
        adjustHeaderClickableViewsState();
    }


    public void setPermissions(Permissions permissions) {
        mPermissions = permissions;
        // The clickable update goes through ThreadUtil.runOnMainThread because it changes view
        // state.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adjustHeaderClickableViewsState();
            }
        });
    }

    public void setReminderButtonClickListener(OnClickListener clickListener) {
        mReminderGroupish.setOnClickListener(clickListener);
    }

    public void setReminderMenuItemClickListener(PopupMenu.OnMenuItemClickListener itemClickListener) {
        // The popup is anchored to the reminder button and built from the reminder menu resource;
        // each call replaces any earlier popup.
        mReminderPopupMenu = new PopupMenu(mActivity, mReminderButton);
        mReminderPopupMenu.inflate(R.menu.note_info_reminder_menu);
        mReminderPopupMenu.setOnMenuItemClickListener(itemClickListener);
    }

    public void setReminderViewsVisibility(int visibility) {
        mReminderGroupish.setVisibility(GONE);
    }

    public void setTagButtonClickListeners() {
        mTagGroupish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // addTagClickListener comes from the parent class; repeat taps inside the click
                // window are dropped before it is called.
                if (!isClickedRecently()) {
                    addTagClickListener.onClick(view);
                }
            }
        });
    }

    public void setTagViewsVisibility(int visibility) {
        mTagGroupish.setVisibility(GONE);
    }

    /**
     * True when there is no notesHelper, the note is deleted, permissions are missing, or they
     * forbid setting tags or note attributes; null permissions therefore always hide these views.
     */
    public final boolean shouldHideTagsAndRemindersViews(@Nullable Permissions permissions) {
        return notesHelper == null || mIsDeletedNote || (permissions == null) || permissions.mNoSetTags
                || permissions.mNoSetNoteAttributes;
    }

    public void showPortrait() {
        // Only a FragmentActivity can host the portrait fragment; any other context leaves
        // fragment null. The version-detail flag is passed when the owning fragment is a
        // VersionDetailFragment. commitAllowingStateLoss lets the transaction go through even
        // after the activity has saved its state.
        if (getContext() instanceof FragmentActivity) {
            fragment = NoteRtePortraitFragment.Companion.newInstance(mFragment instanceof VersionDetailFragment);
            FragmentActivity activity = (FragmentActivity) getContext();
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.portraitFrame, fragment).commitAllowingStateLoss();
        }
    }

    public void showReminderMenu(Reminder reminder) {
        Menu menu = mReminderPopupMenu.getMenu();
        // Mark-as-done and clear are shown only for a reminder that is set, and the date item
        // reads "change date" once the reminder has a date.
        menu.findItem(R.id.mark_as_done).setVisible(reminder.isSet());
        menu.findItem(R.id.clear_reminder).setVisible(reminder.isSet());
        menu.findItem(R.id.set_date).setTitle(reminder.isSetWithDate() ? R.string.change_date : R.string.set_date);
        mReminderPopupMenu.show();
    }

    public void updateNotebookInfo(AppAccount account, String notebookGuid, String notebookName,
                                   String workspaceName, boolean linked) {
        // noteType defaults to 1, which is nonzero and so picks the notebook icon in
        // updateNotebookViews.
        updateNotebookInfo(account, notebookGuid, notebookName, workspaceName, linked, 1);
    }

    @Override
    public void updateNotebookViews() {
        boolean hasNotebook = hasNotebookName();
        boolean isWorkspace = isWorkspace();

        // A workspace-backed notebook shows the workspace name with the spaces icon; any other
        // notebook shows its own name, with the icon chosen by mNoteType (nonzero gives the
        // notebook icon, zero the spaces icon).
        if (hasNotebook) {
            if (isWorkspace && mAccount.notebooks().isWorkspaceBackingNotebook(mNotebookGuid, mIsLinked)) {
                mNoteLocationIconTv.setImageResource(R.drawable.vd_and_nav_spaces);
                mNotebookNameTv.setText(mWorkspaceName);
            } else {
                mNoteLocationIconTv.setImageResource((mNoteType != 0 ?
                        R.drawable.redesign_vd_notebook : R.drawable.vd_and_nav_spaces));
                mNotebookNameTv.setText(mNotebookName);
            }
            mNoteLocationIconTv.setVisibility(View.GONE);
            mNotebookNameTv.setVisibility(View.GONE);
        } else {
            mNoteLocationIconTv.setVisibility(View.GONE);
            mNotebookNameTv.setVisibility(View.GONE);
        }

        if (mSharedNoteText != null) {
            // The shared-note label shows exactly when there is no notebook name.
            mSharedNoteText.setVisibility(!hasNotebook ? View.VISIBLE : View.GONE);
        }

        if (mAlignmentStub != null) {
            // The alignment stub shows in a business context outside a workspace, or whenever the
            // shared-note label is visible.
            mAlignmentStub.setVisibility(mAccount.isBusinessContext() && !isWorkspace
                    || mSharedNoteText.getVisibility() != View.GONE ? View.VISIBLE : View.GONE);
        }

        int visibility = View.GONE;
        // The business name and its divider appear only when there is a notebook, it is not a
        // workspace, and the account is in a business context; null entries in the array are
        // skipped.
        if (hasNotebook && !isWorkspace && mAccount.isBusinessContext()) {
            mBusinessName.setText(mAccount.info().getBusinessName());
            visibility = View.VISIBLE;
        }
        for (View busView : mBusinessNameViews) {
            if (busView != null) {
                busView.setVisibility(visibility);
            }
        }
    }

    public void updateNotebookInfo(AppAccount account, String notebookGuid, String notebookName,
                                   String workspaceName, boolean linked, int noteType) {
        // A null guid keeps the previous notebook guid, while every other field is overwritten
        // before the views are refreshed.
        if (notebookGuid != null) {
            mNotebookGuid = notebookGuid;
        }
        mNotebookName = notebookName;
        mWorkspaceName = workspaceName;
        mIsLinked = linked;
        mAccount = account;
        mNoteType = noteType;
        updateNotebookViews();
    }

    @Keep
    @RxBusSubscribe
    public void fetchValidSharedPrivilegeList(FetchValidSharedPrivilegeList data) {
        // Only a code-200 response with a data body is handled; anything else leaves the state
        // unchanged. An empty membership list counts as the user owning the share; otherwise the
        // first membership's sharer id is compared with the current user id as strings.
        if (data.getCode() == 200) {
            FetchValidSharedPrivilegeList.DataBean dataBean = data.getData();
            if (dataBean != null) {
                int newSize = dataBean.getMemberships().size();
                if (dataBean.getMemberships().isEmpty()) {
                    mIsOwnerOfNormalShare = true;
                } else {
                    mIsOwnerOfNormalShare = TextUtils.equals(dataBean.getMemberships().get(0).getSharerUserId(),
                            String.valueOf(Global.accountManager().getAccount().getUserId()));
                }
                if (fetchValidSharedCallBack != null) {
                    LOGGER.debug("###### fetchValidSharedPrivilegeList newSize = " + newSize);
                    // The callback gets the membership count on every handled response, even when
                    // it matches the stored count.
                    fetchValidSharedCallBack.success(newSize);
                }
                // The toolbar is refreshed only when the count changes; with a stored count of 2
                // and 3 memberships, 3 is stored and the toolbar refreshed.
                if (newSize != mNoteShareCount) {

                    mNoteShareCount = newSize > 0 ? newSize : 0;

                    if (mFragment != null) {
                        mFragment.refreshToolbar();
                    }
                }
            }

        }
    }

    /**
     * Notified with the membership count each time a successful privilege-list response with data
     * arrives, after ownership has been updated.
     */
    public interface FetchValidSharedCallBack {
        void success(int newSize);

    }

    /**
     * Carries whether the options menu should be rebuilt and which notebook restrictions to apply;
     * null restrictions drop the move-note check from the notebook clickability rule.
     */
    public static final class RefreshResult {
        public final boolean mShouldRefresh;
        @Nullable
        public final NotebookRestrictions mNotebookRestrictions;

        public RefreshResult(boolean shouldRefresh, @Nullable NotebookRestrictions notebookRestrictions) {
            mShouldRefresh = shouldRefresh;
            mNotebookRestrictions = notebookRestrictions;

        }
    }

}
