/*
 * Background loop that takes drawing points from a queue, appends them to a shared path, and tells
 * its owner which rectangle changed. Each point is appended while holding the path's lock, so
 * readers that take the same lock see whole batches. The dirty rect is also computed inside the
 * lock, but the owner is called only after the lock is released. The loop runs while mRunning is
 * true and ends after setRunning(false) or requestToStop.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.PointF;
import android.graphics.Rect;

import com.evernote.skitchkit.utils.ThreadMonitor;
import com.evernote.skitchkit.views.EnumerablePath;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class PathUpdateThread extends ThreadMonitor.WatchedThread {

    public BlockingQueue<DrawingPoint> mDrawingPointsToAddToPath;
    public EnumerablePath mPath;
    /**
     * Checked once per loop pass; runInternal returns after it is seen as false.
     */
    public boolean mRunning;
    public IPathUpdateThreadOwner mOwner;

    public interface IPathUpdateThreadOwner {
        public void onPathUpdated(PathUpdateThread pathUpdateThread, Rect dirtyRect);
    }

    public PathUpdateThread(EnumerablePath pathToUpdate, BlockingQueue<DrawingPoint> pointQueue) {
        super("Pen point collecting thread");
        mPath = pathToUpdate;
        mDrawingPointsToAddToPath = pointQueue;
    }

    @Override
    public void runInternal() {
        // Reused each pass; it is cleared and then given exactly one point, so each batch holds
        // one point.
        ArrayList<DrawingPoint> drawingPoints = new ArrayList<DrawingPoint>();
        while (isRunning()) {
            try {
                // Waits at most 2000 ms, so an idle loop rechecks isRunning at least that often; a
                // timeout returns null and the pass does nothing.
                DrawingPoint latestPoint = mDrawingPointsToAddToPath.poll(2000, TimeUnit.MILLISECONDS);
                if (latestPoint != null) {
                    drawingPoints.clear();
                    drawingPoints.add(latestPoint);
                    Rect dirtyRect = null;
                    synchronized (mPath) {
                        // Coordinate count before this batch (two floats per point, as
                        // checkLastPoint's indexing shows); getDirtyRect starts its bounds from
                        // here.
                        int lastDirtyIndex = mPath.getNPts();
                        for (DrawingPoint drawingPoint : drawingPoints) {
                            // A new subpath starts at the first point of an empty path or at a
                            // move point, using the first historical event point if there is one,
                            // else the current one.
                            if (mPath.isEmpty() || drawingPoint.isMoveTo()) {
                                if (drawingPoint.getEventPoints() != null && drawingPoint.getEventPoints().size() > 0) {
                                    mPath.moveTo(drawingPoint.getEventPoints().get(0).x, drawingPoint.getEventPoints().get(0).y);
                                } else {
                                    mPath.moveTo(drawingPoint.getCurrentEventPoint().x, drawingPoint.getCurrentEventPoint().y);
                                }
                            }
                            // Historical points are thinned by checkLastPoint, so any within 2 px
                            // of the last stored point are skipped.
                            if (drawingPoint.getEventPoints() != null) {
                                for (int i = 0; i < drawingPoint.getEventPoints().size(); i++) {
                                    // Use this to check whether to add the new point
                                    if (checkLastPoint(mPath, drawingPoint.getEventPoints().get(i))) {
                                        mPath.lineTo(drawingPoint.getEventPoints().get(i).x, drawingPoint.getEventPoints().get(i).y);
                                    }
                                }
                            }
                            // The current event point is always appended, with no distance check.
                            mPath.lineTo(drawingPoint.getCurrentEventPoint().x, drawingPoint.getCurrentEventPoint().y);
                        }
                        if (mOwner != null) {
                            // Computed inside the lock so the points array cannot grow while it is
                            // read.
                            dirtyRect = getDirtyRect(mPath, lastDirtyIndex);
                        }
                    }
                    if (mOwner != null) {
                        // Called after the lock is released, so the owner's redraw does not hold
                        // up appends or readers.
                        mOwner.onPathUpdated(this, dirtyRect);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop goes on, and only the running flag ends
                // it.
                e.printStackTrace();
            }
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Compares p with the path's last stored point; the path must hold at least one point, because
     * with zero coordinates the index numPoints - 2 is out of bounds. Each axis distance is
     * truncated on its own: last (10,10) and p (11.6,10.9) give 1 + 0 = 1, so false; p (12,11.5)
     * gives 2 + 1 = 3, so true.
     */
    public static boolean checkLastPoint(EnumerablePath path, PointF p) {
        float[] pathPoints = path.getPts();

        int numPoints = path.getNPts();
        float x = pathPoints[numPoints - 2];
        float y = pathPoints[numPoints - 1];
        int deltaX = (int) (Math.abs(p.x - x));
        int deltaY = (int) (Math.abs(p.y - y));
        int delta = deltaX + deltaY;
        // If the total of the abs. change of x + y is greater than 2px, add this point.
        if (delta > 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the bounds of the path points added since the given index.
     */
    public static Rect getDirtyRect(EnumerablePath path, int lastDirtyIndex) {
        // The start index steps back one point so the bounds include the segment joining the old
        // last point to the new ones. Example: lastDirtyIndex 6 and 10 coordinates now give a
        // start at index 4, then a union with the points at 6 and 8. On an empty path before the
        // batch, the start is index 0.
        Rect d = new Rect();

        if (lastDirtyIndex >= 2) {
            lastDirtyIndex -= 2;
        }
        float[] pathPoints = path.getPts();

        // Start at the last point in the path
        int p_x = (int) pathPoints[lastDirtyIndex];
        int p_y = (int) pathPoints[lastDirtyIndex + 1];
        d.set(p_x, p_y, p_x, p_y);

        // Set the dirty rect so we force a redraw.
        int numPoints = path.getNPts();
        // The bound numPoints - 1 keeps i + 1 inside the stored coordinates.
        for (int i = lastDirtyIndex + 2; i < numPoints - 1; i+=2) {
            int current_x = (int)pathPoints[i];
            int current_y = (int)pathPoints[i+1];
            d.union(current_x, current_y);
        }
        return d;
    }

    @Override
    public void requestToStop() {
        // Has the same effect as setRunning(false); the loop stops at its next check.
        setRunning(false);
    }

    public void setRunning(boolean mRunning) {
        this.mRunning = mRunning;
    }

    public void setOwner(IPathUpdateThreadOwner mOwner) {
        this.mOwner = mOwner;
    }
}
