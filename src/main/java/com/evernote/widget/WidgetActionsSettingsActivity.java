/*
 * Lets the user set up a home-screen widget: which actions it shows and in what order, its theme,
 * the account, and the notebook that new notes are saved to. onCreate builds the settings from one
 * of three sources: a settings bundle, a widget id taken from the intent's data URI, or a
 * brand-new widget. The adapter and the activity share one list, mWorkingSetOfIcons, and both
 * click moves and drag moves keep the checked actions at the front of it. A throttled worker looks
 * up the notebook name; it runs again after account or notebook changes and after each sync
 * broadcast, and it posts the text to the main thread. done() returns the first mMaxActionIcons
 * ids and, for every widget type except the list widget, saves the settings and refreshes the
 * widget.
 */
package com.evernote.widget;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.commonsware.ChoiceCapableAdapter;
import com.commonsware.MultiChoiceMode;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.EvernoteThrottler;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.animation.BaseAnimatorListener;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.ui.widget.AutoFitRecyclerView;
import com.evernote.ui.widget.HorizontalIconRadioGroup;
import com.evernote.ui.widget.RadioButtonView;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.NotebookManager;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The working settings live in mSettingsValues, and the UI changes them in place. Only done()
 * passes the whole settings object to AppWidgetSettings.setWidgetSettings; the notebook worker
 * saves just the notebook through saveSaveInNotebook.
 */
public class WidgetActionsSettingsActivity extends WidgetBaseActivity {

    public static final Logger LOGGER = Logger.getLogger(WidgetActionsSettingsActivity.class);

    /**
     * Saved-state key for mIsExpanded, which onSaveInstanceState writes and onCreate reads back on
     * recreation.
     */
    public static final String SI_IS_EXPANDED = "SI_IS_EXPANDED";
    /**
     * Saved-state key for the icon order, stored as a list of ActionBarIconType ids, not
     * positions.
     */
    public static final String SI_LIST_STATE = "SI_LIST_STATE";
    /**
     * Saved-state key for mNewWidget, so that a recreated activity still sends the add-widget
     * result and tracker events from done().
     */
    public static final String SI_NEW_WIDGET = "SI_NEW_WIDGET";

    /**
     * Request code for the general notebook picker; onActivityResult reads the chosen guid and its
     * linked flag from the result.
     */
    public static final int CUSTOMIZE_SELECT_NOTEBOOK = 1000;
    /**
     * Request code for the default business notebook picker; if it is cancelled, onActivityResult
     * finishes this activity.
     */
    public static final int SELECT_BIZ_NOTEBOOK = 1003;

    /**
     * Throttle interval in milliseconds for the notebook-name worker, so a burst of schedule()
     * calls, for example several sync broadcasts, collapses into fewer lookups.
     */
    public static final int REFRESH_INTERVAL = 200; // ms

    public static final String EXTRA_ITEM_1 = "EXTRA_ITEM_1";
    public static final String EXTRA_ITEM_2 = "EXTRA_ITEM_2";
    public static final String EXTRA_ITEM_3 = "EXTRA_ITEM_3";
    public static final String EXTRA_ITEM_4 = "EXTRA_ITEM_4";
    public static final String EXTRA_ITEM_5 = "EXTRA_ITEM_5";

    public static final String EXTRA_SETTINGS_VALUES = "EXTRA_SETTINGS_VALUES";

    public Plurr mPlurr;

    /**
     * Index i holds the result-extra key for the i-th selected action id in done(). The array has
     * five keys, so mMaxActionIcons must not be above five or done() would index past the end.
     */
    public static final String[] EXTRA_ITEMS = {
            EXTRA_ITEM_1,
            EXTRA_ITEM_2,
            EXTRA_ITEM_3,
            EXTRA_ITEM_4,
            EXTRA_ITEM_5
    };

    /**
     * Boolean intent extra; when it is true, onCreate opens the notebook picker as its last step.
     */
    public final static String FORCE_BUSINESS_NOTEBOOK_SELECT = "FORCE_BUSINESS_NOTEBOOK_SELECT";

    /**
     * Packs the settings into EXTRA_SETTINGS_VALUES. onCreate takes this first branch on a fresh
     * start and rebuilds WidgetSettingsValues from the bundle.
     */
    public static final Intent generateIntent(Context context, WidgetSettingsValues prefValues) {

        Intent intent = new Intent(context, WidgetActionsSettingsActivity.class);
        intent.putExtra(EXTRA_SETTINGS_VALUES, prefValues.generateBundle());
        return intent;
    }

    /**
     * Bound to the main looper, so Runnables posted from the throttler's work touch views on the
     * UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Also reached from the view holders and the drag callback; it holds the checked state, keyed
     * by icon id.
     */
    public ActionBarIconAdapter mAdapter;
    /**
     * Stays null for list widgets, because the theme stub is inflated only for other widget types;
     * refreshViews checks it for null.
     */
    public HorizontalIconRadioGroup mThemeRadioGroup;

    public View mLearnMoreLayout;
    public View mDoneButton;

    public Spinner mAccountSpinner;
    public AccountSpinnerAdapter mAccountAdapter;
    public View mAccountHeader;
    public View mAccountDivider;

    /**
     * The same List object is held by the adapter as mList, so the adapter's swaps reorder this
     * list directly. done() and onSaveInstanceState read their order from it. The checked items
     * are kept at indices 0 to checkedCount-1.
     */
    public List<ActionBarIconType> mWorkingSetOfIcons;

    /**
     * Set to null in onDestroy, which is why most callers check it first. setEnabled(false) pauses
     * it while the business notebook picker is open.
     */
    public EvernoteThrottler<Void> mScheduler;

    public TextView mHeaderText;
    public View mSelectSaveInNotebookLayout;
    public View mScrollFadeView;
    public TextView mSelectSaveInNotebookText;

    public AutoFitRecyclerView mRecyclerView;

    /**
     * The number of actions that must be checked before Done is enabled, and also how many leading
     * ids done() returns. It is chosen from the widget type and size in onCreate.
     */
    public int mMaxActionIcons;

    public GridLayoutManager mLayoutManager;

