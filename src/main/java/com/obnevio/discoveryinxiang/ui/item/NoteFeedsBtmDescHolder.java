/*
 * Shows the footer row of a feed list in one of two states: loading, with a spinning icon and
 * loading text, or no-more, with text only. Callers may pass their own string resources; when none
 * are given, the getters fall back to the default loading and no-more strings.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.everconnection.R;

public class NoteFeedsBtmDescHolder extends RecyclerView.ViewHolder {

    public TextView mDesc;
    public ImageView mLoadingSpinner;
    public ObjectAnimator mRotationAnim;

    @Nullable
    public Integer loadingTextRes;

    @Nullable
    public Integer noMoreTextRes;

    public NoteFeedsBtmDescHolder(@NonNull View itemView) {
        // No custom strings are given, so both getters return their defaults.
        this(null,null,itemView);
    }

    public NoteFeedsBtmDescHolder(@NonNull View itemView, @StringRes int loadigTextRes, @StringRes int noMoreTextRes) {
        // Boxes the ints so they reach the nullable fields; strings passed here always override
        // the defaults.
        this(Integer.valueOf(loadigTextRes), Integer.valueOf(noMoreTextRes), itemView);
    }

    public NoteFeedsBtmDescHolder(@Nullable Integer loadocTextRes, @Nullable Integer noMoreTextRes, @NonNull View itemView) {
        super(itemView);
        this.loadingTextRes = loadocTextRes;
        this.noMoreTextRes = noMoreTextRes;
        mDesc = itemView.findViewById(R.id.tv_desc);
        mLoadingSpinner = itemView.findViewById(R.id.loading_spinner);
    }

    public final int getLoadingTextRes() {
        return loadingTextRes == null ? R.string.ever_hub_loading : loadingTextRes;
    }

    public final int getNoMoreTextRes() {
        return noMoreTextRes == null ? R.string.ever_hub_no_more : noMoreTextRes;
    }

    /**
     * The animator is created on the first loading bind and reused after that. It turns the
     * spinner from 0 to 360 degrees once a second, repeats without end, and is cancelled when the
     * no-more state is bound.
     */
    public void onBindViewHolder(boolean isLoadingState) {
        mDesc.setText(isLoadingState ? getLoadingTextRes() : getNoMoreTextRes());
        mLoadingSpinner.setVisibility(isLoadingState ? View.VISIBLE : View.GONE);
        if (isLoadingState) {
            if (mRotationAnim == null) {
                mRotationAnim = ObjectAnimator.ofFloat(mLoadingSpinner, View.ROTATION, 0, 360);
                mRotationAnim.setRepeatCount(ValueAnimator.INFINITE);
                mRotationAnim.setDuration(1000);
            }
            mRotationAnim.start();
        } else if (mRotationAnim != null) {
            mRotationAnim.cancel();
        }
    }
}
