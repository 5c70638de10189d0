/*
 * Lets the user configure one 4x2 list widget: the account, which notes it lists (recently viewed
 * or updated, a notebook, reminders, shortcuts, a tag or a saved search), the notebook new notes
 * go to, the theme, the action buttons and the list view or reminder sort options. Every control
 * edits one WidgetSettingsValues object built in setUpNewWidget. save() persists that object, asks
 * the list service to redraw the widget and closes the screen. Notebook names are resolved off the
 * UI thread by a throttler whose Boolean argument picks the target: true is the filter-by notebook
 * and false is the save-in notebook. Results are posted back through mHandler. Tag and
 * saved-search choices are loaded by an AsyncTask into a cursor-backed spinner adapter.
 */
package com.evernote.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Fetcher;
import com.evernote.android.rx.Transformers;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.EvernoteThrottler;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.NoteListViewOptions;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.widget.HorizontalIconRadioGroup;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.NotebookManager;
import com.evernote.util.SystemService;
import com.evernote.util.ViewUtil;
import com.evernote.util.WidgetTracker;
import com.evernote.widget.SettingsTable.NoteListType;
import com.evernote.widget.WidgetActionsSettingsActivity.ActionBarIconType;
import com.obnevio.everconnection.R;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the ViewOptionsProvider for the view options adapter, which reads the current
 * option bits through getViewOptions().
 */
public class Widget4x2SettingsActivity extends WidgetBaseActivity implements ViewOptionsHelper.ViewOptionsProvider {

    public static final Logger LOGGER = Logger.getLogger(Widget4x2SettingsActivity.class);

    /**
     * Bundle key that keeps mBackupValue across recreation, so a dialog the system restores can
     * still revert on cancel.
     */
    public static final String BACKUP_VALUE = "BACKUP_VALUE";

    /**
     * Bundle key that keeps mShouldRefreshWidget across recreation.
     */
    public static final String SHOULD_REFRESH_WIDGET = "SHOULD_REFRESH_WIDGET";

    /**
     * Sentinel meaning no dialog edit is pending. refreshViewOptionsText treats any negative
     * mBackupValue as "show the live value".
     */
    public static final int NO_BACKUP_VALUE = -1;

    /**
     * Column indexes into cursors built from the projections below; name is column 0 and guid is
     * column 1 in all three.
     */
    public static final int NAME_COLUMN = 0;

    public static final int KEY_COLUMN = 1;

    /**
     * Request codes passed to startActivityForResult and dispatched in onActivityResult.
     */
    public static final int CUSTOMIZE_REQUEST_CODE = 1000;

    public static final int CUSTOMIZE_FILTER_BY_NOTEBOOK = 1001;

    public static final int CUSTOMIZE_SELECT_NOTEBOOK = 1002;

    public static final int SELECT_BIZ_NOTEBOOK = 1003;

    /**
     * Column order must stay name then guid to match NAME_COLUMN and KEY_COLUMN.
     */
    public static final String TAG_PROJECTION[] = {
        "name",
        "guid"
    };

    public static final String BIZ_TAG_PROJECTION[] = {
        "name",
        "guid"
    };

    public static final String SAVED_SEARCH_PROJECTION[] = {
        "name",
        "guid"
    };

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog(int).
     */
    public static final int SHOW_REMINDERS_SORT_BY_DIALOG = 0;

    public static final int SHOW_VIEW_OPTIONS_DIALOG = 1;

    public Spinner mSelectFilterByKeySpinner;

    public TextView mSelectNotebookTextView;

    public TextView mSelectSaveInNotebookTextView;

    public Spinner mNoteListTypesSpinner;

    public TextView mViewOptionsText;

    public TextView mViewOptionsTitle;

    public View mListShowView;

    public NameListAdapter mNameListAdapter = null;

    public View mSelectFilterByEmptySpinnerLayout;

    public TextView mSelectFilterByEmptySpinnerText;

    public AsyncTask<Integer, Void, Boolean> mLoadListItemsTask;

    public HorizontalIconRadioGroup mThemeRadioGroup;

    /**
     * Indexed in parallel with mSettingsValues.mWidgetButtons; refreshViews hides a slot whose
     * button id maps to no icon type.
     */
    public ImageView mActionBarIcons[] = new ImageView[WidgetSettingsValues.MAX_LIST_ACTIONS_COUNT];

    public AccountSpinnerAdapter mAdapter;

    public Toolbar mToolbar;

    public Spinner mAccountSpinner;

    public View mCustomizeActionBarView;

    public View mAccountDivider;

    public View mAccountHeader;

    public ViewOptionsHelper.Adapter mViewOptionsAdapter;

    public ArrayAdapter<NoteListType> mNoteListTypesAdapter;

    /**
     * Bound to the main looper so the throttler's worker thread can hand UI work back to it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when a stored notebook has vanished and was replaced by the default one. Closing without
     * saving still refreshes the widget when this is set, because the replacement key was already
     * persisted.
     */
    public boolean mShouldRefreshWidget = false;

    /**
     * Theme value captured by refreshViews; save() compares against it to decide whether to log a
     * theme change.
     */
    public int mBackupWidgetTheme;

    /**
     * Coalesces notebook-name refresh requests. The argument true asks for the filter-by notebook
     * and false asks for the save-in notebook.
     */
    public EvernoteThrottler<Boolean> mScheduler;

    /**
     * Interval handed to the throttler constructor; requests arriving within it are batched into
     * one doWork call.
     */
    public static final int REFRESH_INTERVAL = 200;

    /**
     * This list backs the note list type spinner directly, so its order fixes the spinner
     * positions. SAVED_SEARCH is appended at the end only when the account has saved searches,
     * giving it index 6.
     */
    public List<NoteListType> mNoteListTypes = new ArrayList<NoteListType>() {{
        add(NoteListType.LAST_VIEWED);
        add(NoteListType.LAST_UPDATED);
        add(NoteListType.NOTEBOOK);
        add(NoteListType.REMINDERS);
        add(NoteListType.SHORTCUTS);
        add(NoteListType.TAG);
    }};

    /**
     * Snapshot of the button ids taken when the action customizer opens. It stays all zeros if
     * that screen was never opened, and save() then skips button-change tracking.
     */
    public int[] mBackupWidgetButtons = new int[5];

    /**
     * Registered in onStart and unregistered in onStop. On the chunk-done broadcast it re-resolves
     * both notebook names, since notebooks may have been renamed, moved or removed.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNotebookInfo();
        }
    };

    public View.OnClickListener mViewOptionsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing the backup first makes onCreateDialog capture the current value as the one
            // to restore on cancel.
            mBackupValue = NO_BACKUP_VALUE;
            showDialog(SHOW_VIEW_OPTIONS_DIALOG);
        }
    };

    public View.OnClickListener mReminderSortByOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mBackupValue = NO_BACKUP_VALUE;
            showDialog(SHOW_REMINDERS_SORT_BY_DIALOG);
        }
    };

    /**
     * Value from before the open dialog's edits, restored if that dialog is cancelled;
     * NO_BACKUP_VALUE when no dialog edit is pending.
     */
    public int mBackupValue = NO_BACKUP_VALUE;

    /**
     * Spinner adapter over a cursor of (name, guid) rows. The adapter owns the cursor it is given
     * and closes it when a new one replaces it or when clean() runs.
     */
    public static class NameListAdapter extends BaseAdapter {

        public Cursor mCursor = null;

        public int mNameColumn = NAME_COLUMN;

        public int mKeyColumn = KEY_COLUMN;

        public LayoutInflater mInflater;

