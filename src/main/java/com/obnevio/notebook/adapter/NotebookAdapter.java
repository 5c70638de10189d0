/*
 * RecyclerView adapter that lists notebook names from a notebook query result. The caller supplies
 * the result through setQueryResult, which does not notify the adapter, so the caller must trigger
 * a refresh itself. The item count comes from the result. Each bind moves the shared cursor to its
 * row and reads the notebook name for the default account.
 */
package com.obnevio.notebook.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AppAccount;
import com.evernote.ui.notebook.NotebookQueryHelper;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

public class NotebookAdapter extends RecyclerView.Adapter<NotebookRecycleHolder> {
    public NotebookQueryHelper.QueryResult mQueryResult;

    public void setQueryResult(NotebookQueryHelper.QueryResult queryResult) {
        this.mQueryResult = queryResult;
    }

    @Override
    public void onBindViewHolder(@NonNull NotebookRecycleHolder holder, int position) {
        Cursor cursor = mQueryResult.mCursor;
        // If the cursor is missing, closed or cannot reach the row, the bind returns early and
        // leaves the holder's text unchanged.
        if (cursor == null || cursor.isClosed() || !(cursor.moveToPosition(position))) {
            return;
        }

        // The row's recent-notebook flag is passed on so the item reader handles that row
        // accordingly.
        boolean isRecentFilterNotebook = mQueryResult.isRecentNotebook(position);

        NotebookQueryHelper.ItemInfo itemInfo = getAccount().notebooks().
                getPersonalNotebookItem(cursor, new NotebookQueryHelper.ItemInfo(), isRecentFilterNotebook);
        holder.getMNotebookTitle().setText(itemInfo.mNotebookName);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when there is no result or no cursor; otherwise it uses the result's total
        // count, not the cursor's own row count.
        return mQueryResult != null && mQueryResult.mCursor != null ? mQueryResult.getTotalCount() : 0;
    }

    @NonNull
    @Override
    public NotebookRecycleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notebook, parent, false);
        return new NotebookRecycleHolder(view);
    }

    public AppAccount getAccount() {
        return Global.defaultAccount();
    }
}
