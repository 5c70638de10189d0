/*
 * Holds a banner list and its indicator. The constructor links the FeedsBannerIndicator to the
 * inner RecyclerView and adds a decoration that puts 4 dp of space before the first banner and
 * after the last one, with no extra space between the others.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.weibo.sdk.utils.UIUtils;
import com.obnevio.discoveryinxiang.ui.FeedsBannerIndicator;
import com.obnevio.everconnection.R;

public class NoteFeedsBannerHolder extends RecyclerView.ViewHolder {

    public RecyclerView mNoteFeedsBannerRv;
    public FeedsBannerIndicator mFeedsBannerIndicator;

    public NoteFeedsBannerHolder(@NonNull View itemView) {
        super(itemView);
        mNoteFeedsBannerRv = itemView.findViewById(R.id.feeds_banner_rv);
        mFeedsBannerIndicator = itemView.findViewById(R.id.feeds_banner_indicator);
        mFeedsBannerIndicator.setAdapter(mNoteFeedsBannerRv);

        mNoteFeedsBannerRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The position comes from the layout. The two checks are exclusive, so with a
                // single item only the left space is added.
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    // dip2px turns 4 dp into pixels for the view's screen density.
                    outRect.left = UIUtils.dip2px(4, view.getContext());
                } else if (mNoteFeedsBannerRv != null && position == mNoteFeedsBannerRv.getAdapter().getItemCount() - 1) {
                    outRect.right = UIUtils.dip2px(4, view.getContext());
                }
            }
        });

    }

}
