/*
 * Renders each cooperation-space entry into one inflated row that holds two layouts: a notebook
 * card when `type` is 0 and a note row otherwise. Only one of the two containers is visible at a
 * time. The binder instance holds state shared by every row: the edit-mode flag, the selected
 * GUIDs and selected count, the title of the last note added to the selection, the sort type and
 * the listener. In edit mode, clicks on note rows update that selection state before the listener
 * is told. `sortType` decides whether the date and the person shown come from creation or from the
 * last update. Note thumbnails load asynchronously and are cached on the item, and
 * `holder.mBoundItem` lets late callbacks detect that the holder was rebound to another item.
 */
package com.evernote.ui.cooperation.itemview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.ui.cooperation.model.CooperationSpaceNoteItemInfo;
import com.evernote.ui.helper.SnippetHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ThreadUtil;
import com.evernote.widget.WidgetDateStringGenerator;
import com.sina.weibo.sdk.utils.UIUtils;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;
import ext.android.graphics.BitmapKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Binds `CooperationSpaceNoteItemInfo` items to `ItemHolder` views for a multitype adapter.
 */
public class CooperationSpaceDetailItemBinder extends ItemViewBinder<CooperationSpaceNoteItemInfo, CooperationSpaceDetailItemBinder.ItemHolder> {

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        // Passes `attachToRoot` as false because the `RecyclerView` attaches the row itself.
        return new ItemHolder(layoutInflater.inflate(R.layout.cooperation_space_notebook_detail_item, parent, false));
    }

    /**
     * Read both when a row is bound and when a note row is clicked, so a change reaches a visible
     * row only at its next bind or click.
     */
    public boolean mIsEditMode = false;

    /**
     * GUIDs in the order they were selected; the contains check in the click handler keeps
     * duplicates out.
     */
    public ArrayList<String> mSelectedItemGuids = new ArrayList<>();

    /**
     * Leaving edit mode zeroes the counter and empties the GUID list. Each item's `isSelected`
     * flag is reset only when its row is next bound outside edit mode. Entering edit mode keeps
     * any existing selection.
     */
    public void setEditMode(boolean editMode) {
        mIsEditMode = editMode;
        if (!mIsEditMode) {
            clearSelectedCount();
            mSelectedItemGuids.clear();
        }
    }


    public boolean isEditMode() {
        return mIsEditMode;
    }


    /**
     * Kept separately from the GUID list size, and changed only by the increments and decrements
     * in the note click handler and by `clearSelectedCount`.
     */
    public int getSelectedCount() {
        return mSelectedCount;
    }

    /**
     * Returns a new array in list order, or an empty array when nothing is selected.
     */
    public String[] getSelectedItemGuids() {
        return mSelectedItemGuids.toArray(new String[]{});
    }

    /**
     * Resets only the counter; the GUID list is left as it is.
     */
    public final void clearSelectedCount() {
        mSelectedCount = 0;
    }


    /**
     * Title of the note most recently added to the selection; deselecting or leaving edit mode
     * does not clear it.
     */
    public String mDeleteListFirstNoteName;


    /**
     * Caches the views of both the note and the notebook layouts, so one holder can be rebound to
     * either type.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        public TextView mTitle;
        public TextView mContent;
        public TextView memberDesc;
        public TextView mCountDesc;
        public TextView mDateDesc;
        public TextView mLatestUpdateDesc;
        public ImageView mThumbNail;
        public ImageView mSelectorBtn;
        public ImageView mSyncStatus;
        public RelativeLayout mNoteContainer;
        public TextView mNotebookTitle;
        public TextView memberDescNotebook;
        public TextView mDateDescNotebook;
        public TextView mLatestUpdateDescNotebook;
        public LinearLayout mNotebookContainer;
        public TextView mCountDescNotebook;
        public TextView mReminderDueTime;
        public TextView mReminderDueTimeIcon;
        /**
         * Item currently bound to this holder, compared by identity in the thumbnail callback to
         * drop results meant for an earlier item.
         */
        CooperationSpaceNoteItemInfo mBoundItem;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            mNoteContainer = itemView.findViewById(R.id.item_cospace_note_container);
            mNotebookContainer = itemView.findViewById(R.id.item_cospace_notebook_container);
            mTitle = itemView.findViewById(R.id.title);
            mCountDesc = itemView.findViewById(R.id.count_desc);
            mSelectorBtn = itemView.findViewById(R.id.selector_btn);
            // Starts unselected; `onBindViewHolder` then applies the item's real selection state.
            mSelectorBtn.setSelected(false);
            mContent = itemView.findViewById(R.id.content);
            mThumbNail = itemView.findViewById(R.id.thumb_nail);
            memberDesc = itemView.findViewById(R.id.member_desc);
            mDateDesc = itemView.findViewById(R.id.date_desc);
            mLatestUpdateDesc = itemView.findViewById(R.id.latest_updated_desc);
            mSyncStatus = itemView.findViewById(R.id.sync_status);
            mReminderDueTime = itemView.findViewById(R.id.reminder_date);
            mReminderDueTimeIcon = itemView.findViewById(R.id.reminder_icon);

            mNotebookTitle = itemView.findViewById(R.id.notebook_title);
            memberDescNotebook = itemView.findViewById(R.id.member_desc_notebook);
            mDateDescNotebook = itemView.findViewById(R.id.date_desc_notebook);
            mLatestUpdateDescNotebook = itemView.findViewById(R.id.latest_updated_desc_notebook);

            mCountDescNotebook = itemView.findViewById(R.id.count_desc_notebook);
        }
    }


    @Override
    public long getItemId(@NonNull CooperationSpaceNoteItemInfo item) {
        // Uses the item's creation time as its stable ID, so items with equal `createTime` share
        // an ID.
        return item.createTime;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull ItemHolder holder, @NonNull final CooperationSpaceNoteItemInfo item) {
        // Recorded before any asynchronous work starts, so a callback can compare it against the
        // item it was started for.
        holder.mBoundItem = item;
        // Type 0 is a notebook card; any other type uses the note container.
        if(item.type == 0){
            holder.mNoteContainer.setVisibility(View.GONE);
            holder.mNotebookContainer.setVisibility(View.VISIBLE);
            // Picks the card shape from the position within its group: a lone card gets the full
            // shape, the first gets top, the last gets bottom and the rest get center. For
            // example, with `notebookCount` 3, position 2 gets bottom and position 1 gets center.
            if(item.notebookCount <= 1){
                holder.mNotebookContainer.setBackgroundResource(R.drawable.bg_cospace_notebook);
            } else if (item.notebookCurrentPosition == 0){
                holder.mNotebookContainer.setBackgroundResource(R.drawable.bg_cospace_notebook_top);
            } else if(item.notebookCurrentPosition == item.notebookCount - 1){
                holder.mNotebookContainer.setBackgroundResource(R.drawable.bg_cospace_notebook_bottom);
            } else {
                holder.mNotebookContainer.setBackgroundResource(R.drawable.bg_cospace_notebook_center);
            }
            // Uses an empty string for a null or empty title, so a recycled view never keeps the
            // previous title.
            String notebookTitle = !TextUtils.isEmpty(item.title) ? item.title : "";
            holder.mNotebookTitle.setText(notebookTitle);
            // A negative `noteCount` hides the count.
            if (item.type == 0 && item.noteCount >= 0) {
                holder.mCountDescNotebook .setText(String.valueOf(item.noteCount));
                holder.mCountDescNotebook .setVisibility(View.VISIBLE);
            } else {
                holder.mCountDescNotebook .setVisibility(View.GONE);
            }
            // Builds the member count, a middle dot, then the members-only or shared-externally
            // label.
            holder.memberDescNotebook.setText(String.valueOf(item.memberCount) + " · "
                    + holder.itemView.getResources().getString(item.onlyMemberAllowed ? R.string.co_space_only_members : R.string.co_space_shared_externally));
            // With `sortType` 1 the creation date is shown; any other value shows the update date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            holder.mDateDescNotebook.setText(sdf.format(sortType == 1 ? item.createTime : item.updateTime));
            String desc = null;
            if (sortType == 1) {
                if (!TextUtils.isEmpty(item.createUserName)) {
                    // Names longer than 5 characters keep their first 5 and get "..." appended,
                    // and the result is written back into the item. For example, "abcdefgh"
                    // becomes "abcde...". That string is 8 characters long, so a later bind
                    // truncates it again to the same "abcde...".
                    if (item.createUserName.length() > 5) {
                        item.createUserName = item.createUserName.substring(0, 5) + "...";
                    }
                    desc = holder.itemView.getContext().getString(R.string.co_space_creator_desc, item.createUserName);
                }
            } else {
                if (!TextUtils.isEmpty(item.lastUpdateUserName)) {
                    if (item.lastUpdateUserName.length() > 5) {
                        item.lastUpdateUserName = item.lastUpdateUserName.substring(0, 5) + "...";
                    }
                    desc = holder.itemView.getContext().getString(R.string.co_space_latest_updater, item.lastUpdateUserName);
                }
            }
            // Hides the line when no user name is available for the chosen sort.
            if (TextUtils.isEmpty(desc)) {
                holder.mLatestUpdateDescNotebook.setVisibility(View.GONE);
            } else {
                holder.mLatestUpdateDescNotebook.setVisibility(View.VISIBLE);
                holder.mLatestUpdateDescNotebook.setText(desc);
            }

            // The listener is set again on every bind because it captures this bind's item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnItemViewOperatedListener) {
                        mOnItemViewOperatedListener.onItemViewClick(item);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != mOnItemViewOperatedListener) {
                        mOnItemViewOperatedListener.onLongClick(item, holder.itemView);
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
      } else {
            holder.mNoteContainer.setVisibility(View.VISIBLE);
            holder.mNotebookContainer.setVisibility(View.GONE);
            // Type 1 note rows allow the updater text 160dp; other non-notebook types allow 110dp.
            if(item.type == 1) {
                holder.mLatestUpdateDesc.setMaxWidth(UIUtils.dip2px(160, holder.itemView.getContext()));
            } else {
                holder.mLatestUpdateDesc.setMaxWidth(UIUtils.dip2px(110, holder.itemView.getContext()));
            }
            // Outside edit mode the item's own selection flag is cleared, so the selection does
            // not reappear when edit mode returns.
            if (mIsEditMode) {
                holder.mSelectorBtn.setVisibility(View.VISIBLE);
            } else {
                item.isSelected = false;
                holder.mSelectorBtn.setVisibility(View.GONE);
            }
            holder.mSelectorBtn.setSelected(item.isSelected);

            String title = !TextUtils.isEmpty(item.title) ? item.title : "";
            holder.mTitle.setText(title);

            if (item.type == 0 && item.noteCount >= 0) {
                holder.mCountDesc.setText("(" + item.noteCount + ")");
                holder.mCountDesc.setVisibility(View.VISIBLE);
            } else {
                holder.mCountDesc.setVisibility(View.GONE);
            }
            holder.memberDesc.setText(String.valueOf(item.memberCount) + " "
                    + holder.itemView.getResources().getString(R.string.cspace_space_people)
                    + ", " + holder.itemView.getResources().getString(item.onlyMemberAllowed ? R.string.co_space_only_members : R.string.co_space_shared_externally));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            holder.mDateDesc.setText(sdf.format(sortType == 1 ? item.createTime : item.updateTime));
            // Unlike notebook cards, names are not truncated here; only the maximum width set
            // above limits the text.
            String desc = null;
            if (sortType == 1) {
                if (!TextUtils.isEmpty(item.createUserName)) {
                    desc = holder.itemView.getContext().getString(R.string.co_space_creator_desc, item.createUserName);
                }
            } else {
                if (!TextUtils.isEmpty(item.lastUpdateUserName)) {
                    desc = holder.itemView.getContext().getString(R.string.co_space_latest_updater, item.lastUpdateUserName);
                }
            }
            if (TextUtils.isEmpty(desc)) {
                holder.mLatestUpdateDesc.setVisibility(View.GONE);
            } else {
                holder.mLatestUpdateDesc.setVisibility(View.VISIBLE);
                holder.mLatestUpdateDesc.setText(desc);
            }

            if(item.type == 1) {
                holder.mContent.setVisibility(View.VISIBLE);
                holder.mContent.setText(item.content);
            } else {
                holder.mContent.setVisibility(View.GONE);
            }

            // The thumbnail's tag holds the `resGuid` of the image it shows. When the tag already
            // matches, nothing is reloaded or resized.
            if(item.type == 1 && item.hasThumbNail) {
                holder.mThumbNail.setVisibility(View.VISIBLE);
                if (holder.mThumbNail.getTag() == null || !TextUtils.equals(holder.mThumbNail.getTag().toString(), item.resGuid)) {
                    // Fixes the view at 98dp square, the same size requested from the thumbnail
                    // loader.
                    holder.mThumbNail.getLayoutParams().width = Utils.convertToPx(98);
                    holder.mThumbNail.getLayoutParams().height = Utils.convertToPx(98);
                    if (item.bitmapThumbNail == null) {
                        // The placeholder is shown only when no image was ever loaded into this
                        // view. Otherwise the previous image stays until the new one arrives.
                        if (holder.mThumbNail.getTag() == null) {
                            Bitmap placeholder = BitmapFactory.decodeResource(Evernote.getEvernoteApplicationContext().getResources(), R.drawable.thumbnail_placeholder);
                            Bitmap radius = BitmapKt.roundCorners(placeholder, ContextKt.dpToPx(holder.mThumbNail.getContext(), 24));
                            holder.mThumbNail.setImageBitmap(radius);
                        }
                        // The callback may run off the main thread, so the bitmap is handed to the
                        // main thread before any view is touched.
                        SnippetHelper.getSnippetThumbnailAsync(holder.itemView.getContext(), item.mGuid, false, item.resMineType, item.resGuid, 0, item.resUsn, Utils.convertToPx(98), Utils.convertToPx(98), new SnippetHelper.GetSnippetThumbnailCallback() {
                            @Override
                            public void snippetRetrieved(final Bitmap thumbnailBitmap) {
                                if (thumbnailBitmap != null) {
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The bitmap is cached on the item even if the holder
                                            // has moved on, so the item's next bind takes the
                                            // cached branch instead of loading again.
                                            item.bitmapThumbNail = thumbnailBitmap;
                                            if (holder.mBoundItem != item) {
                                                return;
                                            }
                                            Bitmap radius = BitmapKt.roundCorners(thumbnailBitmap, ContextKt.dpToPx(holder.mThumbNail.getContext(), 24));
                                            holder.mThumbNail.setImageBitmap(radius);

                                            // The tag is set only here, after a loaded thumbnail
                                            // is shown. The cached-bitmap branch below leaves the
                                            // tag unchanged.
                                            holder.mThumbNail.setTag(item.resGuid);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Uses the cached bitmap and rounds its corners with the same 24dp radius
                        // as a freshly loaded one.
                        Bitmap radius = BitmapKt.roundCorners(item.bitmapThumbNail, ContextKt.dpToPx(holder.mThumbNail.getContext(), 24));
                        holder.mThumbNail.setImageBitmap(radius);
                    }
                }
            } else {
                holder.mThumbNail.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a click toggles the item's selection and keeps the count and
                    // GUID list in step; the listener is called either way.
                    if (mIsEditMode) {
                        item.isSelected = !item.isSelected;
                        holder.mSelectorBtn.setSelected(item.isSelected);
                        if (item.isSelected) {
                            mSelectedCount++;
                            // The contains guard keeps the list free of duplicates; the first-note
                            // title is updated only when a GUID is actually added.
                            if (!mSelectedItemGuids.contains(item.mGuid)) {
                                mSelectedItemGuids.add(item.mGuid);
                                mDeleteListFirstNoteName = item.title;
                            }
                        } else {
                            mSelectedCount--;
                            mSelectedItemGuids.remove(item.mGuid);
                        }
                    }
                    if (null != mOnItemViewOperatedListener) {
                        mOnItemViewOperatedListener.onItemViewClick(item);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != mOnItemViewOperatedListener) {
                        mOnItemViewOperatedListener.onLongClick(item, holder.itemView);
                    }
                    return true;
                }
            });

            // The icon is hidden by default. Because the error check runs after the dirty check,
            // an error status replaces the sync icon with the error icon.
            holder.mSyncStatus.setVisibility(View.GONE);
            if(item.type == 1) {
                if (item.isDirty) {
                    holder.mSyncStatus.setVisibility(View.VISIBLE);

                    holder.mSyncStatus.setImageResource(R.drawable.ic_note_sync);

                }
                if (NoteStateMask.inErrorState(item.noteStatus) || item.noteStatus != 0) {
                    holder.mSyncStatus.setVisibility(View.VISIBLE);
                    holder.mSyncStatus.setImageResource(R.drawable.ic_sync_error);
                }
            }

            // the owner lookup only runs for reminders that have a date
            if(item.reminder != null && item.reminder.isSetWithDate()
                    && new CoSpaceHelper().isSpaceOwner(item.mSpaceId).blockingSingle(true)) {
                // If building the reminder text throws, the exception is printed and the reminder
                // views keep whatever visibility they had.
                try {
                    WidgetDateStringGenerator dueDateStringGenerator = new WidgetDateStringGenerator(holder.itemView.getContext());
                    // Treats `reminderDueTime` as milliseconds since the epoch.
                    Date dueDate = new Date(item.reminderDueTime);
                    Date today = new Date();
                    String reminderDesc = dueDateStringGenerator.getReminderDateString(holder.itemView.getContext(), today, dueDate, Calendar.getInstance());
                    holder.mReminderDueTime.setText(reminderDesc);
                    holder.mReminderDueTime.setVisibility(View.VISIBLE);
                    holder.mReminderDueTimeIcon.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.mReminderDueTime.setVisibility(View.GONE);
                holder.mReminderDueTimeIcon.setVisibility(View.GONE);
            }


        }
    }


    /**
     * May be null; every handler checks it before calling.
     */
    public OnNoteItemViewOperatedListener mOnItemViewOperatedListener;

    /**
     * Sets the listener for both click and long click.
     */
    public void setOnItemViewOperatedListener(OnNoteItemViewOperatedListener onItemViewOperatedListener) {
        this.mOnItemViewOperatedListener = onItemViewOperatedListener;
    }

    /**
     * 1 means by creation time and user; any other value means by last update.
     */
    public int sortType = 0;

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Empty base implementation, so callers override only what they need. Rows call
     * `onItemViewClick` and the two-argument `onLongClick`; the one-argument `onLongClick` is not
     * called from this binder.
     */
    public static class OnNoteItemViewOperatedListener implements OnItemViewOperatedListener {

        @Override
        public void onItemViewClick(CooperationSpaceNoteItemInfo info) {

        }

        @Override
        public void onLongClick(CooperationSpaceNoteItemInfo info) {

        }

        public void onLongClick(CooperationSpaceNoteItemInfo info, View itemView) {

        }
    }

    /**
     * Public and changed directly by the click handler, so it can drift from the GUID list size if
     * it is written elsewhere.
     */
    public int mSelectedCount = 0;

}
