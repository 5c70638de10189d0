/*
 * Builds the reminder header row shown above a note list and wires up its settings button.
 * getReminderHeaderGroupView reuses or inflates the row. It then reads the reminder count, the
 * hidden state and the hidden count from the NoteListFragment to decide which parts show. Tapping
 * the settings view runs mReminderSettingsListener, which shows the reminder order popup and
 * writes the chosen display options back to the same fragment.
 */
package com.evernote.ui.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.ui.NoteListFragment;
import com.obnevio.everconnection.R;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class ReminderToolbarHandler {
    public Activity mActivity;
    public NoteListFragment mNoteListFragment;

    /**
     * Stored as the row's tag, so a recycled row skips the findViewById lookups.
     */
    public static class ReminderGroupHolder {
        public TextView reminderSettingsView;
        public TextView reminderCountText;
        public TextView showReminderTitle;
        public TextView reminderHiddenCount;
        public ImageView reminderDownArrow;
    }

    public ReminderToolbarHandler(Activity activity, NoteListFragment noteListFragment) {
        mActivity = activity;
        mNoteListFragment = noteListFragment;
    }

    /**
     * Does nothing unless the fragment is attached and not in action mode. Popup errors are
     * replaced by an empty stream, so a failure simply applies no options. The subscription is not
     * kept, which is why the CheckResult warning is suppressed.
     */
    public View.OnClickListener mReminderSettingsListener = new View.OnClickListener() {
        @Override
        @SuppressLint("CheckResult")
        public void onClick(View v) {
            if (mNoteListFragment.isAttachedToActivity() && !mNoteListFragment.isActionModeStarted()) {
                ReminderOrderPopupWindow.INSTANCE.show(v, mNoteListFragment.getReminderDisplayOptions())
                        .onErrorResumeNext(Observable.empty())
                        .subscribe(new Consumer<ReminderDisplayOptions>() {
                            @Override
                            public void accept(ReminderDisplayOptions reminderDisplayOptions) {
                                mNoteListFragment.setReminderDisplayOptions(reminderDisplayOptions);
                            }
                        });
            }
        }
    };

    public View getReminderHeaderGroupView(View convertView) {
        ReminderToolbarHandler.ReminderGroupHolder holder = null;
        View result = convertView;

        if (result != null) {
            Object tag = result.getTag();
            // Only a row tagged with exactly this holder class is reused. Any other convertView,
            // including one whose tag is a subclass, is discarded and a fresh row is inflated.
            if (tag == null || tag.getClass() != ReminderToolbarHandler.ReminderGroupHolder.class) {
                result = null;
            }
        }

        if (result == null) {
            holder = new ReminderToolbarHandler.ReminderGroupHolder();
            // Inflated without a parent, so list layout params are set by hand: full width, with
            // height wrapping the content.
            result = View.inflate(mActivity, R.layout.reminder_bar, null);
            result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            holder.reminderSettingsView = (TextView) result.findViewById(R.id.reminder_overflow);
            holder.reminderDownArrow = (ImageView) result.findViewById(R.id.reminder_arrow_down);
            holder.reminderCountText = (TextView) result.findViewById(R.id.reminder_count);
            holder.showReminderTitle = (TextView) result.findViewById(R.id.show_reminder_title);
            holder.reminderHiddenCount = (TextView) result.findViewById(R.id.hidden_count);
            result.setTag(holder);
        } else {
            holder = (ReminderToolbarHandler.ReminderGroupHolder) result.getTag();
        }

        // The count is shown in parentheses, so 7 reminders give "(7)"; both branches below use
        // the same text.
        String countStr = new StringBuilder("(")
                .append(mNoteListFragment.getRemindersCount())
                .append(")").toString();

        // Collapsed state: the settings view and hidden count are removed and the down arrow is
        // shown. The expanded state shows the settings view and, only when some reminders are
        // hidden, the formatted hidden count.
        if (mNoteListFragment.areRemindersHidden()) {
            holder.reminderSettingsView.setVisibility(View.GONE);
            holder.reminderDownArrow.setVisibility(View.VISIBLE);
            holder.reminderHiddenCount.setVisibility(View.GONE);
            holder.reminderCountText.setText(countStr);
        } else {
            holder.reminderSettingsView.setVisibility(View.VISIBLE);
            holder.reminderDownArrow.setVisibility(View.GONE);
            // The listener is attached at every bind because the row may be a recycled one.
            holder.reminderSettingsView.setOnClickListener(mReminderSettingsListener);
            int hiddenCount = mNoteListFragment.getHiddenRemindersCount();
            if (hiddenCount > 0) {
                final String actionString = mActivity.getString(R.string.hidden_count);
                holder.reminderHiddenCount.setText(String.format(actionString, hiddenCount));
                holder.reminderHiddenCount.setVisibility(View.VISIBLE);
            } else {
                holder.reminderHiddenCount.setVisibility(View.GONE);
            }
            holder.reminderCountText.setText(countStr);
        }

        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoteListFragment.isActionModeStarted();
            }
        });
        return result;
    }
}
