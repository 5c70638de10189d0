/*
 * Shows one note's details: author, created and updated dates, location, source link and a
 * version-history entry. The host activity's intent supplies the note URI and options.
 * onCreateView binds views, reads that intent (first merging any saved state into it) and starts a
 * background load of a NotesHelper. When the load finishes, init resolves the GUID, permissions,
 * writability and title, fills the views from row 0 of the helper, and hands the helper to
 * NoteInfoHeaderView. Changes are reported through mResultIntent, which the header also receives
 * and which location updates set as the activity result.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.tracker.GATracker;
import com.evernote.location.Address;
import com.evernote.location.LocationUtil;
import com.evernote.location.Position;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.note.history.UpgradePayWallDialog;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import com.evernote.util.Global;
import com.evernote.util.IntentUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Activity to show detailed information of a single note. It shows:
 * <ol>
 * <li>created date - updated date</li>
 * <li>location(latitude, longitude)</li>
 * </ol>
 * <p/>
 */

public class NoteInfoFragment extends EvernoteFragment {

    public static final Logger LOGGER = Logger.getLogger(NoteInfoFragment.class);


    /**
     * Request codes handled in onActivityResult: tag and notebook results are passed to the
     * header, and the share result refreshes sharing.
     */
    public static final int REQUEST_CODE_ADD_TAG = 1;
    public static final int REQUEST_CODE_CHOOSE_NOTEBOOK = 3;
    public static final int REQUEST_CODE_UPDATE_SINGLE_NOTE_SHARE = 8;

    /**
     * Extra keys read from the activity intent; onSaveInstanceState writes location state under
     * the same keys, and onCreateView merges that bundle back into the intent, so a restored
     * fragment reads it exactly like a fresh launch.
     */
    public static final String EXTRA_POSITION = "POSITION";
    public static final String EXTRA_ADDRESS = "ADDRESS";
    public static final String EXTRA_LOCATION_CHANGED = "LOCATION_CHANGED";
    public static final String EXTRA_LINKED_NOTEBOOK_GUID = "LINKED_NOTEBOOK_GUID";
    public static final String EXTRA_IS_LINKED_NB = "IS_LINKED_NB";
    public static final String EXTRA_NOTEBOOK_GUID = "NOTEBOOK_GUID";
    public static final String EXTRA_NOTEBOOK_NAME = "NOTEBOOK_NAME";
    public static final String EXTRA_TAGS = "TAGS";
    public static final String EXTRA_TAGS_CHANGED = "TAGS_CHANGED";
    public static final String EXTRA_NB_CHANGED = "NB_CHANGED";
    public static final String EXTRA_PERMISSIONS = "PERMISSIONS";
    public static final String EXTRA_IS_SHARED = "EXTRA_IS_SHARED";
    public static final String EXTRA_IS_EDITING = "IS_EDITING";
    public static final String EXTRA_NOTE_TITLE = "NOTE_TITLE";
    public static final String EXTRA_NOTE_GUID = "NOTE_GUID";
    public static final String EXTRA_IS_DELETED_NOTE = "EXTRA_IS_DELETED_NOTE";
    public static final String EXTRA_IS_SPACE_NOTE = "EXTRA_IS_SPACE_NOTE";
    public static final String EXTRA_IS_PUBLIC_SHARED_NOTE = "EXTRA_IS_PUBLIC_SHARED_NOTE";
    public static final String EXTRA_READ_ONLY = "EXTRA_READ_ONLY";
    public static final String EXTRA_WORKSPACE_NAME = "WORKSPACE_NAME";
    public static final String EXTRA_SHOW_TITLE = "SHOW_TITLE";

    public TextView mLocationTv;
    public View mBtnLocation;
    public TextView mAuthorTv;
    public TextView mSourceUrlTv;
    public TextView mDateUpdatedTv;
    public TextView mDateCreatedTv;
    public View mAuthorLayout;
    public View mAuthorDivider;

