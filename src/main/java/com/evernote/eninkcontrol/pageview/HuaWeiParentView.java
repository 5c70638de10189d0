/*
 * Hosts a vertical, paged RecyclerView of handwriting pages: PagerSnapHelper settles one page at a
 * time, and whenever scrolling stops, the snapped child's adapter position is stored in
 * currentPosition. scrollUp, scrollDown and addNewPenKitView only record a target in
 * smoothScrollToPosition, and asyncCompleted performs the animated scroll later. _pages is the
 * list handed to the adapter, and savePage overwrites the entry at currentPosition. Many callbacks
 * cast getParent() to ENInkHuaWeiControl, so the view must be its direct child. A
 * PageCanvasRenderer is created in setController and then driven by the attach, detach, layout and
 * draw hooks.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.model.PUPageAdapter;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.store.PenkitUtils;

import java.util.ArrayList;
import java.util.List;

public class HuaWeiParentView extends RecyclerView implements IPageRenderView {
    public HuaWeiAdapter adapter;
    public LinearLayoutManager layoutManager;
    public PagerSnapHelper snapHelper;
    public List<PageObject> _pages = new ArrayList<>();
    public Handler _handler;
    public PageViewControllerBase _controller;
    public PageCanvasRenderer _renderer;
    /**
     * Height in pixels of one page, copied from the controller's page layout; it stays zero until
     * setController or a changed layout, and scrollUpY does nothing while it is zero.
     */
    public int _viewHeight;
    public int widthPixels = 0;
    public int currentPosition = 0;//当前显示的位置
    /**
     * Pending scroll target, set by addNewPenKitView, scrollUp and scrollDown, and used only when
     * asyncCompleted runs.
     */
    public int smoothScrollToPosition = 0;

    public HuaWeiParentView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HuaWeiParentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HuaWeiParentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void asyncCompleted() {
        // The scroll runs 60 ms after this call, so a target recorded earlier takes effect only
        // once this method is invoked.
        _handler.postDelayed(() -> {
            smoothScrollToPosition(smoothScrollToPosition);
        }, 60);
    }

    public void addNewPenKitView() {
        PUSizeF pageSize = new PUSizeF();
        PUPageAdapter page = new PUPageAdapter(pageSize);
        adapter.addPage(page);
        // The target becomes the last adapter index, which is the page just appended.
        smoothScrollToPosition = adapter.getItemCount() - 1;
    }

    public HuaWeiView getCurrentHuaWeiView() {
        HuaWeiView currentView = (HuaWeiView) snapHelper.findSnapView(layoutManager);
        // Also refreshes currentPosition as a side effect, so savePage then writes to the page
        // returned here.
        currentPosition = getChildAdapterPosition(currentView);
        return currentView;
    }

    //TODO 此处处理为, 如果元素数为新建时, 则无图片且数据为空, 如果为读取时则读取相关数据并赋值
    public void addPages(@NonNull List<PageObject> pageObjects) {
        if (pageObjects != null && pageObjects.size() > 0) {
            for (int i = 0; i < pageObjects.size(); i++) {
                PageObject pageObject = pageObjects.get(i);
                // Pages not yet in pen-kit form are converted at the screen width before the list
                // is adopted.
                if (!pageObject.isPenKitCanvas()) {
                    PenkitUtils.yxFileToPenKitFile(getContext(), pageObject, widthPixels);
                }
            }
            // The caller's list object itself becomes _pages, replacing whatever was there.
            _pages = pageObjects;
        } else {
            PUSizeF pageSize = new PUSizeF();
            PUPageAdapter page = new PUPageAdapter(pageSize);
            // Empty input appends one blank page to the existing list instead of replacing it.
            _pages.add(page);
        }
        adapter.setPages(_pages);
    }

    //保存当前滑动的page
    public void savePage(PageObject page) {
        // currentPosition must be current and inside the list; List.set throws
        // IndexOutOfBoundsException otherwise.
        _pages.set(currentPosition, page);
    }

    public void init(Context context) {
        _handler = new Handler();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        // Every smooth scroll uses a scroller whose calculateTimeForScrolling always returns 500
        // ms, whatever the distance dx.
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    //设置速度
                    @Override
                    public int calculateTimeForScrolling(int dx) {
                        return 500; //这里为平滑移动的速度，单位为毫秒
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        setLayoutManager(layoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
        setNestedScrollingEnabled(false);
        snapHelper.findSnapView(layoutManager);
        // The adapter's change callback notifies the parent, which is why the parent must be an
        // ENInkHuaWeiControl or a ClassCastException follows.
        adapter = new HuaWeiAdapter(getContext(), () -> {
            //通知activity状态改变
            ((ENInkHuaWeiControl)getParent()).onPageStatusChanged();
            ((ENInkHuaWeiControl)getParent()).onContentScrollChanged();
        });
        setAdapter(adapter);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView's SCROLL_STATE_IDLE: once motion stops, the snapped page
                // becomes currentPosition before the parent is told that the animation ended, the
                // page status changed and the scroll position changed.
                if (newState == 0) {
                    HuaWeiView currentView = (HuaWeiView) snapHelper.findSnapView(layoutManager);
                    currentPosition = recyclerView.getChildAdapterPosition(currentView);
                    //通知动画结束
                    ((ENInkHuaWeiControl)getParent()).animationEnd();
                    //通知子集状态改变
                    ((ENInkHuaWeiControl)getParent()).onPageStatusChanged();
                    //通知滚动条位置改变
                    ((ENInkHuaWeiControl)getParent()).onContentScrollChanged();
                }
            }
        });
    }

    public void scrollUp() {
        // At the first page nothing moves and only animationEnd is sent; otherwise just the target
        // currentPosition - 1 is recorded, and no scrolling happens here.
        if (isScrolledToTop()) {
            //通知动画结束
            ((ENInkHuaWeiControl)getParent()).animationEnd();
        } else {
            //获取上一个位置
            int position = currentPosition - 1;
            smoothScrollToPosition = position;
        }
    }

    public void scrollDown() {
        // At the last page only animationEnd is sent; otherwise the target currentPosition + 1
        // waits for asyncCompleted.
        if (isScrolledToBottom()) {
            //通知动画结束
            ((ENInkHuaWeiControl)getParent()).animationEnd();
        } else {
            //获取下一个位置
            int position = currentPosition + 1;
            smoothScrollToPosition = position;
        }
    }

    public boolean isScrolledToBottom() {
        return currentPosition == adapter.getItemCount() - 1;
    }

    public boolean isScrolledToTop() {
        return currentPosition == 0;
    }

    public void scrollUpY(int scrTopY) {
        if (_viewHeight == 0)
            return;
        // 请注意，移动单位是像素 不是行数
        currentPosition = Math.abs(scrTopY) / _viewHeight;
        scrollToPosition(currentPosition);
        //通知动画结束
        ((ENInkHuaWeiControl)getParent()).animationEnd();
        //通知子集状态改变
        ((ENInkHuaWeiControl)getParent()).onPageStatusChanged();
        //通知滚动条位置改变
        ((ENInkHuaWeiControl)getParent()).onContentScrollChanged();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The renderer exists only after setController, so before that these lifecycle hooks do
        // nothing.
        if (_renderer != null) {
            _renderer.onSurfaceCreated();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_renderer != null) {
            _renderer.onSurfaceDestroyed();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_renderer != null) {
            _renderer.drawRenderedPages(new Canvas());
        }
    }

    @Override
    //TODO 该方法会在笔识别时拦截,即为true时拦截后子元素就触发不了事件
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a changed layout passes the new size to the renderer and refreshes _viewHeight from
        // the controller.
        if (changed) {
            if (_renderer != null) {
                _renderer.onSurfaceChanged(getWidth(), getHeight());
            }
            if (_controller != null && _controller._pageLayout != null) {
                _viewHeight = _controller._pageLayout._viewHeight;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs 200 ms after any focus change, whether focus is gained or lost, then re-lays out
        // and notifies the parent.
        _handler.postDelayed(() -> {
            requestLayout();
            //通知滚动条位置改变
            ((ENInkHuaWeiControl)getParent()).onContentScrollChanged();
            //通知子集状态改变
            ((ENInkHuaWeiControl)getParent()).onPageStatusChanged();
        },200);
    }

    /**
     * onPause, onResume, setRenderMode, requestRender and requestToRenderLiveStrokes have empty
     * bodies in this view.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setController(PageViewControllerBase c) {
        // The controller's _pageLayout must be non-null here, since _viewHeight is read from it
        // right after the renderer is bound to this view.
        _controller = c;
        _renderer = new PageCanvasRenderer(_controller, this);
        _viewHeight = _controller._pageLayout._viewHeight;
    }

    @Override
    public void setRenderMode(int mode) {

    }

    @Override
    public void requestRender() {

    }

    @Override
    public void requestToRenderLiveStrokes(PURectF rc) {

    }
}
