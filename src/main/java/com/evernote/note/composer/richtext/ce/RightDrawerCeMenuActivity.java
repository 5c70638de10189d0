/*
 * Shows a drawer-style popup menu for a note and returns the chosen item by id. Its items are
 * shaped by a list of MenuItemState records passed in the launch Intent. onCreate marks the result
 * as cancelled, then applies those states. It then hides the undo/redo block when neither button
 * ended up visible, attaches one shared click listener that returns the clicked view's id and
 * finishes, and hides separator views. updateStates and setNoteModified can also be called on the
 * live activity to change items after creation.
 */
package com.evernote.note.composer.richtext.ce;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.evernote.eninkcontrol.model.ReversedIterator;
import com.evernote.messages.DialogProducer;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.RightDrawerPopupActivity;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class RightDrawerCeMenuActivity extends RightDrawerPopupActivity {

    // input
    public static final String EXTRA_ITEM_STATES = "item_states";
    // output
    public static final String EXTRA_ITEM_ID = "item_id";

    /**
     * Snapshot of a MenuItem that can travel in an Intent; its id is also the view id looked up in
     * this layout, so sender and layout must share ids.
     */
    public static class MenuItemState implements Parcelable {
        @IdRes public int id;
        public boolean visible;
        public boolean enabled;
        public boolean checked;
        public String labelOverride;

        /**
         * Copies the item's current flags; labelOverride stays null, which updateStates treats as
         * keeping the layout's own text.
         */
        public MenuItemState(MenuItem item) {
            id = item.getItemId();
            visible = item.isVisible();
            enabled = item.isEnabled();
            checked = item.isChecked();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order must match the Parcel constructor exactly: int id, three flag bytes,
            // then the label string; changing one side alone misreads every later field.
            dest.writeInt(id);
            dest.writeByte((byte) (visible ? 1 : 0));
            dest.writeByte((byte) (enabled ? 1 : 0));
            dest.writeByte((byte) (checked ? 1 : 0));
            dest.writeString(labelOverride);
        }

        public static final Parcelable.Creator<MenuItemState> CREATOR = new Parcelable.Creator<MenuItemState>() {
            @Override
            public MenuItemState createFromParcel(Parcel source) {
                return new MenuItemState(source);
            }

            @Override
            public MenuItemState[] newArray(int size) {
                return new MenuItemState[size];
            }
        };

        public MenuItemState(Parcel in) {
            id = in.readInt();
            // Any nonzero byte reads as true, mirroring the 1 or 0 written by writeToParcel.
            visible = in.readByte() != 0;
            enabled = in.readByte() != 0;
            checked = in.readByte() != 0;
            labelOverride = in.readString();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.right_drawer_ce_menu;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "RightDrawerCeMenuActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.IN_NOTE;
        // Set before super.onCreate so the value is already in place while the superclass creates.
        super.onCreate(savedInstanceState);

        //----- init results
        setResult(RESULT_CANCELED);

        //----- apply menu states
        ArrayList<MenuItemState> itemStates = getIntent().getParcelableArrayListExtra(EXTRA_ITEM_STATES);
        // The cancelled result set just above stands unless a click replaces it, so closing the
        // drawer another way reports no item; states are applied before hasUndoRedo so that check
        // sees the visibility they set, and a null extra leaves layout defaults.
        updateStates(itemStates);

        // The wrapper and separator are hidden only when neither button is visible; either view
        // may be missing from the layout, hence the null checks.
        if(!hasUndoRedo()) {
            View undoRedoWrapper = findViewById(R.id.undo_redo);
            View separator = findViewById(R.id.separator);
            if(null != undoRedoWrapper) undoRedoWrapper.setVisibility(View.GONE);
            if(null != separator) separator.setVisibility(View.GONE);
        }

        //----- attach listeners
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's id is the result, so callers map it back with the same ids
                // they sent; for example tapping share returns R.id.share with RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ITEM_ID, v.getId()));
                finish();
            }
        };
        // Each view wired here must exist in the layout, because the findViewById result is used
        // without a null check.
        findViewById(R.id.create_template).setOnClickListener(listener);
        findViewById(R.id.create_summary).setOnClickListener(listener);
        findViewById(R.id.btn_save_n_continue).setOnClickListener(listener);
        findViewById(R.id.restore_note).setOnClickListener(listener);
        findViewById(R.id.expunge_note).setOnClickListener(listener);
        findViewById(R.id.search_in_note).setOnClickListener(listener);
        findViewById(R.id.note_permissions).setOnClickListener(listener);
        findViewById(R.id.note_view_work_chat).setOnClickListener(listener);
        findViewById(R.id.copy_note_link).setOnClickListener(listener);
        findViewById(R.id.convert_note_to_pdf).setOnClickListener(listener);
        findViewById(R.id.goto_note_version_list).setOnClickListener(listener);
        findViewById(R.id.duplicate).setOnClickListener(listener);
        findViewById(R.id.create_shortcut).setOnClickListener(listener);
        findViewById(R.id.share).setOnClickListener(listener);
        findViewById(R.id.remove_shortcut).setOnClickListener(listener);
        findViewById(R.id.create_android_shortcut).setOnClickListener(listener);
        findViewById(R.id.export_note_to_et).setOnClickListener(listener);
        findViewById(R.id.export_res).setOnClickListener(listener);
        findViewById(R.id.fit_to_screen).setOnClickListener(listener);
        findViewById(R.id.full_screen_off).setOnClickListener(listener);
        findViewById(R.id.full_screen).setOnClickListener(listener);
        findViewById(R.id.simplify_formatting).setOnClickListener(listener);
        findViewById(R.id.goto_source).setOnClickListener(listener);
        findViewById(R.id.context).setOnClickListener(listener);
        findViewById(R.id.clip_again).setOnClickListener(listener);
        findViewById(R.id.slideshow).setOnClickListener(listener);
        findViewById(R.id.hdr_btn_settings).setOnClickListener(listener);
        findViewById(R.id.ce_command).setOnClickListener(listener);
        findViewById(R.id.fix_rte_note).setOnClickListener(listener);
        findViewById(R.id.note_stats).setOnClickListener(listener);
        findViewById(R.id.undo_btn).setOnClickListener(listener);
        findViewById(R.id.redo_btn).setOnClickListener(listener);
        findViewById(R.id.export_to_img).setOnClickListener(listener);

        //----- hide consecutive separators
        ViewGroup holder = (ViewGroup) findViewById(R.id.holder);
        // Walks every view under the holder from last to first, so a separator hidden late in the
        // list is already gone when earlier views look for their next visible sibling.
        List<View> views = ViewUtil.findViewsByClass(holder, View.class, true);
        for(View view : new ReversedIterator<>(views)) {
            View next = ViewUtil.findNextVisibleSibling(view);
            // The exact-class test matches only plain View instances used as separators; TextView
            // items and other subclasses never match.
            if(null != next && next.getClass() == View.class) {
                next.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the activity's own handling first and then to the main fragment; nothing
        // is forwarded when there is none.
        super.onActivityResult(requestCode, resultCode, data);
        EvernoteFragment f = getMainFragment();
        if(null != f) f.onActivityResult(requestCode, resultCode, data);
    }

    public final boolean hasUndoRedo() {
        View undoBtn = findViewById(R.id.undo_btn);
        View redoBtn = findViewById(R.id.redo_btn);
        // && binds before ||, so this is true when either button exists and is visible.
        return null != undoBtn && undoBtn.getVisibility() == View.VISIBLE ||
                null != redoBtn && redoBtn.getVisibility() == View.VISIBLE;
    }

    public void setNoteModified() {
        // Posted to the main thread so callers on any thread can enable the save button; if the
        // button is missing, nothing changes.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View btnSave = findViewById(R.id.btn_save_n_continue);
                if(null != btnSave) btnSave.setEnabled(true);
            }
        });
    }

    public void updateStates(ArrayList<MenuItemState> itemStates) {
        if(null != itemStates) {
            for(MenuItemState s : itemStates) {
                // Each id must name a TextView in this layout or the cast throws; ids with no view
                // are skipped.
                final TextView item = (TextView) findViewById(s.id);
                if (null != item) {
                    item.setVisibility(s.visible ? View.VISIBLE : View.GONE);
                    item.setEnabled(s.enabled);
                    // A null or empty labelOverride keeps the text from the layout.
                    if (!TextUtils.isEmpty(s.labelOverride)) item.setText(s.labelOverride);
                }
            }
        }
    }
}
