/*
 * Shows an editable tag dialog that either edits one note's tags or adds a shared set of tags to
 * several notes. newInstance copies known extras into the arguments, onCreate turns them into the
 * old and current tag lists, and onCreateDialog builds the view and starts initAdapters, which
 * loads tag names and linked-notebook restrictions on a worker thread and posts the adapters back
 * through mHandler. Typing a comma, pressing Enter or IME Next, picking an autocomplete entry,
 * tapping a list row or closing a bubble all go through canAddTag, addTag and removeTag, followed
 * by update. On OK, setResult either returns the final list in an Intent or calls the tag update
 * service for each note. On cancel or back, haveTagsChanged decides whether to ask before closing.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.FilterableTagAdapter;
import com.evernote.ui.tags.TagValidator;
import com.evernote.util.ArraysUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.function.Predicate;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * mActivity, getAccount, finishActivity, betterShowDialog and isAttachedToActivity are not
 * declared here, so they come from the parent class. This class also receives the dialog button
 * clicks through onClick.
 */
public class TagEditDialogFragment extends EvernoteDialogFragment
{
    public static final Logger LOGGER = Logger.getLogger(TagEditDialogFragment.class);

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreateDialog to restore the
     * working tag list and whether the list was open.
     */
    public static final String SI_TAG_LIST = "SI_TAG_LIST";
    public static final String SI_IS_LIST_OPEN = "SI_IS_LIST_OPEN";

    public static final int RESULT_CODE_COMPLETE = 1000;
    /**
     * Set on the activity when the user cancels and no tag has changed.
     */
    public static final int RESULT_CODE_CANCELLED = 1001;

    /**
     * Set only in single-note mode. setResult uses a null value here to pick the per-note loop
     * over mMultiNoteGuidList.
     */
    public String mNoteGuid;
    public String mLinkedNotebookGuid;
    /**
     * Filled in by the worker thread in initAdapters. canAddTag treats null as "cannot create
     * tags", so new tags in a linked notebook are refused until this loads.
     */
    public NotebookRestrictions mNotebookRestrictions;

    /**
     * -1 means single-note mode. newInstance forwards the count only when it is above 1.
     */
    public int mNoteCount;
    public ArrayList<String> mMultiNoteGuidList;

    /**
     * Every tag name from the matching provider, loaded on the worker thread. It stays null until
     * loaded, or for good if the query fails, so tagExists returns false and addTag reports every
     * tag as created.
     */
    public List<String> mAllTags;
    /**
     * The working list that the bubble field shows. It is compared against mOldNoteTags, which
     * stays as the baseline for haveTagsChanged and the update service.
     */
    public ArrayList<String> mCurrentNoteTags;
    public ArrayList<String> mOldNoteTags;

    public ListView mListView;
    public TextView mToggleListViewText;
    public LinearLayout mListViewHeader;

    public BubbleField<String> mBubbleField;

    /**
     * Bound to the looper of the thread that constructs the fragment. Worker-thread results are
     * posted through it so that views are touched on that thread.
     */
    public Handler mHandler = new Handler();

    /**
     * True while the full tag list and its header are shown instead of the toggle link. It is kept
     * across recreation.
     */
    public boolean mIsListOpen;

    /**
     * When true, setResult saves the tags itself through the tag update service. Otherwise it only
     * hands the final list back to the caller.
     */
    public boolean mUpdateTags;

    public NoteTagsAdapter mNoteTagsAdapter;

    public String mEntryPointForAnalytics;

    public String mLinkedNotebookName;


