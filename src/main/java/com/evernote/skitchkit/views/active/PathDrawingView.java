/*
 * Holds a freehand path that is still being drawn and passes touch points to a background
 * PathUpdateThread, which appends them to the path and reports the changed region back here. The
 * constructor starts that thread at once. From then on, points travel from addDrawingPoint through
 * the queue into the thread, and each batch's dirty rect comes back through onPathUpdated to the
 * owner as a redraw request. The thread and the current-drawing visitors share the path object as
 * their lock. finish stops the thread and tells the owner the vector is done.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.EnumerablePath;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class PathDrawingView extends CurrentlyBeingDrawnVector implements PathUpdateThread.IPathUpdateThreadOwner {

    public interface DrawnVectorOwner {
        public void onDrawnVectorFinish(CurrentlyBeingDrawnVector vector);
        public void forceRedrawDrawnVector(CurrentlyBeingDrawnVector vector, Rect dirtyRect);
    }

    /**
     * The update thread locks this object while appending, and
     * acceptVisitor(SkitchCurrentDrawingVisitor) locks the same object, so readers never see a
     * half-appended batch.
     */
    public EnumerablePath mPath = new EnumerablePath();
    public DrawnVectorOwner mOwner;
    /**
     * Filled by addDrawingPoint on the caller's thread and drained by the update thread; being a
     * LinkedBlockingQueue with no capacity given, add never waits for room.
     */
    private BlockingQueue<DrawingPoint> mDrawingPointsToAddToPath;
    private PathUpdateThread mPathUpdateThread;


    public PathDrawingView(){
        super();
        // Each instance owns a live thread from construction until finish or killPathUpdateThread
        // clears its running flag.
        setupPathUpdateThread();
    }

    @Override
    public Path getAndroidPath() {
        // The Path copy constructor is used, so later appends by the update thread do not change
        // the returned object.
        return new Path(mPath.getAndroidPath());
    }

    @Override
    public EnumerablePath getEnumerablePath() {
        return mPath;
    }

    public void setEnumerablePath(EnumerablePath vector) {
        this.mPath = vector;
    }

    public void addDrawingPoint(DrawingPoint drawingPoint){
        mDrawingPointsToAddToPath.add(drawingPoint);
    }

    public void setOwner(DrawnVectorOwner owner){
        mOwner = owner;
    }

    public void forceRedrawDrawnVector() {
        if(mOwner != null) {
            mOwner.forceRedrawDrawnVector(this, null);
        }
    }

    @Override
    public void finish() {
        super.finish();
        killPathUpdateThread();
        if(mOwner != null){
            mOwner.onDrawnVectorFinish(this);
        }
    }

    /**
     * Calls finish when the object is collected, so the thread is told to stop and the owner is
     * notified even if finish was never called; finish can then run twice.
     */
    @Override
    public void finalize() throws Throwable {
        finish();
        super.finalize();
    }

    public void reset(){
        mPath = new EnumerablePath();
    }

    public synchronized void killPathUpdateThread(){
        if(mPathUpdateThread != null) {
            // This only clears the flag; the thread sees it at its next loop check, which can be
            // up to 2 seconds later when the queue is empty, and points still queued are not
            // appended.
            mPathUpdateThread.setRunning(false);
            if(mOwner != null) {
                // A redraw is requested straight away so the points appended so far are shown.
                mOwner.forceRedrawDrawnVector(this, null);
            }
        }
    }

    /**
     * Being final, a subclass cannot change what the constructor runs before its own fields are
     * set.
     */
    public final void setupPathUpdateThread(){
        mDrawingPointsToAddToPath = new LinkedBlockingQueue<DrawingPoint>();
        // The thread receives the current mPath and queue references, so a path assigned later
        // through setEnumerablePath or reset is not the one it appends to.
        mPathUpdateThread = new PathUpdateThread(mPath, mDrawingPointsToAddToPath);
        mPathUpdateThread.setRunning(true);
        // The owner is set before start, so the first batch's callback already reaches this view.
        mPathUpdateThread.setOwner(this);
        mPathUpdateThread.start();
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        synchronized (mPath) {
            visitor.execute(this);
        }
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }

    /**
     * Runs on the update thread, so the owner receives redraw requests off the caller's thread.
     */
    @Override
    public void onPathUpdated(PathUpdateThread pathUpdateThread, Rect dirtyRect) {
        if(mOwner != null) {
            mOwner.forceRedrawDrawnVector(this, dirtyRect);
        }
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return null;
    }

    /**
     * Any scale gesture ends the stroke, and dragging while drawing is refused.
     */
    @Override
    public boolean isFinishedOnNewScale() {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public void wipeDelayedDrawingState() {

    }

    @Override
    public void onSingleTapUp(MotionEvent motionEvent) { }

    @Override
    public void onScale(ScaleGestureCompat scaleDetector) { }
}
