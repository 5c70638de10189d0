/*
 * Shows and stores, per signed-in account, how each of four sticker types is handled: which
 * notebook and tag it maps to, and whether its notebook, reminder and tag options are on. Settings
 * live in a per-account SharedPreferences file under keys made from the sticker id plus a suffix.
 * The synchronized static update methods write them, and getPostitInfoMap reads them back, repairs
 * stale entries and fills in defaults. onCreate shows a progress dialog and calls renderView,
 * whose background task loads the map and then builds one table cell per sticker with three
 * switches and two clickable pickers. A picker click records the sticker and selection type in
 * fields, and onActivityResult uses those fields to update the label and preferences; the fields
 * are kept across recreation in the saved-instance bundle.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.pagecam.PageCamPostIt;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lockable settings screen. Its mutable fields are shared by the click listeners, the background
 * task's callback and onActivityResult, so a picker's fields must be set before it starts and
 * cleared after its result is handled.
 */
public class PostItSettingsActivity extends LockableActivity {

    public static final Logger LOGGER = Logger.getLogger(PostItSettingsActivity.class);

    /**
     * Suffix of the per-account preferences file name; getPostItSettingsPreferences puts the user
     * id and an underscore in front of it.
     */
    public static final String POSTIT_PREF = "postit";

    /**
     * Boolean key set true by every per-sticker update method except the two GUID rewrites.
     * getPostitInfoMap treats its absence as no settings written yet, and in that case shows all
     * three options on for the first sticker.
     */
    public static final String POSTIT_PREF_SETTINGS = "postit_settings";

    /**
     * Per-sticker key suffixes: the sticker id is put in front, so an id of 3 would give the key
     * "3_nbguid".
     */
    public static final String POSTIT_PREF_NB_GUID = "_nbguid";

    public static final String POSTIT_PREF_NB_LINKED = "_nblinked";
    
    public static final String POSTIT_PREF_NB_BUSINESS = "_nbbusiness";

    public static final String POSTIT_PREF_TAG_GUID = "_tagguid";

    public static final String POSTIT_PREF_TAG_LINKED = "_taglinked";

    /**
     * Keys for the three per-sticker switches; a missing key reads as false everywhere in this
     * class.
     */
    public static final String POSTIT_PREF_REMINDER_ON = "_reminder_on";

    public static final String POSTIT_PREF_NB_ON = "_nb_on";

    public static final String POSTIT_PREF_TAG_ON = "_tag_on";

    public static final int DLG_TAG_LIST = 2;

    /**
     * Managed dialog id that onCreateDialog maps to the progress dialog.
     */
    public static final int DLG_PROGRESS = 3;

    /**
     * Saved-instance keys for a picker that is still open, restored in onCreate so that
     * onActivityResult still knows which sticker the result is for after recreation.
     */
    public static final String SI_SELECTION_TYPE = "SI_SELECTION_TYPE";

    public static final String SI_STICKER_ID = "SI_STICKER_ID";

    public static final String SI_CURRENT_SELECTION = "SI_CURRENT_SELECTION";
    
    public static final String SI_TRANSIENT_NB_GUID = "SI_TRANSIENT_NB_GUID";

    /**
     * Request codes that onActivityResult dispatches on.
     */
    public static final int REQUEST_CODE_CHOOSE_NOTEBOOK = 1000;

    public static final int REQUEST_CODE_CHOOSE_TAG = 1001;

    // view ids given to the switches added to each sticker view
    public static final int NB_SWITCH_ID = 1000;

    public static final int REMINDER_SWITCH_ID = 1001;

    public static final int TAG_SWITCH_ID = 1002;

    /**
     * Value of mCurrentSelectionType while a notebook is being chosen; a tag choice uses the
     * literal 2 instead.
     */
    public static final int NOTEBOOK_OPTIONS = 1;
    
    /**
     * Sticker ids in display order. getPostitInfoMap, buildMapfromBundle and compareStickers all
     * follow this order, and renderView pairs the n-th sticker with the n-th entry of the name and
     * background resource arrays.
     */
    public static final int[] POST_IT_IDS = { PageCamPostIt.ELEC_YELLOW.getValue(), PageCamPostIt.NEON_PINK.getValue(),
            PageCamPostIt.ELEC_BLUE.getValue(), PageCamPostIt.LIMEADE.getValue() };
    
    /**
     * Assigned only once the background load succeeds; the picker listeners and onActivityResult
     * look stickers up here by id.
     */
    public Map<Integer, PostItInfo> mPostItInfoMap;

    /**
     * Kept so that getProgressDialog and hideProgressDialog can reach the current dialog instance.
     */
    public ProgressDialog mProgressDialog;

    /**
     * -1 means no picker is open. The click listeners set it, onCreate restores it from saved
     * state, and onActivityResult resets it after a handled result.
     */
    public Integer mCurrentStickerId = -1;

    public Integer mCurrentSelectionType = -1;

    public Integer mCurrentSelectedPos = -1;

    /**
     * Notebook GUID the sticker had when the notebook picker opened; a result with the same GUID
     * is ignored.
     */
    public String mTransientNBGuid;

    /**
     * Label views of the sticker being edited; onActivityResult writes the chosen name into them.
     * On a fresh instance they start null and renderView sets them again from the restored sticker
     * id.
     */
    public TextView mCurrentTagTextView;

    public TextView mCurrentNotebookTextView;

    public View mMainView;

    /**
     * Columns per table row, worked out in onPostExecute from the measured section width.
     */
    public int mMaxColumns;

    /**
     * Relative path added to the account's own service URL for China-profile accounts; every other
     * account opens the absolute address below.
     */
    public static final String POSTIT_GETTING_STARTED_URL = "/partner/postitbrand/guide/";

    public static final String POSTIT_GETTING_STARTED_NEW_URL = "https://help.evernote.com/hc/articles/209129077?layout=tight";

    /**
     * Tag label view per sticker id, filled in by renderView so the notebook path can reach the
     * same sticker's tag label when it has to reset it.
     */
    public HashMap<Integer, TextView> mTagViews = new HashMap<Integer, TextView>();

    public View.OnClickListener mTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The view tag on the clicked layout is the sticker id set in renderView. findViewById
            // searches only that layout's subtree, so the label it finds belongs to this sticker.
            final Integer stickerId = (Integer) v.getTag();
            mCurrentTagTextView = (TextView) v.findViewById(R.id.postit_tag_association);
            mCurrentStickerId = stickerId;
            String tagName = mCurrentTagTextView.getText().toString();