    /**
     * Copies only the known keys out of the caller's bundle. With a null bundle no arguments are
     * set, and onCreate then finishes the activity. Example: NOTE_COUNT 3 copies NOTE_GUID_LIST
     * and OLD_TAGS_PREFIX_0 through OLD_TAGS_PREFIX_2.
     */
    public static TagEditDialogFragment newInstance(Bundle bundle)
    {
        final TagEditDialogFragment f = new TagEditDialogFragment();

        if(bundle != null){
            final Bundle newBundle = new Bundle();

            final String key1 = "GUID";
            newBundle.putString(key1,bundle.getString(key1));

            newBundle.putString("LINKED_NOTEBOOK_GUID",bundle.getString("LINKED_NOTEBOOK_GUID"));

            final String key = "TAG_LIST";
            newBundle.putStringArrayList(key,bundle.getStringArrayList(key));

            newBundle.putBoolean("UPDATE_TAGS", bundle.getBoolean("UPDATE_TAGS"));

            // -1 marks single-note mode. A count of 0 or 1 is not forwarded, so onCreate also
            // reads -1 for those and treats them as a single note.
            final int noteCount = bundle.getInt("NOTE_COUNT", -1);
            if (noteCount > 1) {
                newBundle.putInt("NOTE_COUNT", noteCount);

                newBundle.putStringArrayList("NOTE_GUID_LIST", bundle.getStringArrayList("NOTE_GUID_LIST"));

                for (int i = 0; i < noteCount; i++) {
                    final String tagsPref = "OLD_TAGS_PREFIX_" + i;
                    final ArrayList<String> oldTags = bundle.getStringArrayList(tagsPref);
                    // A missing old-tag list is logged and skipped. setResult later skips the note
                    // at the same index.
                    if (oldTags == null) {
                        LOGGER.warn("newInstance - no OLD_TAGS_PREFIX found when transferring extras for i = "+i);
                    } else {
                        newBundle.putStringArrayList(tagsPref, oldTags);
                    }
                }
            }

            f.setArguments(newBundle);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args == null) {
            LOGGER.info("onCreate()::bundle is empty");
            finishActivity();
            return;
        }

        // NOTE_COUNT picks the mode. Single-note mode starts from the note's own tags, while
        // multi-note mode starts from empty lists.
        mNoteCount = args.getInt("NOTE_COUNT", -1);
        if (mNoteCount == -1) {
            mEntryPointForAnalytics = "edit_note_tags";
            mNoteGuid = args.getString("GUID");
            mOldNoteTags = new ArrayList<>();
            ArrayList<String> tagList = args.getStringArrayList("TAG_LIST");
            if (tagList != null) {
                mOldNoteTags.addAll(tagList);
            }
            // A separate copy, so that edits to the working list leave the baseline untouched.
            mCurrentNoteTags = new ArrayList<>(mOldNoteTags);
        } else {
            mEntryPointForAnalytics = "notes_selected_menu";
            mMultiNoteGuidList = args.getStringArrayList("NOTE_GUID_LIST");
            if (mMultiNoteGuidList == null) {
                mMultiNoteGuidList = new ArrayList<>();
            }

            // If multiple notes being tagged, the initial tag list is always empty.
            mCurrentNoteTags = new ArrayList<>();
            mOldNoteTags = new ArrayList<>();
        }

        mLinkedNotebookGuid = args.getString("LINKED_NOTEBOOK_GUID");
        // The list starts open. A saved state in onCreateDialog can override this.
        mIsListOpen = true;
        mUpdateTags = args.getBoolean("UPDATE_TAGS");
    }