        /**
         * The column arguments say where the display name and the key sit in the cursor; this
         * activity passes 0 and 1.
         */
        public NameListAdapter(Context context, int nameColumn, int keyColumn) {
            super();
            mInflater = SystemService.layoutInflater(context);
            mNameColumn = nameColumn;
            mKeyColumn = keyColumn;
        }

        /**
         * Closes the current cursor without clearing the field; called from onDestroy.
         */
        public void clean() {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        @Override
        public int getCount() {
            if (mCursor == null) {
                return 0;
            }
            return mCursor.getCount();
        }

        /**
         * Returns a Pair of (name, key), or null when there is no usable cursor or the position is
         * out of range. The filter-by listener reads .second as the selected key.
         */
        @Override
        public Object getItem(int position) {
            if (mCursor == null || mCursor.isClosed() || position < 0 || position >= mCursor.getCount()) {
                return null;
            }
            // Moving the shared cursor is why each call reads its columns right after the move.
            mCursor.moveToPosition(position);
            return new Pair<String,String>(mCursor.getString(mNameColumn), mCursor.getString(mKeyColumn));
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0; callers identify a row through the key in getItem's Pair
            // instead.
            return 0;
        }

        /**
         * Returns null rather than a view when the cursor is missing, closed or too short.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (mCursor == null || mCursor.isClosed() || position < 0 || position >= mCursor.getCount()) {
                return null;
            }

            // The TextView is looked up once per inflated view and cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.note_list_spinner_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;

            mCursor.moveToPosition(position);
            viewHolder.text1.setText(mCursor.getString(mNameColumn));

            return view;
        }

        /**
         * Same flow as getView, but with the dropdown row layout.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            if (mCursor == null || mCursor.isClosed() || position < 0 || position >= mCursor.getCount()) {
                return null;
            }

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.note_list_spinner_dropdown_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;

            mCursor.moveToPosition(position);
            viewHolder.text1.setText(mCursor.getString(mNameColumn));

            return view;
        }

        /**
         * Takes ownership of the passed cursor. The previous cursor is closed before the swap and
         * the spinner is then told to redraw from the new one.
         */
        public synchronized void notifyDataSetChanged(Cursor cursor) {
            LOGGER.debug("notifyDataSetChanged");
            if (mCursor != null) {
                mCursor.close();
            }
            mCursor = cursor;
            super.notifyDataSetChanged();
        }

        public static class ViewHolder {

            public TextView text1;

            private ViewHolder() {}

        }
    }

