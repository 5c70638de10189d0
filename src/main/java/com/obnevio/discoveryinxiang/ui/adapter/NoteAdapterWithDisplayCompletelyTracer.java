/*
 * Reports fully visible RecyclerView items of one view type, chosen by the subclass, to a
 * callback. Subclasses supply that type through targetViewType(), which the constructor stores,
 * and map positions to items through getTraceInfoByPos. traceNoteView either reports a position at
 * once (forced) or records it in a pending set. After recording, it reports and drops every
 * pending position inside the layout manager's completely visible range, and positions outside it
 * stay pending for a later call. setIsScrolled sets mIsScrolled, which subclasses read to choose
 * between the two modes.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 该抽象类完成了笔记曝光埋点的数据缓存，使用统一逻辑, 防止在Recyclerview中 看到了一个item，但是还是会打上埋点, 并且一个item会被打上多次曝光的埋点
 * mTargetViewType 和 setTargetViewType 方法，完成了一个任务：
 *      防止因为存在多种类型的item hold的情况下，出现曝光埋点不准确的情况，相当于做了一层过滤
 */
public abstract class NoteAdapterWithDisplayCompletelyTracer extends RecyclerView.Adapter {

    public static final Logger LOGGER = Logger.getLogger(NoteAdapterWithDisplayCompletelyTracer.class);

    //判断用户是否滑动过
    public boolean mIsScrolled;

    /**
     * Stays -1 only until the constructor stores targetViewType(); traceNoteView ignores positions
     * whose getItemViewType differs.
     */
    public int mTargetViewType = -1;
    public LinearLayoutManager mLinearLayoutManager;

    public NoteAdapterWithDisplayCompletelyTracer(LinearLayoutManager linearLayoutManager,
            INoteListItemDisplayCompleteCallback noteDisplayCompletelyCallback) {
        // targetViewType() runs from the super constructor, before subclass field initializers, so
        // an override must not depend on subclass instance state; returning a constant works.
        setTargetViewType(targetViewType());
        this.mLinearLayoutManager = linearLayoutManager;
        this.noteDisplayCompletelyCallback = noteDisplayCompletelyCallback;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * When null, traceNoteView still records and drops pending positions but reports nothing.
     */
    public INoteListItemDisplayCompleteCallback noteDisplayCompletelyCallback;

    /**
     * 子类告知需要打曝光埋点的viewType
     *
     * @return 需要打点的viewType
     */
    public abstract int targetViewType();

    public void setIsScrolled() {
        mIsScrolled = true;
    }

    public final void setTargetViewType(int targetViewType) {
        this.mTargetViewType = targetViewType;
    }

    /**
     * The single-argument form always takes the pending, visibility-checked path.
     */
    public void traceNoteView(int firstVisibleItemPos) {
        traceNoteView(firstVisibleItemPos, false);
    }

    /**
     * Holds positions recorded but not yet seen completely visible. Being a Set, a position
     * recorded twice before it becomes visible is reported once.
     */
    public Set<Integer> mViewNoteTraceData = new HashSet<>();

    public void traceNoteView(int itemPosition, boolean forceTraceOld) {
        LOGGER.debug( "------------start 追踪everhub浏览埋点----------------");
        LOGGER.debug( "追踪everhub浏览埋点:  浏览到了第 " + itemPosition + "  个");
        // Negative positions are dropped before lookup; for example, the subclass passes -1 when
        // binding row 0.
        if (itemPosition < 0) {
            return;
        }
        NoteFeedsItem curNote = getTraceInfoByPos(itemPosition);
        if (curNote == null) {
            return;
        }
        if (mLinearLayoutManager != null && mTargetViewType == getItemViewType(itemPosition)) {
            // The forced path reports the item immediately, bypassing both the pending set and the
            // visibility range.
            if (forceTraceOld) {
                LOGGER.debug( "追踪everhub浏览埋点: " + itemPosition + "  打上埋点  --->   " + getTraceInfoByPos(itemPosition));
                if (noteDisplayCompletelyCallback != null) {
                    noteDisplayCompletelyCallback.onNoteListItemDisplayCompletely(curNote);
                }
                return;
            }
            LOGGER.debug( "追踪everhub浏览埋点: 第 " + itemPosition + "  个，可添加");
            mViewNoteTraceData.add(itemPosition);
            int firstVisibleItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
            // findLastCompletelyVisibleItemPosition returns -1 when no item is fully visible. In
            // that case, or when only row 0 is, nothing is reported and the position stays
            // pending.
            if (lastVisibleItemPosition <= 0) {
                return;
            }
            LOGGER.debug( "追踪everhub浏览埋点:   顶部 --- " + firstVisibleItemPosition + "  底部 --- " + lastVisibleItemPosition);
            // Removal goes through the iterator to avoid ConcurrentModificationException. Example:
            // pending {3, 5, 9} with visible range 2..6 reports 3 and 5, drops them, and keeps 9.
            for (Iterator<Integer> iterator = mViewNoteTraceData.iterator(); iterator.hasNext(); ) {
                int curFeedsItemPosition = iterator.next();
                if (firstVisibleItemPosition <= curFeedsItemPosition && curFeedsItemPosition <= lastVisibleItemPosition) {
                    LOGGER.debug( "追踪everhub浏览埋点: " + curFeedsItemPosition + "  打上埋点！！！！！！！  --->   " + getTraceInfoByPos(curFeedsItemPosition));
                    if (noteDisplayCompletelyCallback != null) {
                        NoteFeedsItem visibleNote = getTraceInfoByPos(curFeedsItemPosition);
                        if (visibleNote != null) {
                            noteDisplayCompletelyCallback.onNoteListItemDisplayCompletely(visibleNote);
                        }
                    }
                    iterator.remove();
                }
            }
            LOGGER.debug( "---------------追踪everhub浏览埋点 end-------------");
        }
    }

    /**
     * 获取埋点的note相关信息，Adapter组装数据，这里根据位置获取，
     * @param position 笔记的位置
     */
    public abstract NoteFeedsItem getTraceInfoByPos(int position);
}
