/*
 * Binds the section-heading rows of the note search list. Each item is an Integer string resource
 * id, shown in the holder's single TextView.
 */
package com.evernote.task.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.everconnection.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Registered for Integer items, so every Integer in the adapter's list renders as a heading.
 */
public class TaskNoteSearchTitleBinder extends ItemViewBinder<Integer, TaskNoteSearchTitleBinder.TaskNoteTitleViewHolder> {

    @NonNull
    @Override
    public TaskNoteTitleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.task_note_search_title, parent, false);
        return new TaskNoteTitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskNoteTitleViewHolder holder, @NonNull @StringRes Integer title) {
        // The Integer unboxes to setText(int), which treats it as a string resource id; a value
        // that is not a valid resource id throws Resources.NotFoundException.
        holder.tvTaskNoteTitle.setText(title);
    }

    public static class TaskNoteTitleViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTaskNoteTitle;

        public TaskNoteTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTaskNoteTitle = itemView.findViewById(R.id.tv_task_note_title);
        }

    }

}