    /**
     * Wires every control to mSettingsValues. Field lookups come after setUpNewWidget, and the
     * saved settings are restored only after the listeners exist; refreshViews then pushes the
     * values into the controls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_settings);

        // The throttler is created first so that listeners triggered during setup can already
        // schedule name lookups.
        mScheduler = new EvernoteThrottler<Boolean>(REFRESH_INTERVAL, false) {
            @Override
            public void doWork(Boolean args) {
                // Drains every queued argument so a burst of requests costs at most two lookups.
                // For example, a queue of false, true, false sets both flags and each notebook
                // name is fetched once.
                boolean shouldDoFilterBy = false;
                boolean shouldDoSaveIn = false;
                while (args != null) {
                    if (args) {
                        LOGGER.debug("doWork(): should do filter by");
                        shouldDoFilterBy = true;
                    } else {
                        LOGGER.debug("doWork(): should do save in");
                        shouldDoSaveIn = true;
                    }
                    args = getNextArgument();
                }
                AppAccount account = mSettingsValues.mAccount;

                if (shouldDoSaveIn) {
                    setNotebookName(Widget4x2SettingsActivity.this, account, false);
                }
                // The filter key holds a notebook guid only when the list type is NOTEBOOK; for
                // TAG or SAVED_SEARCH it is a tag or search guid, so no notebook name is looked
                // up.
                if (shouldDoFilterBy && mSettingsValues.mNoteListType == NoteListType.NOTEBOOK.getId()) {
                    setNotebookName(Widget4x2SettingsActivity.this, account, true);
                }
            }

            // Runs on the throttler's thread. It maps the chosen guid to a current guid, resolves
            // its display name, falls back to the default notebook when the name is gone, caches
            // the name in the settings and posts it to the matching TextView.
            public final void setNotebookName(Context context, final AppAccount account, boolean isFilterBy) {
                String notebookGuid = isFilterBy ? mSettingsValues.mWidgetFilterByKey : mSettingsValues.mWidgetSaveInNotebook;

                // An empty guid for a linked save-in notebook means no business default exists
                // yet. The throttler is paused and the default business notebook picker is opened
                // on the main thread; the SELECT_BIZ_NOTEBOOK result turns the throttler back on.
                if (TextUtils.isEmpty(notebookGuid) && mSettingsValues.mWidgetSaveInNotebookIsLinked && !Pref.Test.NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG.getValue()) {
                    setEnabled(false);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                             openDefaultBusinessNotebookPicker(account);
                        }
                    });
                    return;
                }

                boolean shouldReassign = false;
                // A guid that NotebookManager reports as changed is written back and persisted at
                // once, so the widget keeps pointing at the same notebook.
                String updatedGuid = NotebookManager.getInstance().getUpdatedGuid(account, notebookGuid);
                if (!TextUtils.equals(notebookGuid, updatedGuid)) {
                    if (isFilterBy) {
                        mSettingsValues.mWidgetFilterByKey = updatedGuid;
                        mSettingsValues.saveFilterByKey(context);
                    } else {
                        mSettingsValues.mWidgetSaveInNotebook = updatedGuid;
                        mSettingsValues.saveSaveInNotebook(context);
                    }
                    LOGGER.debug("setNotebookName(): Updating notebookGuid to " + notebookGuid);
                    notebookGuid = updatedGuid;
                }

                LOGGER.debug("setNotebookName(): notebookGuid: " + notebookGuid);

                String notebookName = null;
                // The linked flag selects which notebook table the name lookup searches.
                boolean linked = isFilterBy ? mSettingsValues.mWidgetFilterByNotebookIsLinked
                        : mSettingsValues.mWidgetSaveInNotebookIsLinked;
                try {

                    // The "DEFAULT_GUID" marker is shown as the localized default-notebook label
                    // without any lookup.
                    if ("DEFAULT_GUID".equals(notebookGuid)) {
                        notebookName = context.getString(R.string.default_notebook);
                    } else {
                        notebookName = account.notebooks().getNotebookName(notebookGuid, linked);

                        if (notebookName == null) {
                            // the notebook is no longer found, so fall back to the default notebook
                            // and remember that the widget has to be refreshed
                            boolean isInBusiness = isBusinessContext();
                            String defaultGuid;
                            if (isFilterBy) {
                                defaultGuid = getDefaultNotebookGuid(isInBusiness, linked, account.info());
                                mSettingsValues.mWidgetFilterByKey = defaultGuid;
                                mSettingsValues.mWidgetFilterByNotebookIsLinked = linked;
                                LOGGER.debug("setting filter by key to default");
                            } else {
                                defaultGuid = getDefaultNotebookGuid(isInBusiness, linked, account.info());
                                mSettingsValues.mWidgetSaveInNotebook = defaultGuid;
                                mSettingsValues.mWidgetSaveInNotebookIsLinked = linked;
                                LOGGER.debug("setting save in key to default");
                            }
                            // The replacement default is kept only if its name resolves. In that
                            // case the widget is flagged for refresh and the new key is persisted
                            // further down.
                            notebookName = account.notebooks().getNotebookName(defaultGuid, linked);
                            if (notebookName != null) {
                                mShouldRefreshWidget = true;
                                shouldReassign = true;
                            }
                        }
                    }

                    LOGGER.debug("setNotebookName(): notebookName is " + notebookName);
                } catch (Exception e) {
                    LOGGER.debug("setNotebookName()::" + e.toString());
                    return;
                }

                // An empty or null name leaves the TextView showing whatever it had before.
                if (TextUtils.isEmpty(notebookName)) {
                    return;
                }

                // This TextView object has been fetched on the UI thread before the worker thread started
                final TextView textView = isFilterBy ? mSelectNotebookTextView : mSelectSaveInNotebookTextView;

                // The resolved name is cached in the settings; the guid itself is saved here only
                // when the fallback replaced it.
                if (isFilterBy) {
                    mSettingsValues.mFilterByNotebookName = notebookName;
                    if (shouldReassign) {
                        mSettingsValues.saveFilterByKey(Widget4x2SettingsActivity.this);
                    }
                } else {
                    mSettingsValues.mSaveInNotebookName = notebookName;
                    if (shouldReassign) {
                        mSettingsValues.saveSaveInNotebook(Widget4x2SettingsActivity.this);
                    }
                }

                final String name = notebookName;
                // The text update is posted because views may only be touched on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText(name);

                    }
                });

            }
        };

        // An existing widget's id arrives in the intent data. When it is absent, the appWidgetId
        // extra from the widget host is used, and that marks a newly created widget.
        int widgetId = PendingIntentUtils.getWidgetIdFromData(getIntent());
        if (widgetId == -1) {
            widgetId = this.getIntent().getIntExtra("appWidgetId", 0);
            if (widgetId == -1) {
                // RESULT_CANCELED tells the caller that no widget was configured.
                this.setResult(RESULT_CANCELED);
                finishAndRemoveTask();
                return;
            } else {
                // launched for creating a new widget
                mNewWidget = true;
            }
        } else {
            // launched for editing an existing widget
            mNewWidget = false;
        }

        // Only the two activity-level fields are restored here; the widget settings themselves are
        // restored later, after the listeners are wired.
        if (savedInstanceState != null) {
            mShouldRefreshWidget = savedInstanceState.getBoolean(SHOULD_REFRESH_WIDGET, false);
            mBackupValue = savedInstanceState.getInt(BACKUP_VALUE, NO_BACKUP_VALUE);
        }

        // Creates mSettingsValues, which every listener and lookup below reads, so it must run
        // before them.
        setUpNewWidget(widgetId);

        mToolbar = (Toolbar) findViewById(com.obnevio.album.R.id.toolbar);

        mListShowView = findViewById(R.id.list_view_shows_layout);
        mViewOptionsText = (TextView) findViewById(R.id.list_options_text);
        mViewOptionsTitle = (TextView) findViewById(R.id.view_options_title);

        mCustomizeActionBarView = findViewById(R.id.customize_action_bar);
        final int[] actionBarLayoutIds = new int[] {
                R.id.action_bar_icon_1, R.id.action_bar_icon_2, R.id.action_bar_icon_3, R.id.action_bar_icon_4

        };

        // Fills the icon slots in layout order, so slot i shows mWidgetButtons[i].
        for (int i = 0, j = 0; i < actionBarLayoutIds.length; i++, j++) {
            final int actionBarLayoutId = actionBarLayoutIds[i];
            mActionBarIcons[j] = (ImageView) findViewById(actionBarLayoutId);
        }

        mAccountSpinner = (Spinner) findViewById(R.id.account_spinner);
        mAccountDivider = findViewById(R.id.account_divider);
        mAccountHeader = findViewById(R.id.account_header);
        mAdapter = new AccountSpinnerAdapter(this, Global.accountManager().getAccountsAsList(false));
        mAccountSpinner.setAdapter(mAdapter);
        // Switching accounts resets both notebook choices to that account's default and re-checks
        // whether the saved-search option applies.
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppAccount account = mAdapter.getItem(position);
                // Returning early on the current account also absorbs the callback fired when
                // refreshViews selects the stored account.
                if (account.equals(mSettingsValues.mAccount)) {
                    LOGGER.error("onItemSelected(): selected info is the same as current");
                    return;
                }
                mSettingsValues.mAccount = account;

                boolean isInBusiness = false;
                String notebookGuid = null;

                if (account.isBusinessContext()) {
                    isInBusiness = true;
                    notebookGuid = account.info().getDefaultBusinessNotebook();
                    // A business account with no default business notebook must get one picked
                    // first. The switch stops here, and the SELECT_BIZ_NOTEBOOK result finishes
                    // it.
                    if (notebookGuid == null && !Pref.Test.NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG.getValue()) {
                        Widget4x2SettingsActivity.this.openDefaultBusinessNotebookPicker(account);
                        return;
                    }
                } else {
                    notebookGuid = account.info().getDefaultPersonalNotebook();
                }

                // isInBusiness doubles as the linked flag. Rescheduling is off because
                // refreshNotebookInfo below refreshes both names together.
                updateSaveInNotebook(notebookGuid, isInBusiness, false);
                updateNotebookFilterBy(notebookGuid, isInBusiness, false);

                refreshNotebookInfo();
                // Saved searches are counted again for the new account. SAVED_SEARCH is removed
                // and re-added so it appears at most once, at the end of the list.
                refreshNoteListTypesAdapter()
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(final Boolean hasSavedSearch) throws Exception {
                            mNoteListTypesAdapter.remove(SettingsTable.NoteListType.SAVED_SEARCH);
                            if (hasSavedSearch) {
                                mNoteListTypesAdapter.add(SettingsTable.NoteListType.SAVED_SEARCH);
                            } else {
                                // Without saved searches, a widget set to SAVED_SEARCH falls back
                                // to LAST_VIEWED, and a TAG widget reloads the tag list for the
                                // new account.
                                if (mSettingsValues.mNoteListType == SettingsTable.NoteListType.SAVED_SEARCH.getId()) {
                                    // saved searches are no longer available, resetting the note list type
                                    mSettingsValues.mNoteListType = SettingsTable.NoteListType.LAST_VIEWED.getId();
                                } else if (mSettingsValues.mNoteListType == SettingsTable.NoteListType.TAG.getId()) {
                                    // reload the tags of the selected account
                                    loadFilterByKeyListItems(mSettingsValues.mNoteListType, null);
                                    mSelectNotebookTextView.setVisibility(View.GONE);
                                }
                            }
                            refreshViews();
                        }
                    });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The account row is shown only when more than one account is signed in.
        if (Global.accountManager().hasMultipleAccounts()) {
            showAccountOption();
        } else {
            hideAccountOption();
        }

        mSelectSaveInNotebookTextView = (TextView) findViewById(R.id.select_save_in_notebook_text);
        mSelectNotebookTextView = (TextView) findViewById(R.id.select_notebook_spinner);
        mSelectFilterByKeySpinner = (Spinner) findViewById(R.id.select_filter_by_key_spinner);
        mSelectFilterByEmptySpinnerLayout = findViewById(R.id.empty_note_list_layout);
        mSelectFilterByEmptySpinnerText = (TextView) findViewById(R.id.empty_note_list_key);
        mSelectFilterByKeySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null when the cursor is closed or the position is out of range;
                // the resulting exception is logged and the filter key stays unchanged.
                try {
                    // name/key pair object
                    Pair<String, String> nameKeyPairObject = (Pair<String, String>) parent.getItemAtPosition(position);
                    mSettingsValues.mWidgetFilterByKey = nameKeyPairObject.second;
                } catch (Exception e) {
                    LOGGER.error("Error in onItemClick(): ", e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSelectSaveInNotebookTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker's answer arrives in onActivityResult under CUSTOMIZE_SELECT_NOTEBOOK.
                Intent i = getStartNotebookPickerIntent(mSettingsValues.mWidgetSaveInNotebook);
                startActivityForResult(i, CUSTOMIZE_SELECT_NOTEBOOK);
            }
        });

        mSelectNotebookTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = getStartNotebookPickerIntent(mSettingsValues.mWidgetFilterByKey);
                // Unlike the save-in picker, the filter-by picker also offers read-only notebooks.
                i.putExtra("EXTRA_ALLOW_SELECT_OF_READ_ONLY", true);
                startActivityForResult(i, CUSTOMIZE_FILTER_BY_NOTEBOOK);
            }
        });

        mNoteListTypesSpinner = (Spinner) findViewById(R.id.note_list_types_spinner);

        // This ArrayAdapter is backed by mNoteListTypes itself, so adding or removing SAVED_SEARCH
        // through the adapter changes the list that refreshViews indexes.
        mNoteListTypesAdapter = new ArrayAdapter<NoteListType>(this, R.layout.note_list_spinner_item,
                android.R.id.text1, mNoteListTypes);
        mNoteListTypesAdapter.setDropDownViewResource(R.layout.note_list_spinner_dropdown_item);
        mNoteListTypesSpinner.setAdapter(mNoteListTypesAdapter);

        // Applies a note list type. It shows or hides the options row and the filter controls, and
        // fills in the filter key for the chosen type.
        mNoteListTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                NoteListType list = (NoteListType) parent.getItemAtPosition(position);
                int typeId = list.getId();

                // The filter key only has meaning for one list type, so changing the type clears
                // it. Reselecting the same type keeps the key.
                if (mSettingsValues.mNoteListType != typeId) {
                    mSettingsValues.mNoteListType = typeId;
                    mSettingsValues.mWidgetFilterByKey = null;
                }

                // Shortcut lists have no view options row. Reminder lists use the sort dialog
                // instead of the view options dialog.
                if (typeId == NoteListType.SHORTCUTS.getId()) {
                    mListShowView.setVisibility(View.GONE);
                } else {
                    mListShowView.setVisibility(View.VISIBLE);

                    if (typeId == NoteListType.REMINDERS.getId()) {
                        mListShowView.setOnClickListener(mReminderSortByOnClickListener);
                        mViewOptionsTitle.setText(R.string.widget_reminders_sort_by);
                    } else {
                        mListShowView.setOnClickListener(mViewOptionsOnClickListener);
                        mViewOptionsTitle.setText(R.string.list_view_shows);
                    }
                    refreshViewOptionsText();
                }

                if(mSettingsValues.mNoteListType == NoteListType.NOTEBOOK.getId()) {
                    mSelectNotebookTextView.setVisibility(View.VISIBLE);
                    mSelectFilterByKeySpinner.setVisibility(View.GONE);
                    mSelectFilterByEmptySpinnerLayout.setVisibility(View.GONE);

                    // Map notebook Guid
                    AppAccount account = mSettingsValues.mAccount;
                    // With no notebook yet, the business default is used in a business context,
                    // otherwise the personal default. The linked flag is true only when the
                    // business default is used.
                    if (account != null && TextUtils.isEmpty(mSettingsValues.mWidgetFilterByKey)) {
                        AppAccountInfo info = account.info();
                        if (isBusinessContext()) {
                            mSettingsValues.mWidgetFilterByKey = info.getDefaultBusinessNotebook();
                            if (mSettingsValues.mWidgetFilterByKey == null) {
                                mSettingsValues.mWidgetFilterByKey = info.getDefaultPersonalNotebook();
                                mSettingsValues.mWidgetFilterByNotebookIsLinked = false;
                            } else {
                                mSettingsValues.mWidgetFilterByNotebookIsLinked = true;
                            }
                        } else {
                            mSettingsValues.mWidgetFilterByKey = info.getDefaultPersonalNotebook();
                            mSettingsValues.mWidgetFilterByNotebookIsLinked = false;
                        }
                    }

                    // Resolves the filter-by notebook name in the background and shows it.
                    if(mScheduler != null) {
                        mScheduler.schedule(true);
                    }
                } else if (mSettingsValues.mNoteListType == NoteListType.SAVED_SEARCH.getId()) {
                    // Tag and saved-search types load their choices into the key spinner and
                    // preselect the stored key.
                    loadFilterByKeyListItems(mSettingsValues.mNoteListType, mSettingsValues.mWidgetFilterByKey);
                    mSelectNotebookTextView.setVisibility(View.GONE);
                } else if (mSettingsValues.mNoteListType == NoteListType.TAG.getId()) {
                    loadFilterByKeyListItems(mSettingsValues.mNoteListType, mSettingsValues.mWidgetFilterByKey);
                    mSelectNotebookTextView.setVisibility(View.GONE);
                } else {
                    mSelectNotebookTextView.setVisibility(View.GONE);
                    mSelectFilterByKeySpinner.setVisibility(View.GONE);
                    mSelectFilterByEmptySpinnerLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ViewUtil.setBackground(mNoteListTypesSpinner, getResources().getDrawable(R.drawable.widget_spinner_background));

        final TextView abTitle = (TextView) View.inflate(this, R.layout.ab_title, null);
        abTitle.setTextColor(getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));
        abTitle.setText(R.string.customize_widget);
        mToolbar.addView(abTitle);
        ViewUtil.setBackgroundWithTopRoundedCorners(
                mToolbar,
                getResources().getColor(R.color.primary_accent_green),
                Utils.convertToPx(4.0F));
        mToolbar.setPadding(mToolbar.getPaddingLeft(),
                mToolbar.getPaddingTop(),
                (mToolbar.getPaddingRight() + Utils.convertToPx(6.0F)),
                mToolbar.getPaddingBottom());
        mToolbar.setNavigationIcon(R.drawable.vd_close_white);
        mToolbar.getContext().setTheme(R.style.WidgetSettingsActivity);
        // Closing through the navigation icon discards unsaved edits. It refreshes the widget only
        // when a notebook fallback already changed the stored settings.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShouldRefreshWidget) {
                    LOGGER.debug("refreshing widget on navigation click");
                    refreshWidget();
                }
                finishAndRemoveTask();
            }
        });
        mToolbar.inflateMenu(R.menu.widget_settings_menu);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_save) {
                    save();
                    return true;
                }
                return false;
            }
        });

        final View scrollView = findViewById(R.id.scroll_view);
        Drawable background = scrollView.getBackground();
        // The bottom corners are rounded only when the background is a plain color, whose value
        // can be reused.
        if (background instanceof ColorDrawable) {
            ViewUtil.setBackgroundWithBottomRoundedCorners(
                    scrollView,
                    ((ColorDrawable) background).getColor(),
                    Utils.convertToPx(4.0F));
        }


        mThemeRadioGroup = (HorizontalIconRadioGroup) ((ViewStub) findViewById(R.id.theme_selector_stub))
                .inflate()
                .findViewById(R.id.bar_style_radio_group);

        // Each radio child's id is set to its index, so the checked id equals the theme value; for
        // example, the second child gets id 1, the value save() logs as the black theme.
        for (int i = 0; i < mThemeRadioGroup.getChildCount(); i++) {
            View child = mThemeRadioGroup.getChildAt(i);
            if (child != null) {
                child.setId(i);
            }
        }
        mThemeRadioGroup.setOnCheckedChangeListener(new HorizontalIconRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(HorizontalIconRadioGroup group, int selectedId) {
                mSettingsValues.mWidgetTheme = selectedId;
            }
        });

        // Creates an adapter for note list view options
        initViewOptionsAdapter();

        mCustomizeActionBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // we will track the changes later when the user presses done, so we need to back up the first
                // set of values for later comparison
                System.arraycopy(
                        mSettingsValues.mWidgetButtons,
                        0,
                        mBackupWidgetButtons,
                        0,
                        mBackupWidgetButtons.length);

                Intent i = WidgetActionsSettingsActivity.generateIntent(Widget4x2SettingsActivity.this, mSettingsValues);
                startActivityForResult(i, CUSTOMIZE_REQUEST_CODE);
            }
        });

        // Restored values are applied after the listeners are wired; refreshViews then drives the
        // spinners from them.
        if (savedInstanceState != null) {
            mSettingsValues.onRestoreInstanceState(savedInstanceState);
        }

        // refreshViews runs only once the saved-search count arrives, so the SAVED_SEARCH entry is
        // already present when the stored type is mapped to a spinner position.
        refreshNoteListTypesAdapter()
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(final Boolean hasSavedSearch) throws Exception {
                        if (hasSavedSearch) {
                            mNoteListTypesAdapter.add(SettingsTable.NoteListType.SAVED_SEARCH);
                        }
                        refreshViews();
                    }
                });

        // Callers can ask for the save-in notebook picker to open right away.
        if (IntentHelper.getBoolean(getIntent(), "FORCE_BUSINESS_NOTEBOOK_SELECT", false)) {
            Intent i = getStartNotebookPickerIntent(mSettingsValues.mWidgetSaveInNotebook);
            startActivityForResult(i, CUSTOMIZE_SELECT_NOTEBOOK);
        }
    }

    /**
     * Cancels any list load, closes the adapter's cursor and destroys the throttler. Nulling
     * mScheduler turns the later null-checked schedule calls into no-ops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadListItemsTask != null) {
            mLoadListItemsTask.cancel(true);
            mLoadListItemsTask = null;
        }
        if (mNameListAdapter != null) {
            mNameListAdapter.clean();
        }
        if (mScheduler != null) {
            mScheduler.destroy();
            mScheduler = null;
        }
    }

    /**
     * Pushes mSettingsValues into every control. Several of these selections fire the listeners
     * above, which update dependent views.
     */
    public void refreshViews() {
        mBackupWidgetTheme = mSettingsValues.mWidgetTheme;
        mThemeRadioGroup.check(mBackupWidgetTheme);

        for (int i = 0; i < mActionBarIcons.length; i++) {
            // An unknown button id hides its slot instead of showing a blank icon.
            ActionBarIconType type = ActionBarIconType.getActionBarIconType(mSettingsValues.mWidgetButtons[i]);
            if (type != null) {
                mActionBarIcons[i].setImageResource(type.mDrawableId);
                mActionBarIcons[i].setContentDescription(getResources().getText(type.mNameResId));
                mActionBarIcons[i].setVisibility(View.VISIBLE);
            } else {
                mActionBarIcons[i].setVisibility(View.GONE);
            }
        }

        // Maps the stored type id to its spinner index, defaulting to index 0 when the type is not
        // listed. For example, TAG maps to 5, and SAVED_SEARCH with no saved searches maps to 0,
        // which is then written back as LAST_VIEWED.
        int widgetNoteListType = 0;
        for (int i = 0; i < mNoteListTypes.size(); i++) {
            int typeId = mNoteListTypes.get(i).getId();
            if (typeId == mSettingsValues.mNoteListType) {
                widgetNoteListType = i;
                break;
            }
        }

        mSettingsValues.mNoteListType = mNoteListTypes.get(widgetNoteListType).getId();
        // Selecting the index fires the note list type listener, which then schedules the
        // filter-by name if needed.
        mNoteListTypesSpinner.setSelection(widgetNoteListType);

        // account spinner
        mAccountSpinner.setSelection(mAdapter.getPositionByAccount(mSettingsValues.mAccount));
        ActionBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black_33_alpha));
        // refresh the name of the notebooks
        if (mScheduler != null) {
            // Only the save-in name is requested here; the filter-by name is requested by the note
            // list type listener.
            mScheduler.schedule(false);
        }

