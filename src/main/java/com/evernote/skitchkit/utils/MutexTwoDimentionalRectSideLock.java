package com.evernote.skitchkit.utils;

import com.evernote.skitchkit.graphics.BoundedRectangle;

/**
 * Keeps track of moving rect sides.
 *
 */
public class MutexTwoDimentionalRectSideLock {
    /**
     * At most one side per dimension holds the lock. lockSide sets both the side and its dimension
     * flag. lockDimention sets only the flag, which then blocks every side of that dimension.
     */
    public BoundedRectangle.Side horizontalSideLock = null;
    public BoundedRectangle.Side verticalSideLock = null;
    public boolean verticalLock = false;
    public boolean horizontalLock = false;

    /**
     * Checks if specified dimension is locked
     */
    public boolean isSideDimentionLocked(BoundedRectangle.Sides sd) {
        // Anything other than Horizontal, null included, is treated as vertical.
        if (sd == BoundedRectangle.Sides.Horizontal) {
            return horizontalLock;
        } else {
            return verticalLock;
        }
    }

    /**
     * Checks if specified side is locked
     */
    public boolean isSideLocked(BoundedRectangle.Side side) {
        if (side.getSides() == BoundedRectangle.Sides.Horizontal) {
            // Sides are compared by reference.
            return horizontalSideLock == side;
        } else if (side.getSides() == BoundedRectangle.Sides.Vertical) {
            return verticalSideLock == side;
        }
        return false;
    }

    /**
     * Checks if specified side can be move (will return false if dimension of the side is locked)
     */
    public boolean canMoveSide(BoundedRectangle.Side side) {
        // A side may move if it already holds its dimension or if the dimension is free. So the
        // first side to lock a dimension keeps it until unlockAll.
        return isSideLocked(side) || !isSideDimentionLocked(side.getSides());
    }

    /**
     * Locks specified dimension
     */
    public void lockDimention(BoundedRectangle.Sides sd) {
        if (sd == BoundedRectangle.Sides.Horizontal) {
            horizontalLock = true;
        } else {
            verticalLock = true;
        }
    }

    /**
     * Locks specified side
     */
    public void lockSide(BoundedRectangle.Side side) {
        if (side.getSides() == BoundedRectangle.Sides.Horizontal) {
            horizontalSideLock = side;
            horizontalLock = true;
        } else {
            verticalSideLock = side;
            verticalLock = true;
        }
    }

    /**
     * Trys to lock side, will not lock it if its dimension is locked
     */
    public boolean testAndSet(BoundedRectangle.Side side) {
        boolean canMove = canMoveSide(side);
        if (canMove) {
            lockSide(side);
        }
        return canMove;
    }


    /**
     * Unlocks all locked dimensions and sides
     */
    public void unlockAll() {
        verticalLock = false;
        horizontalLock = false;
        horizontalSideLock = null;
        verticalSideLock = null;
    }
}
