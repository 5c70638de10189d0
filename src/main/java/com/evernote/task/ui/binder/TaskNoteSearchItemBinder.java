/*
 * Binds one row of the note search results. Each bind sets the title, shows a check mark when the
 * note's guid is in the list of notes already on the task, and forwards taps on the row to a
 * listener. The fragment supplies both the listener and the guid list when it builds the binder.
 */
package com.evernote.task.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.task.model.TaskNoteSearchInfo;
import com.obnevio.everconnection.R;

import java.util.ArrayList;

import me.drakeet.multitype.ItemViewBinder;

public class TaskNoteSearchItemBinder extends ItemViewBinder<TaskNoteSearchInfo, TaskNoteSearchItemBinder.TaskNoteSearchItemViewHolder> {

    /**
     * May be null, in which case taps are ignored.
     */
    public TaskNoteClickListener taskNoteClickListener;
    /**
     * Guids checked against each row; when null, no row shows the check mark. The binder holds a
     * reference to the list, so later changes to that same list appear on the next bind.
     */
    public ArrayList<String> currentTaskNotes;

    public TaskNoteSearchItemBinder(TaskNoteClickListener taskNoteClickListener, ArrayList<String> currentTaskNotes) {
        this.taskNoteClickListener = taskNoteClickListener;
        this.currentTaskNotes = currentTaskNotes;
    }

    @NonNull
    @Override
    public TaskNoteSearchItemViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.task_note_search_item, parent, false);
        return new TaskNoteSearchItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskNoteSearchItemViewHolder holder, @NonNull TaskNoteSearchInfo taskNoteSearchInfo) {
        holder.tvNoteTitle.setText(taskNoteSearchInfo.noteTitle);
        // contains uses equals, so a null noteGuid matches only a null entry in the list.
        if (currentTaskNotes != null && currentTaskNotes.contains(taskNoteSearchInfo.noteGuid)) {
            holder.ivTaskNoteSelected.setVisibility(View.VISIBLE);
        } else {
            // GONE must be set explicitly because holders are recycled; otherwise a holder last
            // bound to a selected note would keep its check mark.
            holder.ivTaskNoteSelected.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a tap reports the item bound now and not the one
        // a recycled holder showed before.
        holder.llTaskNoteSearchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskNoteClickListener != null) {
                    taskNoteClickListener.onClick(taskNoteSearchInfo);
                }
            }
        });
    }

    public interface TaskNoteClickListener {

        void onClick(TaskNoteSearchInfo taskNoteSearchInfo);

    }

    public static class TaskNoteSearchItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout llTaskNoteSearchItem;
        public TextView tvNoteTitle;
        public ImageView ivTaskNoteSelected;

        /**
         * Looks up the three views once per holder, so binding does no view lookups.
         */
        public TaskNoteSearchItemViewHolder(@NonNull View itemView) {
            super(itemView);
            llTaskNoteSearchItem = itemView.findViewById(R.id.ll_task_note_search_item);
            tvNoteTitle = itemView.findViewById(R.id.tv_note_title);
            ivTaskNoteSelected = itemView.findViewById(R.id.iv_task_note_selected);
        }
    }

}