        refreshViewOptionsText();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart. Pending throttler callbacks are dropped so no
        // lookups run while the screen is stopped.
        unregisterReceiver(mBroadcastReceiver);
        if (mScheduler != null) {
            mScheduler.cancelCallbacks();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("com.obnevio.everconnection.action.CHUNK_DONE");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The widget settings and both activity fields are saved, matching what onCreate restores.
        mSettingsValues.onSaveInstanceState(outState);
        outState.putBoolean(SHOULD_REFRESH_WIDGET, mShouldRefreshWidget);
        outState.putInt(BACKUP_VALUE, mBackupValue);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the default business notebook picker closes the whole settings screen.
        if (requestCode == SELECT_BIZ_NOTEBOOK && resultCode == RESULT_CANCELED) {
            finish();
        }
        if (resultCode == RESULT_OK) {
            String notebookGuid;
            switch (requestCode) {
                case CUSTOMIZE_SELECT_NOTEBOOK:
                    notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                    boolean isLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    // This overload reschedules, so the save-in label refreshes with the picked
                    // notebook.
                    updateSaveInNotebook(notebookGuid, isLinked);
                    return;

                case CUSTOMIZE_FILTER_BY_NOTEBOOK:
                    notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                    // Only a different notebook updates the key and its linked flag and triggers a
                    // name lookup.
                    if (!notebookGuid.equals(mSettingsValues.mWidgetFilterByKey)) {
                        mSettingsValues.mWidgetFilterByKey = notebookGuid;
                        mSettingsValues.mWidgetFilterByNotebookIsLinked = data
                                .getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                        if (mScheduler != null) {
                            mScheduler.schedule(true);
                        }
                    }
                    return;

                case CUSTOMIZE_REQUEST_CODE:
                    // Reads one button id per slot; a slot whose id maps to no icon keeps its
                    // previous button.
                    for (int i = 0; i < mActionBarIcons.length; i++) {
                        ActionBarIconType iconType = ActionBarIconType.getActionBarIconType(data.getIntExtra(
                                WidgetActionsSettingsActivity.EXTRA_ITEMS[i], 0));
                        if (iconType != null) {
                            mActionBarIcons[i].setImageResource(iconType.mDrawableId);
                            mSettingsValues.mWidgetButtons[i] = iconType.getId();
                        }
                    }
                    return;

                case SELECT_BIZ_NOTEBOOK:
                    // returning from the default business notebook picker
                    mScheduler.setEnabled(true);
                    if (mAccountSpinner != null) {
                        // With a NOTEBOOK list, the filter is pointed at the business default that
                        // was just chosen.
                        if (mSettingsValues.mNoteListType == SettingsTable.NoteListType.NOTEBOOK.getId()) {
                            AppAccount accountToSwitch = mSettingsValues.mAccount;
                            if (accountToSwitch != null) {
                                mSettingsValues.mWidgetFilterByKey = accountToSwitch.info().getDefaultBusinessNotebook();
                                mSettingsValues.mWidgetFilterByNotebookIsLinked = true;
                            }
                        }
                        // Reselecting the business account entry fires the account listener, which
                        // completes the switch that was paused for the picker.
                        int bizSpinnerPos = mAdapter.getBusinessItemListPos();
                        if (bizSpinnerPos >= 0 && bizSpinnerPos < mAdapter.getCount()) {
                            mAccountSpinner.setSelection(bizSpinnerPos);
                        }
                    }
                    break;
            }
        }
        // Handled RESULT_OK cases return early and skip this call; only SELECT_BIZ_NOTEBOOK,
        // cancellations and unmatched codes reach it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the adapter once. Its listener writes each choice straight into the settings, and the
     * dialog's cancel path restores the backup.
     */
    public final void initViewOptionsAdapter() {
        if (mViewOptionsAdapter != null) {
            return;
        }
        ViewOptionsHelper.OnViewOptionInfoSelectedListener listener =
                new ViewOptionsHelper.OnViewOptionInfoSelectedListener() {
                    @Override
                    public void onViewOptionInfoSelected(int newOptionInfo) {
                        mSettingsValues.mWidgetListViewOptions = newOptionInfo;
                    }
                };
        mViewOptionsAdapter = ViewOptionsHelper.createViewOptionsAdapter(this, this, listener);
    }

    @Override
    @Nullable
    public Dialog onCreateDialog(int id, Bundle args) {
        return super.onCreateDialog(id, args);
    }

    /**
     * Builds the dialogs for the sort and view options rows. Edits apply live, OK keeps them and
     * Cancel restores mBackupValue.
     */
    @Override
    public Dialog onCreateDialog(int id) {

        switch (id) {
            case SHOW_REMINDERS_SORT_BY_DIALOG:
                // The backup is taken only when none is pending, so a dialog rebuilt after
                // recreation still reverts to the value from before the first edit. For example,
                // with sort 2 stored, picking 0 and then cancelling restores 2.
                if (mBackupValue == NO_BACKUP_VALUE) {
                    mBackupValue = mSettingsValues.mWidgetReminderSortOptions;
                }
                return new ENAlertDialogBuilder(new ContextThemeWrapper(this, R.style.FitsSystemWindowsFalse))
                        .setSingleChoiceItems(R.array.list_reminder_sort_array, mSettingsValues.mWidgetReminderSortOptions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // The 'item' argument contains the index position of the selected item
                                LOGGER.debug("***selected " + item);
                                mSettingsValues.mWidgetReminderSortOptions = item;
                            }
                        })
                        .setTitle(R.string.widget_reminders_sort_by)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LOGGER.debug("***pressed ok, set to:" + mSettingsValues.mWidgetReminderSortOptions);
                                mBackupValue = NO_BACKUP_VALUE;
                                refreshViewOptionsText();
                                // Removing the dialog makes the next showDialog rebuild it, so the
                                // checked item reflects the current value.
                                removeDialog(SHOW_REMINDERS_SORT_BY_DIALOG);
                                return;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mSettingsValues.mWidgetReminderSortOptions = mBackupValue;
                                LOGGER.debug("***pressed cancel, restored to:" + mSettingsValues.mWidgetReminderSortOptions);
                                mBackupValue = NO_BACKUP_VALUE;
                                removeDialog(SHOW_REMINDERS_SORT_BY_DIALOG);
                                return;
                            }
                        })
                        .create();

            case SHOW_VIEW_OPTIONS_DIALOG:
                if (mBackupValue == NO_BACKUP_VALUE) {
                    mBackupValue = mSettingsValues.mWidgetListViewOptions;
                }

                final DialogInterface.OnClickListener restoreDefaultClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            mBackupValue = NO_BACKUP_VALUE;
                            refreshViewOptionsText();
                            removeDialog(SHOW_VIEW_OPTIONS_DIALOG);
                        }
                    }
                };

                final DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // A negative button click puts back the view options held in the
                            // backup.
                            mSettingsValues.mWidgetListViewOptions = mBackupValue;
                            mBackupValue = NO_BACKUP_VALUE;
                            removeDialog(SHOW_VIEW_OPTIONS_DIALOG);
                        }
                    }
                };
                // The adapter can be missing if the dialog is rebuilt before onCreate has created
                // it.
                if (mViewOptionsAdapter == null) {
                    LOGGER.debug("onCreateDialog - mViewOptionsAdapter is null; calling initViewOptionsAdapter");
                    initViewOptionsAdapter();
                }
                return ViewOptionsHelper.createViewOptionsDialog(this, true, false, mViewOptionsAdapter, restoreDefaultClickListener, dismiss);

            default:
                return super.onCreateDialog(id);
        }

    }

    /**
     * Supplies the current option bits to the view options adapter.
     */
    @Override
    public int getViewOptions() {
        return mSettingsValues.mWidgetListViewOptions;
    }

    /**
     * While a dialog edit is pending (mBackupValue >= 0), the label shows the backed-up committed
     * value, not the live edit. For example, with backup 2 and live 0 it shows entry 2.
     */
    public void refreshViewOptionsText() {
        String sortBy;
        if (mSettingsValues.mNoteListType == NoteListType.REMINDERS.getId()) { // Reminder list option
            String[] reminderSortBy = getResources().getStringArray(R.array.list_reminder_sort_array);
            int reminderSortByIndex = mBackupValue < 0 ? mSettingsValues.mWidgetReminderSortOptions : mBackupValue;
            // fall back to the first entry if the index is out of bounds
            if (reminderSortByIndex >= reminderSortBy.length) {
                reminderSortByIndex = 0;
            }

            sortBy = reminderSortBy[reminderSortByIndex];
            mViewOptionsText.setText(sortBy);

        } else {// Any list option other than Reminder list will have note list view options
            sortBy =
                    NoteListViewOptions.getWidgetDisplayString(this, mBackupValue < 0 ? mSettingsValues.mWidgetListViewOptions : mBackupValue);
            mViewOptionsText.setText(sortBy);
        }
    }

    /**
     * Has an effect only for NOTEBOOK lists. selectedNotebookGuid must not be null, because equals
     * is called on it.
     */
    public final void updateNotebookFilterBy(String selectedNotebookGuid, boolean isLinked, boolean reschedule) {
        // first check if we're populating based on a notebook
        if (mSettingsValues.mNoteListType == NoteListType.NOTEBOOK.getId()) {
            // get the current notebook from the settings
            String currentNotebookGuid = mSettingsValues.mWidgetFilterByKey;
            // if it only changes, then update
            if (!selectedNotebookGuid.equals(currentNotebookGuid)) {
                // keep a copy of this selected notebook
                mSettingsValues.mWidgetFilterByKey = selectedNotebookGuid;
                mSettingsValues.mWidgetFilterByNotebookIsLinked = isLinked;

                if (reschedule && mScheduler != null) {
                    // compute the notebook name and put it on the textview
                    mScheduler.schedule(false);
                }
            }
        }
    }

    /**
     * The two-argument form always refreshes the save-in label after a change.
     */
    public final void updateSaveInNotebook(String selectedNotebookGuid, boolean isLinked) {
        updateSaveInNotebook(selectedNotebookGuid, isLinked, true);
    }

    /**
     * Stores a new save-in notebook only when it differs from the current one. The reschedule flag
     * lets callers that refresh both names themselves skip the extra lookup.
     */
    public final void updateSaveInNotebook(String selectedNotebookGuid, boolean isLinked, boolean reschedule) {
        // get the current notebook from the settings
        String currentNotebookGuid = mSettingsValues.mWidgetSaveInNotebook;
        // the notebooks changed we save the new one
        if (!selectedNotebookGuid.equals(currentNotebookGuid)) {
            // keep a copy of this selected notebook
            mSettingsValues.mWidgetSaveInNotebook = selectedNotebookGuid;
            mSettingsValues.mWidgetSaveInNotebookIsLinked = isLinked;

            if (reschedule && mScheduler != null) {
                // and update the textview
                mScheduler.schedule(false);
            }
        }
    }

    /**
     * Asks for at most one saved search of the selected account and emits true when a row comes
     * back. The query runs on the io scheduler, the result is delivered on the main thread, and
     * the chain is bound through Transformers.bindMaybeWhileVisible.
     */
    public final Maybe<Boolean> refreshNoteListTypesAdapter() {
        String limit = Integer.toString(1);
        Uri queryUri = EvernoteContract.SavedSearches.CONTENT_URI.buildUpon().appendQueryParameter("limit", limit).build();
        return ENQueryBuilder.qh(queryUri)
                .projection("guid")
                .queryStream(mSettingsValues.mAccount)
                .map(new Function<Cursor, Boolean>() {
                    @Override
                    public Boolean apply(final Cursor cursor) throws Exception {
                        return Fetcher.of(cursor).count() != 0;
                    }
                })
                .compose(Transformers.bindMaybeWhileVisible(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Queues both lookups, save-in (false) then filter-by (true), for the throttler to handle in
     * one batch.
     */
    public final void refreshNotebookInfo() {
        if (mScheduler != null) {
            // refresh the name of all the notebooks
            mScheduler.scheduleMultiple(new Boolean[]{false, true});
        }
    }

    public final void showAccountOption() {
        mAccountDivider.setVisibility(View.VISIBLE);
        mAccountHeader.setVisibility(View.VISIBLE);
        mAccountSpinner.setVisibility(View.VISIBLE);
    }

    public final void hideAccountOption() {
        mAccountDivider.setVisibility(View.GONE);
        mAccountHeader.setVisibility(View.GONE);
        mAccountSpinner.setVisibility(View.GONE);
    }

    /**
     * Persists the settings before any tracking, then refreshes the widget and closes the screen.
     */
    public void save() {
        AppWidgetSettings.setWidgetSettings(this, mSettingsValues);
        boolean noButton = true;
        // A non-zero entry shows the customizer was opened, so only then are button changes
        // tracked.
        for (int button : mBackupWidgetButtons) {
            if (button != 0)
                noButton = false;
        }
        if (!noButton) {
            WidgetTracker.trackWidgetButtonChanges(true, mBackupWidgetButtons, mSettingsValues.mWidgetButtons);
        }
        if (mSettingsValues.mNoteListType != NoteListType.LAST_VIEWED.getId()) {
            String listType = String.valueOf(NoteListType.getNoteListType(mSettingsValues.mNoteListType));
            LOGGER.debug("widget-analytics note list option was set to something other than the default: " + listType);
            String category = "widget";
            String action;
            String label;
            if (mNewWidget) {
                action = "view_note";
                label = "list_option_set";
            } else {
                action = "customize_list";
                label = "change_list_option";
            }
            GATracker.trackDataWarehouseEvent(category, action, label + listType);
        }
        if (mBackupWidgetTheme != mSettingsValues.mWidgetTheme) {
            if (mSettingsValues.mWidgetTheme == 1) {// black theme = 1
                LOGGER.debug("widget-analytics widget theme changed to black");
                GATracker.trackDataWarehouseEvent("widget", "customize_list", "change_to_dark_theme");
            } else { // assuming green theme
                LOGGER.debug("widget-analytics widget theme changed to green");
                GATracker.trackDataWarehouseEvent("widget", "customize_list", "change_to_light_theme");
            }
        }

        if (mSettingsValues.mWidgetListViewOptions != 6
                && mSettingsValues.mWidgetListViewOptions != mBackupValue) {
            WidgetTracker.trackListViewOptions(mSettingsValues.mWidgetListViewOptions);
        }

        // A newly added widget needs RESULT_OK with its appWidgetId, or the widget host discards
        // it.
        if (mNewWidget) {
            Intent resultValue = new Intent();
            resultValue.putExtra("appWidgetId", mSettingsValues.mWidgetId);
            setResult(RESULT_OK, resultValue);
        }

        refreshWidget();
        launchPostponedIntentIfExist(this.getIntent());

        finishAndRemoveTask();
    }

    /**
     * The cancel listener closes the settings screen. The loader builds this dialog with
     * cancelable false, so the user cannot cancel it.
     */
    public Dialog buildProgressDialog(String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                LOGGER.debug("Dialog cancelled, so exit");
                finishAndRemoveTask();
            }
        });
        return dialog;
    }

    /**
     * A null dialog is ignored, so cleanup paths can call this unconditionally.
     */
    public void dismissProgressDialog(Dialog dialog) {
        LOGGER.debug("Trying to dismiss progress Dialog");
        if (dialog != null) {
            LOGGER.debug("Dismissing progress Dialog");
            dialog.dismiss();
        }
    }

    /**
     * Chooses the fallback notebook. For example: business context gives the business default,
     * personal and not linked gives the personal default, and personal and linked gives null.
     */
    @Nullable
    public final String getDefaultNotebookGuid(boolean isInBusiness, boolean isLinked, AppAccountInfo info) {
        if (isInBusiness) {
            return info.getDefaultBusinessNotebook();
        }
        if (!isLinked) {
            return info.getDefaultPersonalNotebook();
        }
        return null;
    }

    /**
     * Opens a name-sorted cursor of tags or saved searches for the selected account. Other list
     * types and query failures yield null, and the caller owns and must close the cursor.
     */
    public Cursor getFilterByKeyCursor(int listType) {
        NoteListType noteListType = NoteListType.getNoteListType(listType);
        Cursor cursor = null;
        if (noteListType != null) {
            String selection;
            Uri uri;
            String[] projection;
            switch (noteListType) {
                case TAG:
                    if (isBusinessContext()) {
                        uri = isBusinessContext() ? EvernoteContract.BusinessTags.CONTENT_URI
                                : EvernoteContract.Tags.CONTENT_URI;
                        projection = BIZ_TAG_PROJECTION;
                    } else {
                        uri = EvernoteContract.Tags.CONTENT_URI;
                        projection = TAG_PROJECTION;
                    }
                    selection = null;
                    break;
                // The selection keeps only business saved searches in a business context, and the
                // personal-scope ones otherwise.
                case SAVED_SEARCH:
                    selection = isBusinessContext() ? "is_business=1"
                            : "is_personal_linked_notebooks=1  OR (is_include_account=1 AND is_business=0 AND is_personal_linked_notebooks=0)";
                    uri = EvernoteContract.SavedSearches.CONTENT_URI;
                    projection = SAVED_SEARCH_PROJECTION;
                    break;
                default:
                    return null;
            }
            try {
                cursor = mSettingsValues.mAccount.getQueryHelper()
                        .query(uri, projection, selection, null, " UPPER (name) COLLATE LOCALIZED ASC");
            } catch (Exception e) {
                LOGGER.error("Error getting cursor of type: " + listType, e);
            }
        }
        return cursor;
    }

    /**
     * Builds a notebook picker bound to the widget's account. Account switching is off and joined
     * notebooks are excluded.
     */
    public Intent getStartNotebookPickerIntent(String selectedNotebookGuid) {
        Intent intent = new Intent(this, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", selectedNotebookGuid);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        intent.putExtra("EXTRA_LAUNCHED_FROM_WIDGET", true);
        intent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
        Global.accountManager().putAccount(intent, mSettingsValues.mAccount);
        return intent;
    }

    /**
     * Loads the tag or saved-search choices into the key spinner behind a progress dialog and
     * preselects selectedKey. Any earlier load is cancelled first, so only the latest request
     * fills the spinner.
     */
    public void loadFilterByKeyListItems(final int listType, final String selectedKey) {
        if (mLoadListItemsTask != null) {
            mLoadListItemsTask.cancel(true);
        }
        mLoadListItemsTask = new AsyncTask<Integer, Void, Boolean>() {
            public Cursor mCursor = null;
            public int mSelectedPosition = 0;
            public String mSelectedKey = selectedKey;
            public String mEmptyString = null;
            public Dialog mDialog = null;

            // Closes the cursor that a cancelled load will never hand over, and dismisses its
            // dialog.
            @Override
            public void onCancelled() {
                LOGGER.debug("onCancelled");
                if (mCursor != null) {
                    mCursor.close();
                    mCursor = null;
                }
                dismissProgressDialog(mDialog);
                mDialog = null;
            }

            @Override
            public void onPreExecute() {
                LOGGER.debug("loadListItems() - onPreExecute()");
                NoteListType noteListType = NoteListType.getNoteListType(listType);
                String message;
                if (noteListType != null) {
                    switch (noteListType) {
                        case TAG:
                            message = getString(R.string.loading_tags);
                            mEmptyString = getString(R.string.no_tags);
                            break;
                        case SAVED_SEARCH:
                            message = getString(R.string.loading_searches);
                            mEmptyString = getString(R.string.no_savedsearches);
                            break;
                        case NOTEBOOK:
                            message = getString(R.string.loading_notebooks);
                            mEmptyString = getString(R.string.no_notebooks);
                            break;
                        default:
                            message = getString(R.string.loading_settings);
                            mEmptyString = getString(R.string.none);
                            break;
                    }
                } else {
                    // An unknown type shows the progress dialog with no message and leaves
                    // mEmptyString null.
                    message = null;
                }
                mDialog = buildProgressDialog(message, false);
                mDialog.show();
            }

            @Override
            public Boolean doInBackground(Integer... params) {
                int type = params[0];
                LOGGER.debug("loadListItems() - doInBackground() listType=" + type);
                try {
                    mCursor = getFilterByKeyCursor(type);
                    if (isCancelled()) {
                        return Boolean.FALSE;
                    }
                    if (mCursor != null) {
                        // find the position of the selected key
                        if (mSelectedKey != null && mCursor.moveToFirst()) {
                            do {
                                if (mSelectedKey.equals(mCursor.getString(KEY_COLUMN))) {
                                    LOGGER.debug("found matching key");
                                    break;
                                }
                                LOGGER.debug(mSelectedKey + " doesn't match " + mCursor.getString(KEY_COLUMN));
                                mSelectedPosition++;
                            } while (mCursor.moveToNext());
                            if (mSelectedPosition == mCursor.getCount()) {
                                mSelectedPosition = 0;
                            }
                        }
                        return Boolean.TRUE;
                    }
                } catch (Exception e) {
                    LOGGER.error("Caught exception while loading settings for widget id: " + mSettingsValues.mWidgetId);
                }
                return Boolean.FALSE;
            }

            @Override
            public void onPostExecute(Boolean gotCursor) {
                LOGGER.debug("loadListItems() - onPostExecute() got cursor? " + gotCursor);
                dismissProgressDialog(mDialog);
                mDialog = null;
                if (!isFinishing() && !isCancelled()) {
                    if (mCursor != null) {
                        if (mNameListAdapter == null) {
                            mNameListAdapter = new NameListAdapter(Widget4x2SettingsActivity.this, NAME_COLUMN, KEY_COLUMN);
                            mSelectFilterByKeySpinner.setAdapter(mNameListAdapter);
                            ViewUtil.setBackground(mSelectFilterByKeySpinner,
                                    getResources().getDrawable(R.drawable.widget_spinner_background));
                        }
                        // Ownership of the cursor passes to the adapter here, which closes the
                        // previous one.
                        mNameListAdapter.notifyDataSetChanged(mCursor);
                        if (mSelectedKey != null) {
                            // With a preselected key, setting the position makes the spinner's
                            // listener store that key.
                            mSelectFilterByKeySpinner.setSelection(mSelectedPosition);
                        } else if (mSelectFilterByKeySpinner.getSelectedItemPosition() == 0) {
                            // the selection does not change, so notify the listener directly
                            AdapterView.OnItemSelectedListener listener = mSelectFilterByKeySpinner.getOnItemSelectedListener();
                            if (listener != null) {
                                listener.onItemSelected(mSelectFilterByKeySpinner, null, 0, 0L);
                            }
                        } else {
                            mSelectFilterByKeySpinner.setSelection(0);
                        }
                    }
                    // An empty or missing result swaps the spinner for the "no tags" or "no saved
                    // searches" message.
                    if (mCursor != null && mCursor.getCount() > 0) {
                        mSelectFilterByKeySpinner.setVisibility(View.VISIBLE);
                        mSelectFilterByEmptySpinnerLayout.setVisibility(View.GONE);
                    } else {
                        mSelectFilterByEmptySpinnerText.setText(mEmptyString);
                        mSelectFilterByEmptySpinnerLayout.setVisibility(View.VISIBLE);
                        mSelectFilterByKeySpinner.setVisibility(View.GONE);
                    }
                    mLoadListItemsTask = null;
                    return;
                }
                // When the screen is finishing or the task was cancelled, the cursor was never
                // handed over, so it is closed here.
                if (mCursor != null) {
                    mCursor.close();
                    mCursor = null;
                }
            }
        };
        mLoadListItemsTask.execute(listType);
    }

    @Override
    public void onBackPressed() {
        // Like the close icon, back discards unsaved edits but refreshes the widget if a notebook
        // fallback already changed the stored settings.
        if (mShouldRefreshWidget) {
            LOGGER.debug("refreshing widget on back pressed");
            refreshWidget();
        }
        super.onBackPressed();
    }

    /**
     * Starts the business default picker and meanwhile points the account spinner at the personal
     * entry. The SELECT_BIZ_NOTEBOOK result moves it back to business, and a cancelled picker
     * closes the screen.
     */
    public final void openDefaultBusinessNotebookPicker(AppAccount account) {
        Intent intent = new Intent(this, DefaultBusinessNotebookActivity.class);
        Global.accountManager().putAccount(intent, account);
        startActivityForResult(intent, SELECT_BIZ_NOTEBOOK);
        int personalSpinnerPos = mAdapter.getPersonalItemListPos();
        if (personalSpinnerPos >= 0 && personalSpinnerPos < mAdapter.getCount()) {
            mAccountSpinner.setSelection(personalSpinnerPos);
        }
    }

    /**
     * Asks the list service to reload this widget's data and buttons; any failure to enqueue is
     * only logged.
     */
    @Override
    public void refreshWidget() {
        try {
            EvernoteWidgetListService.enqueue(new Intent("android.intent.action.RUN")
                    .putExtra("CAUSE_OF_UPDATE", "com.evernote.WIDGET_SETTINGS_CHANGED")
                    .putExtra("WIDGET_ID", mSettingsValues.mWidgetId)
                    .putExtra("EXTRA_NOTIFY_DATA_CHANGED", true)
                    .putExtra("EXTRA_BUTTON_UPDATE", true));
        } catch (Exception e) {
            LOGGER.error("Error updating widgets", e);
        }
    }

    /**
     * Called from onCreate before any view is wired; it builds the settings object every control
     * edits.
     */
    @Override
    public void setUpNewWidget(int widgetId) {
        mSettingsValues = new WidgetSettingsValues(this, widgetId, SettingsTable.WidgetType.WIDGET_LIST, SettingsTable.WidgetSize.SIZE_4x2);
        switchToPersonalIfNotSignedInToBusinessSSO();
    }
}