            Intent intent = new Intent(PostItSettingsActivity.this, SimpleTagSelectionActivity.class);
            final PostItInfo info = mPostItInfoMap.get(mCurrentStickerId);
            // Scopes the tag picker to the sticker's notebook. A business notebook passes the
            // business id, a linked notebook passes its GUID, and a personal one passes neither.
            // With no notebook, business-only accounts still get the business id.
            if (info != null) {
                if (!TextUtils.isEmpty(info.getNotebookGuid())) {
                    if (info.getNotebookBusiness()) {
                        intent.putExtra("BUSINESS_ID", getAccount().info()
                                .getBusinessId());
                    } else if (info.getNotebookLinked()) {
                        intent.putExtra("LINKED_NOTEBOOK_GUID",
                                info.getNotebookGuid());
                    }
                } else {
                    if (getAccount().info().isUserBusinessOnlyAccount()) {
                        intent.putExtra("BUSINESS_ID", getAccount().info()
                                .getBusinessId());
                    }
                }
            }

            intent.putExtra("SELECTED_TAG", tagName);
            // 2 marks a tag choice; renderView and onSaveInstanceState rely on this value.
            mCurrentSelectionType = 2;
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_TAG);

            GATracker.trackEvent(GA_SETTINGS_CATEGORY, GA_ACTION, GA_LABEL_CHOOSE_TAG, 0);
        }
    };

    public View.OnClickListener mNotebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Integer stickerId = (Integer) v.getTag();

            mCurrentNotebookTextView = (TextView) v.findViewById(R.id.postit_nb_association);
            // The tag label is captured as well, because a notebook change can reset the tag in
            // onActivityResult.
            mCurrentTagTextView = mTagViews.get(stickerId);
            final PostItInfo info = mPostItInfoMap.get(stickerId);
            // Remembers the current notebook so that picking the same one is a no-op. The lookup
            // relies on mPostItInfoMap holding the sticker, which is true because this listener is
            // attached only after onPostExecute stores the map.
            mTransientNBGuid = info.mNotebookGuid;
            mCurrentStickerId = stickerId;
            mCurrentSelectionType = NOTEBOOK_OPTIONS;

            final Intent intent = new Intent(PostItSettingsActivity.this, NotebookPickerActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_NOTEBOOK);

            GATracker.trackEvent(GA_SETTINGS_CATEGORY, GA_ACTION, GA_LABEL_CHOOSE_NB, 0);
        }
    };

    /**
     * Category and action shared by every tracking event on this screen; the labels below tell the
     * events apart.
     */
    public static final String GA_SETTINGS_CATEGORY = "account";

    public static final String GA_ACTION = "post_it_settings";

    public static final String GA_LABEL_CLICK_GETTING_STARTED = "click_getting_started";

    public static final String GA_LABEL_REMINDER_ONOFF = "reminder_onoff";

    public static final String GA_LABEL_NB_ONOFF = "notebook_onoff";

    public static final String GA_LABEL_CHOOSE_NB = "choose_notebook";

    public static final String GA_LABEL_CHOOSE_TAG = "choose_tag";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this step comes before
        // super.onCreate and setContentView.
        if (TabletUtil.isTablet()) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        LOGGER.debug("onCreate()");
        super.onCreate(savedInstanceState);

        // Restores an open picker's state so renderView can find its label views again.
        if (savedInstanceState != null) {
            mCurrentSelectionType = savedInstanceState.getInt(SI_SELECTION_TYPE, -1);
            mCurrentStickerId = savedInstanceState.getInt(SI_STICKER_ID, -1);
            mCurrentSelectedPos = savedInstanceState.getInt(SI_CURRENT_SELECTION, -1);
            mTransientNBGuid = savedInstanceState.getString(SI_TRANSIENT_NB_GUID);

        }
        final LayoutInflater layoutInflater = getLayoutInflater();
        // Kept in mMainView so that renderView and its task can look up child views later.
        mMainView = layoutInflater.inflate(R.layout.postit_screen, null, false);
        setContentView(mMainView);

        // removeDialog drops any cached managed dialog, so showDialog calls onCreateDialog again
        // and gets a new progress dialog instead of a stale one.
        removeDialog(DLG_PROGRESS);
        showDialog(DLG_PROGRESS);
        // Starts the background load; the progress dialog stays up until the task's onPostExecute
        // hides it.
        renderView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LOGGER.info("onSaveInstanceState()");

        // Picker state is written only while a picker is open, so a restore without these keys
        // falls back to -1.
        if (mCurrentSelectionType != -1) {
            outState.putInt(SI_SELECTION_TYPE, mCurrentSelectionType);
            outState.putInt(SI_STICKER_ID, mCurrentStickerId);
            outState.putInt(SI_CURRENT_SELECTION, mCurrentSelectedPos);
        }
        
        if(mTransientNBGuid != null) {
            outState.putString(SI_TRANSIENT_NB_GUID, mTransientNBGuid);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Returns null while the screen is finishing, so no dialog is created for a window that is
        // closing.
        if (this.isFinishing()) {
            LOGGER.error("onCreateDialog()::activity exited");
            return null;
        }
        switch (id) {
            case DLG_PROGRESS:
                return getProgressDialog();
        }
        return null;
    }

    /**
     * Builds a new indeterminate dialog on each call and dismisses an older one that is still
     * showing. Cancelling it, by back or by a touch outside, removes it and finishes the screen,
     * so leaving the dialog also leaves the settings.
     */
    public final Dialog getProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
        mProgressDialog = new ProgressDialog(this);

        String message = getString(R.string.processing);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LOGGER.debug("finishing activity cancelled");
                PostItSettingsActivity.this.removeDialog(DLG_PROGRESS);
                PostItSettingsActivity.this.finish();
            }

        });
        return mProgressDialog;
    }

    @Override
    @Deprecated
    public View getCustomView() {
        return null;
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.postit_settings_title);
    }

    /**
     * Counts a page view each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/postItSettings");
    }

    /**
     * One preferences file per account, named by user id: a user id of 42 gives the file
     * "42_postit". It uses the application context, so static callers with no activity can use it
     * too.
     */
    public static SharedPreferences getPostItSettingsPreferences(@NonNull AppAccount account) {
        SharedPreferences preferences = Evernote.getEvernoteApplicationContext().getSharedPreferences(
                account.getUserId() + "_" + POSTIT_PREF, Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * Rewrites every sticker whose stored notebook GUID equals oldnbGuid to newnbGuid. The editor
     * is created only on the first match, so nothing is written when no sticker matches, including
     * when oldnbGuid is null. Like the other update methods it is synchronized on the class, so
     * two callers cannot interleave their reads and commits.
     */
    public static synchronized void updateNotebookGuid(@NonNull AppAccount account, String oldnbGuid,
                                                       String newnbGuid) {
        final SharedPreferences preferences = getPostItSettingsPreferences(account);

        SharedPreferences.Editor prefEditor = null;
        String nbGuid;
        for (int id : POST_IT_IDS) {
            String key = id + POSTIT_PREF_NB_GUID;
            nbGuid = preferences.getString(key, null);
            if (nbGuid != null) {
                if (nbGuid.equals(oldnbGuid)) {
                    if (prefEditor == null) {
                        prefEditor = preferences.edit();
                    }
                    LOGGER.debug("postit: id = " + id + " replaced nbguid = " + oldnbGuid + " with " + newnbGuid);
                    prefEditor.putString(key, newnbGuid);
                }
            }
        }

        if (prefEditor != null) {
            // commit writes synchronously, so the new values are stored by the time the method
            // returns.
            prefEditor.commit();
        }
    }

    /**
     * Same as updateNotebookGuid, but for each sticker's tag GUID key.
     */
    public static synchronized void updateTagGuid(@NonNull AppAccount account, String oldtagGuid, String newtagGuid) {
        final SharedPreferences preferences = getPostItSettingsPreferences(account);

        SharedPreferences.Editor prefEditor = null;
        String tagGuid;
        for (int id : POST_IT_IDS) {
            String key = id + POSTIT_PREF_TAG_GUID;
            tagGuid = preferences.getString(key, null);
            if (tagGuid != null) {
                if (tagGuid.equals(oldtagGuid)) {
                    if (prefEditor == null) {
                        prefEditor = preferences.edit();
                    }
                    LOGGER.debug("postit: id = " + id + " replaced tag_guid = " + oldtagGuid + " with " + newtagGuid);
                    prefEditor.putString(key, newtagGuid);
                }
            }
        }

        if (prefEditor != null) {
            prefEditor.commit();
        }
    }

    /**
     * Stores one sticker's notebook GUID and its linked and business flags, marks settings as
     * written, and copies the values, name included, into info when info is given. The name itself
     * is not stored; getPostitInfoMap looks it up again from the GUID. A null GUID reads back as
     * null, which clears the mapping.
     */
    public static synchronized void updateNotebook(@NonNull AppAccount account, int sticker_id, String nbGuid,
                                                   boolean isLinked, boolean isBusiness, String nbName, PostItInfo info) {
        final SharedPreferences preferences = getPostItSettingsPreferences(account);

        // Despite its name, this flag is true once any settings have been written; the first
        // update sets it.
        boolean isFirstTimeUse = preferences.getBoolean(POSTIT_PREF_SETTINGS, false);

        final android.content.SharedPreferences.Editor prefEditor = preferences.edit();

        if (!isFirstTimeUse) {
            prefEditor.putBoolean(POSTIT_PREF_SETTINGS, true);
        }

        prefEditor.putString(sticker_id + POSTIT_PREF_NB_GUID, nbGuid).putBoolean(
                sticker_id + POSTIT_PREF_NB_LINKED, isLinked).putBoolean(
                sticker_id + POSTIT_PREF_NB_BUSINESS, isBusiness);

        prefEditor.commit();

        if (info != null) {
            info.setNotebookGuid(nbGuid);
            info.setNotebookLinked(isLinked);
            info.setNotebookBusiness(isBusiness);
            info.setNotebookName(nbName);
        }
    }

    /**
     * Stores one sticker's tag GUID and linked flag, marks settings as written, and copies GUID,
     * flag and name into info when info is given. As with notebooks, the tag name is looked up
     * again on load rather than stored.
     */
    public static synchronized void updateTag(@NonNull AppAccount account, int sticker_id, String tagGuid,
                                              boolean isLinked, String tagName, PostItInfo info) {
        final SharedPreferences preferences = getPostItSettingsPreferences(account);

        boolean isFirstTimeUse = preferences.getBoolean(POSTIT_PREF_SETTINGS, false);
        final android.content.SharedPreferences.Editor prefEditor = preferences.edit();

        if (!isFirstTimeUse) {
            prefEditor.putBoolean(POSTIT_PREF_SETTINGS, true);
        }

        prefEditor.putString(sticker_id + POSTIT_PREF_TAG_GUID, tagGuid).putBoolean(
                sticker_id + POSTIT_PREF_TAG_LINKED, isLinked);

        prefEditor.commit();

        if (info != null) {
            info.setTagLinked(isLinked);
            info.setTagGuid(tagGuid);
            info.setTagName(tagName);
        }
    }

    /**
     * Also records a tracking event, so the calls from getPostitInfoMap's repair and default paths
     * send events too.
     */
    public static synchronized void updateReminderOn(@NonNull AppAccount account, int sticker_id, boolean isChecked) {
        GATracker.trackEvent(GA_SETTINGS_CATEGORY, GA_ACTION, GA_LABEL_REMINDER_ONOFF, 0);

        final SharedPreferences preferences = getPostItSettingsPreferences(account);

        boolean isFirstTimeUse = preferences.getBoolean(POSTIT_PREF_SETTINGS, false);
        final android.content.SharedPreferences.Editor prefEditor = preferences.edit();

        if (!isFirstTimeUse) {
            prefEditor.putBoolean(POSTIT_PREF_SETTINGS, true);
        }

        prefEditor.putBoolean(sticker_id + POSTIT_PREF_REMINDER_ON, isChecked);

        prefEditor.commit();
    }

    /**
     * Persists whether the notebook option is on for one sticker and, like updateReminderOn,
     * records a tracking event.
     */
    public static synchronized void updateNotebookOn(@NonNull AppAccount account, int sticker_id, boolean isChecked) {
        GATracker.trackEvent(GA_SETTINGS_CATEGORY, GA_ACTION, GA_LABEL_NB_ONOFF, 0);

        final SharedPreferences preferences = getPostItSettingsPreferences(account);

        boolean isFirstTimeUse = preferences.getBoolean(POSTIT_PREF_SETTINGS, false);
        final android.content.SharedPreferences.Editor prefEditor = preferences.edit();

        if (!isFirstTimeUse) {
            prefEditor.putBoolean(POSTIT_PREF_SETTINGS, true);
        }

        prefEditor.putBoolean(sticker_id + POSTIT_PREF_NB_ON, isChecked);

        prefEditor.commit();
    }

    /**
     * Unlike the reminder and notebook variants, this one records no tracking event.
     */
    public static synchronized void updateTagOn(@NonNull AppAccount account, int sticker_id, boolean isChecked) {
        final SharedPreferences preferences = getPostItSettingsPreferences(account);

        final boolean isFirstTimeUse = preferences.getBoolean(POSTIT_PREF_SETTINGS, false);
        final android.content.SharedPreferences.Editor prefEditor = preferences.edit();

        if (!isFirstTimeUse) {
            prefEditor.putBoolean(POSTIT_PREF_SETTINGS, true);
        }

        prefEditor.putBoolean(sticker_id + POSTIT_PREF_TAG_ON, isChecked);

        prefEditor.commit();
    }

    /**
     * Builds one info per sticker in POST_IT_IDS order, reading each key from preferences and
     * resolving tag and notebook names through the account. A stored GUID whose name no longer
     * resolves is cleared in preferences; a notebook cleared this way also has its notebook and
     * reminder switches turned off. A sticker left without a notebook name gets the account's
     * default personal notebook, written back to preferences. It does account lookups and
     * preference commits, so renderView calls it off the main thread.
     */
    public static HashMap<Integer, PostItInfo> getPostitInfoMap(AppAccount account) {
        LOGGER.debug("postit:getPostitInfoMap");
        // A LinkedHashMap, so iteration follows POST_IT_IDS; renderView depends on this to pair
        // stickers with resource array entries.
        final HashMap<Integer, PostItInfo> postItInfoMap = new LinkedHashMap<Integer, PostItInfo>();

        final SharedPreferences preferences = getPostItSettingsPreferences(account);
        // Read once before the loop. Writes made inside the loop do not change it, so the i == 0
        // override below depends only on the state at entry.
        boolean isFirstTimeUse = preferences.getBoolean(PostItSettingsActivity.POSTIT_PREF_SETTINGS, false);

        String defaultNoteBookGuid = null;
        String defaultNoteBookName = null;
        PostItInfo postItInfo = null;
        String tagGuid = null;
        String tagName = null;
        boolean isLinkedTag = false;
        String nbGuid = null;
        String nbName = null;
        boolean isLinkedNB = false;
        boolean isNBBusiness = false;
        boolean isReminderOn = false;
        boolean isTagOn = false;
        boolean isNotebookOn = false;

        for (int i = 0; i < POST_IT_IDS.length; i++) {
            postItInfo = new PostItInfo();
            postItInfo.setStickerId(POST_IT_IDS[i]);

            tagGuid = preferences.getString(POST_IT_IDS[i] + POSTIT_PREF_TAG_GUID, null);
            if (tagGuid != null) {
                postItInfo.setTagGuid(tagGuid);
            }

            isLinkedTag = preferences.getBoolean(POST_IT_IDS[i] + POSTIT_PREF_TAG_LINKED, false);
            postItInfo.setTagLinked(isLinkedTag);

            // A null tag name is treated as a tag that no longer exists: the stored tag is cleared
            // and the label will show the none placeholder.
            if (tagGuid != null) {
                tagName = account.tags().getTagName(tagGuid, isLinkedTag);
                if (tagName == null) {
                    postItInfo.setTagGuid(null);
                    postItInfo.setTagLinked(false);
                    postItInfo.setTagName(tagName);
                    updateTag(account, POST_IT_IDS[i], null, false, null, null);
                }
                postItInfo.setTagName(tagName);
            }

            nbGuid = preferences.getString(POST_IT_IDS[i] + POSTIT_PREF_NB_GUID, null);
            if (nbGuid != null) {
                postItInfo.setNotebookGuid(nbGuid);
            }

            isLinkedNB = preferences.getBoolean(POST_IT_IDS[i] + POSTIT_PREF_NB_LINKED, false);
            postItInfo.setNotebookLinked(isLinkedNB);

            isNBBusiness = preferences.getBoolean(POST_IT_IDS[i] + POSTIT_PREF_NB_BUSINESS, false);
            postItInfo.setNotebookBusiness(isNBBusiness);

            // As with tags, a null notebook name clears the stored notebook and switches its
            // notebook and reminder options off. The default-notebook step below may then fill the
            // sticker in again.
            if (nbGuid != null) {
                nbName = account.notebooks().getNotebookName(nbGuid, isLinkedNB);
                if (nbName == null) {
                    postItInfo.setNotebookGuid(null);
                    postItInfo.setNotebookLinked(false);
                    postItInfo.setNotebookBusiness(false);
                    postItInfo.setNotebookOn(false);
                    postItInfo.setReminderOn(false);
                    postItInfo.setNotebookName(nbName);
                    updateNotebook(account, POST_IT_IDS[i], null, false, false, null, null);
                    updateNotebookOn(account, POST_IT_IDS[i], false);
                    updateReminderOn(account, POST_IT_IDS[i], false);
                }
                postItInfo.setNotebookName(nbName);
            } else {
                // Resets the name left over from the previous sticker, so the default check below
                // sees null.
                nbName = null;
            }

            if (nbName == null) {
                // The default notebook name is looked up once and reused for later stickers. If
                // the account has no default, or its name is null, the lookup repeats for each
                // sticker that needs it and the sticker stays without a notebook.
                if (defaultNoteBookName == null) {
                    defaultNoteBookGuid = account.info().getDefaultPersonalNotebook();
                    if (defaultNoteBookGuid != null) {
                        defaultNoteBookName = account.notebooks().getNotebookName(defaultNoteBookGuid, false);
                    }
                }

                // default to default personal NB
                if (defaultNoteBookName != null) {
                    // Only the ELEC_YELLOW sticker gets its switches written on here. Because they
                    // are persisted, the reads just below pick them up.
                    if (POST_IT_IDS[i] == PageCamPostIt.ELEC_YELLOW.getValue()) {
                        postItInfo.setNotebookOn(true);
                        postItInfo.setReminderOn(true);
                        postItInfo.setTagOn(true);
                        updateNotebookOn(account, POST_IT_IDS[i], true);
                        updateReminderOn(account, POST_IT_IDS[i], true);
                        updateTagOn(account, POST_IT_IDS[i], true);
                    }
                    postItInfo.setNotebookGuid(defaultNoteBookGuid);
                    postItInfo.setNotebookLinked(false);
                    postItInfo.setNotebookBusiness(false);
                    postItInfo.setNotebookName(defaultNoteBookName);
                    updateNotebook(account, POST_IT_IDS[i], defaultNoteBookGuid, false, false, null, null);
                }
            }

            // Switch states are read after the repair and default writes above, so those writes
            // show up in the result.
            isReminderOn = preferences.getBoolean(POST_IT_IDS[i] + POSTIT_PREF_REMINDER_ON, false);
            postItInfo.setReminderOn(isReminderOn);

            isNotebookOn = preferences.getBoolean(POST_IT_IDS[i] + POSTIT_PREF_NB_ON, false);
            postItInfo.setNotebookOn(isNotebookOn);

            isTagOn = preferences.getBoolean(POST_IT_IDS[i] + POSTIT_PREF_TAG_ON, false);
            postItInfo.setTagOn(isTagOn);
            
            // With no settings written at entry, the first sticker shows all three switches on.
            // This only changes the in-memory info; nothing is written here.
            if (!isFirstTimeUse && i == 0) {
                postItInfo.setReminderOn(true);
                postItInfo.setNotebookOn(true);
                postItInfo.setTagOn(true);
            }
            
            postItInfoMap.put(POST_IT_IDS[i], postItInfo);
            LOGGER.debug("postit:added postit info =" + postItInfo.toString());
        }

        return postItInfoMap;
    }

    /**
     * Orders two sticker ids by their position in POST_IT_IDS and returns the index of another
     * minus the index of one. For ids at positions 0 and 2 it returns 2, which is positive when
     * one comes first. An id not in the array counts as position -1.
     */
    public static int compareStickers(int one, int another) {
        final int N = POST_IT_IDS.length;
        int a = -1;
        int b = -1;
        for (int i = 0; i < N; ++i) {
            if (POST_IT_IDS[i] == one) {
                a = i;
            }
            if (POST_IT_IDS[i] == another) {
                b = i;
            }
        }
        return b - a;
    }

    /**
     * Wires the getting-started link, then loads the sticker settings on a background thread and
     * builds the table on the main thread. mMainView must already be set, which onCreate does
     * before calling it.
     */
    public final void renderView() {
        final TextView getting_started = (TextView) mMainView.findViewById(R.id.postit_getting_started_txt);

        getting_started.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the link only shows a toast and opens nothing.
                if (Utils.isNetworkUnreachable(PostItSettingsActivity.this)) {
                    ToastUtils.showToast(getResources().getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
                } else {
                    LOGGER.info("postit: getting started");
                    GATracker.trackEvent(GA_SETTINGS_CATEGORY, GA_ACTION, GA_LABEL_CLICK_GETTING_STARTED, 0);
                    final Intent intent = new Intent();
                    intent.setClass(PostItSettingsActivity.this, WebActivity.class);

                    // China-profile accounts get the relative guide path on their own service URL;
                    // every other account gets the fixed help address.
                    intent.setData(Uri.parse(getAccount().info().isChinaProfile() ? getAccount().info()
                            .getServiceUrl()
                            + POSTIT_GETTING_STARTED_URL : POSTIT_GETTING_STARTED_NEW_URL));
                    startActivity(intent);
                }
            }
        });

        // doInBackground reads resources and the preference map; onPostExecute then runs on the
        // main thread, where it is allowed to touch views.
        new AsyncTask<Void, Void, Map<Integer, PostItInfo>>() {

            // Carries a failure from doInBackground to onPostExecute, which has no other way to
            // receive it.
            public Exception exception = null;

            public TypedArray postItStickerBackground;

            public String[] postItStickerName;

            @Override
            public Map<Integer, PostItInfo> doInBackground(Void... params) {
                try {
                    LOGGER.debug("doInBackground:called");

                    // Both arrays are loaded here and indexed in onPostExecute by each sticker's
                    // position in the map.
                    postItStickerName = getResources().getStringArray(R.array.postit_sticker_name);
                    postItStickerBackground = getResources().obtainTypedArray(R.array.postit_sticker_background);

                    LOGGER.debug("get post it map");
                    final HashMap<Integer, PostItInfo> postItInfoMap = PostItSettingsActivity
                            .getPostitInfoMap(getAccount());

                    LOGGER.debug("got post it map");
                    return postItInfoMap;
                } catch (Exception e) {
                    // The exception is kept and null is returned, so onPostExecute closes the
                    // screen with a failure toast.
                    exception = e;
                }

                return null;
            }

            @Override
            public void onPostExecute(Map<Integer, PostItInfo> postItInfoMap) {

                // The screen may already be closing, for example after the progress dialog was
                // cancelled while the load ran.
                if (PostItSettingsActivity.this.isFinishing()) {
                    return;
                }

                final View mainLayout = mMainView.findViewById(R.id.postit_section);
                int tableLayoutWidth = mainLayout.getMeasuredWidth();

                int tagElementWidth = (int) getResources().getDimension(R.dimen.smartnb_min_element_width);

                LOGGER.info("measuredWidth = " + tableLayoutWidth + " element width = " + tagElementWidth);

                // Integer division. For example, a 1000-pixel section with 240-pixel elements
                // gives 4, which the check below turns into 1; a 1500-pixel section gives 6 and
                // keeps it. An unmeasured width of 0 gives 0, which also becomes 1.
                mMaxColumns = tableLayoutWidth / tagElementWidth;

                // use a single column unless more than four fit
                if (mMaxColumns <= 4) {
                    mMaxColumns = 1;
                    LOGGER
                            .debug("default to 1 column for table layout width calculated = "
                                    + tableLayoutWidth);
                }

                // The dialog is hidden before the error checks, so it is gone whether the load
                // failed or not.
                hideProgressDialog();

                // On failure the screen closes and shows a toast; a null or empty map is handled
                // the same way.
                if (exception != null) {
                    PostItSettingsActivity.this.finish();
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    LOGGER.error("exception occured while loading smart tags info,", exception);
                    return;
                }

                if (postItInfoMap == null || postItInfoMap.size() == 0) {
                    PostItSettingsActivity.this.finish();
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    LOGGER.error("postit info map is null or empty");
                    return;
                }

                // Assigned only on success, so the picker listeners attached below always find it
                // set.
                mPostItInfoMap = postItInfoMap;
                final LayoutInflater inflater = getLayoutInflater();

                final TableLayout table = (TableLayout) mMainView.findViewById(R.id.tag_parent_view);
                TableRow row = null;
                int columnsRemaining = 0;
                PostItInfo postItInfo = null;
                int stickerColorIndex = 0;
                // newRow is true only for the first sticker; after that a new row starts whenever
                // columnsRemaining reaches 0. With 1 column the four stickers take four rows; with
                // 6 columns they share one row.
                boolean newRow = true;

                for (Map.Entry<Integer, PostItInfo> postIt : postItInfoMap
                        .entrySet()) {

                    if (newRow) {
                        row = new TableRow(PostItSettingsActivity.this);

                        row.setGravity(Gravity.CENTER_HORIZONTAL);

                        columnsRemaining = mMaxColumns;

                        final TableLayout.LayoutParams tablelayout = new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);

                        table.addView(row, tablelayout);

                        newRow = false;
                    }

                    if (columnsRemaining == 0) {
                        columnsRemaining = mMaxColumns;

                        row = new TableRow(PostItSettingsActivity.this);

                        row.setGravity(Gravity.CENTER_HORIZONTAL);

                        final TableLayout.LayoutParams tablelayout = new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);

                        table.addView(row, tablelayout);
                    }

                    // Inflated without a parent; row.addView at the end of the loop attaches it.
                    final View view = inflater.inflate(R.layout.postit_screen_tag,
                            null, false);

                    final LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    switchParams.gravity = Gravity.CENTER_VERTICAL;

                    final ViewGroup tagswitchcontainer = (ViewGroup) view
                            .findViewById(R.id.postit_tag_switch_container);
                    final ViewGroup nbswitchcontainer = (ViewGroup) view
                            .findViewById(R.id.postit_nb_switch_container);
                    final ViewGroup remswitchcontainer = (ViewGroup) view
                            .findViewById(R.id.postit_reminder_switch_container);

                    // The switches are created in code and given fixed ids so that findViewById
                    // below can find them in this cell. The same ids repeat in every cell, so
                    // lookups must stay within one cell's view.
                    Switch nbswitch = new Switch(PostItSettingsActivity.this);
                    nbswitch.setId(NB_SWITCH_ID);
                    nbswitchcontainer.addView(nbswitch, switchParams);

                    Switch remswitch = new Switch(PostItSettingsActivity.this);
                    remswitch.setId(REMINDER_SWITCH_ID);
                    remswitchcontainer.addView(remswitch, switchParams);

                    Switch tagswitch = new Switch(PostItSettingsActivity.this);
                    tagswitch.setId(TAG_SWITCH_ID);
                    tagswitchcontainer.addView(tagswitch, switchParams);

                    postItInfo = postIt.getValue();

                    final int stickerId = postItInfo.getStickerId();

                    LinearLayout img = (LinearLayout) view.findViewById(R.id.postit_icon);
                    // stickerColorIndex counts cells in map order, which is POST_IT_IDS order; a
                    // missing resource id falls back to -1.
                    img.setBackgroundResource(postItStickerBackground.getResourceId(stickerColorIndex, -1));

                    final TextView colorName = (TextView) view
                            .findViewById(R.id.postit_color_name);
                    colorName.setText(postItStickerName[stickerColorIndex]);

                    final View tagView = view.findViewById(R.id.postit_tag_name_section);
                    final View tagDivider = view.findViewById(R.id.postit_tag_divider);

                    // When the tag option is on, the tag row shows and its divider hides; off is
                    // the reverse. The listener applies the same rule and then persists the value.
                    boolean isOn = postItInfo.getTagOn();

                    if (isOn) {
                        tagView.setVisibility(View.VISIBLE);
                        tagDivider.setVisibility(View.GONE);
                    } else {
                        tagView.setVisibility(View.GONE);
                        tagDivider.setVisibility(View.VISIBLE);
                    }

                    final Switch tagSwitch = (Switch) view.findViewById(TAG_SWITCH_ID);
                    // setChecked runs before the listener is attached, so building the cell writes
                    // nothing to preferences.
                    tagSwitch.setChecked(isOn);
                    tagSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Any failure is logged and shown as a toast instead of being thrown,
                            // so a toggle cannot crash the screen.
                            try {
                                if (isChecked) {
                                    tagView.setVisibility(View.VISIBLE);
                                    tagDivider.setVisibility(View.GONE);
                                } else {
                                    tagView.setVisibility(View.GONE);
                                    tagDivider.setVisibility(View.VISIBLE);
                                }

                                // The captured stickerId ties the write to this cell's sticker.
                                updateTagOn(getAccount(), stickerId, isChecked);

                            } catch (Throwable e) {
                                LOGGER.error("onCheckedChanged", e);
                                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                            }
                        }
                    });

                    final View nbView = view.findViewById(R.id.postit_nb_name_section);
                    final View nbDivider = view.findViewById(R.id.postit_nb_divider);

                    isOn = postItInfo.getNotebookOn();

                    if (isOn) {
                        nbView.setVisibility(View.VISIBLE);
                        nbDivider.setVisibility(View.GONE);
                    } else {
                        nbView.setVisibility(View.GONE);
                        nbDivider.setVisibility(View.VISIBLE);
                    }

                    final Switch nbSwitch = (Switch) view.findViewById(NB_SWITCH_ID);
                    // Same pattern as the tag switch: the state is set before the listener, and a
                    // toggle shows or hides the notebook row before persisting.
                    nbSwitch.setChecked(isOn);
                    nbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                if (isChecked) {
                                    nbView.setVisibility(View.VISIBLE);
                                    nbDivider.setVisibility(View.GONE);
                                } else {
                                    nbView.setVisibility(View.GONE);
                                    nbDivider.setVisibility(View.VISIBLE);
                                }

                                updateNotebookOn(getAccount(), stickerId, isChecked);
                            } catch (Throwable e) {
                                LOGGER.error("onCheckedChanged", e);
                                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                            }
                        }
                    });

                    // The reminder option has no section to show or hide; toggling it only
                    // persists the value.
                    isOn = postItInfo.getReminderOn();
                    final Switch remSwitch = (Switch) view.findViewById(REMINDER_SWITCH_ID);
                    remSwitch.setChecked(isOn);
                    remSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                updateReminderOn(getAccount(), stickerId, isChecked);
                            } catch (Throwable e) {
                                LOGGER.error("onCheckedChanged", e);
                                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                            }
                        }
                    });

                    final TextView tag = (TextView) view.findViewById(R.id.postit_tag_association);
                    String mTag = postItInfo.getTagName();
                    // A null name shows the none placeholder string.
                    if (mTag != null) {
                        tag.setText(mTag);
                    } else {
                        tag.setText(getResources().getString(R.string.smartnb_none));
                    }

                    // Remembered so the notebook path can reset this sticker's tag label.
                    mTagViews.put(postItInfo.getStickerId(), tag);
                    //get the notebook name
                    final String nbName = postItInfo.getNotebookName();
                    final TextView nb = (TextView) view
                            .findViewById(R.id.postit_nb_association);
                    if (nbName != null) {
                        nb.setText(nbName);
                    } else {
                        nb.setText(getResources().getString(R.string.smartnb_none));
                    }

                    final View nblay = view.findViewById(R.id.postit_notebook_layout);
                    nblay.setOnClickListener(mNotebookClickListener);
                    // Both picker layouts carry the sticker id as their view tag, which the click
                    // listeners read back.
                    nblay.setTag(postItInfo.getStickerId());

                    final View taglay = view.findViewById(R.id.postit_tag_layout);
                    taglay.setOnClickListener(mTagClickListener);
                    taglay.setTag(postItInfo.getStickerId());

                    // On a recreated screen the label fields start null; this points them at the
                    // restored sticker's cell so onActivityResult updates what is shown.
                    if (mCurrentSelectionType != -1) {

                        if (mCurrentSelectionType == NOTEBOOK_OPTIONS) {
                            if (postItInfo.getStickerId() == mCurrentStickerId) {
                                mCurrentNotebookTextView = (TextView) nblay
                                        .findViewById(R.id.postit_nb_association);
                            }
                        } else if (mCurrentSelectionType == 2) {
                            if (postItInfo.getStickerId() == mCurrentStickerId) {
                                mCurrentTagTextView = (TextView) taglay
                                        .findViewById(R.id.postit_tag_association);
                            }
                        }
                    }

                    row.addView(view);
                    // Decrementing columnsRemaining keeps the next sticker on this row or, at 0,
                    // moves it to a new one.
                    --columnsRemaining;
                    ++stickerColorIndex;
                }

            }
        }.execute();
        LOGGER.debug("renderview async task launched");
    }

    /**
     * Dismisses the dialog if it is showing but keeps the reference, so a later getProgressDialog
     * finds it not showing and simply replaces it.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Applies a picker result to the sticker in mCurrentStickerId, using the label fields set by
     * the click listener or by renderView after recreation. Results other than RESULT_OK change
     * nothing and leave the selection fields as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSE_NOTEBOOK) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                final String nbGuid = data.getStringExtra("EXTRA_NB_GUID");
                final String nbTitle = data.getStringExtra("EXTRA_NB_TITLE");
                final boolean isLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                final boolean isBusiness = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);

                // Choosing the notebook the sticker already had returns early; the label and
                // preferences stay as they were.
                if (TextUtils.equals(mTransientNBGuid, nbGuid)) {
                    LOGGER.debug("choose nb:no change");
                    return;
                }

                // Falls back to the per-sticker label map when the tag label field was not set.
                if (mCurrentTagTextView == null) {
                    mCurrentTagTextView = mTagViews.get(mCurrentStickerId);
                }

                mCurrentNotebookTextView.setText(nbTitle);
                
                //clear out tag on notebook changes
                boolean clearTag = false;
                final PostItInfo info = mPostItInfoMap.get(mCurrentStickerId); 

                // Keeps the tag only when moving from business to business or from personal to
                // personal. For example, business to personal clears it, personal to linked clears
                // it, and any move away from a linked notebook clears it, even to another linked
                // one.
                if(info != null && info.getNotebookBusiness()) {
                    clearTag = !isBusiness;
                } else if(info != null && info.getNotebookLinked()){
                    clearTag = true;
                } else if(isBusiness || isLinked) {
                    clearTag = true;
                }
               
                if(clearTag)
                {
                    mCurrentTagTextView.setText(getResources().getString(R.string.smartnb_none));
                    // The tag is cleared before the notebook is written, both in preferences and
                    // in the sticker's in-memory info.
                    updateTag(getAccount(), mCurrentStickerId, null, false, null, info);
                }
                
                // Writes the new notebook, copies it into the sticker's info, then resets the
                // selection fields so a later result is not applied to this sticker.
                updateNotebook(getAccount(), mCurrentStickerId, nbGuid, isLinked, isBusiness, nbTitle,
                        mPostItInfoMap.get(mCurrentStickerId));

                mCurrentSelectionType = -1;
                mCurrentStickerId = -1;
                mTransientNBGuid = null;
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_TAG) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;

                boolean isTagLinked = data.getBooleanExtra("TAG_IS_LINKED", false);
                String tagName = data.getStringExtra("TAG_NAME");
                String tagGuid = data.getStringExtra("TAG_GUID");

                // An empty tag name returns after resetting the selection, leaving the label and
                // preferences unchanged.
                if (TextUtils.isEmpty(tagName)) {
                    mCurrentSelectionType = -1;
                    mCurrentStickerId = -1;
                    return;
                }

                if (mCurrentTagTextView == null) {
                    mCurrentTagTextView = mTagViews.get(mCurrentStickerId);
                }

                mCurrentTagTextView.setText(tagName);

                // Stores the chosen tag with its linked flag and updates the sticker's in-memory
                // info.
                updateTag(getAccount(), mCurrentStickerId, tagGuid, isTagLinked, tagName,
                        mPostItInfoMap.get(mCurrentStickerId));

                mCurrentSelectionType = -1;
                mCurrentStickerId = -1;

            }
        }

    }

    /**
     * Per-sticker settings held by this screen and filled from preferences. It is parcelable so
     * that a map of them can travel in a Bundle through buildBundlefromMap and buildMapfromBundle.
     */
    public static class PostItInfo implements Parcelable, Cloneable {

        public String mTagGuid;

        public String mTagName;

        public boolean mTagLinked;

        public String mNotebookGuid;

        public String mNotebookName;

        public boolean mNotebookLinked;

        public boolean mNotebookBusiness;

        public boolean mReminderOn;
        
        public boolean mNotebookOn;

        public boolean mTagOn;
        
        public int mStickerId;

        public PostItInfo() {

        }

        /**
         * Reads the fields in the exact order writeToParcel writes them, with mStickerId placed
         * between the notebook switch and the tag switch; any change to one method must be made to
         * the other.
         */
        public PostItInfo(Parcel source) {

            mTagGuid = source.readString();
            mTagName = source.readString();
            mTagLinked = source.readByte() == 1;
            mNotebookGuid = source.readString();
            mNotebookName = source.readString();
            mNotebookLinked = source.readByte() == 1;
            mReminderOn = source.readByte() == 1;
            mNotebookOn = source.readByte() == 1;
            mStickerId = source.readInt();
            mTagOn = source.readByte() == 1;
            
        }

        /**
         * Booleans are written as single bytes, 1 for true and 0 for false, and read back by
         * comparing with 1.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mTagGuid);
            dest.writeString(mTagName);
            dest.writeByte((byte) (mTagLinked ? 1 : 0));
            dest.writeString(mNotebookGuid);
            dest.writeString(mNotebookName);
            dest.writeByte((byte) (mNotebookLinked ? 1 : 0));
            dest.writeByte((byte) (mReminderOn ? 1 : 0));
            dest.writeByte((byte) (mNotebookOn ? 1 : 0));
            dest.writeInt(mStickerId);
            dest.writeByte((byte) (mTagOn ? 1 : 0));
        }

        /**
         * Required by Parcelable; the platform uses it to rebuild instances and arrays from a
         * Parcel.
         */
        public static final Parcelable.Creator<PostItInfo> CREATOR = new Parcelable.Creator<PostItInfo>() {
            @Override
            public PostItInfo createFromParcel(Parcel source) {
                return new PostItInfo(source);
            }

            @Override
            public PostItInfo[] newArray(int size) {
                return new PostItInfo[size];
            }
        };

        /**
         * No file descriptors are involved, so the flags are 0.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public String getTagName() {
            return mTagName;
        }

        public void setTagName(String mTagName) {
            this.mTagName = mTagName;
        }

        public int getStickerId() {
            return mStickerId;
        }

        public void setStickerId(int mStickerId) {
            this.mStickerId = mStickerId;
        }

        public String getTagGuid() {
            return mTagGuid;
        }

        public void setTagGuid(String mTagGuid) {
            this.mTagGuid = mTagGuid;
        }

        public boolean getTagLinked() {
            return mTagLinked;
        }

        public void setTagLinked(boolean mTagLinked) {
            this.mTagLinked = mTagLinked;
        }

        public String getNotebookGuid() {
            return mNotebookGuid;
        }

        public void setNotebookGuid(String mNotebookGuid) {
            this.mNotebookGuid = mNotebookGuid;
        }

        public String getNotebookName() {
            return mNotebookName;
        }

        public void setNotebookName(String mNotebookName) {
            this.mNotebookName = mNotebookName;
        }

        public boolean getNotebookLinked() {
            return mNotebookLinked;
        }

        public void setNotebookLinked(boolean mNotebookLinked) {
            this.mNotebookLinked = mNotebookLinked;
        }

        public boolean getNotebookBusiness() {
            return mNotebookBusiness;
        }

        public void setNotebookBusiness(boolean mNotebookBusiness) {
            this.mNotebookBusiness = mNotebookBusiness;
        }

        public boolean getReminderOn() {
            return mReminderOn;
        }

        public void setReminderOn(boolean mReminderOn) {
            this.mReminderOn = mReminderOn;
        }

        public boolean getNotebookOn() {
            return mNotebookOn;
        }

        public void setNotebookOn(boolean mNotebookOn) {
            this.mNotebookOn = mNotebookOn;
        }
        
        public boolean getTagOn() {
            return mTagOn;
        }

        public void setTagOn(boolean mTagOn) {
            this.mTagOn = mTagOn;
        }
        

        /**
         * A field-by-field copy. The fields are strings and primitives, so the copy shares no
         * mutable state with the original.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Used in debug logging; the sticker id is shown through the enum name that fromInt
         * returns for it.
         */
        @Override
        public String toString() {
            return "id:" + PageCamPostIt.fromInt(mStickerId).toString() + " tag_guid:" + mTagGuid + " tag_name:"
                    + mTagName + " tag_linked:" + mTagLinked + " nb_guid:" + mNotebookGuid + " nb_name:"
                    + mNotebookName + " nb_linked:" + mNotebookLinked + " reminderOn:" + mReminderOn + " nbOn:" + mNotebookOn;
        }
    }

    /**
     * Rebuilds the map from a Bundle keyed by each sticker id as a decimal string, in POST_IT_IDS
     * order.
     */
    public static Map<Integer, PostItInfo> buildMapfromBundle(Bundle extras) {
        Map<Integer, PostItInfo> map = new LinkedHashMap<Integer, PostItInfo>();
        for (int id : POST_IT_IDS) {
            // getParcelable returns null for a missing key, so a sticker absent from the bundle
            // maps to null.
            PostItInfo info = (PostItInfo) extras.getParcelable(id + "");
            map.put(id, info);
        }

        return map;
    }

    /**
     * Inverse of buildMapfromBundle: each entry is stored under its key's decimal string, so id 3
     * would be stored under "3".
     */
    public static Bundle buildBundlefromMap(Map<Integer, PostItInfo> map) {
        Bundle bundle = new Bundle();
        Iterator<Map.Entry<Integer, PostItInfo>> iter = map.entrySet().iterator();
        Map.Entry<Integer, PostItInfo> entry = null;
        while (iter.hasNext()) {
            entry = iter.next();
            bundle.putParcelable(entry.getKey() + "", entry.getValue());
        }
        return bundle;
    }

    /**
     * The home icon just closes the screen; each change was already committed to preferences when
     * it was made.
     */
    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }
}
