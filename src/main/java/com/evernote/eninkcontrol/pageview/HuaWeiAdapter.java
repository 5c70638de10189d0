/*
 * Shows a list of pages in a RecyclerView, with one HuaWeiView per row inflated from item_huawei.
 * On bind, each view gets a background color and a paint listener. Once the view's engine is
 * initialised, the page's pen kit file is loaded if the page has one, and each step change calls
 * the RefreshListener. setPages replaces the backing list and redraws every row, while addPage
 * appends one page and announces a single insertion.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.model.PageObject;
import com.huawei.stylus.penengine.view.IPaintViewListener;

import java.util.ArrayList;
import java.util.List;

public class HuaWeiAdapter extends RecyclerView.Adapter<HuaWeiAdapter.ViewHolder> {

    public List<PageObject> pages = new ArrayList<>();
    public Context context;
    public ENInkHuaWeiControl enInkHuaWeiControl;
    /**
     * Only the first row ever bound gets finger support, because the flag is never cleared.
     */
    public boolean hasInitialized = false;
    public RefreshListener refreshListener;

    public HuaWeiAdapter(Context context, RefreshListener refreshListener) {
        this.context = context;
        this.refreshListener = refreshListener;
    }

    public void setPages(List<PageObject> pages) {
        // The list is kept by reference, so later changes the caller makes to it are not announced
        // to the RecyclerView.
        this.pages = pages;
        notifyDataSetChanged();
    }

    public void addPage(PageObject pageObject) {
        pages.add(pageObject);
        notifyItemInserted(pages.size() - 1);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_huawei, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public HuaWeiView huaWeiView;

        public ViewHolder(View view) {
            super(view);
            huaWeiView = view.findViewById(R.id.huaWeiView);
        }

    }

    public interface RefreshListener {
        void refresh();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (!hasInitialized) {
            holder.huaWeiView.setSupportFinger(true);
            hasInitialized = true;
        }
        holder.huaWeiView.setBackgroundColor(0xFFF3ECE2);
        // Replaces any listener from an earlier binding. The position captured here is used when
        // the engine init callback fires later.
        holder.huaWeiView.setPaintViewListener((new IPaintViewListener() {
            @Override
            public void onEngineInit() {
                String penKitFile = null;
                // A page with no pen kit file, or with an empty path, loads nothing.
                if (pages.get(position).getPenKitFile() != null) {
                    penKitFile = pages.get(position).getPenKitFile().getAbsolutePath();
                }
                if (!TextUtils.isEmpty(penKitFile)) {
                    holder.huaWeiView.load(penKitFile);
                }
            }

            @Override
            public void onStepChanged(int i) {
                if (refreshListener != null) {
                    refreshListener.refresh();
                }
            }

            @Override
            public void onLoaded() {

            }
        }));
    }

}
