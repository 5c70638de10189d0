package com.evernote.skitchkit.views.active.wetpen;

import android.os.Handler;
import android.view.MotionEvent;

import androidx.annotation.UiThread;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperation;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.utils.ThreadMonitor;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.active.DrawingPoint;
import com.evernote.skitchkit.views.active.PathDrawingView;
import com.evernote.skitchkit.views.active.PenDrawingView;
import com.evernote.skitchkit.views.state.SkitchViewState;

/**
 * A pen stroke drawn in a translucent wet state. Once startDrying runs, it fades toward opaque
 * over the drying time and is then committed to the model as a PenDrawingView.
 */
public class WetPenView extends PathDrawingView {
    private Handler mHandler = new Handler();
    
    /**
     *  The object responsible for allowing the pen to dry. When it's done
     *  it will finalize the drawing view and animate its removal.
     */
    private WetInkCallable mDryingThread;
    
    private boolean mIsDrying;
    
    /**
     * The non-transparent color that the ink will dry to
     */
    private SkitchDomColor mOriginalColor;
    
    private boolean mShouldBeRemoved = false;

    public WetPenView(SkitchViewState viewState) {
        // This is the color that the ink will eventually "dry" to
        setStrokeColor(new SkitchDomColor(viewState.getCurrentlySelectedColor().getHighlighterColor()));
        setLineWidth(viewState.getMatrixAdjustedLineWidth());
        // If the selected color yields no stroke color, the ink falls back to PINK.
        if(getStrokeColor() == null) {
            setStrokeColor(new SkitchDomColor(SkitchColor.PINK));
        }        
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer producer) {
        producer.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        // The visitor runs while holding the mPath lock.
        synchronized (mPath) {
            visitor.execute(this);
        }
    }

    @Override
    public void finalize() throws Throwable {
        killPathUpdateThread();
        super.finalize();
    }

    @Override
    public void finish() {
        // A wet pen is never finished, it only ends when it lifts from the screen / view
    }

    @Override
    public void onNewPoint(MotionEvent event, MotionEvent lastEvent,
            float origamiX, float origamiY, Traversable translationTarget) {
        // Drawing resumes while drying: the fade is cancelled, the color is set again, and the
        // point is added with the true flag, as is the first point of a tap dot.
        if(mIsDrying) {
            mIsDrying = false;
            if(mDryingThread != null) {
                mDryingThread.cancel();
            }
            setStrokeColor(mOriginalColor);
            addDrawingPoint(new DrawingPoint(lastEvent, true));
            
        } else {
            addDrawingPoint(new DrawingPoint(lastEvent, false));
        }
    }
    
    @Override
    public void onSingleTapUp(MotionEvent ev) { 
        if(mIsDrying) {
            mIsDrying = false;
            if(mDryingThread != null) {
                mDryingThread.cancel();
            }
            setStrokeColor(mOriginalColor);
        }
        // Create a little dot when the user taps.
        addDrawingPoint(new DrawingPoint(ev.getX(), ev.getY(), true));
        // Three points one pixel apart make a tap leave a visible dot instead of a zero-length
        // path.
        addDrawingPoint(new DrawingPoint(ev.getX()+1, ev.getY(), false));
        addDrawingPoint(new DrawingPoint(ev.getX(), ev.getY()+1, false));
    }

    @Override
    public void reset() {
        mPath = new EnumerablePath();        
    }
    
    /**
     * Extract a static PenDrawingView that represents an immutable state of this
     * PenDrawing so we can save the contents of the DrawingView to a Skitch Doc.
     * @return a new PenDrawingView with a copy of this view's path
     */
    public PenDrawingView extractDrawnPenView() {
        PenDrawingView penDrawingView = new PenDrawingView();
        penDrawingView.setStrokeColor(getStrokeColor());
        // The extracted view gets its own copy of the path, so later strokes on this view do not
        // change it.
        penDrawingView.setEnumerablePath(new EnumerablePath(getEnumerablePath()));
        penDrawingView.setLineWidth(getLineWidth());
        return penDrawingView;
    }
    
    public SkitchDomColor getWetColor() {
        return mOriginalColor;        
    }
    
    @Override
    public void setStrokeColor(SkitchDomColor color) {
        super.setStrokeColor(color);
        // mOriginalColor always follows the last color set, so every setStrokeColor call changes
        // what the ink dries to.
        mOriginalColor = color;
    }

    /**
     * Draws the pen again after some amount of time and then removes itself from the view.
     */
    public void startDrying(final SkitchActiveDrawingView activeDrawingview) {
        // Only one drying thread runs at a time; repeated calls while drying are ignored.
        if(mIsDrying) {
            // If we're already drying return
            return;
        }
        mIsDrying = true;
        mDryingThread = new WetInkCallable(this, activeDrawingview);
        new ThreadMonitor.WatchedThread(mDryingThread) {
            @Override
            public void requestToStop() {
                // When asked to stop, the ink is dried at once instead of being dropped.
                if(mDryingThread != null) {
                    mDryingThread.dryInk();
                }
            }
        }.start();
    } 

    public void stopDrying() {
        mIsDrying = false;
    }
    