    /**
     * Used only by the label's touch listener in hint mode, to start a drag at touch-down instead
     * of after a long press.
     */
    public OnStartDragListener mDragStartListener = new OnStartDragListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            mItemTouchHelper.startDrag(viewHolder);
        }
    };

    /**
     * Handles drag rules for the grid: there is no swiping, and a drag may only reorder items
     * inside the checked block at the front of the list.
     */
    public ItemTouchHelper.Callback mItemTouchHelperCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return super.getSwipeThreshold(viewHolder);
        }

        // Decides per item whether a drag may start. A zero flag set blocks the drag; otherwise
        // any of the four directions is allowed, because items sit in a grid.
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // While the hint is visible only the first item can be dragged, otherwise only checked items
            // can be dragged and only when more than one item is checked
            if (mHintViewBox != null) {
                // In hint mode, dragging the first item counts as following the hint. Clearing
                // mHintViewBox ends hint mode, so later taps and drags behave normally, and the
                // overlay fades out over 500 ms.
                if (viewHolder.getAdapterPosition() == 0) {
                    mHintViewBox = null;

                    if (mHintLayout != null) {
                        mHintLayout.animate()
                                .alpha(0)
                                .setDuration(500)
                                .setListener(new BaseAnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // mHintLayout is cleared only after the fade ends. Until
                                        // then, this branch's null check stops a second animation
                                        // from being started.
                                        mHintLayout.setVisibility(View.GONE);
                                        mHintLayout = null;
                                    }
                                });
                    }
                } else {
                    return makeMovementFlags(0, 0);
                }
            } else if (viewHolder instanceof ActionBarIconViewHolder && mAdapter.getCheckedCount() > 1 && ((ActionBarIconViewHolder) viewHolder).mIconView.isActivated()) {

                // Checked item, dragging is allowed
            } else {
                return makeMovementFlags(0, 0);
            }

            // Allow movement in up/down/left/right directions
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // No swiping
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

            // Checked items occupy positions 0 to checkedCount-1, so a move is accepted only when
            // the target is inside that block. For example, with 3 checked a drag onto position 3
            // or later is rejected, and an item can never be reordered into the unchecked region.
            if (target.getAdapterPosition() < mAdapter.getCheckedCount()) {

                // The adapter rotates the list and notifies the RecyclerView. Returning true tells
                // ItemTouchHelper that the move happened, so it keeps tracking the dragged view at
                // its new position.
                mAdapter.onItemMove(
                        source.getAdapterPosition(),
                        target.getAdapterPosition());

                return true;
            }
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Swiping disabled
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            // Forwards the start of a drag to the holder; ActionBarIconViewHolder currently does
            // nothing in onItemSelected.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                    itemViewHolder.onItemSelected();
                }
            }

            // The super call runs after the holder hook so ItemTouchHelper's own handling of the
            // selection still applies.
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Called when the drag ends; the holder's onItemClear hook runs after ItemTouchHelper
            // restores the view.
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }
        }
    };

    /**
     * Created at field initialisation from the callback above and attached to the RecyclerView in
     * onCreate, after the adapter is set.
     */
    public ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemTouchHelperCallback);

    /**
     * True when the grid shows the full action list rather than the shorter one; it is saved
     * across recreation.
     */
    public boolean mIsExpanded = false;

    /**
     * A non-null value means hint mode. Clicks are ignored, only the first item can be dragged,
     * and a touch-down on a label starts a drag. It is cleared by the dismiss button or by
     * dragging the first item.
     */
    public View mHintViewBox = null;
    public FrameLayout mHintLayout = null;

    /**
     * Points at mListCollapsedIcons for 4x2 widgets and at mExpandedIcons for every other size.
     */
    public List<ActionBarIconType> mCollapsedIcons;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Plurr is taken from the component graph before super.onCreate, so it is ready for the
        // header text built later in this method.
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_action_bar_settings);

        // The second constructor argument is passed as true. doWork ignores its payload and
        // resolves the display name of the notebook that new notes are saved to.
        mScheduler = new EvernoteThrottler<Void>(REFRESH_INTERVAL, true) {
            @Override
            public void doWork(Void obj) {

                setNotebookName(WidgetActionsSettingsActivity.this);
            }

            public final void setNotebookName(Context context) {

                final AppAccount account = mSettingsValues.mAccount;

                // With no account there is nothing to look up; the worker logs a warning and
                // leaves the current label unchanged.
                if (account == null) {
                    EvernoteThrottler.LOGGER.warn("setNotebookName(): null account info");
                    return;
                }

                String saveInNotebook = mSettingsValues.mWidgetSaveInNotebook;
                boolean linked = mSettingsValues.mWidgetSaveInNotebookIsLinked;

                // A linked notebook with no guid means the business account has no default
                // notebook yet. The worker is disabled so repeated runs cannot open the picker
                // again, and the picker is opened through the main handler. onActivityResult
                // re-enables the worker.
                if (TextUtils.isEmpty(saveInNotebook) && linked) {
                    mScheduler.setEnabled(false);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            openDefaultBusinessNotebookPicker(account);
                        }
                    });

                    return;
                }

                // check syncing guid status
                final String newGuid = NotebookManager.getInstance().getUpdatedGuid(account, saveInNotebook);
                // The notebook manager may report a newer guid for the same notebook, for example
                // after a sync. If it differs, the new guid is saved at once so the widget keeps
                // pointing at the right notebook.
                if (!TextUtils.equals(saveInNotebook, newGuid)) {
                    saveInNotebook = newGuid;
                    mSettingsValues.mWidgetSaveInNotebook = saveInNotebook;
                    mSettingsValues.saveSaveInNotebook(context);
                }

                boolean updateSettings = false;
                String name;
                try {
                    // Three cases: the DEFAULT_GUID marker shows a fixed string, a linked notebook
                    // is looked up as linked, and a personal notebook is looked up as personal. A
                    // personal guid with no name falls back to the account's default personal
                    // notebook, and that fallback is saved below.
                    if ("DEFAULT_GUID".equals(saveInNotebook)) {
                        name = context.getString(R.string.default_notebook);
                    } else if (linked) {
                        name = account.notebooks().getNotebookName(saveInNotebook, true);
                    } else {
                        name = account.notebooks().getNotebookName(saveInNotebook, false);
                        if (name == null) {
                            saveInNotebook = account.info().getDefaultPersonalNotebook();
                            mSettingsValues.mWidgetSaveInNotebook = saveInNotebook;
                            mSettingsValues.mWidgetSaveInNotebookIsLinked = false;

                            name = account.notebooks().getNotebookName(saveInNotebook, false);
                            updateSettings = true;
                        }
                    }
                } catch (Exception e) {
                    EvernoteThrottler.LOGGER.debug("setNotebookName()::" + e.toString());
                    return;
                }

                // An empty or null name leaves both the stored name and the on-screen label
                // unchanged.
                if (TextUtils.isEmpty(name)) {
                    return;
                }

                // The name is cached in the settings before the guid is saved, so the saved record
                // and the label agree.
                mSettingsValues.mSaveInNotebookName = name;
                if (updateSettings) {
                    mSettingsValues.saveSaveInNotebook(WidgetActionsSettingsActivity.this);
                }

                final String nbName = name;
                // The label is set through the main handler; nbName is a final copy so the
                // Runnable can capture it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSelectSaveInNotebookText.setText(nbName);
                    }
                });
            }
        };

        if (savedInstanceState == null) {

            // New instance, initialize settings values from the intent
            final Intent intent = getIntent();
            final Bundle settingsValuesBundle = intent.getBundleExtra(EXTRA_SETTINGS_VALUES);
            final Uri uri = intent.getData();

            // First-launch sources, in priority order: a settings bundle from generateIntent, then
            // a data URI from the widget host, then a new widget using the EXTRA_APPWIDGET_ID
            // extra.
            if (settingsValuesBundle != null) {
                // Launched from our own code
                mSettingsValues = new WidgetSettingsValues(settingsValuesBundle);
            } else if (uri != null) {
                // Get the widgetId from the intent data we got from OS
                final List<String> pathSegments = uri.getPathSegments();
                try {
                    // The widget id is the last path segment, so a path ending in /17 gives 17. A
                    // missing segment or a non-numeric segment throws; that failure is reported
                    // and the activity finishes without building any UI.
                    final int widgetId = Integer.parseInt(pathSegments.get(pathSegments.size() - 1));
                    mSettingsValues = AppWidgetSettings.getWidgetSettings(this, widgetId);
                } catch (Exception e) {
                    SystemUtils.reportException(new IllegalStateException("Unable to initialize settings values"));
                    finish();
                    return;
                }
            } else {
                // Creating new widget
                mNewWidget = true;
                // The id falls back to INVALID_APPWIDGET_ID when the extra is absent.
                // setUpNewWidget creates list-type 4x2 settings and may switch to the personal
                // account.
                setUpNewWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
            }

        } else {

            // Activity recreation. Restore UI state from the bundle
            mSettingsValues = new WidgetSettingsValues(this, getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
            mSettingsValues.onRestoreInstanceState(savedInstanceState);

            mIsExpanded = savedInstanceState.getBoolean(SI_IS_EXPANDED, false);
            mNewWidget = savedInstanceState.getBoolean(SI_NEW_WIDGET, false);

            // Restore the order of the list
            List<Integer> stateList = savedInstanceState.getIntegerArrayList(SI_LIST_STATE);
            // Ids that no longer match any ActionBarIconType are dropped, so the restored list can
            // be shorter than the saved one. When no list was saved, the default list is built
            // further down.
            if (stateList != null) {
                mWorkingSetOfIcons = new ArrayList<>(stateList.size());
                for (Integer i : stateList) {
                    ActionBarIconType iconType = ActionBarIconType.getActionBarIconType(i);
                    if (iconType != null) {
                        mWorkingSetOfIcons.add(iconType);
                    }
                }
            }
        }

        // Set early so that leaving by Back or a crash before done() reports RESULT_CANCELED to
        // the caller or widget host.
        setResult(RESULT_CANCELED);

        final ViewStub viewStub = (ViewStub) findViewById(R.id.hint_view_stub);

        // The hint appears at most once per install, and never for 1x1 widgets. The preference is
        // set as soon as the hint inflates, so the hint does not return even if it is never
        // dismissed.
        if (Pref.WIDGET_HINT_SHOWN.getValue()) {
            LOGGER.debug("Already shown hint, skipping.");
            viewStub.setVisibility(View.GONE);
        } else {
            if (mSettingsValues.mWidgetSize != SettingsTable.WidgetSize.SIZE_1x1) {

                Pref.WIDGET_HINT_SHOWN.setValue(true);

                mHintLayout = (FrameLayout) viewStub.inflate();
                View hintDismissButton = mHintLayout.findViewById(R.id.hint_dismiss_button);
                hintDismissButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Dismissing hides the overlay and clears mHintViewBox, which turns off
                        // hint mode for clicks, drags and the layout listener.
                        mHintLayout.setVisibility(View.GONE);
                        mHintViewBox = null;
                    }
                });

                mHintViewBox = mHintLayout.findViewById(R.id.hint_layout);
            }
        }

        // A 4x2 widget starts from the five-item list; every other size starts from the full
        // nine-item list.
        if (mSettingsValues.mWidgetSize == SettingsTable.WidgetSize.SIZE_4x2) {
            mCollapsedIcons = mListCollapsedIcons;
        } else {
            mCollapsedIcons = mExpandedIcons;
        }

        mHeaderText = (TextView) findViewById(R.id.header_text);
        mSelectSaveInNotebookLayout = findViewById(R.id.select_save_in_notebook_layout);
        mScrollFadeView = findViewById(R.id.scroll_fade);
        mSelectSaveInNotebookText = (TextView) findViewById(R.id.select_save_in_notebook_text);

        mRecyclerView = (AutoFitRecyclerView) findViewById(R.id.action_bar_recycler_view);

        // This is still null unless a saved order was restored. The copy matters because adapter
        // moves reorder the list in place, and the base lists are unmodifiable.
        if (mWorkingSetOfIcons == null) {

            if (mIsExpanded) {
                mWorkingSetOfIcons = new ArrayList<>(mExpandedIcons);
            } else {
                // Make copy of list in case we need to add additional icons later
                mWorkingSetOfIcons = new ArrayList<>(mCollapsedIcons);
            }
        }

        mAdapter = new ActionBarIconAdapter(mWorkingSetOfIcons);

        // A single-column grid whose smooth scroll is slowed down. LinearSmoothScroller's
        // calculateSpeedPerPixel gives milliseconds per pixel, so multiplying it by 10 makes
        // scrolls take ten times longer.
        mLayoutManager = new GridLayoutManager(this, 1) {

            // Lets the anonymous scroller reach the enclosing layout manager, because this inside
            // the scroller refers to the scroller.
            public GridLayoutManager thisObject = this;

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return super.calculateSpeedPerPixel(displayMetrics) * 10f;
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return thisObject.computeScrollVectorForPosition(targetPosition);
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter);
        // Only in hint mode. The hint box is repositioned after every layout pass, because the
        // first item's size is unknown until it has been laid out.
        if (mHintViewBox != null) {
            // Position the hint box just under the first icon
            mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Once hint mode ends, the listener removes itself so it stops running on
                    // later layouts.
                    if (mHintViewBox == null) {
                        ViewUtil.removeOnGlobalLayoutListener(mRecyclerView.getViewTreeObserver(), this);
                        return;
                    }
                    boolean positionChanged = false;
                    final View firstItem = mRecyclerView.getChildAt(0);
                    if (firstItem != null) {
                        FrameLayout.LayoutParams hintLayoutParams = (FrameLayout.LayoutParams) mHintViewBox.getLayoutParams();
                        // Places the box's corner at half the first item's width and five-sixths
                        // of its height. A 120x90 item gives a left margin of 60 and a top margin
                        // of 75.
                        int left = firstItem.getWidth() / 2;
                        int top = firstItem.getHeight() * 5 / 6;
                        if (hintLayoutParams.leftMargin != left || hintLayoutParams.topMargin != top) {
                            positionChanged = true;
                        }
                        hintLayoutParams.leftMargin = left;
                        hintLayoutParams.topMargin = top;
                        // requestLayout runs only when a margin actually changed. Calling it every
                        // time would trigger another global layout and so loop endlessly.
                        if (positionChanged) {
                            mHintViewBox.requestLayout();
                        }
                    }
                }
            });
        }

        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Only non-list widgets get a theme picker; list widgets also hide the theme_selector view
        // below.
        if (mSettingsValues.mWidgetType != SettingsTable.WidgetType.WIDGET_LIST) {

            View vg = ((ViewStub) findViewById(R.id.theme_selector_stub)).inflate();
            mThemeRadioGroup = (HorizontalIconRadioGroup) vg.findViewById(R.id.bar_style_radio_group);

            final int textColor = getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff);
            ((RadioButtonView) mThemeRadioGroup.findViewById(R.id.button1)).setTextColor(textColor);
            ((RadioButtonView) mThemeRadioGroup.findViewById(R.id.button2)).setTextColor(textColor);

            // We need ids to save the selection
            for (int i = 0; i < mThemeRadioGroup.getChildCount(); ++i) {
                final View v = mThemeRadioGroup.getChildAt(i);
                if (v != null) {
                    v.setId(i);
                }
            }

            mThemeRadioGroup.setOnCheckedChangeListener(new HorizontalIconRadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(HorizontalIconRadioGroup group, int checkedId) {
                    mSettingsValues.mWidgetTheme = checkedId;
                }
            });
        }

        mAccountSpinner = (Spinner) findViewById(R.id.account_spinner);
        mAccountHeader = findViewById(R.id.account_header);
        mAccountDivider = findViewById(R.id.account_divider);

        mAccountAdapter = new AccountSpinnerAdapter(
                this,
                Global.accountManager().getAccountsAsList(false),
                R.layout.account_spinner_item_personal_dark,
                R.layout.account_spinner_item_personal_dropdown,
                R.layout.account_spinner_item_business_dark,
                R.layout.account_spinner_item_business_dropdown);

        mAccountSpinner.setAdapter(mAccountAdapter);

        // Selection also fires when refreshViews or the business picker flow calls setSelection,
        // so re-selecting the current account returns early without touching the notebook.
        mAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                AppAccount account = mAccountAdapter.getItem(position);

                if (account.equals(mSettingsValues.mAccount)) {
                    return;
                }

                if (account.isBusinessContext()) {

                    String businessNotebook = account.info().getDefaultBusinessNotebook();
                    // A business account without a default business notebook sends the user to
                    // choose one, unless the test preference suppresses that dialog. The account
                    // is switched only after the picker returns.
                    if (businessNotebook == null && !Pref.Test.NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG.getValue()) {
                        openDefaultBusinessNotebookPicker(account);
                    } else {

                        mSettingsValues.mAccount = account;
                        updateSaveInNotebook(businessNotebook, true);
                    }
                } else {

                    // A personal account always switches immediately and targets its default
                    // personal notebook, which is not linked.
                    mSettingsValues.mAccount = account;
                    updateSaveInNotebook(
                            account.info().getDefaultPersonalNotebook(),
                            false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The account picker is shown only when more than one account exists; list widgets hide it
        // again below in every case.
        if (Global.accountManager().hasMultipleAccounts()) {
            showAccountOption();
        } else {
            hideAccountOption();
        }

        // List widgets pick their actions but have no notebook row, no fade and no account row.
        // Other widgets get a count that depends on size, a plural header with the count
        // substituted for N, and a clickable notebook row.
        if (mSettingsValues.mWidgetType == SettingsTable.WidgetType.WIDGET_LIST) {

            mMaxActionIcons = WidgetSettingsValues.MAX_LIST_ACTIONS_COUNT;
            mHeaderText.setText(R.string.widget_list_select_4_actions);
            mSelectSaveInNotebookLayout.setVisibility(View.GONE);
            mScrollFadeView.setVisibility(View.GONE);
            hideAccountOption();

            findViewById(R.id.theme_selector).setVisibility(View.GONE);

        } else {
            if (mSettingsValues.mWidgetSize == SettingsTable.WidgetSize.SIZE_1x1) {
                mMaxActionIcons = WidgetSettingsValues.MAX_1x1_ACTIONS_COUNT;
            } else {
                mMaxActionIcons = WidgetSettingsValues.MAX_ACTIONS_COUNT;
            }
            mHeaderText.setText(mPlurr.format(R.string.plural_widget_basic_select_x_actions, "N", Integer.toString(mMaxActionIcons)));

            mSelectSaveInNotebookLayout.setVisibility(View.VISIBLE);
            mScrollFadeView.setVisibility(View.GONE);

            mSelectSaveInNotebookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNotebookPicker();
                }

            });
        }

        // Pre-select the previously selected items.
        // Reorganize them to be first.

        boolean needsHidden = false;
        // Re-checks the saved buttons, skipping INVISIBLE and SETTINGS, and stops once
        // mMaxActionIcons are checked. needsHidden records whether a checked id is missing from
        // the current working list.
        int checked = 0;
        for (int id : mSettingsValues.mWidgetButtons) {

            if (id != SettingsTable.BtnType.INVISIBLE
                    && id != SettingsTable.BtnType.SETTINGS) {

                mAdapter.onChecked(id, true);

                // The break comes before the membership test, so the checked id that reaches the
                // limit is not tested against the working list.
                if (++checked >= mMaxActionIcons) {
                    break;
                }

                boolean found = false;
                // Note whether a checked icon is missing from the working set
                for (ActionBarIconType type : mWorkingSetOfIcons) {
                    if (type.getId() == id) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    needsHidden = true;
                }
            }
        }


        // If no activity is restored show the most recently saved
        if (savedInstanceState == null) {

            // Both branches put the saved buttons first, skipping unknown ids and SETTINGS, and
            // then add the remaining base types without duplicates. Saved ids [1, 15] give CAMERA,
            // OCR, QUICK_NOTE, AUDIO and so on. Since mCollapsedIcons is mExpandedIcons except for
            // 4x2, and 4x2 always takes the second branch, both branches build from the nine-type
            // list and differ only in mIsExpanded.
            if (!needsHidden && mSettingsValues.mWidgetSize != SettingsTable.WidgetSize.SIZE_4x2) {
                mIsExpanded = false;

                // Put previously checked items at top of the list
                mWorkingSetOfIcons = new ArrayList<>(mCollapsedIcons.size());
                for (int id : mSettingsValues.mWidgetButtons) {

                    final ActionBarIconType iconType = ActionBarIconType.getActionBarIconType(id);
                    if (iconType != null) {

                        if (iconType != ActionBarIconType.SETTINGS) {
                            mWorkingSetOfIcons.add(iconType);
                        }
                    }
                }

                for (ActionBarIconType type : mCollapsedIcons) {
                    if (!mWorkingSetOfIcons.contains(type)) {
                        mWorkingSetOfIcons.add(type);
                    }
                }

            } else {
                mIsExpanded = true;
                // Put previously checked items at top of the list
                mWorkingSetOfIcons = new ArrayList<>(mExpandedIcons.size());
                for (int id : mSettingsValues.mWidgetButtons) {

                    final ActionBarIconType iconType = ActionBarIconType.getActionBarIconType(id);
                    if (iconType != null) {

                        if (iconType != ActionBarIconType.SETTINGS) {
                            mWorkingSetOfIcons.add(iconType);
                        }
                    }
                }

                for (ActionBarIconType type : mExpandedIcons) {
                    if (!mWorkingSetOfIcons.contains(type)) {
                        mWorkingSetOfIcons.add(type);
                    }
                }
            }

            // A new list object is created here, so the adapter must be pointed at it. After this
            // call mWorkingSetOfIcons and the adapter's mList are the same list again.
            mAdapter.setData(mWorkingSetOfIcons);
        }

        mLearnMoreLayout = findViewById(R.id.learn_more_layout);
        mLearnMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(WidgetActionsSettingsActivity.this, WidgetActionsInfoActivity.class));
            }
        });

        mDoneButton = findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });

        // Done starts enabled only when exactly the required number of actions is checked;
        // updateCheckedState keeps this in step after each tap.
        if (mAdapter.getCheckedCount() == mMaxActionIcons) {
            mDoneButton.setEnabled(true);
        } else {
            mDoneButton.setEnabled(false);
        }

        // Syncs the theme, selects the current account in the spinner and schedules the first
        // notebook-name lookup.
        refreshViews();

        if (IntentHelper.getBoolean(getIntent(), FORCE_BUSINESS_NOTEBOOK_SELECT, false)) {
            openNotebookPicker();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The throttler is destroyed and set to null so later callbacks, such as the receiver or
        // updateSaveInNotebook, skip it.
        if (mScheduler != null) {
            mScheduler.destroy();
            mScheduler = null;
        }
    }

    /**
     * Opens the notebook picker for the widget's current account, with account switching disabled
     * and joined notebooks excluded. The result comes back under CUSTOMIZE_SELECT_NOTEBOOK.
     */
    public final void openNotebookPicker() {

        final Intent notebookPicker = new Intent(WidgetActionsSettingsActivity.this, NotebookPickerActivity.class);
        notebookPicker.putExtra("EXTRA_SELECTED_NB_GUID", mSettingsValues.mWidgetSaveInNotebook);
        notebookPicker.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        notebookPicker.putExtra("EXTRA_LAUNCHED_FROM_WIDGET", true);
        notebookPicker.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
        Global.accountManager().putAccount(notebookPicker, mSettingsValues.mAccount);
        startActivityForResult(notebookPicker, CUSTOMIZE_SELECT_NOTEBOOK);
    }

    /**
     * The spinner is moved to the personal account while the business picker is open. That fires
     * the spinner listener, which switches the settings to personal until a business notebook is
     * chosen.
     */
    public final void openDefaultBusinessNotebookPicker(AppAccount account) {

        Intent dbn = new Intent(this, DefaultBusinessNotebookActivity.class);
        Global.accountManager().putAccount(dbn, account);
        startActivityForResult(dbn, SELECT_BIZ_NOTEBOOK);

        // Switch the spinner to the personal account until a business notebook is selected
        int index = mAccountAdapter.getPersonalItemListPos();
        if (index >= 0 && index < mAccountAdapter.getCount()) {
            mAccountSpinner.setSelection(index);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        ActionBarUtil.setStatusBarColor(this, getResources().getColor(R.color.gray_25));
    }

    /**
     * Only a changed guid updates the stored guid and linked flag and schedules a name lookup;
     * passing the current guid changes nothing. The guid is dereferenced, so it must not be null.
     */
    public final void updateSaveInNotebook(String guid, boolean isLinked) {

        if (!guid.equals(mSettingsValues.mWidgetSaveInNotebook)) {

            mSettingsValues.mWidgetSaveInNotebook = guid;
            mSettingsValues.mWidgetSaveInNotebookIsLinked = isLinked;
            if (mScheduler != null) {
                mScheduler.schedule();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelling the business notebook picker finishes the whole activity. Execution still
        // continues to the super call below.
        if (requestCode == SELECT_BIZ_NOTEBOOK && resultCode == RESULT_CANCELED) {
            // Business notebook selection was cancelled
            finish();
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == CUSTOMIZE_SELECT_NOTEBOOK) {
                updateSaveInNotebook(
                        data.getStringExtra("EXTRA_NB_GUID"),
                        data.getBooleanExtra("EXTRA_IS_LINKED_NB", false));
                return;

            } else if (requestCode == WidgetActionsSettingsActivity.SELECT_BIZ_NOTEBOOK) {
                // The worker, disabled in setNotebookName before the picker opened, is enabled
                // again so the new notebook's name can load.
                mScheduler.setEnabled(true);
                // Returning from selecting the default business notebook.
                // Setting the spinner fires the selection listener, which sets the
                // current account to the business account and refreshes the widget notebook
                if (mAccountSpinner != null) {
                    // Return to the business account
                    int index = mAccountAdapter.getBusinessItemListPos();
                    if (index >= 0 && index < mAccountAdapter.getCount()) {
                        mAccountSpinner.setSelection(index);
                    }
                }
                return;
            }
        }

        // Results not consumed above, including every non-OK result, go to the base activity.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void hideAccountOption() {
        mAccountDivider.setVisibility(View.GONE);
        mAccountSpinner.setVisibility(View.GONE);
        mAccountHeader.setVisibility(View.GONE);
    }

    public final void showAccountOption() {
        mAccountDivider.setVisibility(View.VISIBLE);
        mAccountSpinner.setVisibility(View.VISIBLE);
        mAccountHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes mSettingsValues into the theme group and the account spinner, then schedules a
     * notebook-name lookup.
     */
    public final void refreshViews() {
        if (mThemeRadioGroup != null) {
            mThemeRadioGroup.check(mSettingsValues.mWidgetTheme);
        }

        mAccountSpinner.setSelection(mAccountAdapter.getPositionByAccount(mSettingsValues.mAccount));

        // Determine the widget's notebook
        if (mScheduler != null) {
            mScheduler.schedule();
        }
    }

    /**
     * Redraws only this activity's widget id; any failure, including a missing AppWidgetManager,
     * is logged or ignored rather than thrown.
     */
    @Override
    public void refreshWidget() {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            if (appWidgetManager == null) {
                return;
            }
            EvernoteWidgetProvider.updateWidgets(this, appWidgetManager, new int[]{mSettingsValues.mWidgetId});
        } catch (Exception e) {
            LOGGER.error("Error updating widgets", e);
        }
    }

    @Override
    public void setUpNewWidget(int widgetId) {
        // New widgets from this path are always list-type 4x2.
        mSettingsValues = new WidgetSettingsValues(this, widgetId, SettingsTable.WidgetType.WIDGET_LIST, SettingsTable.WidgetSize.SIZE_4x2);
        switchToPersonalIfNotSignedInToBusinessSSO();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's checked state along with the icon order as a list of ids.
        mAdapter.onSaveInstanceState(outState);

        final ArrayList<Integer> list = new ArrayList<>(mWorkingSetOfIcons.size());
        for (ActionBarIconType type : mWorkingSetOfIcons) {
            list.add(type.getId());
        }

        // Update the settings values with the modified order
        for (int i = 0; i < mMaxActionIcons; i++) {
            mSettingsValues.mWidgetButtons[i] = mWorkingSetOfIcons.get(i).getId();
        }

        outState.putIntegerArrayList(SI_LIST_STATE, list);
        outState.putBoolean(SI_IS_EXPANDED, mIsExpanded);
        outState.putBoolean(SI_NEW_WIDGET, mNewWidget);

        // The settings are written last, after mWidgetButtons has been updated above.
        mSettingsValues.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Checked state is restored into the adapter created during onCreate, which runs before
        // this callback.
        mAdapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listens for the sync chunk broadcast only while the activity is started; onStop
        // unregisters the receiver.
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.obnevio.everconnection.action.CHUNK_DONE"));
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterReceiver(mBroadcastReceiver);

        if (mScheduler != null) {
            // Pending throttled runs are dropped while stopped, so no name lookup or picker launch
            // happens in the background.
            mScheduler.cancelCallbacks();
        }
    }

    /**
     * Each sync chunk may have renamed or moved the notebook, so the name lookup is scheduled
     * again.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A sync chunk is done, refresh the notebook name
            if (mScheduler != null) {
                mScheduler.schedule();
            }
        }
    };

    /**
     * The shorter base list, used only for 4x2 widgets. It is unmodifiable, so code that reorders
     * must work on a copy.
     */
    public final List<ActionBarIconType> mListCollapsedIcons= Collections.unmodifiableList(new ArrayList<ActionBarIconType>() {{
        add(ActionBarIconType.QUICK_NOTE);
        add(ActionBarIconType.CAMERA);
        add(ActionBarIconType.AUDIO);
        add(ActionBarIconType.HANDWRITING);
        add(ActionBarIconType.REMINDER);
    }});

    /**
     * The full set of selectable actions: every ActionBarIconType except SETTINGS. The 1x1 click
     * path unchecks each of them to clear the selection.
     */
    public final List<ActionBarIconType> mExpandedIcons = Collections.unmodifiableList(new ArrayList<ActionBarIconType>() {{
        add(ActionBarIconType.QUICK_NOTE);
        add(ActionBarIconType.CAMERA);
        add(ActionBarIconType.AUDIO);
        add(ActionBarIconType.HANDWRITING);
        add(ActionBarIconType.REMINDER);
        add(ActionBarIconType.TEXT_NOTE);
        add(ActionBarIconType.SEARCH);
        add(ActionBarIconType.ATTACHMENT);
        add(ActionBarIconType.OCR);
    }});

    /**
     * Because checked items are kept at the front and Done is enabled only when the checked count
     * equals the maximum, the first mMaxActionIcons entries are exactly the selected actions, in
     * the user's order.
     */
    public void done() {

        final Intent intent = new Intent();
        for (int i = 0; i < mMaxActionIcons; i++) {
            final int id = mWorkingSetOfIcons.get(i).getId();
            intent.putExtra(EXTRA_ITEMS[i], id);
            mSettingsValues.mWidgetButtons[i] = id;
        }
        // This result carries the item extras for the caller. For a new widget it is replaced
        // below by one carrying the widget id.
        setResult(RESULT_OK, intent);

        // List widgets skip saving and leave it to whatever reads the EXTRA_ITEM results; other
        // widget types are saved and redrawn here.
        if (shouldHandleSaving()) {
            AppWidgetSettings.setWidgetSettings(this, mSettingsValues);
            refreshWidget();

            if (mNewWidget) {
                for (int action : mSettingsValues.mWidgetButtons) {
                    String name = String.valueOf(ActionBarIconType.getActionBarIconType(action));
                    LOGGER.debug("widget-analytics 4x1 actions selected: " + name);
                    GATracker.trackDataWarehouseEvent("widget", "customize_bar", name);
                }

                // For a new widget, the host expects the result to carry the widget id; this
                // replaces the earlier result that held only the item extras.
                final Intent result = new Intent();
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mSettingsValues.mWidgetId);
                setResult(RESULT_OK, result);
                LOGGER.debug("widget-analytics widget 4x1 has been added");
                GATracker.trackDataWarehouseEvent("widget", "add_widget", "widget_4x1");
            }
        }

        // Runs any intent deferred in the launch intent before the activity closes.
        launchPostponedIntentIfExist(getIntent());

        finish();
    }

    public final boolean shouldHandleSaving() {
        return mSettingsValues.mWidgetType != SettingsTable.WidgetType.WIDGET_LIST;
    }

    /**
     * Checked state comes from MultiChoiceMode and is looked up by icon id rather than by row, so
     * moving rows does not disturb it.
     */
    public class ActionBarIconAdapter extends ChoiceCapableAdapter<ActionBarIconViewHolder> implements ItemTouchHelperAdapter {

        public List<ActionBarIconType> mList;

        public ActionBarIconAdapter(List<ActionBarIconType> list) {
            super(new MultiChoiceMode());
            mList = list;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Rotates the list with adjacent swaps so the items in between shift by one. For srcPos 4
         * and dstPos 1, the swaps are (4,3), (3,2) and (2,1): the item ends at 1 and the items
         * that were at 1 to 3 move to 2 to 4.
         */
        @Override
        public void onItemMove(int srcPos, int dstPos) {

            if (srcPos < dstPos) {
                for (int i = srcPos; i < dstPos; i++) {
                    Collections.swap(mList, i, i + 1);
                }
            } else {
                for (int i = srcPos; i > dstPos; i--) {
                    Collections.swap(mList, i, i - 1);
                }
            }
            notifyItemMoved(srcPos, dstPos);
        }

        /**
         * Takes the list by reference, and refreshes every row because the contents may be
         * completely different.
         */
        public void setData(List<ActionBarIconType> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ActionBarIconViewHolder holder, int position) {
            holder.bindModel(mList.get(position));
        }

        @Override
        public ActionBarIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActionBarIconViewHolder(
                    getLayoutInflater().inflate(
                            R.layout.widget_action_bar_icon,
                            parent,
                            false));
        }
    }

    /**
     * Implemented by ActionBarIconAdapter and called from the ItemTouchHelper callback's onMove
     * and from the click handler.
     */
    public interface ItemTouchHelperAdapter {
        /**
         * Called when an item has been dragged far enough to trigger a move. This is called every time
         * an item is shifted, and <em>not</em> at the end of a "drop" event.<br/>
         * <br/>
         * Implementations should call {@link RecyclerView.Adapter#notifyItemMoved(int, int)} after
         * adjusting the underlying data to reflect this move.
         *
         * @param srcPosition
         * @param destPosition
         */
        void onItemMove(int srcPosition, int destPosition);

    }

    /**
     * Interface notifying an {@link RecyclerView.ViewHolder}
     * of relevant user events.
     */
    public interface ItemTouchHelperViewHolder {
        /**
         * Called when the {@link ItemTouchHelper} first registers an item as being moved or swiped.
         * Implementations should update the item view to indicate it's active state.
         */
        void onItemSelected();

        /**
         * Called when the {@link ItemTouchHelper} has completed the move or swipe, and the active item
         * state should be cleared.
         */
        void onItemClear();
    }

    /**
     * Implemented by mDragStartListener, which hands the holder to mItemTouchHelper.startDrag.
     */
    public interface OnStartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);

    }

    /**
     * One grid cell. The icon's activated flag mirrors the checked state, and getMovementFlags
     * reads it.
     */
    public class ActionBarIconViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public View mRootView;
        public TextView mTextView;
        public ImageView mIconView;

        public ActionBarIconViewHolder(View view) {
            super(view);

            mRootView = view;
            mTextView = (TextView) view.findViewById(R.id.widget_text);
            mIconView = (ImageView) view.findViewById(R.id.widget_icon);
        }

        @SuppressLint("ClickableViewAccessibility")
        public void bindModel(ActionBarIconType type) {

            mTextView.setText(type.mNameResId);

            mIconView.setImageDrawable(itemView.getContext().getDrawable(type.mDrawableId));

            final int id = type.getId();

            // Restores the checked look from the adapter every time a view is bound, because
            // recycled views keep the previous item's look.
            updateCheckedState(mAdapter.isChecked(id), id);

            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mHintViewBox != null) {
                        LOGGER.debug("onClick(): clicked on item but no action taken as hint is visible");
                        return;
                    }

                    final boolean oldState = mAdapter.isChecked(id);

                    // For sizes other than 1x1, checking one more item at the limit is refused
                    // with a toast, so the user must uncheck one first. The 1x1 case skips this
                    // because a tap replaces the selection.
                    if (mMaxActionIcons != WidgetSettingsValues.MAX_1x1_ACTIONS_COUNT && !oldState && mAdapter.getCheckedCount() >= mMaxActionIcons) {
                        ToastUtils.showToast(getString(R.string.tap_to_remove_and_reselect), Toast.LENGTH_SHORT);
                        return;
                    }

                    boolean newState = !oldState;

                    // For 1x1, every selectable id is unchecked first, so the tapped item becomes
                    // the only checked one. Tapping the item that is already checked leaves
                    // nothing checked.
                    if (mMaxActionIcons == WidgetSettingsValues.MAX_1x1_ACTIONS_COUNT) {

                        // Only a single action can be selected for the 1x1 layout
                        boolean prevIsChecked = mAdapter.getCheckedCount() > 0;

                        for (final ActionBarIconType t : mExpandedIcons) {
                            final int tId = t.getId();
                            mAdapter.onChecked(tId, false);
                        }

                        if (prevIsChecked) {
                            // With a single slot, any previously checked item sits at position 0,
                            // so only that row needs redrawing to show it as unchecked.
                            mAdapter.notifyItemChanged(0);
                        }

                        // Notebook selection is disabled while the search action is selected
                        boolean enableNotebookSelect = !newState || id != ActionBarIconType.SEARCH.getId();

                        mSelectSaveInNotebookLayout.setEnabled(enableNotebookSelect);
                        mSelectSaveInNotebookLayout.setAlpha(enableNotebookSelect ? 1 : .5f);
                    }

                    updateCheckedState(newState, id);

                    int position = getAdapterPosition();

                    // Move newly selected item up to its place in the mList for when we swap the recyclerview data
                    if (newState) {
                        mAdapter.onItemMove(position, mAdapter.getCheckedCount() - 1);
                    } else {
                        mAdapter.onItemMove(position, mAdapter.getCheckedCount());
                    }
                }
            });

            // While the hint is visible, when taps do nothing, a touch-down on the label starts a
            // drag at once, without a long press. getMovementFlags still decides whether it may
            // move. Afterwards a drag needs the long press, since a drag started at touch-down
            // takes over the touch and a tap on a checked label would never reach the click.
            mTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {

                    // Returning false lets the touch continue to the click listener and
                    // ItemTouchHelper.
                    if (mHintViewBox != null && MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(ActionBarIconViewHolder.this);
                    }
                    return false;
                }
            });
        }

        public void updateCheckedState(boolean newState, int id) {

            // Updates the adapter first, so the enablement check at the end sees the new checked
            // count.
            mAdapter.onChecked(id, newState);

            mIconView.setActivated(newState);
            // Checked icons tint their background with the accent colour. Unchecked icons get a
            // fresh background resource, which replaces the tinted drawable.
            if (newState) {
                mIconView.getBackground().setColorFilter(
                        new PorterDuffColorFilter(
                                itemView.getContext().getResources().getColor(R.color.primary_accent_green),
                                PorterDuff.Mode.SRC_ATOP));
            } else {
                mIconView.setBackgroundResource(R.drawable.widget_icon_selector_bg_unchecked);
            }
            mRootView.setAlpha(newState ? 1f : .8f);

            // Done is enabled only when the checked count equals the required count exactly.
            mDoneButton.setEnabled(mAdapter.getCheckedCount() == mMaxActionIcons);
        }

        /**
         * Empty hook; a drag start changes nothing in this cell.
         */
        @Override
        public void onItemSelected() {

        }

        /**
         * Empty hook; the cell keeps its look after a drag ends.
         */
        @Override
        public void onItemClear() {

        }
    }

    /**
     * The types of icons that can be shown in the action bar
     */
    public enum ActionBarIconType {

        /**
         * Arguments: name, description, id, text colour resource, text size, drawable, tracker
         * action. The ids are not contiguous, and SEARCH and SETTINGS have no tracker action.
         */
        QUICK_NOTE(R.string.widget_quick_note, R.string.widget_quick_note_desc, 0, android.R.color.white, 20, R.drawable.vd_list_bar_quick_note, "quick_note"),
        CAMERA(R.string.widget_camera, R.string.widget_camera_desc, 1, android.R.color.white, 20, R.drawable.vd_list_bar_camera, "quick_camera"),
        AUDIO(R.string.widget_audio, R.string.widget_audio_desc, 2, android.R.color.white, 20, R.drawable.vd_list_bar_audio, "quick_audio"),
        HANDWRITING(R.string.widget_handwriting, R.string.widget_handwriting_desc, 3, android.R.color.white, 20, R.drawable.vd_list_bar_handwriting, "quick_handwriting"),
        REMINDER(R.string.widget_reminder, R.string.widget_reminder_desc, 4, android.R.color.white, 20, R.drawable.vd_list_bar_reminder, "quick_reminder"),
        TEXT_NOTE(R.string.widget_text_note, R.string.widget_text_note_desc, 5, android.R.color.white, 20, R.drawable.vd_list_bar_text_note, "new_note"),
        SEARCH(R.string.widget_search, R.string.widget_search_desc, 9, android.R.color.white, 20, R.drawable.vd_list_bar_search, null),
        ATTACHMENT(R.string.widget_attachment, R.string.widget_attachment_desc, 11, android.R.color.white, 20, R.drawable.vd_list_bar_attachment,"quick_attach"),
        OCR(R.string.widget_ocr, R.string.widget_ocr_desc, 15, android.R.color.white, 20, R.drawable.vd_ocr,"click_ocr_btn"),
        /**
         * SETTINGS is never shown in the grid; the list builders drop it and the pre-select loop
         * skips its button type.
         */
        SETTINGS(R.string.widget_wdgt_settings, 0, 13, android.R.color.white, 20, R.drawable.vd_widget_settings_icon, null);

        public int mNameResId;
        public int mDescResId;
        /**
         * Every constant gets the same background drawable, through the shorter constructor.
         */
        public int mBackgroundId;
        /**
         * Holds a resolved colour value, not a resource id; it is resolved when the enum is
         * initialised.
         */
        public int mTextColor;
        public int mTextSize;
        public int mId;
        public int mDrawableId;
        private String mTrackerAction;


        /**
         * Reorders the arguments into the full constructor and supplies the shared background
         * drawable.
         */
        private ActionBarIconType(int nameResId, int descResId, int id, int textColorResId, int textSize, int drawableId, String trackerAction) {
            this(nameResId, descResId, R.drawable.material_widget_bg, textColorResId, textSize, id, drawableId, trackerAction);
        }

        /**
         * Linear search by id; unknown ids return null, and every caller in this class checks for
         * null before use.
         */
        public static ActionBarIconType getActionBarIconType(int id) {

            for (ActionBarIconType iconType : values()) {
                if (iconType.getId() == id) {
                    return iconType;
                }
            }
            return null;
        }

        public int getId() {
            return mId;
        }

        public String getTrackerAction() {
            return mTrackerAction;
        }

        private ActionBarIconType(int nameResId, int descResId, int bgResId, int textColorResId, int textSize, int id, int drawableId, String trackerAction) {

            mNameResId = nameResId;
            mDescResId = descResId;
            mBackgroundId = bgResId;
            // The colour is read from the application context when the enum is first used, so that
            // context must exist before any constant is touched.
            mTextColor = Evernote.getEvernoteApplicationContext().getResources().getColor(textColorResId);
            mTextSize = textSize;
            mId = id;
            mDrawableId = drawableId;
            mTrackerAction = trackerAction;
        }

    }
}
