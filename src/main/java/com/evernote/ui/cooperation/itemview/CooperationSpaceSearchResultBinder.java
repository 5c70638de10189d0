/*
 * Shows one search result row per BaseSearchInfo, tints the first case-insensitive match of the
 * current keyword in the name green, and reports taps to a listener. The owner sets the keyword
 * with setSearchKeyWords and the listener with setOnSearchResultItemClickListener. The keyword is
 * read at bind time, so a keyword change shows only after rows are rebound. The listener is read
 * at click time. onCreateViewHolder inflates the row, and ItemHolder caches its text view.
 */
package com.evernote.ui.cooperation.itemview;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.cospace.module.BaseSearchInfo;
import com.obnevio.everconnection.R;

import me.drakeet.multitype.ItemViewBinder;

public class CooperationSpaceSearchResultBinder
        extends ItemViewBinder<BaseSearchInfo, CooperationSpaceSearchResultBinder.ItemHolder> {


    public interface OnSearchResultItemClickListener {
        void onSearchResultItemClick(int type, String guid, String name);
    }

    /**
     * Keyword to highlight; null or empty shows names without highlighting.
     */
    public String                      mSearchKeyWords;
    public OnSearchResultItemClickListener mOnSearchResultItemClickListener;

    public void setOnSearchResultItemClickListener(OnSearchResultItemClickListener listener) {
        mOnSearchResultItemClickListener = listener;
    }

    public void setSearchKeyWords(String keyWords) {
        mSearchKeyWords = keyWords;
    }


    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, @NonNull BaseSearchInfo item) {
        // With no name the method clears the text and click listener and returns, so a recycled
        // holder keeps nothing its earlier bind set.
        if (TextUtils.isEmpty(item.getName())) {
            holder.mResultTv.setText(item.getName());
            holder.itemView.setOnClickListener(null);
            return;
        }

        if (TextUtils.isEmpty(mSearchKeyWords)) {
            holder.mResultTv.setText(item.getName());
        } else {
            // Example: for name "Project Plan" and keyword "plan", the lowercase search finds
            // start 8, so characters 8 up to 12 are tinted.
            SpannableString spannableString = new SpannableString(item.getName());
            // setSpan throws when the keyword is not found (start == -1); the text is then shown unhighlighted
            try {
                int start = item.getName().toLowerCase().indexOf(mSearchKeyWords.toLowerCase());
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2CB64D")),
                        start,
                        start + mSearchKeyWords.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.mResultTv.setText(spannableString);
        }

        // The listener field is read when the row is tapped, not when it is bound, so a listener
        // set after binding still receives the tap; while it is null, taps do nothing. The
        // callback gets the item's type, guid and name.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSearchResultItemClickListener != null) {
                    mOnSearchResultItemClickListener.onSearchResultItemClick(item.getType(), item.getGuid(), item.getName());
                }
            }
        });
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false, so the layout params come from the parent while RecyclerView
        // itself attaches the view.
        return new ItemHolder(inflater.inflate(R.layout.co_space_search_result_item, parent, false));
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public TextView mResultTv;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            mResultTv = (TextView) itemView.findViewById(R.id.result_item);
        }

    }

}
