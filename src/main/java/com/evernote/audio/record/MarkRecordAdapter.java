/*
 * Feeds a RecyclerView with record marks. Each mark becomes one inflated row, with its time
 * formatted as hours, minutes and seconds in a text view and its text in an editable field. Marks
 * are appended through addItem, and getList exposes the same backing list.
 */
package com.evernote.audio.record;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.bean.RecordMark;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class MarkRecordAdapter extends RecyclerView.Adapter<MarkRecordAdapter.MarkRecordHolder> {

    public List<RecordMark> list = new ArrayList<>();

    public MarkRecordAdapter() {
    }

    public void addItem(RecordMark recordMark) {
        list.add(recordMark);
        // Refreshes every row, not just the appended one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public MarkRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MarkRecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_mark, parent, false));
    }


    public List<RecordMark> getList() {
        return list;
    }

    public class MarkRecordHolder extends RecyclerView.ViewHolder {

        public TextView tvTimer;
        public EditText etMark;

        public MarkRecordHolder(@NonNull View itemView) {
            super(itemView);
            tvTimer = itemView.findViewById(R.id.tvTimer);
            etMark = itemView.findViewById(R.id.etMark);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull MarkRecordHolder holder, int position) {
        RecordMark recordMark = list.get(position);
        // The stored time is narrowed to int for TimeFormat, so it must fit in int range to
        // display correctly.
        final String audio = TimeFormat.WITH_HOURS.getTimeString((int) recordMark.getTime());
        holder.tvTimer.setText(audio);
        holder.etMark.setText(recordMark.getText());

    }
}
