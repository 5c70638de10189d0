/*
 * Lets the user choose and order the quick-note buttons in one list: an enabled section that can
 * be reordered by drag, with a disabled section below it, and a click moves an item between the
 * two. Both sections live in mEnabled and mDisabled, which MyAdapter reads and edits directly and
 * which are held in reverse of the stored order; the adapter's position mapping undoes that
 * reversal for display. A click changes the lists, records each visible row's top by item id, then
 * animates rows from their old tops to their new ones once the next layout is done. Every edit
 * sets mHasChanges, which decides whether back asks to save, and saveUserChoices reverses the
 * enabled list back before writing it.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.ui.animation.AnimationUtil;
import com.evernote.ui.animation.BaseAnimatorListener;
import com.evernote.ui.animation.BezierCurveInterpolator;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.util.ToastUtils;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.everconnection.R;
import com.obnevio.utils.NoteUtils;
import com.obnevio.utils.ToolBarUtils;

import ext.android.content.ContextKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickNoteConfigActivity extends LockableActivity {

    public static final Logger LOGGER = Logger.getLogger("QuickNoteConfigActivity");

    /**
     * Bundle keys for the two lists and the unsaved-changes flag, written in onSaveInstanceState
     * and read back in onCreate and loadUserChoices.
     */
    public final static String SI_ENABLED = "SI_ENABLED";

    public final static String SI_DISABLED = "SI_DISABLED";

    public final static String SI_HAS_CHANGES = "SI_HAS_CHANGES";

    /**
     * Duration in milliseconds shared by the row slides and the visual copy's slide after a click.
     */
    public static final long MOVE_DURATION = 500L;

    /**
     * Enabled note types in reverse of their on-screen and stored order; toEnabledListPos maps
     * rows back through the reversal.
     */
    public List<NoteType> mEnabled;

    /**
     * Disabled note types, shown in list order directly below the enabled rows.
     */
    public List<NoteType> mDisabled;

    /**
     * Cap on the enabled count, checked only when a click would move a disabled item up;
     * loadUserChoices also trims a loaded configuration to it.
     */
    public int mMaxNumButtons;

    public Toolbar mToolbar;

    public Plurr mPlurr;

    public int getContentView() {
        return R.layout.quick_note_config;
    }

    /**
     * Set when a click starts a move and cleared by an animation end listener; while set,
     * onItemClick ignores further clicks.
     */
    public boolean mListAnimating;

    public TimeInterpolator mAnimInterpolator;

    /**
     * One adapter acts as the list's data source, click handler, drag-drop listener and float-view
     * manager. In its positions the enabled rows come first, then the disabled rows, so a position
     * is enabled while it is below mEnabled.size().
     */
    public class MyAdapter extends BaseAdapter implements DragSortListView.DragSortListener,
            AdapterView.OnItemClickListener, DragSortListView.FloatViewManager {

        public static final int ENABLED_VIEW_TYPE = 0;

        public static final int DISABLED_VIEW_TYPE = 1;

        private MyAdapter() {
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return mEnabled.size() + mDisabled.size();
        }

        public final boolean isFromEnabledList(int position) {
            return position < mEnabled.size();
        }

        /**
         * Marks the top row of the disabled section, whose title getView shows; every other
         * disabled row hides it.
         */
        public final boolean isFirstDisabledList(int position) {
            return position == mEnabled.size();
        }

        /**
         * Maps an enabled position to an mEnabled index in reverse, also subtracting the header
         * count. With the single header added in initListView and three enabled items, positions
         * 0, 1, 2 give indices 2, 1, 0, so the list shows mEnabled back to front.
         */
        public final int toEnabledListPos(int position) {
            return mEnabled.size() - mListView.getHeaderViewsCount() - position;
        }

        /**
         * Disabled rows map straight through: with three enabled items, position 3 is mDisabled
         * index 0.
         */
        public final int toDisabledListPos(int position) {
            return position - mEnabled.size();
        }

        @Override
        public Object getItem(int position) {
            if (isFromEnabledList(position)) {
                return mEnabled.get(toEnabledListPos(position));
            }
            return mDisabled.get(toDisabledListPos(position));
        }

        /**
         * Ids are enum ordinals, so they stay the same when an item moves; onItemClick matches
         * rows before and after a change by these ids.
         */
        @Override
        public long getItemId(int position) {
            return ((NoteType) getItem(position)).ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return isFromEnabledList(position) ? ENABLED_VIEW_TYPE : DISABLED_VIEW_TYPE;
        }

        /**
         * The two view types keep recycled rows within their own section, so a reused convertView
         * already has the right layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            View root = convertView;
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();

                if (getItemViewType(position) == ENABLED_VIEW_TYPE) {
                    root = inflater.inflate(R.layout.quick_note_config_item, container, false);
                } else {
                    root = inflater.inflate(R.layout.quick_note_config_disabled_item,
                            container, false);
                }
            }

            NoteType note;

            if (isFromEnabledList(position)) {
                note = mEnabled.get(toEnabledListPos(position));
            } else {
                note = mDisabled.get(toDisabledListPos(position));
            }

            // A recycled disabled row may still show the title from an earlier first row, so each
            // disabled row sets the title's visibility explicitly; the null checks allow a layout
            // with no title view.
            if (isFirstDisabledList(position)) {
                TextView txtTitle = root.findViewById(R.id.title);
                if (txtTitle != null) {
                    txtTitle.setVisibility(View.VISIBLE);
                }
            } else if (!isFromEnabledList(position)) {
                TextView txtTitle = root.findViewById(R.id.title);
                if (txtTitle != null) {
                    txtTitle.setVisibility(View.GONE);
                }
            }

            ImageView icon = root.findViewById(R.id.icon);
            TextView text = root.findViewById(R.id.text);

            // The OCR icon gets 1dp of padding on each side; other icons reset padding to zero
            // because the view may be recycled.
            if (note.getIcon() == R.drawable.redesign_ic_note_ocr) {
                int padding = ContextKt.dpToPx(icon.getContext(), 1);
                icon.setPadding(padding, padding, padding, padding);
            } else {
                icon.setPadding(0, 0, 0, 0);
            }

            icon.setImageResource(note.getIcon());
            text.setText(note.getText());

            // TEXT is drawn at half opacity because onItemClick refuses to move it; every other
            // type is fully opaque.
            float alpha = note == NoteType.TEXT ? 0.5f : 1f;
            icon.setAlpha(alpha);
            text.setAlpha(alpha);

            if (getItemViewType(position) != ENABLED_VIEW_TYPE) {
                icon.setAlpha(alpha);
                text.setAlpha(alpha);
            }

            return root;
        }

        /**
         * Reorders only inside the enabled section; a drop that starts or ends among disabled rows
         * changes nothing. Both positions go through the reversed mapping, so with one header and
         * three enabled items, from 0 and to 2 become indices 2 and 0.
         */
        @Override
        public void drop(int from, int to) {
            if (isFromEnabledList(from) && isFromEnabledList(to)) {
                int fromEnabled = toEnabledListPos(from);
                int toEnabled = toEnabledListPos(to);

                NoteType type = mEnabled.remove(fromEnabled);
                mEnabled.add(toEnabled, type);

                notifyDataSetChanged();
                markDataChanged();
            }
        }

        @Override
        public void drag(int from, int to) {
        }

        @Override
        public void remove(int which) {
        }

        /**
         * Moves the clicked item to the other section and animates the change. Ids and tops of the
         * visible rows are captured before the lists change, then compared after the next layout
         * in a pre-draw listener.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListAnimating) {
                // list is already animating, skip all the other clicks
                return;
            }

            if (position < mListView.getHeaderViewsCount()) {
                // a header view was clicked
                return;
            }

            // get the position in the note type
            position -= mListView.getHeaderViewsCount();

            final NoteType type = (NoteType) getItem(position);
            if (type == NoteType.TEXT) {
                // don't allow click on first item
                return;
            }

            // The cap applies only when a disabled item would join the enabled section; moving an
            // enabled item down is not limited.
            if (!isFromEnabledList(position) && mEnabled.size() >= mMaxNumButtons) {
                // the max number of buttons has been reached, there's no room
                // for other buttons
                ToastUtils.showToast(getResources().getString(R.string.qbc_max_reached_error),
                        Toast.LENGTH_SHORT);
                return;
            }

            // disable scrolling as animation is running
            mListView.setEnabled(false);
            // Set before the lists change so that clicks arriving during the animation return at
            // the top of this method.
            mListAnimating = true;

            final int childViewPos = toChildViewPosition(position);
            if (childViewPos == -1) {
                // should never happen but for safety
                return;
            }

            // get item view from list
            view = mListView.getChildAt(childViewPos);

            // create visual copy view of it and add it to container
            final ViewGroup containerView = mListViewContainer;
            // The bitmap copy stands in for the clicked row while it slides; it starts at the
            // row's current top inside the container.
            final ImageView visualCopy = AnimationUtil.createVisualCopy(view);
            containerView.addView(visualCopy);
            visualCopy.setTranslationY(view.getTop());

            // get the item id to find the item at the new position after the drag drop event
            final long itemId = getItemId(position);

            // create map of current positions for each item
            final Map<Long, Integer> itemIdToTop =
                    new HashMap<Long, Integer>(mListView.getChildCount());
            // Old tops are keyed by stable id; while the header is on screen its child maps to a
            // negative adapter position and is skipped.
            for (int i = 0; i < mListView.getChildCount(); i++) {
                int adapterPos = toAdapterPosFromChildViewPos(i);
                if (adapterPos >= 0) {
                    itemIdToTop.put(getItemId(adapterPos), mListView.getChildAt(i).getTop());
                }
            }

            // remove item from one list and add it to the other one
            final boolean fSrcWillMoveUp;
            // An enabled item goes to index 0 of mDisabled, the first disabled row, so the copy
            // will slide down; a disabled item is appended to mEnabled, which the reversed mapping
            // shows as the top enabled row, so the copy slides up.
            if (isFromEnabledList(position)) {
                mEnabled.remove(toEnabledListPos(position));
                mDisabled.add(0, type);
                fSrcWillMoveUp = false;
            } else {
                mDisabled.remove(toDisabledListPos(position));
                mEnabled.add(type);
                fSrcWillMoveUp = true;
            }
            // notifyDataSetChanged makes the list lay out again; the pre-draw listener below runs
            // after that layout, when child tops reflect the new order.
            notifyDataSetChanged();
            markDataChanged();

            // ensure layout is complete before animating the item views
            final ViewTreeObserver observer = mListView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removed at once so the animation setup runs for a single frame only.
                    observer.removeOnPreDrawListener(this);
                    View fSrcView = null;

                    boolean isFirst = true;

                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        int adapterPos = toAdapterPosFromChildViewPos(i);
                        if (adapterPos >= 0) {
                            // get current view and it's new top position
                            final View child = mListView.getChildAt(i);
                            long iid = getItemId(adapterPos);
                            Integer newTop = itemIdToTop.get(iid);
                            int curTop = child.getTop();
                            if (iid == itemId) {
                                // hide source view as we will move it from one position to another
                                fSrcView = child;
                            } else {
                                // this can happen if the view moves inside the list container
                                // which itself is moving
                                if (newTop == null) {
                                    // A row with no recorded top was off screen before; it is
                                    // treated as coming from one row height plus divider away,
                                    // from above for the first child and from below for any other.
                                    int offset = child.getHeight() + mListView.getDividerHeight();
                                    if (i <= 0) {
                                        offset = -offset;
                                    }
                                    newTop = curTop + offset;
                                }
                                // The recorded old top minus the current top becomes the starting
                                // offset: a row that was at 200 and is now at 100 starts at
                                // translation +100 and animates to 0, so it slides up from where
                                // it was.
                                if (newTop != curTop) {
                                    // set translation to old position and animate
                                    // to 0 (new position)
                                    child.setTranslationY(newTop - curTop);
                                    child.animate()
                                            .setDuration(MOVE_DURATION)
                                            .setInterpolator(mAnimInterpolator)
                                            .translationY(0);

                                    // Only the first animated row gets an end listener; all rows
                                    // use MOVE_DURATION, so its end re-enables the list.
                                    if (isFirst) {
                                        isFirst = false;
                                        // disable touch on first list item and re-enable it once
                                        // all animations ended

                                        child.animate().setListener(new BaseAnimatorListener() {

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                child.animate().setListener(null);
                                                mListView.setEnabled(true);
                                                mListAnimating = false;
                                            }
                                        });
                                    }
                                }

                            }
                        }
                    }

                    // animate visual copy view to target position
                    final int visualCopyMoveTo;
                    // The copy goes to the moved row's new top when that row is on screen;
                    // otherwise it leaves through the container's top or bottom, in the direction
                    // chosen when the lists changed.
                    if (fSrcView != null) {
                        visualCopyMoveTo = fSrcView.getTop();
                        fSrcView.setVisibility(View.INVISIBLE);
                    } else if (fSrcWillMoveUp) {
                        visualCopyMoveTo = -visualCopy.getHeight();
                    } else {
                        visualCopyMoveTo = containerView.getHeight();
                    }
                    visualCopy.animate()
                            .setDuration(MOVE_DURATION)
                            .setInterpolator(mAnimInterpolator)
                            .translationY(visualCopyMoveTo);

                    // isFirst is still true only when no row animated, and then the copy's end
                    // listener must re-enable the list instead.
                    final boolean fEnableScroll = isFirst;
                    final View srcView = fSrcView;

                    // When the copy finishes it is removed from the container and the hidden row
                    // is shown again.
                    visualCopy.animate().setListener(new BaseAnimatorListener() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            visualCopy.animate().setListener(null);
                            if (srcView != null) {
                                srcView.setVisibility(View.VISIBLE);
                            }
                            containerView.removeView(visualCopy);

                            if (fEnableScroll) {
                                mListView.setEnabled(true);
                                mListAnimating = false;
                            }
                        }
                    });

                    if (!fEnableScroll && isFirst) {
                        // no animations were performed so we can enable
                        // scrolling and clicking again
                        mListView.setEnabled(true);
                        mListAnimating = false;
                    }

                    return true;
                }
            });
        }

        @Override
        public View onCreateFloatView(int position) {
            // The floating drag view is a fresh, unrecycled row built by getView and marked
            // selected.
            View root = getView(position, null, mListView);
            root.setSelected(true);

            return root;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
             if (mDisabled.isEmpty()) {
                // there's nothing to swipe till as there are no disabled items
                return;
            }

            // the boundary needs to be the top of the disabled most list item
            int firstDisabled = mEnabled.size() - mListView.getFirstVisiblePosition() + 1;

            // firstDisabled is a child index counting the header and the enabled rows, minus the
            // first visible position; with three enabled items and the list scrolled to the top it
            // is 4, the child just below the last enabled row.
            if (firstDisabled <= 0) {
                // should never happen but just to be safe
                mListView.stopDrag(false);
            } else if (firstDisabled < mListView.getChildCount()) {
                // Keeps the float's top at least one row height above the first disabled row's
                // top; when that child is not on screen, no limit is applied.
                View firstDisabledChild = mListView.getChildAt(firstDisabled);
                int max = firstDisabledChild.getTop() - firstDisabledChild.getHeight();
                if (floatPoint.y > max) {
                    floatPoint.y = max;
                }
            }
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }

        /**
         * Converts an adapter position to the index of its visible child, or -1 when that row is
         * off screen; with the list at the top and one header, position 2 is child 3.
         */
        public final int toChildViewPosition(int adapterPositionOfListItem) {
            final int pos = adapterPositionOfListItem - mListView.getFirstVisiblePosition()
                    + mListView.getHeaderViewsCount();
            if (pos >= 0 && pos < mListView.getChildCount()) {
                return pos;
            }
            return -1;
        }

        /**
         * Inverse of toChildViewPosition; while the header is visible its child gives -1.
         */
        public int toAdapterPosFromChildViewPos(int childViewPos) {
            return mListView.getFirstVisiblePosition() + childViewPos
                    - mListView.getHeaderViewsCount();
        }
    }

    public MyAdapter mListAdapter;

    public DragSortListView mListView;

    public ViewGroup mListViewContainer;

    public boolean mHasChanges;

    @Override
    public int getOptionMenuResId() {
        return R.menu.quick_note_config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initListView uses this formatter for the header description.
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        // Computed before loadUserChoices, which trims the enabled list to this count, and before
        // initListView, which shows it in the header text.
        mMaxNumButtons = SkittlesController.getHowManySkittlesFitInScreen();

        mAnimInterpolator = new BezierCurveInterpolator(0.59f, 0.2f, 0.26f, 0.81f);

        // Restoring the flag keeps the save prompt on back after the activity is recreated.
        if (savedInstanceState != null) {
            mHasChanges = savedInstanceState.getBoolean(SI_HAS_CHANGES, mHasChanges);
        }

        loadUserChoices(savedInstanceState);

        initListView();

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.qbc_activity_title);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ToolBarUtils.INSTANCE.setThemeGreen(mToolbar);
    }

    public final void initListView() {
        mListView = (DragSortListView) findViewById(R.id.skittle_list);
        mListViewContainer = (ViewGroup) findViewById(R.id.skittle_list_container);

        // The header is added before setAdapter, as older ListView versions require;
        // toEnabledListPos subtracts this one header.
        mListAdapter = new MyAdapter();

        View header = getLayoutInflater().inflate(R.layout.quick_note_config_header,
                mListView, false);

        TextView description = header.findViewById(R.id.description);
        description.setText(
                mPlurr.format(
                        R.string.plural_qbc_description,
                        "N",
                        Integer.toString(mMaxNumButtons)));
        mListView.addHeaderView(header);

        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(mListAdapter);
        mListView.setDragSortListener(mListAdapter);
        mListView.setFloatViewManager(mListAdapter);

        // Save and exit in the header does the same as the save menu item.
        header.<TextView>findViewById(R.id.save_and_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserChoices();
                finish();
            }
        });
    }

    /**
     * Restored lists are already in the reversed in-memory order and are used as they are; a fresh
     * load builds them from the stored configuration and reverses both at the end.
     */
    public final void loadUserChoices(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mEnabled = NoteType.fromStringList(savedInstanceState.getStringArrayList(SI_ENABLED));
            mDisabled = NoteType.fromStringList(savedInstanceState.getStringArrayList(SI_DISABLED));
        } else {
            mEnabled = NoteUtils.INSTANCE.getUserConfiguration();
            mDisabled = new ArrayList<NoteType>(
                    NoteType.enabledValues().length - mEnabled.size());

            // add disabled. leave out the NoteType.Text as that is never disabled but
            // always enabled and always shown on left-most side and should not be draggable
            for (NoteType type : NoteType.enabledValues()) {
                // The disabled list gets each type from enabledValues that the configuration
                // lacks, except TEXT.
                if (type != NoteType.TEXT && !mEnabled.contains(type)) {
                    mDisabled.add(type);
                }
            }

            // check for number of enabled note types if they fit into the screen
            if (mEnabled.size() > mMaxNumButtons) {
                // if they don't fit, we need to take the extra ones out and add
                // them to the front of the disabled list
                final int numToRemove = mEnabled.size() - mMaxNumButtons;
                // Extra items come off the end of mEnabled and go to the end of mDisabled, which
                // the reversal below moves to its front. With A B C D E and room for 3, E then D
                // are appended; after reversing, mEnabled is C B A and mDisabled starts D E.
                for (int i = 0; i < numToRemove; i++) {
                    NoteType type = mEnabled.remove(mEnabled.size() - 1);
                    mDisabled.add(type);
                }
            }

            // Both lists switch to the reversed order that the adapter's mapping expects.
            Collections.reverse(mEnabled);
            Collections.reverse(mDisabled);
        }
    }

    /**
     * Set by drops, click moves and reset; nothing in this class clears it.
     */
    public void markDataChanged() {
        mHasChanges = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lists are saved in their in-memory order, which is why loadUserChoices skips the
        // reversal on restore.
        outState.putStringArrayList(SI_ENABLED, NoteType.toStringArrayList(mEnabled));
        outState.putStringArrayList(SI_DISABLED, NoteType.toStringArrayList(mDisabled));
        outState.putBoolean(SI_HAS_CHANGES, mHasChanges);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == R.id.qbc_save) {
                saveUserChoices();
                finish();
                return true;
            }

            if (item.getItemId() == R.id.reset_skittle_to_default) {
                // Defaults are copied and reversed to the same in-memory order as loaded data, and
                // the list redraws without animation.
                mEnabled = new ArrayList<NoteType>(NoteType.getNotetypeDefaultConfig());
                mDisabled = new ArrayList<NoteType>(NoteType.getNotetypeDefaultDisableConfig());
                Collections.reverse(mEnabled);
                Collections.reverse(mDisabled);
                mListAdapter.notifyDataSetChanged();
                markDataChanged();

                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveUserChoices() {
        // A copy is reversed so mEnabled keeps its in-memory order; only the enabled list is
        // written, and on the next fresh load loadUserChoices derives the disabled items from what
        // it lacks.
        List<NoteType> enabledList = new ArrayList<NoteType>();
        enabledList.addAll(mEnabled);
        Collections.reverse(enabledList);

        Preferences.writeStringList(
                "QUICK_NOTE_BUTTON_CONFIGURATION_V3",
                NoteType.toStringArrayList(enabledList));

        ToastUtils.showToast(R.string.qbc_changes_saved, Toast.LENGTH_SHORT);
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, back asks whether to save or discard; either choice finishes the
        // activity.
        if (mHasChanges) {
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.qbc_profile_are_you_sure_title)
                    .setMessage(R.string.qbc_profile_are_you_sure_body)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveUserChoices();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }
}
