/*
 * Draws a row of small dots that tracks the page position of a horizontal list. refresh grows or
 * shrinks the dots to a given count and marks one as selected. Each new dot is chained by its
 * constraints to the one before it: the first is anchored to the parent's left in a packed chain,
 * and the last to the parent's right. setAdapter adds a scroll listener that maps the list's
 * scroll offset to a dot index. Both paths share mLatestIndex, the selected dot, so the old dot
 * can be cleared when the selection moves.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

public class FeedsBannerIndicator extends ConstraintLayout {

    public int mIndicatorSize;

    /**
     * Index of the dot marked selected; starts at 0.
     */
    public int mLatestIndex;

    public FeedsBannerIndicator(Context context) {
        this(context,null,0);
    }

    public FeedsBannerIndicator(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FeedsBannerIndicator(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        init();
    }

    public final void init(){
    }

    public View createIndicatorDot(boolean isSelected){
        View dot = new View(getContext());
        dot.setId(View.generateViewId());
        dot.setBackgroundResource(R.drawable.feeds_banner_dot_selector);
        dot.setSelected(isSelected);
        return dot;
    }

    /**
     * Returns at once when index is not below count or when the dot count already equals count.
     * Example: with 3 dots, refresh(5, 4) deselects the old dot, adds dots 3 and 4, and creates
     * dot 4 selected.
     */
    public void refresh(int count,int index){
        if(count<=index){
            return;
        }
        int childCount = getChildCount();
        if(childCount==count){
            return;
        }
        if(mLatestIndex<childCount){
            getChildAt(mLatestIndex).setSelected(false);
        }
        if(index<childCount){
            getChildAt(index).setSelected(true);
        }
        mLatestIndex = index;
        if(childCount<count){
            //增
            for(int i=childCount;i<count;i++){
                // The new dot's left edge attaches to the previous dot and its right edge to the
                // parent; the previous dot then drops its parent anchor and points right to the
                // new dot, so the chain stays closed at both ends.
                View v = createIndicatorDot(index==i);
                // Square dots of 4 units with 2.5-unit margins on each side, converted to pixels
                // by Utils.convertToPx.
                LayoutParams layoutParams = new LayoutParams(Utils.convertToPx(4.0f),Utils.convertToPx(4.0f));
                View prei = null;
                if(i!=0){
                    prei=getChildAt(i-1);
                }
                // The first dot heads the chain, and the packed style keeps all dots grouped
                // together in the middle of the row.
                if(i==0){
                    layoutParams.leftToLeft = LayoutParams.PARENT_ID;
                    layoutParams.horizontalChainStyle=LayoutParams.CHAIN_PACKED;
                }else if(prei!=null){
                    layoutParams.leftToRight = prei.getId();
                }
                layoutParams.leftMargin =layoutParams.rightMargin= Utils.convertToPx(2.5f);
                layoutParams.rightToRight = LayoutParams.PARENT_ID;

                if(i!=0 && prei!=null){
                    LayoutParams prePram = (LayoutParams) prei.getLayoutParams();
                    if(prePram.rightToRight == LayoutParams.PARENT_ID){
                        prePram.rightToRight = LayoutParams.UNSET;
                    }
                    prePram.rightToLeft = v.getId();
                    prei.setLayoutParams(prePram);
                }
                addView(v,layoutParams);
            }

        }else{
            //删
            int delCount=childCount - count;
            // Removes from the end, so indices not yet visited stay valid during deletion.
            int delIndex=childCount-1;
            while(delCount>0){
                removeViewAt(delIndex);
                delCount--;
                delIndex--;
            }
            // After removal, the new last dot is anchored again to the parent's right, closing the
            // chain. Example: going from 5 dots to 3 removes indices 4 and 3, then dot 2 gets
            // rightToRight set to the parent.
            View child = getChildAt(count-1);
            if(mLatestIndex<getChildCount()) {
                getChildAt(mLatestIndex).setSelected(false);
            }
            getChildAt(index).setSelected(true);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.rightToLeft = LayoutParams.UNSET;
            params.rightToRight = LayoutParams.PARENT_ID;
            child.setLayoutParams(params);
        }
    }

    public void setAdapter(RecyclerView adapter){
        adapter.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The index is the fraction of content under the viewport's centre times the dot
                // count. Example: offset 500, extent 400, range 2000 and 4 dots give
                // (500+200)/2000*4 = 1.4, so dot 1.
                final int scrollX = recyclerView.computeHorizontalScrollOffset();
                final int width = recyclerView.computeHorizontalScrollExtent();
                final int contentWidth = recyclerView.computeHorizontalScrollRange();
                int currentIndex = (int) (1.0f*(scrollX+(width/2))/contentWidth*getChildCount());
                Logger.i("FeedsBannerIndicator_onScrollStateChanged index: "+currentIndex);
                // Skips an unchanged index and any index outside the current dots.
                if(currentIndex==mLatestIndex){
                    return;
                }
                if(currentIndex>=0&&currentIndex<getChildCount()){
                    getChildAt(currentIndex).setSelected(true);
                    getChildAt(mLatestIndex).setSelected(false);
                    mLatestIndex = currentIndex;
                }
            }
        });
    }

    public void setIndicatorSize(int size){
      mIndicatorSize=size;
    }
}