    /**
     * Cleared by initLocationInfo when the position has no coordinates, which always happens
     * before setClickListeners installs the map button handler; while false that handler ignores
     * clicks.
     */
    public boolean mIsLocationSet = true;
    public String mSourceUrl;
    /**
     * Starts as the EMPTY placeholder and is replaced either from intent extras, defaulting to
     * EMPTY, or from the helper.
     */
    @NonNull
    public Position mPosition = Position.EMPTY;
    /**
     * Starts as EMPTY; the reverse-geocoding task in initLocationInfo may replace it later from a
     * background thread.
     */
    @NonNull
    public Address mAddress = Address.EMPTY;

    /**
     * Built by createEntityHelper off the calling thread and null until then, so every method that
     * reads row 0 from it must run from init onward; onDestroy cleans it.
     */
    public NotesHelper mEntityHelper;
    public View mSourceUrlButton;
    public View mSourceUrlDivider;
    /**
     * Data URI of the host activity's intent, used to build the helper; when it is null,
     * onCreateView finishes the activity.
     */
    public Uri mUri;
    public boolean mIsWritable;
    /**
     * When true, title, position and address come from intent extras instead of the stored note,
     * and a geocoded address is shown but not passed to updateLocation.
     */
    public boolean mIsEditing = false;
    public String mGuid;
    /**
     * The host activity's intent itself; restored state and computed permissions are written into
     * it so later reads see them.
     */
    public Intent mOriginalIntent;
    /**
     * Created fresh in each onCreateView and filled with location and header changes for the
     * activity result.
     */
    public Intent mResultIntent;
    public boolean mIsLocationChanged = false;
    public String mNoteTitle;

    public LinearLayout mNoteInfoContainer;
    public NoteInfoHeaderView mHeader;
    public static final String GA_NAME = "NoteInfo";
    public Permissions mPermissions;
    /**
     * Prevents a second helper load while one is running, since both onCreateView and onResume
     * call createEntityHelper.
     */
    private boolean mIsCreatingEntityHelper = false;

