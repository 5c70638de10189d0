/*
 * Lets the user bind each of the six smart stickers to a notebook and a tag, and stores those
 * bindings in the smart tags table. Settings builds one SmartTagInfo per sticker by merging
 * resource defaults with database rows, and caches the result per user as a Maybe. Every
 * getSettings call blocks on that cached load, so edits made to its SmartTagInfo objects are seen
 * by later reads until the cache is invalidated. renderView loads resources and settings off the
 * main thread, then lays out one tile per sticker, and each tile's tag and notebook areas start a
 * picker. onActivityResult shows the picked value on the tile, writes it to the database in the
 * background and updates the cached object, while mCurrentStickerId, mCurrentSelectionType and
 * mTransientNBGuid carry the pending pick across the picker round trip and through saved instance
 * state.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.pagecam.PageCamSmartTag;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ArraysUtil;
import com.evernote.util.ParcelableUtil;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Map;

public class SmartNotebookSettingsActivity extends LockableActivity
{
    public static final int NOTEBOOK_OPTIONS = 1;

    /**
     * Bundle keys under which onSaveInstanceState stores the help flags and the pending pick;
     * onCreate reads them back with -1, false or null as defaults.
     */
    public static final String SI_SHOWING_HELP = "SI_SHOWING_HELP";
    public static final String SI_HIDE_HELP = "SI_HIDE_HELP";
    public static final String SI_SELECTION_TYPE = "SI_SELECTION_TYPE";
    public static final String SI_STICKER_ID = "SI_STICKER_ID";
    public static final String SI_TRANSIENT_NB_GUID = "SI_TRANSIENT_NB_GUID";

    public static final Logger LOGGER = Logger.getLogger(SmartNotebookSettingsActivity.class);

    /**
     * Scroll view from the content layout; renderView finds every tile container and link through
     * it, so it must be set before renderView runs.
     */
    public View mMainView;
    /**
     * Number of tiles per table row, worked out in renderView from the bottom padding view's
     * width; it is clamped to at least 1.
     */
    public int mMaxColumns;
    public boolean mOrderLayoutSingleRow;
    public TextView mCurrentNotebookTextView, mCurrentTagTextView;
    /**
     * Maps sticker id to that tile's tag text view, so a notebook change can reset the tag label
     * of the same sticker even when the tag area was never tapped.
     */
    public SparseArray<TextView> mTagViews = new SparseArray<TextView>();
    public Handler mHandler = new Handler();
    /**
     * Sticker whose tile was tapped last; it stays -1 while no pick is pending and is reset to -1
     * once a picker result has been applied.
     */
    public int mCurrentStickerId = -1;
    // -1: nothing selected, 1: notebook selection, 2: tag selection
    public int mCurrentSelectionType = -1;
    /**
     * Notebook guid the sticker had when the notebook picker was opened; onActivityResult compares
     * the picked guid to it to detect a no-op pick.
     */
    public String mTransientNBGuid;
    /**
     * mShowingHelp is set once the spotlight dialog is built, and mHideHelp is set when the user
     * cancels it, so a recreated activity does not show the help again.
     */
    public boolean mShowingHelp;
    public boolean mHideHelp;
    /**
     * First table row and first sticker group built by renderView; the spotlight dialog highlights
     * mSpotlightTagView, so that dialog can only be built after rendering.
     */
    public View mSpotlightFocusView;
    public View mSpotlightTagView;
    public SpotlightDialog mSpotlightDlg;
    /**
     * Cached count of personal tags, summed over both values of the getPersonalTagsCount flag;
     * isSmartTagNotSet blocks on it.
     */
    public Single<Integer> mTagCountSingle;

    /**
     * Request codes that let onActivityResult tell a notebook pick from a tag pick.
     */
    public static final int REQUEST_CODE_CHOOSE_NOTEBOOK = 1000;
    public static final int REQUEST_CODE_CHOOSE_TAG = 1001;

    /**
     * Dialog ids passed to betterShowDialog or betterRemoveDialog and turned into dialogs by
     * buildDialog.
     */
    public static final int DLG_TAG_LIST = 2;
    public static final int DLG_PROGRESS = 3;
    public static final int DLG_WAIT_FOR_SYNC = 4;
    public static final int DLG_FD_SMARTNB_SETTINGS = 5;

    /**
     * The first path is appended to the account's service URL for China profiles; other profiles
     * open the fixed help article URL.
     */
    public static final String MOLESKINE_GETTING_STARTED_URL = "/getting_started/moleskine/";
    public static final String MOLESKINE_GETTING_STARTED_NEW_URL = "https://help.evernote.com/hc/articles/209126867?layout=tight";
    public static final String MOLESKINE_ORDER_NOW_URL = "/moleskine/";

    /**
     * Category label sent with every analytics event from this screen.
     */
    public static final String GA_NAME = "SmartNotebookSettingsActivity";

    /**
     * Opens the tag picker for the tapped tile, first creating the smart tag rows when the account
     * has no personal tags yet.
     */
    public View.OnClickListener mTagClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Searched inside the clicked layout only, so the label belongs to the tapped tile.
            mCurrentTagTextView = (TextView) v.findViewById(R.id.smartnb_tag_association);
            // renderView stores the sticker id as an Integer tag on the layout, so this unboxing
            // depends on that setTag call.
            mCurrentStickerId = (Integer) v.getTag();
            // Read on the main thread before any background work, so the picker gets the name
            // shown at tap time.
            final String currentTag = mCurrentTagTextView.getText().toString();
            // Blocks the main thread until the cached tag count is ready; after the first
            // completion it returns at once.
            if (isSmartTagNotSet()) {
                new EvernoteAsyncTask<Void, Void, Void>(SmartNotebookSettingsActivity.this) {
                    @Override
                    public Void doInBackground(Void... params) {
                        try {
                            // Runs off the main thread because it writes to the database and
                            // starts a sync.
                            createSmartTagEntriesInDB();
                        } catch (Exception ex) {
                            // A failure is only logged; the picker still opens in onPostExecute.
                            LOGGER.error("", ex);
                        }

                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The activity may have closed while the rows were being created; starting
                        // a picker from a finishing activity is skipped.
                        if (!isCanceledOrFinishing()) {
                            launchChooseTag(currentTag);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                launchChooseTag(currentTag);
            }
        }
    };

    /**
     * Opens the notebook picker for the tapped tile and records which sticker and label the result
     * must update.
     */
    public View.OnClickListener mNotebookClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            mCurrentNotebookTextView = (TextView) v.findViewById(R.id.smartnb_nb_association);
            mCurrentStickerId = (Integer) v.getTag();
            // The tag label of the same sticker is kept so a notebook change that clears the tag
            // can also reset its text.
            mCurrentTagTextView = mTagViews.get(mCurrentStickerId);
            // 1 marks a notebook pick; onSaveInstanceState keeps this value and renderView uses it
            // to find the label again after recreation.
            mCurrentSelectionType = 1;

            Settings settings = getSettings();
            if (settings == null) {
                return;
            }

            // The sticker id comes from a tile built from these same settings, so the lookup finds
            // an entry.
            SmartTagInfo sti = settings.get(mCurrentStickerId);
            // The guid before the pick; onActivityResult returns early when the picked notebook
            // matches it.
            mTransientNBGuid = sti.mNotebookGuid;

            // The rows are created on a plain thread that is not awaited, so the picker opens
            // while the creation is still running.
            if (isSmartTagNotSet()) {
                Runnable task = new Runnable()
                {
                    @Override
                    public void run() {
                        try {
                            createSmartTagEntriesInDB();
                        } catch (Exception ex) {
                            LOGGER.error("", ex);
                        }
                    }
                };

                new Thread(task).start();
            }

            // The result arrives in onActivityResult under REQUEST_CODE_CHOOSE_NOTEBOOK.
            Intent nbPicker = new Intent(SmartNotebookSettingsActivity.this, NotebookPickerActivity.class);
            startActivityForResult(nbPicker, REQUEST_CODE_CHOOSE_NOTEBOOK);
            GATracker.trackEvent("internal_android_show", GA_NAME, "/notebook", 0);
        }
    };

    /**
     * Notebook and tag binding of one sticker; identity, hashing and ordering use only mStickerId,
     * so two instances of the same sticker with different bindings are equal.
     */
    public static class SmartTagInfo implements Parcelable, Comparable<SmartTagInfo> {

        public final int mStickerId;
        
        /**
         * Guid and linked flag come from the database row, while the name is looked up later in
         * loadFromDb or taken from the default resource list.
         */
        public String mTagGuid;
        public String mTagName;
        public boolean mTagLinked;

        /**
         * Business and linked flags decide how the tag picker is scoped in launchChooseTag and
         * whether a notebook change clears the tag in onActivityResult.
         */
        public String mNotebookGuid;
        public String mNotebookName;
        public boolean mNotebookLinked;
        public boolean mNotebookBusiness;

        public SmartTagInfo(int stickerId) {
            this.mStickerId = stickerId;
        }

        public String getTagGuid() {
            return mTagGuid;
        }

        public String getTagName() {
            return mTagName;
        }

        public int getStickerId() {
            return mStickerId;
        }

        public boolean getTagLinked() {
            return mTagLinked;
        }

        public String getNotebookGuid() {
            return mNotebookGuid;
        }

        public String getNotebookName() {
            return mNotebookName;
        }

        public boolean getNotebookLinked() {
            return mNotebookLinked;
        }

        public boolean getNotebookBusiness() {
            return mNotebookBusiness;
        }

        /**
         * Each setter returns this so the converter, merge and cache updates can chain calls.
         */
        public SmartTagInfo setTagGuid(String tagGuid) {
            this.mTagGuid = tagGuid;
            return this;
        }

        public SmartTagInfo setTagName(String tagName) {
            this.mTagName = tagName;
            return this;
        }

        public SmartTagInfo setTagLinked(boolean tagLinked) {
            this.mTagLinked = tagLinked;
            return this;
        }

        public SmartTagInfo setNotebookGuid(String notebookGuid) {
            this.mNotebookGuid = notebookGuid;
            return this;
        }

        public SmartTagInfo setNotebookName(String notebookName) {
            this.mNotebookName = notebookName;
            return this;
        }

        public SmartTagInfo setNotebookLinked(boolean notebookLinked) {
            this.mNotebookLinked = notebookLinked;
            return this;
        }

        public SmartTagInfo setNotebookBusiness(boolean notebookBusiness) {
            this.mNotebookBusiness = notebookBusiness;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match createFromParcel exactly, because a parcel is read back by
         * position and not by name.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mStickerId);
            ParcelableUtil.writeString(dest, mTagGuid);
            ParcelableUtil.writeString(dest, mTagName);

            ParcelableUtil.writeBoolean(dest, mTagLinked);
            ParcelableUtil.writeString(dest, mNotebookGuid);
            ParcelableUtil.writeString(dest, mNotebookName);

            ParcelableUtil.writeBoolean(dest, mNotebookLinked);
            ParcelableUtil.writeBoolean(dest, mNotebookBusiness);
        }

        public static final Parcelable.Creator<SmartTagInfo> CREATOR = new Parcelable.Creator<SmartTagInfo>() {
            @Override
            public SmartTagInfo createFromParcel(Parcel in) {
                // Reads the fields in the same order writeToParcel wrote them; the sticker id
                // comes first because the constructor needs it.
                SmartTagInfo sti = new SmartTagInfo(in.readInt());

                sti.mTagGuid = ParcelableUtil.readString(in);
                sti.mTagName = ParcelableUtil.readString(in);

                sti.mTagLinked = ParcelableUtil.readBoolean(in);
                sti.mNotebookGuid = ParcelableUtil.readString(in);
                sti.mNotebookName = ParcelableUtil.readString(in);

                sti.mNotebookLinked = ParcelableUtil.readBoolean(in);
                sti.mNotebookBusiness = ParcelableUtil.readBoolean(in);
                return sti;
            }

            @Override
            public SmartTagInfo[] newArray(int size) {
                return new SmartTagInfo[size];
            }
        };

        @Override
        public String toString() {
            return new StringBuilder()
                    .append("SmartTagInfo{")
                    .append("mStickerId=").append(mStickerId)
                    .append(", mTagGuid='").append(mTagGuid).append('\'')
                    .append(", mTagName='").append(mTagName).append('\'')
                    .append(", mTagLinked=").append(mTagLinked)
                    .append(", mNotebookGuid='").append(mNotebookGuid).append('\'')
                    .append(", mNotebookName='").append(mNotebookName).append('\'')
                    .append(", mNotebookLinked=").append(mNotebookLinked)
                    .append(", mNotebookBusiness=").append(mNotebookBusiness)
                    .append('}').toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // The getClass check means a subclass instance never equals a SmartTagInfo, even when
            // the sticker ids match.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            return mStickerId == ((SmartTagInfo) o).mStickerId;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, which compares mStickerId only.
            return mStickerId;
        }

        @Override
        public int compareTo(@NonNull SmartTagInfo o) {
            // Sorts ascending by sticker id.
            return Integer.compare(mStickerId, o.mStickerId);
        }
    }
    
    /**
     * Holds the SmartTagInfo of every smart sticker, keyed by sticker id, and keeps the static
     * per-user cache of loads.
     */
    public static class Settings implements Iterable<SmartTagInfo> {

        /**
         * Builds a SmartTagInfo from one smart tags row; integer columns are read as booleans
         * (non-zero is true), and names are left null for loadFromDb to fill.
         */
        public static final Converter<SmartTagInfo> CONVERTER = new Converter<SmartTagInfo>() {
            @Nullable
            @Override
            public SmartTagInfo convert(@NonNull Cursor cursor) {
                return new SmartTagInfo(cursor.getInt(cursor.getColumnIndex("sticker_id")))
                            .setTagGuid(cursor.getString(cursor.getColumnIndex("tag_guid")))
                            .setNotebookGuid(cursor.getString(cursor.getColumnIndex("notebook_guid")))
                            .setTagLinked(cursor.getInt(cursor.getColumnIndex("tag_linked")) != 0)
                            .setNotebookLinked(cursor.getInt(cursor.getColumnIndex("notebook_linked")) != 0)
                            .setNotebookBusiness(cursor.getInt(cursor.getColumnIndex("notebook_business")) != 0);
            }
        };

        /**
         * The fixed set of six stickers; the merge in getAsync produces exactly one entry for each
         * id, and loadDefault pairs default tag name i with entry i.
         */
        public static final int[] SMART_STICKER_IDS = new int[] {
                PageCamSmartTag.HOME.getValue(),
                PageCamSmartTag.ACTION.getValue(),
                PageCamSmartTag.REJECTED.getValue(),
                PageCamSmartTag.APPROVED.getValue(),
                PageCamSmartTag.TRAVEL.getValue(),
                PageCamSmartTag.WORK.getValue(),
        };

        /**
         * Key function for toMap, so each map in getAsync is keyed by sticker id.
         */
        public static final Function<SmartTagInfo, Integer> MAP_FUNC = new Function<SmartTagInfo, Integer>() {
            @Override
            public Integer apply(SmartTagInfo smartTagInfo) throws Exception {
                return smartTagInfo.mStickerId;
            }
        };

        /**
         * Cached loads of the settings, keyed by user id.
         */
        public static SparseArray<Maybe<Settings>> loadObservables = new SparseArray<>();

        /**
         * Keys are sticker ids; SparseArray keeps keys in ascending order, which fixes the tile
         * order in renderView.
         */
        public final SparseArray<SmartTagInfo> mTagInfo;

        /**
         * A null array becomes an empty one, so size and iteration never meet a null.
         */
        public Settings(@Nullable SparseArray<SmartTagInfo> tagInfo) {
            if (tagInfo == null) {
                tagInfo = new SparseArray<>();
            }

            mTagInfo = tagInfo;
        }

        /**
         * Loads the default smart tags and the ones stored in the DB, then merges them
         * per sticker. Where both have a notebook/tag, the DB one wins.
         */
        public static Maybe<Settings> getAsync(final AppAccount account) {
            // One Maybe per user id; once it is stored, every later call replays the same Settings
            // object until invalidateCache clears the array.
            Maybe<Settings> ret = loadObservables.get(account.getUserId());

            if (ret == null) {
                Observable<SmartTagInfo> loadedDefaults = loadDefault(account);
                Observable<SmartTagInfo> loadedFromDb = loadFromDb(account);

                Function<SmartTagInfo, Integer> mappingFunc = MAP_FUNC;

                // Both loads run on the io scheduler; if a source emits the same sticker id twice,
                // the later item replaces the earlier one in the map.
                Maybe<Map<Integer, SmartTagInfo>> defaultTagInfoMap = loadedDefaults
                        .toMap(mappingFunc)
                        .subscribeOn(Schedulers.io())
                        .toMaybe();
                Maybe<Map<Integer, SmartTagInfo>> dbTagInfoMap = loadedFromDb
                        .toMap(mappingFunc)
                        .subscribeOn(Schedulers.io())
                        .toMaybe();

                // zip waits for both maps, then builds one entry per id in SMART_STICKER_IDS; ids
                // that appear only in a map are dropped.
                ret = Maybe
                        .zip(defaultTagInfoMap,
                                dbTagInfoMap,
                                new BiFunction<Map<Integer, SmartTagInfo>,
                                        Map<Integer, SmartTagInfo>,
                                        SparseArray<SmartTagInfo>>() {
                                    public SparseArray<SmartTagInfo> apply(Map<Integer, SmartTagInfo> defaultMap,
                                                                           Map<Integer, SmartTagInfo> dbMap) throws Exception {

                                        SparseArray<SmartTagInfo> tagInfo = new SparseArray<>(SMART_STICKER_IDS.length);

                                        SmartTagInfo defaultInfo, dbInfo;
                                        for (int stickerId : SMART_STICKER_IDS) {
                                            defaultInfo = defaultMap.get(stickerId);
                                            dbInfo = dbMap.get(stickerId);

                                            // With neither source, the sticker gets an empty info
                                            // whose names are null, which renderView shows as
                                            // none.
                                            if (dbInfo == null && defaultInfo == null) {
                                                tagInfo.put(stickerId, new SmartTagInfo(stickerId));
                                            } else if (dbInfo == null) {
                                                tagInfo.put(stickerId, defaultInfo);
                                            } else if (defaultInfo == null) {
                                                tagInfo.put(stickerId, dbInfo);
                                            } else {
                                                // For example, a row with a notebook guid but no tag
                                                // guid keeps its notebook and takes the default tag
                                                // name.
                                                tagInfo.put(stickerId, merge(defaultInfo, dbInfo));
                                            }
                                        }

                                        return tagInfo;
                                    }
                                })
                        .map(new Function<SparseArray<SmartTagInfo>, Settings>() {
                            @Override
                            public Settings apply(SparseArray<SmartTagInfo> tagInfo) throws Exception {
                                return new Settings(tagInfo);
                            }
                        })
                        .subscribeOn(Schedulers.computation())
                        .cache();

                loadObservables.put(account.getUserId(), ret);
            }

            ret.doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LOGGER.error("Failed to get stickers", throwable);
                }
            });

            ret.onErrorComplete();
            return ret;
        }

        @Nullable
        public static Settings getSync(final AppAccount account) {
            // Blocks the caller until the load finishes, so callers on the main thread wait for
            // database work; blockingGet returns null if the Maybe completes empty.
            return getAsync(account).blockingGet();
        }

        /**
         * get rid of cached observables.
         */
        public static void invalidateCache() {
            // Clears the entries of every user, not only the current one.
            loadObservables.clear();
        }

        public static Disposable invalidateCacheAndLoad(final AppAccount account) {
            invalidateCache();
            // Subscribes at once so the new load starts now, and later getSync calls find it
            // already cached.
            return getAsync(account)
                    .observeOn(Schedulers.computation())
                    .subscribe();
        }

        public SmartTagInfo get(PageCamSmartTag sticker) {
            return get(sticker.getValue());
        }

        /**
         * Returns null for any id not in SMART_STICKER_IDS.
         */
        public SmartTagInfo get(int stickerId) {
            return mTagInfo.get(stickerId);
        }

        /**
         * Merge two tag infos with the same stickerId. The DB info overrides the defaults
         * where it has a notebook/tag set.
         */
        @NonNull
        public static SmartTagInfo merge(@NonNull SmartTagInfo defaultInfo,
                                           @NonNull SmartTagInfo infoCommitedToDb) {
            // The notebook fields are copied as a group, so a stored guid is never paired with the
            // default's name or flags.
            if (TextUtils.isEmpty(infoCommitedToDb.mNotebookGuid)) {
                infoCommitedToDb.setNotebookGuid(defaultInfo.mNotebookGuid)
                        .setNotebookName(defaultInfo.mNotebookName)
                        .setNotebookLinked(defaultInfo.mNotebookLinked)
                        .setNotebookBusiness(defaultInfo.mNotebookBusiness);
            }

            // The same rule for the tag: an empty stored guid takes the default guid, name and
            // linked flag together.
            if (TextUtils.isEmpty(infoCommitedToDb.mTagGuid)) {
                infoCommitedToDb.setTagGuid(defaultInfo.mTagGuid)
                        .setTagName(defaultInfo.mTagName)
                        .setTagLinked(defaultInfo.mTagLinked);
            }

            // The stored object is changed in place and returned; defaultInfo is left as it was.
            return infoCommitedToDb;
        }

        /**
         * Load from db asynchronously
         */
        public static Observable<SmartTagInfo> loadFromDb(final AppAccount account) {
            // Streams every smart tags row through CONVERTER, then fills in tag and notebook names
            // with per-item lookups.
            return ENQueryBuilder
                    .qh(EvernoteContract.SmartTags.CONTENT_URI)
                    .fetchStream(account, CONVERTER)

                    // Get tag name
                    .map(sti -> {
                        // Retrieve the name of the tag
                        if (sti.mTagGuid != null) {
                            // A null guid leaves the name null, and getAsync's merge then fills in
                            // the default name.
                            sti.setTagName(account.tags().getTagName(sti.mTagGuid, sti.mTagLinked));
                        }

                        return sti;
                    })

                    // Get notebook name
                    .map(new Function<SmartTagInfo, SmartTagInfo>() {
                        // These fields live in one Function instance shared by every item of this
                        // Observable, so the default notebook is looked up once per load rather
                        // than once per row.
                        String mDefaultNotebookGuid;
                        String mDefaultNotebookName;

                        @Override
                        public SmartTagInfo apply(SmartTagInfo sti) {
                            if (sti.mNotebookGuid != null) {
                                sti.setNotebookName(account.notebooks().getNotebookName(sti.mNotebookGuid, sti.mNotebookLinked));
                            } else {
                                // Default notebook
                                if (mDefaultNotebookGuid == null) {
                                    mDefaultNotebookGuid = account.info().getDefaultPersonalNotebook();

                                    if (mDefaultNotebookGuid != null) {
                                        mDefaultNotebookName = account.notebooks().getNotebookName(mDefaultNotebookGuid, false);
                                    } else {
                                        mDefaultNotebookName = null;
                                    }
                                }

                                if (mDefaultNotebookGuid != null) {
                                    // Writes the default notebook into the row, so reading the
                                    // settings also persists a notebook for every sticker that had
                                    // none.
                                    ContentValues cv = new ContentValues();
                                    cv.put("notebook_guid", mDefaultNotebookGuid);

                                    account.getWriteHelper().update(EvernoteContract.SmartTags.CONTENT_URI, cv,
                                            "sticker_id=?",
                                            new String[] {String.valueOf(sti.mStickerId)});

                                    // The default notebook is treated as a personal notebook: not
                                    // linked and not business.
                                    sti.setNotebookName(mDefaultNotebookName)
                                        .setNotebookGuid(mDefaultNotebookGuid)
                                        .setNotebookLinked(false)
                                        .setNotebookBusiness(false);
                                }
                            }

                            LOGGER.debug("smart tags: " + sti);
                            return sti;
                        }
                    });
        }

        /**
         * Emits the built-in binding of each sticker: its default tag name from resources and the
         * account's default personal notebook.
         */
        public static Observable<SmartTagInfo> loadDefault(AppAccount account) {
            return Observable.create(new ObservableOnSubscribe<SmartTagInfo>() {
                @Override
                public void subscribe(ObservableEmitter<SmartTagInfo> emitter) throws Exception {
                    Context context = Evernote.getEvernoteApplicationContext();
                    String[] stickerTags;

                    // onComplete is sent on every path, also when loading fails
                    try {
                        try {
                            // stripOutNull is applied before use; if reading the array throws, the
                            // error is logged and the stream completes with no items.
                            stickerTags = ArraysUtil.stripOutNull(
                                    context.getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag), false);
                        } catch (Throwable throwable) {
                            LOGGER.error(throwable);
                            return;
                        }

                        if (stickerTags == null) {
                            return;
                        }

                        // defaults
                        String defaultNotebookGuid = account.info().getDefaultPersonalNotebook();
                        String defaultNotebookName = null;

                        if (!TextUtils.isEmpty(defaultNotebookGuid)) {
                            defaultNotebookName = account.notebooks().getNotebookName(defaultNotebookGuid, false);
                        }

                        // Entry i is paired with SMART_STICKER_IDS[i], so the resource array needs
                        // at most six entries in the same order as that array.
                        for (int i = 0; i < stickerTags.length; i++) {
                            emitter.onNext(new SmartTagInfo(SMART_STICKER_IDS[i])
                                    .setTagName(stickerTags[i])
                                    .setNotebookGuid(defaultNotebookGuid)
                                    .setNotebookName(defaultNotebookName));
                        }
                    } finally {
                        emitter.onComplete();
                    }
                }
            });
        }

        /**
         * Each key is the PageCamSmartTag name of a sticker id and each value its tag name, which
         * may be null.
         */
        public Bundle getTagNamesAsBundle() {
            Bundle b = new Bundle();
            for (int i = 0; i < mTagInfo.size(); i++) {
                int key = mTagInfo.keyAt(i);
                SmartTagInfo sti = mTagInfo.valueAt(i);
                b.putString(PageCamSmartTag.fromInt(key).toString(), sti.getTagName());
            }
            return b;
        }

        @Override
        public Iterator<SmartTagInfo> iterator() {
            // Walks keys in SparseArray order, which is ascending by sticker id; remove is not
            // supported.
            return new Iterator<SmartTagInfo>() {
                int mIndex = 0;
                @Override
                public boolean hasNext() {
                    return mIndex < mTagInfo.size();
                }

                @Override
                public void remove() {
                    throw new IllegalStateException("not supported");
                }

                @Override
                public SmartTagInfo next() {
                    // keyAt then get by key returns the same value as valueAt at this index.
                    int key = mTagInfo.keyAt(mIndex ++);
                    return mTagInfo.get(key);
                }
            };
        }

        public int size() {
            return mTagInfo.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The window feature is requested before super.onCreate and setContentView, since Android
        // needs window features set before content is added.
        LOGGER.debug("onCreate()");

        if(TabletUtil.isTablet()) {
             supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        super.onCreate(savedInstanceState);
        // Starts the tag count query early, so the first isSmartTagNotSet call from a tile tap
        // usually finds the count ready.
        createTagCountSingle();

        // The pending pick survives recreation, and renderView uses it to find the label that the
        // picker result should update.
        if (savedInstanceState != null) {
            mShowingHelp = savedInstanceState.getBoolean(SI_SHOWING_HELP, false);
            mHideHelp = savedInstanceState.getBoolean(SI_HIDE_HELP, false);
            mCurrentSelectionType = savedInstanceState.getInt(SI_SELECTION_TYPE, -1);
            mCurrentStickerId = savedInstanceState.getInt(SI_STICKER_ID, -1);
            mTransientNBGuid = savedInstanceState.getString(SI_TRANSIENT_NB_GUID);
        }

        setContentView(R.layout.smart_notebook_screen);
        mMainView = findViewById(R.id.smart_notebook_scroll_view);

        // Show indeterminate progress dialog first, we will ask the 
        // main view to dismiss this progress dialog in the end.
        betterShowDialog(DLG_PROGRESS);
        renderView();
    }

    /**
     * Create one cached Single<Integer> that emits the total count of personal tags.
     */
    public final void createTagCountSingle() {
        // Both counts are queried on the io scheduler and summed; any error is logged and yields
        // 0, so blockingGet never throws here.
        mTagCountSingle = Single
                .zip(
                        getAccount().tags().getPersonalTagsCount(false),
                        getAccount().tags().getPersonalTagsCount(true),
                        new BiFunction<Integer, Integer, Integer>() {
                            @Override
                            public Integer apply(Integer a, Integer b) throws Exception {
                                // For example, 3 tags for one flag value and 2 for the other give
                                // 5.
                                return a + b;
                            }
                        })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        LOGGER.error("Failed to get tags count", error);
                    }
                })
                .onErrorReturnItem(0)  // 0 is the fallback value on error
                .subscribeOn(Schedulers.io())
                .cache();

        // The empty subscribe starts the query now; cache replays its result to later blockingGet
        // calls.
        mTagCountSingle.subscribe(); // getting things started
    }

    /**
     * Returns true if the account is not business-only and has no personal tags.
     */
    public boolean isSmartTagNotSet() {
        // The business-only check comes first, so such accounts never wait on the count; otherwise
        // a count of 0 means the smart tag rows still have to be created.
        return !getAccount().info().isUserBusinessOnlyAccount() && mTagCountSingle.blockingGet() <= 0;
    }

    @Override
    public Dialog buildDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
            case DLG_PROGRESS: {
                dialog = getProgressDialog();
                break;
            }

            // The OK button also closes the screen.
            case DLG_WAIT_FOR_SYNC: {
                dialog = new AlertDialog.Builder(this).setTitle(R.string.try_again)
                        .setMessage(this.getString(R.string.tag_not_synced_error))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                betterRemoveDialog(DLG_WAIT_FOR_SYNC);
                                finish();
                            }
                        }).create();
                break;
            }
            
            case DLG_FD_SMARTNB_SETTINGS: {
                // Kept in a field so the spotlight dialog can be reached after it is built.
                mSpotlightDlg = createFDSmartNotebookSettingsDialog();
                dialog = mSpotlightDlg;
                break;
            }
            
            default: {
                dialog = super.buildDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Needs mSpotlightTagView, which renderView sets on the first tile, so this dialog is only
     * requested after rendering.
     */
    public final SpotlightDialog createFDSmartNotebookSettingsDialog() {
        SpotlightDialog dialog = new SpotlightDialog(this);
        dialog.addSpotlight(
                new RectSpotlightView.RectSpotlight(this, mSpotlightTagView.getId())
                );
        dialog.setTitle(R.string.fd_smart_notebook);
        dialog.setMessage(R.string.fd_smart_notebook_msg);
        // Cancelling sets mHideHelp, which renderView checks so the help is not shown again on the
        // same screen or after recreation.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                mHideHelp = true;
                mShowingHelp = false;
            }
        });
        mShowingHelp = true;
        return dialog;
    }

    // NOTE: Only call this method when you know exactly what you are going to do !!!!
    @SuppressLint("CommitPrefEdits")
    public synchronized void createSmartTagEntriesInDB() throws Exception
    {
        // don't do this in business only account.
        if (!isSmartTagNotSet()) {
            return;
        }

        Preferences.getPreferences(Evernote.getEvernoteApplicationContext());
        Context context = Evernote.getEvernoteApplicationContext();

        // The method is synchronized on the activity, so concurrent calls from the tag and
        // notebook listeners run one at a time; the steps fill the smart tag rows, refresh counts,
        // start a sync and rebuild the cached settings.
        SQLiteDatabase db = getAccount().getDatabaseHelper().getWritableDatabase();
        EvernoteDatabaseHelper.updateSmartTags(getAccount().info(), db);
        Evernote.updateCountsAsync(getAccount(), false, false, false, true, false, false);
        SyncService.startSync(context,
                              new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP),
                              "createSmartTagEntriesInDB" + SmartNotebookSettingsActivity.class.getName());
        // Since we are setting the tag, we invalidate cache.
        Settings.invalidateCacheAndLoad(getAccount());
    }

    /**
     * Indeterminate and cancelable, even by a touch outside; cancelling it closes the screen, so
     * backing out while tiles load leaves the page.
     */
    public final Dialog getProgressDialog() {
        ProgressDialog dlg = new ProgressDialog(this);
        dlg.setMessage(getString(R.string.processing));
        dlg.setCanceledOnTouchOutside(true);
        dlg.setIndeterminate(true);
        dlg.setCancelable(true);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                LOGGER.debug("finishing activity cancelled");
                betterRemoveDialog(DLG_PROGRESS);
                finish();
            }
        });

        return dlg;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LOGGER.info("onSaveInstanceState()");

        outState.putBoolean(SI_HIDE_HELP, mHideHelp);
        outState.putBoolean(SI_SHOWING_HELP, mShowingHelp);

        if (mCurrentSelectionType != -1) {
            outState.putInt(SI_SELECTION_TYPE, mCurrentSelectionType);
            outState.putInt(SI_STICKER_ID, mCurrentStickerId);
        }
        if (mTransientNBGuid != null) {
            outState.putString(SI_TRANSIENT_NB_GUID, mTransientNBGuid);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        GATracker.trackPageView("/smartStickersSettings");
    }

    /**
     * Updates the given columns of the sticker's smart tags row off the main thread and shows a
     * toast if the write fails.
     */
    public void updateColumninBackground(final String[] column, final String[] value, final int stickerId)
    {
        new AsyncTask<Void, Void, Void>()
        {
            public Exception mException;

            @Override
            public Void doInBackground(Void... args)
            {
                try {
                    ContentValues cv = new ContentValues();
                    // column and value are parallel arrays: value[i] is written to column[i], and
                    // a null value puts NULL into that column.
                    for (int i = 0; i < column.length; i++)
                        cv.put(column[i], value[i]);
                    // Only the row whose sticker_id matches is changed; the id is passed as a
                    // string selection argument.
                    getAccount().getWriteHelper().update(EvernoteContract.SmartTags.CONTENT_URI, cv, "sticker_id=?", new String[]{"" + stickerId});
                } catch (Exception e) {
                    mException = e;
                    LOGGER.error("updateColumninBackground", e);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void v)
            {
                // onPostExecute runs on the main thread, so the toast is shown there.
                if (mException != null) {
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                }
            }
        }.execute();
    }

    /**
     * Tells the caller that some binding changed; both cache update methods call it only when the
     * sticker was found.
     */
    public final void setActivityResult()
    {
        setResult(Activity.RESULT_OK, new Intent());
    }

    /**
     * Changes the SmartTagInfo held in the cached Settings, so later getSettings calls see the new
     * tag without a reload.
     */
    public synchronized void updateTaginCache(int stickerId, final String tagGuid, final String tagName, final boolean linked)
    {
        Settings settings = getSettings();
        if (settings == null)
            return;

        SmartTagInfo tag = settings.get(stickerId);
        // An unknown sticker id, such as -1, is ignored and no result is set.
        if (tag != null) {
            tag.setTagGuid(tagGuid)
                    .setTagName(tagName)
                    .setTagLinked(linked);

            setActivityResult();
        }
    }

    /**
     * Same in-place cache update as updateTaginCache, but for the notebook binding.
     */
    public synchronized void updateNotebookinCache(int stickerId, final String notebookGuid, final String notebookName,
                                            final boolean linked, final boolean business)
    {
        Settings settings = getSettings();
        if (settings == null)
            return;

        SmartTagInfo tag = settings.get(stickerId);
        if (tag != null) {
            tag.setNotebookGuid(notebookGuid)
                    .setNotebookName(notebookName)
                    .setNotebookBusiness(business)
                    .setNotebookLinked(linked);

            setActivityResult();
        }
    }  

    @Override
    @Deprecated
    public View getCustomView()
    {
        return null;
    }

    @Override
    public void onActionBarHomeIconClicked()
    {
        finish();
    }

    @Override
    public String getTitleText()
    {
        return getResources().getString(R.string.smart_notebook_screen_title);
    }
    
    
    /**
     * Blocks until the cached load completes; returns null when the Maybe completes empty.
     */
    @Nullable
    public Settings getSettings() {
        return Settings.getSync(getAccount());
    }
    
    /**
     * Reads resources and settings in the background, then on the main thread sizes the grid,
     * wires the help link and adds one tile per sticker.
     */
    public final void renderView() {
        new AsyncTask<Void, Void, Settings>() {
            public String[] tagsArray;
            public int[] tagsIcons;
            public int[] tagsBackground;
            public Exception exception;

            @Override
            public Settings doInBackground(Void... ignore) {
                try
                {
                    // Display labels of the tiles; tile i uses label, icon and background i.
                    tagsArray = getResources().getStringArray(R.array.amsc_smartnb_sticker_list);
                    tagsArray = ArraysUtil.stripOutNull(tagsArray, false);

                    // Resource ids of the icons and backgrounds, invalid entries removed
                    tagsIcons = ArraysUtil.stripOutInvalidResourceIds(getResources().obtainTypedArray(R.array.amsc_tag_icon));
                    // Icons and backgrounds are integer resource arrays, so
                    // stripOutInvalidResourceIds keeps only usable resource ids.
                    tagsBackground = ArraysUtil.stripOutInvalidResourceIds(getResources().obtainTypedArray(R.array.amsc_tag_background));
                    // Blocking here is fine because doInBackground runs off the main thread.
                    return Settings.getSync(getAccount());
                }
                catch (Exception ex)
                {
                    this.exception = ex;
                }

                return null;
            }

            @Override
            public void onPostExecute(final Settings settings)
            {
                // The user may have cancelled the progress dialog, which finishes the activity,
                // while loading was running.
                if (isFinishing()) {
                    return;
                }

                LinearLayout rootView = (LinearLayout) mMainView.findViewById(R.id.smartnb_root_layout);
                int layoutWidth = rootView.getWidth();

                int messageLayoutWidth = (int) getResources().getDimension(R.dimen.smartnb_message_layout_width);
                int orderNowLayoutWidth = (int) getResources().getDimension(R.dimen.smartnb_order_layout_width);

                // The message and order areas fit on one row only when their combined width is not
                // larger than the root layout width.
                if (messageLayoutWidth + orderNowLayoutWidth <= layoutWidth)
                    mOrderLayoutSingleRow = true;

                View v = mMainView.findViewById(R.id.smartnb_bottom_padding);
                int measuredHeight = v.getMeasuredWidth();
                int elementWidth = (int) getResources().getDimension(R.dimen.smartnb_min_element_width);
                LOGGER.info("measuredHeight = " + measuredHeight + " element width = " + elementWidth);
                // Integer division gives whole tiles per row; for example, a width of 720 and an
                // element width of 200 give 3 columns.
                mMaxColumns = measuredHeight / elementWidth;
                // With 0 columns the loop below would add an empty first row and then put every
                // tile in a second row, so the value is raised to 1.
                if (mMaxColumns == 0) {
                    mMaxColumns = 1;
                    LOGGER.info("default to 1 column for table layout width calculated = " + measuredHeight);
                }

                // Getting started link
                TextView gettingStartedView = (TextView) mMainView.findViewById(R.id.smartnb_getting_started_txt);
                gettingStartedView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (Utils.isNetworkUnreachable(SmartNotebookSettingsActivity.this)) {
                            ToastUtils.showToast(getResources().getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
                        } else {
                            LOGGER.info("smartnotebook: getting started");
                            GATracker.trackEvent("internal_android_click", GA_NAME, "getting_started", 0);
                            Intent intent = new Intent();
                            intent.setClass(SmartNotebookSettingsActivity.this, WebActivity.class);
                            String url;
                            // China profiles open the help page on the account's own service host;
                            // other profiles open the fixed help article.
                            if (getAccount().info().isChinaProfile()) {
                                url = getAccount().info().getServiceUrl() + MOLESKINE_GETTING_STARTED_URL;
                            } else {
                                url = MOLESKINE_GETTING_STARTED_NEW_URL;
                            }
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                });

                // The progress dialog is removed before the error checks, so it is gone on every
                // path after the finishing check.
                hideProgressDialog();

                // A failure while reading resources or settings closes the screen with a toast.
                if (exception != null) {
                    finish();
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    LOGGER.error("exception occured while loading smart tags info,", exception);
                    return;
                }

                // An empty result also closes the screen, since there would be no tiles to show.
                if (settings == null || settings.size() == 0) {
                    finish();
                    ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    LOGGER.error("no sticker info obtained from dbase");
                    return;
                }

                TableLayout tagViews = (TableLayout) mMainView.findViewById(R.id.tag_parent_view);

                TableRow tableRow = null;
                int tagIdx = 0;
                boolean newRowNeeded = true;
                int columnCounter = 0;
                // Tiles follow ascending sticker id, and tagIdx counts them, which lines up each
                // tile with entry tagIdx of the three resource arrays.
                for (SmartTagInfo sti : settings) {

                    // The first row is built on the first tile; later rows are started when
                    // columnCounter reaches 0, so 6 tiles with 4 columns give rows of 4 and 2.
                    if (newRowNeeded) {
                        tableRow = new TableRow(SmartNotebookSettingsActivity.this);
                        tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
                        columnCounter = mMaxColumns;
                        tagViews.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));

                        newRowNeeded = false;
                    }

                    if (columnCounter == 0) {
                        columnCounter = mMaxColumns;
                        tableRow = new TableRow(SmartNotebookSettingsActivity.this);
                        tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
                        tagViews.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));
                    }

                    // Inflated against the row for its layout params but not attached, so addView
                    // below attaches it once.
                    View tagView = getLayoutInflater().inflate(R.layout.smart_notebook_screen_tag, tableRow, false);

                    // The tag name
                    TextView tagName = tagView.findViewById(R.id.smartnb_tag_name);
                    tagName.setText(tagsArray[tagIdx]);

                    LinearLayout eachSticker = tagView.findViewById(R.id.smartnb_sticker_group);
                    eachSticker.setBackgroundResource(tagsBackground[tagIdx]);

                    ImageView tagImage = tagView.findViewById(R.id.smartnb_tag_icon);
                    tagImage.setImageResource(tagsIcons[tagIdx]);

                    String currentTagName = sti.getTagName();
                    TextView tagAssociationValue = tagView.findViewById(R.id.smartnb_tag_association);
                    // A business-only account with no stored tag guid shows none even when a
                    // default tag name exists.
                    if (currentTagName == null || (sti.mTagGuid == null && getAccount().info().isUserBusinessOnlyAccount())) {
                        tagAssociationValue.setText(R.string.smartnb_none);
                    } else {
                        tagAssociationValue.setText(currentTagName);
                    }

                    // Kept by sticker id for the notebook listener and onActivityResult.
                    mTagViews.put(sti.getStickerId(), tagAssociationValue);

                    String currentNotebookName = sti.getNotebookName();
                    TextView notebookAssociationValue = (TextView) tagView.findViewById(R.id.smartnb_nb_association);
                    if (currentNotebookName != null) {
                        notebookAssociationValue.setText(currentNotebookName);
                    } else {
                        notebookAssociationValue.setText(getResources().getString(R.string.smartnb_none));
                    }

                    View tagLayout = tagView.findViewById(R.id.smartnb_tag_layout);
                    tagLayout.setOnClickListener(mTagClickListener);
                    // The sticker id stored as the view tag is what both click listeners read
                    // back.
                    tagLayout.setTag(sti.getStickerId());

                    View notebookLayout = tagView.findViewById(R.id.smartnb_notebook_layout);
                    notebookLayout.setOnClickListener(mNotebookClickListener);
                    notebookLayout.setTag(sti.getStickerId());

                    // After recreation the text views are new, so the labels for the pending pick
                    // are found again here.
                    if (mCurrentSelectionType != -1) {
                        if (mCurrentSelectionType == 1 && sti.getStickerId() == mCurrentStickerId) {
                            mCurrentNotebookTextView = (TextView) notebookLayout.findViewById(R.id.smartnb_nb_association);
                        } else if (mCurrentSelectionType == 2 && sti.getStickerId() == mCurrentStickerId) {
                            mCurrentTagTextView = (TextView) tagLayout.findViewById(R.id.smartnb_tag_association);
                        }
                    }

                    tableRow.addView(tagView);
                    tagIdx++;
                    // The first tile's sticker group and row become the spotlight targets for the
                    // help dialog.
                    if (mSpotlightTagView == null) {
                        mSpotlightTagView = eachSticker;
                    }

                    if (mSpotlightFocusView == null) {
                        mSpotlightFocusView = tableRow;
                    }
                    columnCounter--;
                }

                Intent intent = getIntent();
                boolean isFromFD = false;
                // The help shows only when the screen was opened with the fd_smart_notebook extra
                // and the user has not dismissed it.
                if (intent != null) {
                    isFromFD = intent.getBooleanExtra("fd_smart_notebook", false);
                }
                if (!mHideHelp && isFromFD) {
                    // Posted to the main thread queue, so it runs after onPostExecute has added
                    // all tiles and set mSpotlightTagView.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run() {
                            betterShowDialog(DLG_FD_SMARTNB_SETTINGS);
                        }
                    });
                }
            }
        }.execute();
    }

    public void hideProgressDialog() {
        betterRemoveDialog(DLG_PROGRESS);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {

        // Applies a picker result to the pending sticker; cancelled results or those without data
        // change nothing.
        if (requestCode == REQUEST_CODE_CHOOSE_NOTEBOOK) {

            if (resultCode == Activity.RESULT_OK && data != null) {
                String nbGuid = data.getStringExtra("EXTRA_NB_GUID");
                String nbTitle = data.getStringExtra("EXTRA_NB_TITLE");
                boolean isLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                boolean isBusinessNb = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);

                // Picking the notebook that was already bound returns here, leaving
                // mCurrentStickerId, mCurrentSelectionType and mTransientNBGuid set.
                if (TextUtils.equals(mTransientNBGuid, nbGuid)) {
                    LOGGER.debug("choose nb:no change");
                    return;
                }

                // Set display
                if (mCurrentNotebookTextView != null) {
                    mCurrentNotebookTextView.setText(nbTitle);
                }

                // The tag label is null when the pick started from state restored after
                // recreation, so it is looked up by sticker id.
                if (mCurrentTagTextView == null) {
                    mCurrentTagTextView = mTagViews.get(mCurrentStickerId);
                }

                Settings settings = getSettings();
                if (settings == null) {
                    return;
                }

                // Check against current info
                SmartTagInfo info = settings.get(mCurrentStickerId);
                String tagGuid = null;
                boolean tagLinked = false;

                // A business notebook counts as changed only when the new one is not business;
                // otherwise it changes when the old one was linked or the new one is linked or
                // business. For example, personal to personal keeps the tag, while personal to
                // linked clears it.
                boolean modified = info.getNotebookBusiness() ? !isBusinessNb : (info.getNotebookLinked() || isBusinessNb || isLinkedNb);

                if (modified) {
                    if (mCurrentTagTextView != null) {
                        mCurrentTagTextView.setText(getResources().getString(R.string.smartnb_none));
                    }
                    // Clearing the tag leaves tagGuid null and tagLinked false, so the row write
                    // below also clears its tag columns.
                    updateTaginCache(mCurrentStickerId, null, null, false);
                } else {
                    tagGuid = info.getTagGuid();
                    tagLinked = info.getTagLinked();
                }

                // Update db
                updateColumninBackground(new String[]{"notebook_guid", "notebook_linked", "notebook_business", "tag_guid", "tag_linked"},
                        new String[]{nbGuid, isLinkedNb ? "1" : "0", isBusinessNb ? "1" : "0", tagGuid, tagLinked ? "1" : "0"}, mCurrentStickerId);

                // Update cache
                updateNotebookinCache(mCurrentStickerId, nbGuid, nbTitle, isLinkedNb, isBusinessNb);
                // The row write and cache update above both run before the pending pick is
                // cleared, since they need mCurrentStickerId.
                mCurrentSelectionType = -1;
                mCurrentStickerId = -1;
                mTransientNBGuid = null;
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_TAG) {

            // Extras from the tag picker: name, guid and linked flag.
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean tagLinked = data.getBooleanExtra("TAG_IS_LINKED", false);
                String tag = data.getStringExtra("TAG_NAME");
                String tagGuid = data.getStringExtra("TAG_GUID");

                // An empty name is treated as no choice: the pending pick is cleared and nothing
                // is written.
                if (TextUtils.isEmpty(tag)) {
                    mCurrentSelectionType = -1;
                    mCurrentStickerId = -1;
                    return;
                }

                // Set display
                if (mCurrentTagTextView == null) {
                    // After recreation the label is found by sticker id, since mCurrentTagTextView
                    // is not restored directly.
                    mCurrentTagTextView = mTagViews.get(mCurrentStickerId);
                }
                if (mCurrentTagTextView != null) {
                    mCurrentTagTextView.setText(tag);
                }

                // Update to db
                updateColumninBackground(new String[]{"tag_guid", "tag_linked"},
                        new String[]{tagGuid, tagLinked ? "1" : "0"}, mCurrentStickerId);

                // Update cache
                updateTaginCache(mCurrentStickerId, tagGuid, tag, tagLinked);
                // Clears the pending pick only after the row write and cache update have used the
                // sticker id.
                mCurrentSelectionType = -1;
                mCurrentStickerId = -1;
            }
        }
    }

    /**
     * Opens the tag picker scoped to where the sticker's notebook lives, and passes the label text
     * so the picker can preselect it.
     */
    public void launchChooseTag(String currentTag) {

        Intent intent = new Intent(SmartNotebookSettingsActivity.this, SimpleTagSelectionActivity.class);

        // When settings cannot be loaded, the picker does not open and mCurrentSelectionType is
        // left unchanged.
        Settings settings = getSettings();
        if (settings == null) {
            return;
        }

        SmartTagInfo info = settings.get(mCurrentStickerId);
        if (info != null) {
            // A business notebook scopes tags to the account's business, and a linked notebook
            // scopes them to that notebook; a personal notebook adds no scope extra.
            if (!TextUtils.isEmpty(info.getNotebookGuid())) {
                if (info.getNotebookBusiness()) {
                    intent.putExtra("BUSINESS_ID", getAccount().info().getBusinessId());
                } else if (info.getNotebookLinked()) {
                    intent.putExtra("LINKED_NOTEBOOK_GUID", info.getNotebookGuid());
                }
            } else if (getAccount().info().isUserBusinessOnlyAccount()) {
                // With no notebook bound, a business-only account still gets business tags.
                intent.putExtra("BUSINESS_ID", getAccount().info().getBusinessId());
            }
        }

        intent.putExtra("SELECTED_TAG", currentTag);
        // 2 marks a tag pick, so renderView can find the tag label again if the activity is
        // recreated while the picker is open.
        mCurrentSelectionType = 2;
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_TAG);
        GATracker.trackEvent("internal_android_show", GA_NAME, "/tags", 0);
    }
}
