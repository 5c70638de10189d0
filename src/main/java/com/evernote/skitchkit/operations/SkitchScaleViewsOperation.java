/*
 * Asks the producer for one operation per in-progress drawing view, and applies or reverts them
 * all together as one back-stack entry.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.views.active.CurrentlyBeingDrawnView;

import java.util.ArrayList;
import java.util.Collection;

public class SkitchScaleViewsOperation implements SkitchOperation {

    private Collection<SkitchOperation> operations;

    public SkitchScaleViewsOperation(Collection<CurrentlyBeingDrawnView> views, SkitchOperationProducer producer) {
        operations = new ArrayList<SkitchOperation>();
        for(CurrentlyBeingDrawnView next : views) {
            // All operations are built in the constructor. They are stored and later called with
            // no null check, so the producer must return an operation for every view.
            operations.add(producer.produceOperation(next));
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public void apply() {
        for(SkitchOperation op : operations) {
            // Runs in the collection's iteration order. unapply uses the same order.
            op.apply();
        }
    }

    @Override
    public void unapply() {
        for(SkitchOperation op : operations) {
            op.unapply();
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        // Returns true, so the views being scaled are removed from the screen as soon as the
        // operation runs.
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }
}
