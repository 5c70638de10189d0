/*
 * Bundles child operations into one step. The subclasses shown build it by calling addOperation
 * from their constructors. apply and unapply do nothing when the collection is null or empty, and
 * each subclass sets its own backstack and tool flags.
 */
package com.evernote.skitchkit.operations;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs child operations in the order they were added. unapply walks them in reverse order.
 */
public abstract class SkitchCompositeOperation implements SkitchOperation {

    private Collection<SkitchOperation> mOperations = new LinkedList<SkitchOperation>();

    public void addOperation(SkitchOperation operation) {
        // Recreates the list if setOperations stored null, so adding still works.
        if (mOperations == null) {
            mOperations = new LinkedList<SkitchOperation>();
        }

        mOperations.add(operation);
    }

    @Override
    public void apply() {
        if (mOperations == null || mOperations.size() == 0) {
            return;
        }

        for (SkitchOperation operation : mOperations) {
            operation.apply();
        }
    }

    /**
     * Returns the stored collection itself, so changes made through it alter what apply and
     * unapply run.
     */
    public Collection<SkitchOperation> getOperations() {
        return mOperations;
    }

    public void setOperations(Collection<SkitchOperation> operations)  {
        mOperations = operations;
    }

    @Override
    public void unapply() {
        if (mOperations == null || mOperations.size() == 0) {
            return;
        }

        // Copying into a LinkedList provides descendingIterator whatever collection type was
        // stored, and keeps that collection's iteration order, so the reversal is relative to it.
        for (Iterator<SkitchOperation> it = new LinkedList<SkitchOperation>(mOperations).descendingIterator(); it.hasNext(); ) {
            it.next().unapply();
        }
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