    /**
     * Builds the NotesHelper for mUri on the thread pool, then calls init from the result
     * callback. A null helper or a detached fragment finishes the activity instead. Every outcome,
     * cancellation included, clears the guard flag, so a later onResume that still finds no helper
     * starts another load.
     */
    public final void createEntityHelper() {
        if (mIsCreatingEntityHelper) {
            return;
        }
        mIsCreatingEntityHelper = true;
        new GenericAsyncTask<>(new IGenericAsyncTaskCallback<Void>() {

            @Override
            public Void doInBackground() throws Exception {
                mEntityHelper = NotesHelper.create(getAccount(), mUri);
                return null;
            }

            @Override
            public void result(Exception exception, Void result) {
                mIsCreatingEntityHelper = false;
                if (mEntityHelper == null || !isAttachedToActivity()) {
                    LOGGER.error("createEntityHelper()::Some problem in DB creation");
                    mActivity.finish();
                } else {
                    init();
                }
            }

            @Override
            public void cancelled() {
                mIsCreatingEntityHelper = false;
                return;
            }
        }).launch(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Looks up the note's permissions through the activity's account; any exception falls back to
     * read-only permissions.
     */
    public final void createPermissions(String guid) {
        try {
            if (guid == null) {
                mPermissions = PermissionsHelper.buildReadOnlyPermissions();
            }
            mPermissions = PermissionsHelper.getPermissions(mActivity.getAccount(), guid);
        } catch (Exception e) {
            mPermissions = PermissionsHelper.buildReadOnlyPermissions();
        }
    }

    /**
     * @return single-line String of the location, in order of preference:
     * <ul>
     * <li> "City, Country"</li>
     * <li>"Latitude, Longitude"</li>
     * <li>null if no lat/long is set</li>
     * </ul>
     */
    public final String getLocationText() {
        String result;
        // City and country must both be present; if, for example, the city is set but the country
        // is null, the text falls back to latitude and longitude joined by ", ", and to null when
        // no coordinates exist.
        if ((mAddress.mCity != null) && (mAddress.mCountry != null)) {
            result = mAddress.mCity + ", " + mAddress.mCountry;
        } else {
            if (mPosition.isSet()) {
                result = mPosition.latitude() + ", " + mPosition.longitude();
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Runs once the helper exists. The order matters: GUID, then permissions, writability, the
     * read-only override and title, and only then view filling and click listeners, because
     * setClickListeners reads mIsWritable and initLocationInfo reads mIsEditing and mGuid.
     */
    public void init() {
        // Without a GUID extra, the GUID is read from the helper's first row.
        if (mGuid == null) {

            mGuid = mEntityHelper.getGuid(0);
        }

        // Permissions supplied in the intent win; otherwise they are computed here and cached back
        // into the intent so a recreated fragment reuses them.
        if (mOriginalIntent.hasExtra(EXTRA_PERMISSIONS)) {
            mPermissions = Permissions.fromBundle(mOriginalIntent.getBundleExtra(EXTRA_PERMISSIONS));
        }

        if (mPermissions == null) {
            createPermissions(mGuid);
            if (mPermissions != null) {
                mOriginalIntent.putExtra(EXTRA_PERMISSIONS, Permissions.toBundle(mPermissions));
            }
        }

        // With permissions known, writability follows the note-attribute flag; the helper's own
        // update check is used only when no permissions exist.
        if (mPermissions != null) {
            mIsWritable = !mPermissions.mNoSetNoteAttributes;
        } else {
            mIsWritable = mEntityHelper.canUpdateContent(0);
        }

        // The read-only extra overrides both sources and also switches the header to read-only
        // mode.
        if (mOriginalIntent != null && mOriginalIntent.getBooleanExtra(EXTRA_READ_ONLY, false)) {
            mHeader.setReadOnly(true);
            mIsWritable = false;
        }

        // While editing, the title comes from the intent rather than from the stored note.
        if (mIsEditing) {
            mNoteTitle = mOriginalIntent.getStringExtra(NoteInfoFragment.EXTRA_NOTE_TITLE);
        } else {
            mNoteTitle = mEntityHelper.getTitle(0);
        }

        updateNoteInfo();
        setClickListeners();

        // Set up last, with the same result intent, so header-driven changes end up in the result
        // this fragment publishes.
        mHeader.init(mEntityHelper, mOriginalIntent, mResultIntent);
    }

    /**
     * 历史版本入口
     */
    public final void initHistoryView(View view) {
        // Called from onCreateView before the helper exists, so only a GUID from the intent
        // counts; without one, the button keeps its layout-defined visibility and gets no
        // listener.
        if (mGuid == null) return;
        boolean isRTE;
        boolean isPersonal;

        try {
            // A failed note-type lookup counts as not personal, which hides the entry.
            isPersonal = NotesHelper.NoteType.PERSONAL == getAccount().notes().getNoteType(mGuid);
        } catch (Exception e) {
            e.printStackTrace();
            isPersonal = false;
        }
        boolean isDeleted = mOriginalIntent.getBooleanExtra(EXTRA_IS_DELETED_NOTE, false);
        isRTE = isRteNote(mGuid);

        // The entry shows only for personal, non-deleted notes whose content class equals the RTE
        // super-note value.
        final boolean visible = isPersonal && isRTE && !isDeleted;

        LinearLayout historyButton = view.findViewById(R.id.btn_history);
        View historyDivider = view.findViewById(R.id.btn_history_divider);

        historyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        historyDivider.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Premium-or-better users open the history list and this screen closes; others get the
        // upgrade dialog. The click is tracked in both cases.
        historyButton.setOnClickListener(v -> {
            final boolean isPremiumOrBetter = getAccount().info().isUserPremiumOrBetter();
            LOGGER.debug("##### initHistoryView isPremiumOrBetter = " + isPremiumOrBetter);
            if (isPremiumOrBetter) {
                HistoryListActivity.Companion.startActivity(getActivity(), mGuid);
                finishActivity();
            } else {
                new UpgradePayWallDialog(getContext(), mGuid, getAccount()).show();
            }
            GATracker.trackEvent("RTE"
                    , "click_noteversion"
                    , "from_notedetail"
                    , "note_id=" + mGuid + ",user_id=" + getAccount().getUserId()
            );
        });
    }

    /**
     * Picks the position and address source, then sets mIsLocationSet. When coordinates exist but
     * the address is unset, it reverse-geocodes on the thread pool. The call to updateLocationInfo
     * at the end shows coordinates at once; a successful geocode later swaps in city and country
     * and, outside edit mode, sends the new address through updateLocation.
     */
    public final void initLocationInfo() {
        if (mIsEditing) {
            mPosition = IntentUtil.getParcelable(mOriginalIntent, EXTRA_POSITION, Position.EMPTY);
            mAddress = IntentUtil.getParcelable(mOriginalIntent, EXTRA_ADDRESS, Address.EMPTY);
        } else {
            mPosition = mEntityHelper.getPosition(0);
            mAddress = mEntityHelper.getAddress(0);
        }

        if (!mPosition.isSet()) {
            mIsLocationSet = false;
        } else {
            mIsLocationSet = true;
            if (!mAddress.isSet()) {
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        try {
                            mAddress = Address.fromPosition(mActivity, mPosition);
                            return mAddress.isSet();
                        } catch (Exception e) {
                            LOGGER.error("Failed to reverse geocode the latitude/longitude", e);
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // A failed or empty lookup leaves the coordinates text in place.
                        if (result) {
                            updateLocationInfo();
                            if (!mIsEditing) {
                                updateLocation();
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // A location-changed flag from the intent or restored state is published again, because
        // mResultIntent is new after recreation; it captures mPosition and mAddress as they stand
        // at this moment.
        if (mIsLocationChanged) {
            setLocationUpdateResult();
        }
        updateLocationInfo();
    }

    public final boolean isLinked() {
        return mEntityHelper instanceof LinkedNotesHelper;
    }

    /**
     * 判断是否rte笔记
     */
    public final boolean isRteNote(String noteGuid) {
        // Uses the global account manager's current account rather than getAccount(), and passes
        // whether the note is linked; a null class or any exception counts as not RTE.
        try {
            final String contentClassStr = Global.accountManager().getAccount().notes()
                    .getContentClass(noteGuid, Global.accountManager().getAccount().notes().isLinkedNote(noteGuid));
            Logger.d("###### isRteNote contentClass----" + contentClassStr);
            if (contentClassStr == null) return false;
            return TextUtils.equals(contentClassStr, ContentClass.RTE_SUPER_NOTE.value());
        } catch (Exception e) {
            Logger.d("###### isRteNote e ----" + e.getMessage());
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tag results need RESULT_OK and data; the notebook result goes to the header with its
        // code and data unchecked here; the share case falls through to the default return.
        switch (requestCode) {
            case REQUEST_CODE_ADD_TAG:
                LOGGER.debug("onActivityResult()::REQUEST_CODE_ADD_TAG::resultCode=" + resultCode);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final ArrayList<String> tags = data.getStringArrayListExtra(EXTRA_TAGS);
                    mHeader.onTagsChanged(tags, mResultIntent);
                }
                return;
            case REQUEST_CODE_CHOOSE_NOTEBOOK:
                mHeader.onChooseNotebookActivityResult(resultCode, data, mResultIntent);
                return;
            case REQUEST_CODE_UPDATE_SINGLE_NOTE_SHARE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mHeader.refreshSharing();
                }
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.note_info_layout, container, false);
        mNoteInfoContainer = (LinearLayout) v.findViewById(R.id.note_info_container);
        // The header view is built in code and added to the placeholder frame, and setFragment
        // passes this fragment to it.
        mHeader = new NoteInfoHeaderView(mActivity, getAccount());
        mHeader.setFragment(this);
        ((FrameLayout) v.findViewById(R.id.note_info_header)).addView(mHeader);
        mLocationTv = (TextView) v.findViewById(R.id.location_text);
        mBtnLocation = v.findViewById(R.id.btn_location);
        mAuthorLayout = v.findViewById(R.id.author_ly);
        mAuthorTv = (TextView) v.findViewById(R.id.author_text);
        mAuthorDivider = v.findViewById(R.id.author_bottom_divider);

        mDateUpdatedTv = (TextView) v.findViewById(R.id.updated_date);
        mDateCreatedTv = (TextView) v.findViewById(R.id.created_date);

        mSourceUrlButton = v.findViewById(R.id.btn_source_url);
        mSourceUrlTv = (TextView) v.findViewById(R.id.source_url_text);
        mSourceUrlDivider = v.findViewById(R.id.source_url_bottom_divider);

        // The catch-all covers a parse or launch failure, for example when no activity handles the
        // URI; the user then sees an invalid-URL toast.
        mSourceUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mSourceUrl != null) {
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                        i.setData(Uri.parse(mSourceUrl));
                        startActivity(i);
                    }
                } catch (Throwable t) {
                    LOGGER.error("failed to launch URL", t);
                    ToastUtils.showToast(R.string.url_invalid, Toast.LENGTH_SHORT);
                }
            }
        });

        mOriginalIntent = mActivity.getIntent();
        mUri = mOriginalIntent.getData();

        mResultIntent = new Intent();

        // Without a data URI there is nothing to load, so the activity finishes and the bare view
        // is returned.
        if (mUri == null) {
            LOGGER.info("init()::uri is null");
            mActivity.finish();
            return v;
        }
        // Merging saved state first means the extra reads below see restored location flags and
        // whatever the header saved.
        if (savedInstanceState != null) {
            mOriginalIntent.putExtras(savedInstanceState);
        }
        mGuid = mOriginalIntent.getStringExtra(EXTRA_NOTE_GUID);
        mIsEditing = mOriginalIntent.getBooleanExtra(EXTRA_IS_EDITING, false);
        mIsLocationChanged = mOriginalIntent.getBooleanExtra(EXTRA_LOCATION_CHANGED, false);

        // History setup runs now with the intent's GUID; everything else waits until the helper
        // load finishes and calls init.
        initHistoryView(v);
        createEntityHelper();
        return v;
    }

    @Override
    public void onDestroy() {
        // Null checks cover a helper load that never completed or a view that was never built.
        if (mEntityHelper != null) {
            mEntityHelper.clean();
        }
        if (mHeader != null) {
            mHeader.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/noteInfo");
        // Starts the load again when no helper exists yet, and refreshes an existing helper only
        // while it is still open.
        if (mEntityHelper == null) {
            createEntityHelper();
        } else if (!mEntityHelper.isClosed()) {
            mEntityHelper.refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the intent extra keys so the merge in onCreateView restores them directly.
        outState.putBoolean(EXTRA_LOCATION_CHANGED, mIsLocationChanged);
        outState.putParcelable(EXTRA_POSITION, mPosition);
        outState.putParcelable(EXTRA_ADDRESS, mAddress);
        if (mHeader != null) {
            mHeader.onSaveInstanceState(outState);
        }
    }

    /**
     * set On click listeners for textViews
     */
    public final void setClickListeners() {
        // Removes any container click handler; for notes that are not writable, the container is
        // also made non-clickable.
        mNoteInfoContainer.setOnClickListener(null);
        if (!mIsWritable) {
            mNoteInfoContainer.setClickable(false);
        }

        mBtnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mIsLocationSet) {
                    LOGGER.debug("Location not set");
                    return;
                }

                // Prefers an installed app that handles the maps intent. Otherwise it opens a maps
                // web URL, using the China host for China-profile accounts; for example, latitude
                // 31.2 and longitude 121.5 give a query of loc:31.2,121.5.
                Intent locationIntent =
                    LocationUtil.launchGoogleMapsAtLocationIntent(mPosition.latitude(), mPosition.longitude(), mNoteTitle);
                if (locationIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                    startActivity(locationIntent);
                }
                else {
                    // The URL launch is also wrapped, because it can fail too; such failures are
                    // only logged.
                    try {
                        LOGGER.debug("setClickListeners - no activity found to launch Google Maps intent; falling back to " +
                            "using Google Maps API URL");
                        String uri = mActivity.getAccount().info().isChinaProfile()
                            ? "http://maps.google.cn/maps?q=loc:"+mPosition.latitude()+","+mPosition.longitude()
                            : "https://maps.google.com/maps?q=loc:"+mPosition.latitude()+","+mPosition.longitude();

                        if (Global.features().isInternalBuild()) {
                            LOGGER.debug("setClickListeners - opening url = " + uri + " (INTERNAL BUILD ONLY MESSAGE)");
                        }

                        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(launchIntent);
                    } catch (Exception e) {
                        LOGGER.error("setClickListeners - exception thrown trying to open maps url: ", e);
                    }

                }
            }
        });
    }

    /**
     * Marks the location as changed and stores position and address in the result intent; the
     * result is set only while an activity is attached, but the extras stay in mResultIntent
     * either way.
     */
    public final void setLocationUpdateResult() {
        mIsLocationChanged = true;
        mResultIntent.putExtra(EXTRA_LOCATION_CHANGED, true);
        mResultIntent.putExtra(EXTRA_POSITION, mPosition);
        mResultIntent.putExtra(EXTRA_ADDRESS, mAddress);
        if (mActivity != null) {
            mActivity.setResult(Activity.RESULT_OK, mResultIntent);
        }
    }

    public final void updateAuthor() {
        String author = mEntityHelper.getAuthor(0);
        // A null or empty author hides both the row and its divider.
        if (TextUtils.isEmpty(author)) {
            mAuthorLayout.setVisibility(View.GONE);
            mAuthorDivider.setVisibility(View.GONE);
        } else {
            mAuthorLayout.setVisibility(View.VISIBLE);
            mAuthorDivider.setVisibility(View.VISIBLE);
            mAuthorTv.setText(author);
        }
    }

    /**
     * display date updated information
     */
    public final void updateDateUpdated() {
        long time = mEntityHelper.getDateUpdatedMs(0);

        // A zero timestamp means unset and hides the line; any other value is formatted as a full
        // date string.
        if (time == 0) {
            mDateUpdatedTv.setVisibility(View.GONE);
        } else {
            Date date = new Date(time);
            mDateUpdatedTv.setText(TimeUtils.getFullDateString(date));
            mDateUpdatedTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * display date created information
     */
    public final void updateDateCreated() {

        long time = mEntityHelper.getDateCreatedMs(0);

        // Same rule as the updated date: zero hides the line.
        if (time == 0) {
            mDateCreatedTv.setVisibility(View.GONE);
        } else {
            Date date = new Date(time);
            mDateCreatedTv.setText(TimeUtils.getFullDateString(date));
            mDateCreatedTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the GUID, whether the helper is a linked-notes helper, and the current position and
     * address to the location update service.
     */
    public void updateLocation() {
        LocationUtil.invokeLocationUpdateService(getAccount(), mGuid, isLinked(), mPosition, mAddress);
    }

    public void updateLocationInfo() {
        String locationStr = getLocationText();
        // Any text, even coordinates only, marks the location as set; this method never clears the
        // flag, and the no-location string appears only when neither an address nor coordinates
        // exist.
        if (locationStr != null) {
            mIsLocationSet = true;
            mLocationTv.setText(locationStr);
        } else {
            mLocationTv.setText(R.string.no_location);
        }
        if (!Evernote.isPublicBuild()) {
            LOGGER.debug("MAP::updateLocationInfo(): Setting location text to " + mLocationTv.getText());
        }
    }

    /**
     * Each step reads row 0 of the helper, so this runs only from init.
     */
    public final void updateNoteInfo() {
        updateAuthor();
        updateDateUpdated();
        updateDateCreated();
        initLocationInfo();
        updateSourceUrl();
    }

    public final void updateSourceUrl() {

        mSourceUrl = mEntityHelper.getSourceLink(0);
        // A link that fails Android's WEB_URL pattern is still kept in mSourceUrl, but its row is
        // hidden, so it cannot be clicked.
        if (mSourceUrl != null && Patterns.WEB_URL.matcher(mSourceUrl).matches()) {
            mSourceUrlButton.setVisibility(View.VISIBLE);
            mSourceUrlDivider.setVisibility(View.VISIBLE);
            mSourceUrlTv.setText(mSourceUrl);
        } else {
            mSourceUrlDivider.setVisibility(View.GONE);
            mSourceUrlButton.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // Id 305 gives an indeterminate progress dialog that cannot be cancelled by back or
        // outside touches; any other id returns null.
        switch (id) {
            case 305:
                final ProgressDialog progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage(mActivity.getString(R.string.processing));
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                return progressDialog;
            default:
                break;
        }
        return null;
    }

    @Override
    public String getGAName() {
        return GA_NAME;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public String getFragmentName() {
        return "NoteInfoFragment";
    }
}