    /**
     * Matches without regard to case and removes only the first match, so removing "Work" also
     * removes a stored "work". Analytics is logged only when something was actually removed.
     */
    public void removeTag(String tag)
    {
        for (Iterator<String> iterator = mCurrentNoteTags.iterator(); iterator.hasNext(); ) {
            String currentTag = iterator.next();
            if (tag.equalsIgnoreCase(currentTag)) {
                GATracker.trackDataWarehouseEvent("note-tagged", mEntryPointForAnalytics, "tag_removed");
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Checks in order: the validator's message, then the 100-tag limit, then the linked-notebook
     * rule. That rule refuses a name missing from mAllTags unless restrictions have loaded and
     * allow creating tags. An error is shown as a toast only while the fragment is attached, and
     * the method returns true only when no error was found.
     */
    public boolean canAddTag(String tag)
    {
        Context context = Evernote.getEvernoteApplicationContext();
        String errorMessage = TagValidator.validateTag(mActivity, tag);
        if (errorMessage == null) {
            if (!canAddMoreTags()) {
                errorMessage = context.getString(R.string.too_many_tags_on_note);
            } else if (mLinkedNotebookGuid != null && !tagExists(tag)) {
                if (mNotebookRestrictions == null || mNotebookRestrictions.isNoCreateTags()) {
                    errorMessage = context.getString(R.string.tag_dne);
                }
            }
        }

        if (errorMessage != null) {
            if (isAttachedToActivity()) {
                ToastUtils.showToast(errorMessage, Toast.LENGTH_SHORT);
            }
        }

        return errorMessage == null;
    }

    public boolean canAddMoreTags()
    {
        // The cap on the working list: with 99 tags one more is allowed, with 100 it is refused.
        return mCurrentNoteTags.size() < 100;
    }

    /**
     * Ignores names already present, regardless of case. It does not check the limit; callers do
     * that first. Analytics calls it "added" when the exact name is in mAllTags and "created"
     * otherwise.
     */
    public void addTag(String tag)
    {
        if (!hasTag(tag)) {

            if (mAllTags != null && mAllTags.contains(tag)) {
                GATracker.trackDataWarehouseEvent("note-tagged", mEntryPointForAnalytics, "tag_added");
            } else {
                GATracker.trackDataWarehouseEvent("note-tagged", mEntryPointForAnalytics, "tag_created");
            }

            mCurrentNoteTags.add(tag);
        }
    }

    /**
     * Always returns true so the editor action counts as handled. Text is cleared only when the
     * tag was accepted, which leaves a rejected entry in place for the user to correct.
     */
    public boolean createBubble(TextView textView)
    {
        String text = textView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return true;
        }

        if (canAddTag(text)) {
            addTag(text);
            update();
            textView.setText("");
        }
        return true;
    }

    /**
     * Pushes the working list into the bubble field and refreshes the list adapter, whose rows
     * read membership through noteHasTag. The adapter is null until the worker thread has built
     * it.
     */
    public void update()
    {
        mBubbleField.setItems(mCurrentNoteTags);
        mBubbleField.update();
        if (mNoteTagsAdapter != null) {
            mNoteTagsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when a bubble's close action fires: it removes that tag and redraws.
     */
    public final BubbleField.BubbleActionListener<String> mOnCloseBubbleListener = new BubbleField.BubbleActionListener<String>()
    {

        @Override
        public void onAction(String item, View view)
        {
            removeTag(item);
            update();
        }

    };

    /**
     * In multi-note mode, adding any tag counts as a change. Otherwise a size difference counts,
     * and then every old tag must still be present, ignoring case. Example: old [a, b] and current
     * [a, c] have equal sizes, but b is gone, so the result is true. Old [A] with current [a]
     * gives false.
     */
    public boolean haveTagsChanged()
    {
        if (mNoteCount > 1 && mCurrentNoteTags != null && mCurrentNoteTags.size() > 0) {

            // Since multiple notes are being tagged, the only things we need to do is make sure the user has
            // added at least one tag.
            return true;

        } else if (mOldNoteTags != null && mCurrentNoteTags != null && mOldNoteTags.size() != mCurrentNoteTags.size()) {
            return true;
        }

        if (!ArraysUtil.isEmpty(mOldNoteTags)) {
            for (String tag : mOldNoteTags) {
                if (!hasTag(tag)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null or empty input is never reported as present.
     */
    public boolean hasTag(String tag)
    {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }

        //two tags that differ only in capitalization do not cause problems
        for (String currentTag : mCurrentNoteTags) {
            if (tag.equalsIgnoreCase(currentTag)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Finds the views and sets the bubble items before initAdapters and setListeners run. Saved
     * state is applied afterwards and replaces the working list. Listeners read mCurrentNoteTags
     * when they fire, so they see the restored list.
     */
    @NonNull
    @Override public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        String title = mActivity.getString(R.string.redesign_edit_tags_title);
        String subTitle = mActivity.getString(R.string.redesign_edit_tags_subtitle);
        int textSize18 = mActivity.getResources().getDimensionPixelSize(R.dimen.size_18_sp);
        int textSize12 = mActivity.getResources().getDimensionPixelSize(R.dimen.size_12_sp);

        // Builds an 18sp title and a 12sp subtitle in separate colors.
        SpannableString ssTitle, sSubTitle;
        ssTitle = new SpannableString(title);
        ssTitle.setSpan(new AbsoluteSizeSpan(textSize18),0,title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssTitle.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_33)),0,title.length(),0);
        sSubTitle = new SpannableString(subTitle);
        sSubTitle.setSpan(new AbsoluteSizeSpan(textSize12),0,subTitle.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sSubTitle.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_a6)),0,subTitle.length(),0);
        TextUtils.concat(ssTitle, " ", sSubTitle);

        View v = mActivity.getLayoutInflater().inflate(R.layout.tag_edit_layout, null);
        builder.setView(v);

        mBubbleField = (BubbleField<String>) v.findViewById(R.id.bubble_field);
        mBubbleField.setItems(mCurrentNoteTags);
        mListViewHeader = (LinearLayout) v.findViewById(R.id.list_title_container);
        mListView = (ListView) v.findViewById(2131363336);

        mToggleListViewText = (TextView) v.findViewById(R.id.toggle_list);
        // For personal notes the toggle text is set here. For a linked notebook it is set later by
        // initAdapters, once the notebook name is known. If underlining fails, the plain string is
        // used instead.
        if(mLinkedNotebookGuid == null){
            try {
                String personalTagsText = mActivity.getString(R.string.select_personal_tags);
                SpannableString toggleText = new SpannableString(personalTagsText);
                toggleText.setSpan(new UnderlineSpan(), 0, toggleText.length(), 0);
                mToggleListViewText.setText(toggleText);
            } catch (Exception ex) {
                mToggleListViewText.setText(R.string.select_personal_tags);
            }
        }

        // Both buttons report to this fragment's onClick.
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.cancel, this);

        initAdapters();

        setListeners();

        // After recreation, the saved list becomes the working list and the list's open state is
        // restored.
        if (savedInstanceState != null) {
            mIsListOpen = savedInstanceState.getBoolean(SI_IS_LIST_OPEN, false);
            ArrayList<String> list = savedInstanceState.getStringArrayList(SI_TAG_LIST);
            if (list != null) {
                mCurrentNoteTags = list;
                mBubbleField.setItems(list);
            }
        }

        // When the list is open, the toggle link is hidden and the list with its header is shown.
        // Otherwise the layout's default visibility stays.
        if (mIsListOpen) {
            mToggleListViewText.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListViewHeader.setVisibility(View.VISIBLE);
        }

        builder.setOnKeyListener(mKeyListener);
        // Not cancelable, so the back key is left to mKeyListener, which may ask for confirmation
        // before closing.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        // The buttons exist only once the dialog is shown, so styling happens here. Replacing the
        // negative button's click listener keeps the dialog open while handleDiscardClicked
        // decides what to do.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override public void onShow(DialogInterface d)
            {
                Button pos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if(pos != null){
                    pos.setTextColor(getResources().getColor(R.color.redesign_color_green));
                }

                Button neg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (neg != null) {
                    neg.setTextColor(getResources().getColor(R.color.redesign_color_green));
                    ViewGroup parent = (ViewGroup) neg.getParent();
                    if (parent != null) {
                        parent.setBackgroundColor(getResources().getColor(com.obnevio.album.R.color.white));
                    }
                    neg.setOnClickListener(new View.OnClickListener(){
                        @Override public void onClick(View v)
                        {
                            handleDiscardClicked();
                        }
                    });
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState)
    {

        // Only a shown dialog has a window to adjust. Resizing keeps the bubble field and list
        // usable above the keyboard.
        if (getShowsDialog() && getDialog() != null) {
            Window window = getDialog().getWindow();
            // Resize the dialog when the keyboard is shown
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The negative button's own listener, set in onShow, normally handles that press before
        // this switch is reached.
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                handleDoneClicked();
                break;
            case Dialog.BUTTON_NEGATIVE:
                handleDiscardClicked();
                break;
        }
    }

    public void handleDiscardClicked()
    {
        // Unsaved changes lead to the confirmation dialog with id 1. With no changes, the activity
        // gets RESULT_CODE_CANCELLED and finishes.
        if (haveTagsChanged()) {
            betterShowDialog(1);
        } else {
            mActivity.setResult(RESULT_CODE_CANCELLED, null);
            finishActivity();
        }
    }

    public final void handleDoneClicked()
    {
        // clear out bubble field text
        String text = mBubbleField.getText().toString().trim();
        // Text still typed in the field becomes a tag if it passes canAddTag. The field is cleared
        // either way, and update is not called because the activity finishes next.
        if (!TextUtils.isEmpty(text)) {
            if (canAddTag(text)) {
                addTag(text);
            }

            mBubbleField.setText("");
        }
        setResult();
        finishActivity();
    }

    public final void setResult()
    {
        // Without mUpdateTags the caller receives the final list under "TAGS" and stores it
        // itself.
        if (!mUpdateTags) {
            //If we don't update the tags here, we should pass back what the final list of tags is.
            Intent resultIntent = new Intent().putStringArrayListExtra("TAGS", mCurrentNoteTags);
            mActivity.setResult(Activity.RESULT_OK, resultIntent);
        } else {
            if (mNoteGuid != null) {
                mActivity.getAccount().tags()
                        .invokeTagUpdateService(mActivity, mNoteGuid, mOldNoteTags, mCurrentNoteTags,
                        mLinkedNotebookGuid);
            } else {
                // Multi-note mode: i follows each note's position in the arguments, and it
                // advances even when a note is skipped. Each note gets the shared tags followed by
                // its own old tags. Example: current [x] and old [y] give [x, y], sent together
                // with old [y].
                int i = 0;
                Bundle args = getArguments();
                for (String noteGuid : mMultiNoteGuidList) {
                    ArrayList<String> oldTagList = args.getStringArrayList("OLD_TAGS_PREFIX_" + i);
                    if (oldTagList == null) {
                        LOGGER.warn("setResult - no OLD_TAGS_PREFIX found for i = " + i);
                        i++;
                        continue;
                    }
                    // Cloned, so adding one note's old tags never changes mCurrentNoteTags for the
                    // next note.
                    ArrayList<String> tagList = (ArrayList<String>) mCurrentNoteTags.clone();
                    tagList.addAll(oldTagList);
                    mActivity.getAccount().tags()
                            .invokeTagUpdateService(mActivity, noteGuid, oldTagList, tagList, mLinkedNotebookGuid);
                    i++;
                }
            }
        }
    }

    /**
     * Provider queries run on a new thread, and views are changed only through runnables posted to
     * mHandler. A failed linked-notebook lookup or tag query returns early, leaving the adapters
     * unset and mAllTags null.
     */
    public final void initAdapters()
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {

                boolean isLinkedNotebookInBusiness = false;
                if (mLinkedNotebookGuid != null) {

                    Cursor cursor = null;
                    try {
                        // Columns are read by position: 0 share name, 1 permissions, 2 business
                        // id.
                        cursor = getAccount().getQueryHelper().query(
                                EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                new String[]{"share_name", "permissions", "business_id"},
                                "guid = ?", new String[]{mLinkedNotebookGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            mLinkedNotebookName = cursor.getString(0);
                            mNotebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(cursor.getInt(1));
                            int businessId = cursor.getInt(2);
                            // Counted as a business notebook only when the id is positive and the
                            // account reports it as the user's business.
                            isLinkedNotebookInBusiness = (mActivity != null && mActivity.getAccount().info().isUserBusinessId(businessId)) && (businessId > 0);
                        }
                    } catch (Exception e) {
                        LOGGER.error("Failed to get linked notebook name and permissions.", e);
                        return;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // Copied to a final local so the posted runnable can capture it.
                    final boolean isBusiness = isLinkedNotebookInBusiness;
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The runnable may run after the fragment has left its activity, so it
                            // checks before touching views.
                            if (isAttachedToActivity() && mToggleListViewText != null) {
                                if (isBusiness) {
                                    setToggleText(mActivity.getString(R.string.select_business_tags));
                                } else {
                                    setToggleText(mActivity.getString(R.string.select_tags_in_notebook, mLinkedNotebookName));
                                }
                            }
                        }

                        private void setToggleText(String text)
                        {
                            try {
                                SpannableString toggleText = new SpannableString(text);
                                toggleText.setSpan(new UnderlineSpan(), 0, toggleText.length(), 0);
                                mToggleListViewText.setText(toggleText);
                            } catch (Exception ex) {
                                mToggleListViewText.setText(text);
                            }
                        }
                    });
                }

                try {
                    mAllTags = getAllTags(isLinkedNotebookInBusiness);
                } catch (Exception ex) {
                    LOGGER.error("Query of all tags failed.", ex);
                    return;
                }
                // Both adapters are built on the worker thread. They are attached on the handler's
                // thread only if the fragment is still attached.
                mNoteTagsAdapter = new NoteTagsAdapter(mActivity, mAllTags, noteHasTag);

                final FilterableTagAdapter autocompAdapter = new FilterableTagAdapter(mActivity, mActivity.getAccount(), mLinkedNotebookGuid, isLinkedNotebookInBusiness);

                mHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (isAttachedToActivity()) {
                            mBubbleField.setAdapter(autocompAdapter);
                            mListView.setAdapter(mNoteTagsAdapter);
                        }
                    }

                });
            }
        }).start();
    }

    public final void setListeners()
    {

        // Tapping the toggle link opens the tag list and records that, so the state survives
        // recreation.
        mToggleListViewText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mToggleListViewText.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mListViewHeader.setVisibility(View.VISIBLE);
                mIsListOpen = true;
            }
        });

        mBubbleField.setActionListener(mOnCloseBubbleListener);
        mBubbleField.setOnEditorActionListener(mOnEditorActionListener);
        mBubbleField.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                TextView tv = (TextView) v;
                // Only key-down events are handled, so each press acts once.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                // Enter consumes the key even when the tag is rejected. The text is cleared only
                // when the tag is accepted.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String text = tv.getText().toString();
                    if (!TextUtils.isEmpty(text) && canAddTag(text)) {
                        addTag(text);
                        tv.setText("");
                        update();
                    }

                    return true;
                }
                // Delete in an empty field removes the last bubble. Otherwise the key passes on to
                // normal editing.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (TextUtils.isEmpty(tv.getText()) && !mCurrentNoteTags.isEmpty()) {
                        mCurrentNoteTags.remove(mCurrentNoteTags.size() - 1);
                        update();
                        return true;
                    }
                    return false;
                }

                return false;
            }
        });

        mBubbleField.addTextChangedListener(mTextWatcher);

        // Autocomplete picks are checked only against the tag limit, not against canAddTag. The
        // field is cleared whether or not the tag was added.
        mBubbleField.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView , View view , int which , long id)
            {
                if (adapterView == null) {
                    return;
                }

                Object itemObj = adapterView.getItemAtPosition(which);
                String item = itemObj == null ? null : itemObj.toString();

                if (item != null) {

                    if (canAddMoreTags()) {
                        addTag(item);
                        update();
                    } else {
                        ToastUtils.showToast(R.string.too_many_tags_on_note);
                    }
                    mBubbleField.setText("");
                }

            }

        });

        // Reads the tag name from the row's ViewHolder and toggles membership. At the limit, an
        // absent tag gets a toast instead of being added.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                NoteTagsAdapter.ViewHolder holder = (NoteTagsAdapter.ViewHolder) view.getTag();
                final String tag = holder.title.getText().toString();

                if (noteHasTag.apply(tag)) {
                    removeTag(tag);
                } else {
                    if (canAddMoreTags()) {
                        addTag(tag);
                    } else {
                        ToastUtils.showToast(R.string.too_many_tags_on_note);
                    }
                }

                update();
            }

        });
    }

    /**
     * Given to NoteTagsAdapter so each row can ask whether its tag is in the working list.
     */
    public final Predicate<String> noteHasTag = new Predicate<String>()
    {
        @Override
        public boolean apply(final String input)
        {
            return hasTag(input);
        }
    };

    /**
     * Picks a source: personal tags when no linked notebook is set, business tags for a business
     * notebook, or linked tags filtered by this notebook's guid. Names only, sorted in localized
     * ascending order. Called on the worker thread.
     */
    public List<String> getAllTags(boolean isLinkedNotebookInBusiness)
    {
        ENQueryBuilder.QH queryBuilder = ENQueryBuilder.qh();
        if (mLinkedNotebookGuid == null) {
            queryBuilder.source(EvernoteContract.Tags.CONTENT_URI)
                    .projection("name")
                    .sortOrder("name COLLATE LOCALIZED ASC");
        } else {
            if(isLinkedNotebookInBusiness){
                queryBuilder.source(EvernoteContract.BusinessTags.CONTENT_URI);
            }else{
                queryBuilder.source(EvernoteContract.LinkedTags.CONTENT_URI)
                        .select("linked_notebook_guid", mLinkedNotebookGuid);
            }
            queryBuilder.projection("name")
                    .sortOrder("name COLLATE LOCALIZED ASC");
        }

        return queryBuilder.fetch(mActivity.getAccount()).toList(Converter.STRING);
    }

    public final boolean tagExists(final String tag)
    {
        // Returns false while mAllTags is null, so in a linked notebook every name counts as new
        // until the load finishes.
        return mAllTags != null && mAllTags.contains(tag);
    }

    public final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener()
    {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
        {
            // Only IME Next turns the text into a bubble. Other actions return false and get
            // default handling.
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    return createBubble(textView);

                default:
            }

            return false;
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher()
    {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // if user types comma break it into bubble
            int indx = -1;
            for (int i = 0; i < editable.length(); i++) {
                if (editable.charAt(i) == ',') {
                    indx = i;
                    break;
                }
            }

            if (indx >= 0) {
                TextView tagText = mBubbleField.getTextView();
                tagText.setText(editable.subSequence(0, indx));

                createBubble(tagText);
            }
        }

    };

    public DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // Back closes at once only when the tags are unchanged and the field is empty.
            // Otherwise it shows the confirmation dialog with id 1. Any other key is left
            // unconsumed.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Editable text = mBubbleField.getText();

                    // Prompt the user to discard changes if changes detected.
                    if (!haveTagsChanged() && TextUtils.isEmpty(text)) {

                        finishActivity();

                    } else {
                        betterShowDialog(1);
                    }
                    break;

                default:
                    return false;
            }

            return true;
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // The platform title divider and title views are looked up by name when the dialog starts.
        // Either may be missing, hence the null and instanceof checks.
        final int dividerId = mActivity.getResources().getIdentifier("android:id/titleDivider", null, null);
        final View divider = getDialog().findViewById(dividerId);

        if (divider != null) {
            divider.setBackgroundColor(mActivity.getResources().getColor(R.color.redesign_color_green));
        }

        final int titleId = mActivity.getResources().getIdentifier("android:id/alertTitle", null, null);
        final View titleView = getDialog().findViewById(titleId);

        if (titleView instanceof TextView) {
            ((TextView) titleView).setTypeface(EvernoteFont.ROBOTO_REGULAR.getTypeface(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the working list and the list's open state for onCreateDialog to restore.
        outState.putStringArrayList(SI_TAG_LIST, mCurrentNoteTags);
        outState.putBoolean(SI_IS_LIST_OPEN, mIsListOpen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Records a page view on every resume, not only on the first display.
        GATracker.trackPageView("/tagPicker");
    }

    @Override
    public void onDestroy()
    {
        // Detaches the adapter from the list view before the fragment is destroyed.
        if (mListView != null) {
            mListView.setAdapter(null);
        }

        super.onDestroy();
    }
}