    public void removeFromView() {
        // This flag makes the loop in tryToDry exit on its next check.
        mShouldBeRemoved = true;
       
        // This releases the factory's reference, so the next createPenView builds a new view.
        WetPenViewFactory.getInstance().resetPenView();
        
        if(mDryingThread != null)
            mDryingThread.cancel();
    }

    @Override
    public void wipeDelayedDrawingState() {
        removeFromView();
    }
    
    public boolean isDrying() {
        return mIsDrying;
    }

    public class WetInkCallable implements Runnable {
        public long DRY_TIME_MILLIS;
        
        public boolean mKeepRunning = true;
        public boolean mDry = false;
        
        public WetPenView mView;
        
        public SkitchDomVisitor mRenderer;
        
        public SkitchActiveDrawingView mActiveDrawingView;
        
        /**
         * State is tracked so we can notify the activeDrawingView to commit us
         * to the model once we're dry.
         */
        public SkitchViewState mState;

        public WetInkCallable(WetPenView penView, SkitchActiveDrawingView activeDrawView) {
            this.mView = penView;
            this.mActiveDrawingView = activeDrawView;
            if(activeDrawView != null) {
                mState = activeDrawView.getState();
                DRY_TIME_MILLIS = mState.getWetInkDryingTime();
                mRenderer = activeDrawView.getRenderer();            
            }
        }

        public void cancel() {
            mKeepRunning = false;            
        }        
        
        @UiThread
        public synchronized void dryInk() {
            // Together with synchronized, this ensures the commit happens at most once, even if
            // both the thread and requestToStop reach it.
            if(mDry) {
                return;
            }
            mDry = true;
            // Full opacity is restored before the stroke is copied into the committed pen view.
            mView.getStrokeColor().setAlpha(1.0f);
            
            WetPenViewFactory.getInstance().resetPenView();
            
            PenDrawingView penView = extractDrawnPenView();            
            penView.setStrokeColor(mOriginalColor);

            penView.finish();
            killPathUpdateThread();        

            // Once we're done, we create an operation for the PenView and 
            // apply it to the model
            SkitchOperation penOperation = mActiveDrawingView
                    .getOperationProducer().produceOperation(penView);
            penOperation.apply();
            
            // Handle whichever follow-up the operation asks for
            if (penOperation.shouldAddToBackstack()) {
                mState.addOperationToUndoStack(penOperation);
            }
            // If both removal flags are set, delayed removal wins.
            if (penOperation.shouldRemoveCurrentDrawingViewWithDelay()) {
                mActiveDrawingView.removeCurrentDrawingViewWithDelay();
            }
            else if (penOperation.shouldRemoveCurrentDrawingViewImmediately()) {
                mActiveDrawingView.removeCurrentDrawingViewImmediately();
            }
            
            // need to revert back to default tool
            if (mState.getCurrentlySelectedTool() == SkitchToolType.PEN) {
                mState.setDefaultToolAfterMark();
            }
            
            forceRedrawDrawnVector();
        }

        @Override
        public void run() {
            // The ink is committed only if the full drying time elapsed. Posting to mHandler runs
            // dryInk on the thread whose Looper the handler was built with.
            if(tryToDry()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dryInk();
                    }
                });
            }
        }
        
        public boolean tryToDry() {
            boolean isDoneDrying = true;
            long startTime = System.currentTimeMillis();
            boolean firstPass = true;
            long currentTime = startTime;
            
            // The loop ends when the drying time passes, on cancel(), or after removeFromView().
            while((currentTime - startTime) < DRY_TIME_MILLIS && mKeepRunning && !mShouldBeRemoved) {
                SkitchDomColor strokeColor = getStrokeColor();
                if(strokeColor == null) {
                    strokeColor = mOriginalColor;
                }
                currentTime = System.currentTimeMillis();

                float alphaTimeFactor = 1.1f;
                // Alpha only ramps up in the last part, after DRY_TIME_MILLIS / 1.1, about 91% of
                // the time. With 1100 ms, alpha is about 0.95 at 1000 ms and reaches 1.0 at 1100
                // ms.
                if ((currentTime - startTime) > DRY_TIME_MILLIS/alphaTimeFactor) {
                    float temp = currentTime - startTime;
                    strokeColor.setAlpha(temp / DRY_TIME_MILLIS * 0.6f + 0.4f);
                }

                forceRedrawDrawnVector();

                // The first pass redraws at once; later passes sleep 50 ms, which is about 20
                // redraws per second.
                if(firstPass) {
                    firstPass = false;
                } else {
                    try {
                        // The loop conditions are checked again here, so no extra 50 ms sleep
                        // happens once the loop is about to exit.
                        if ((currentTime - startTime) < DRY_TIME_MILLIS 
                                && mKeepRunning && !mShouldBeRemoved) {
                            Thread.sleep(50);
                        }
                    } catch (InterruptedException e) { /* do nothing */ }
                }
            }
            
            // A cancelled fade leaves the stroke at 40% alpha.
            if(!mKeepRunning) {
                // If we canceled the operation, then we should leave the color
                // at around 40%
                mView.getStrokeColor().setAlpha(0.4f);
            }

            // The result is false when the loop stopped early through cancel or removal, so
            // nothing is committed.
            isDoneDrying = (currentTime - startTime < DRY_TIME_MILLIS) ? false : isDoneDrying;
            return isDoneDrying;
        }
    }
}
