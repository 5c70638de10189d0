/*
 * Holds the observable state of a markup canvas: the selected tool, color, size, text style and
 * stamp, the active node, the document, the model-to-view matrix and the undo and redo stacks.
 * Mutators record the change and then notify observers, sometimes passing a ToolChangedEvent or
 * EditingChangedEvent as the payload. Last tool, last color and several toggles are persisted in
 * default SharedPreferences. setupFromContext must run before any method that reads mPreferences,
 * mResourceFactory or mMeasurer. Pan and zoom edit the matrix in place and keep the document frame
 * against a screen rectangle inset by half the frame padding.
 */
package com.evernote.skitchkit.views.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.skitchkit.R;
import com.evernote.skitchkit.analytics.AnalyticsFactory;
import com.evernote.skitchkit.analytics.MarkupTracker;
import com.evernote.skitchkit.analytics.TrackerEvent;
import com.evernote.skitchkit.definitions.SingleDocumentContentScaleFactorGenerator;
import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.definitions.SkitchDocumentResourceFactoryImpl;
import com.evernote.skitchkit.definitions.SkitchResourceFactory;
import com.evernote.skitchkit.definitions.SkitchSize;
import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.traversal.SkitchDomElementMeasurer;
import com.evernote.skitchkit.operations.SkitchOperation;
import com.evernote.skitchkit.stamps.StampPack;
import com.evernote.skitchkit.stamps.StampPackLoader;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.views.state.events.EditingChangedEvent;
import com.evernote.skitchkit.views.state.events.ToolChangedEvent;

import java.io.Serializable;
import java.util.Observable;
import java.util.Stack;

/**
 * Java serialization skips the transient fields, so after deserialization they are null or zero
 * until setupFromContext, setScreenWidthAndHeight, setStampPackLoader and setTracker fill them in
 * again.
 */
public class SkitchViewState extends Observable implements Serializable {
    /**
     * setModelToViewMatrix uses this as a multiple of the fitted scale, so zoom can reach four
     * times the fit-to-screen scale.
     */
    public static final float SCALE_FACTOR_MAX = 4.0f;
    public static final float SCALE_FACTOR_MIN = 0.25f;
    public static final float SCROLL_FACTOR_MIN = 0.02f;
    /**
     * getWetInkDryingTime returns this value unchanged.
     */
    public static final int DEFAULT_DRY_TIME = 750;
    /**
     * setActiveNode copies this node's color and measured size into the current color and size.
     */
    public transient SkitchDomNode mActiveNode;
    public transient boolean mIsEditingTextFullScreen;
    /**
     * Visitor that derives a SkitchSize from a node; setResourceFactory keeps its factory the same
     * as mResourceFactory.
     */
    public transient SkitchDomElementMeasurer mMeasurer;
    /**
     * setModelToViewMatrix replaces this object rather than editing it, so a reference taken
     * earlier from getModelToViewTransform stops tracking the view after a refit.
     */
    public transient SkitchDomAdjustedMatrix mModelToViewTransform;
    public transient MarkupTracker mMarkupTracker;
    public transient SkitchResourceFactory mResourceFactory;
    public transient SharedPreferences mPreferences;
    /**
     * Both screen dimensions stay 0 until setScreenWidthAndHeight runs, and setDocument skips
     * fitting while either one is 0.
     */
    public transient int mScreenHeight;
    public transient int mScreenWidth;
    public transient StampPackLoader mStampPackLoader;
    private SkitchDomText.TextStyle mCurTextStyle;
    private SkitchColor mCurrentlySelectedColor;
    private SkitchToolType mCurrentlySelectedTool;
    private SkitchDomStamp mCurrentlySelectedStamp;
    /**
     * When true, setActiveNode and setDefaultToolAfterMark leave the current tool as it is instead
     * of switching to PAN.
     */
    private boolean mToolLocked;
    private SkitchSize mCurrentSize;
    private SkitchDomDocument mDocument;
    /**
     * Scale of the matrix right after fitting the document; zoom limits and the fudge-factor
     * sizing branch are measured against it.
     */
    private float mModeScaleFactor;
    /**
     * Holds operations that have been applied, most recent on top; undoLastOperation moves them to
     * mRedoStack.
     */
    private Stack<SkitchOperation> mUndoStack;
    /**
     * Holds undone operations; any new operation added through addOperationToUndoStack empties it.
     */
    private Stack<SkitchOperation> mRedoStack;
    private float mMinScaleFactor;
    private float mMaxScaleFactor;
    private boolean mUpscaleAllowed;
    /**
     * Tool to restore when the active node is removed; setCurrentlySelectedTool clears it, so it
     * survives only one selection cycle.
     */
    private SkitchToolType mPreviouslySelectedTool;
    /**
     * Pixel padding read from resources; half of it is the inset on each side of the screen when
     * fitting, panning and zooming.
     */
    private int mFramePadding;
    private boolean mEducateAboutPanTool;

    /**
     * Stacks, identity matrix, LARGE size and bubble text style are set before setupFromContext,
     * which then loads the last tool and color from preferences; the tracker is created last.
     */
    public SkitchViewState(Context context) {
        this();
        mUndoStack = new Stack<SkitchOperation>();
        mRedoStack = new Stack<SkitchOperation>();
        mModelToViewTransform = new SkitchDomAdjustedMatrix();
        mCurrentSize = SkitchSize.LARGE;
        mCurTextStyle = SkitchDomText.TextStyle.BUBBLE_TEXT;
        setupFromContext(context);
        mMarkupTracker = new MarkupTracker(context, "ENAndroid");
    }

    /**
     * Leaves stacks, preferences, resource factory and matrix null, so callers must supply them
     * before undo, redo, sizing or preference methods are used.
     */
    public SkitchViewState() {
        // bean
    }

    /**
     * Does not call apply on the operation, so it must already be applied. The analytics event is
     * sent only when the operation has an analytics string; a missing tracker is logged. Clearing
     * the redo stack stops redo from replaying operations that no longer follow the current
     * history.
     */
    public void addOperationToUndoStack(SkitchOperation operation) {
        String analyticsString = operation.getAnalyticsString();
        if (analyticsString != null && mMarkupTracker != null) {
            mMarkupTracker.trackEvent(new TrackerEvent("canvas", "object_create", analyticsString));
        } else if (mMarkupTracker == null) {
            reportMissingTracker();
        }

        mUndoStack.add(operation);
        mRedoStack.removeAllElements();
        setChanged();
        notifyObservers();
    }

    /**
     * In this class only CROP yields true, because PAN defers to shouldAutoSelectMoveAfterMark,
     * which returns false unless a subclass overrides it.
     */
    public final boolean checkToolSpecificRestrictions(SkitchToolType tool) {
        if (tool == SkitchToolType.PAN) {
            return shouldAutoSelectMoveAfterMark();
        } else if (tool == SkitchToolType.CROP) {
            return true;
        } else {
            return false;
        }
    }

    public SkitchDomNode getActiveNode() {
        return mActiveNode;
    }

    /**
     * Needs mResourceFactory, which stays null until setupFromContext or setResourceFactory runs.
     */
    public float getCornerRadius() {
        return mResourceFactory.getCornerRadius(mCurrentSize);
    }

    public SkitchSize getCurrentSize() {
        return mCurrentSize;
    }

    public SkitchDomStamp getCurrentStamp() {
        return mCurrentlySelectedStamp;
    }

    public SkitchDomText.TextStyle getCurrentTextStyle() {
        return mCurTextStyle;
    }

    public SkitchColor getCurrentlySelectedColor() {
        return mCurrentlySelectedColor;
    }

    public SkitchToolType getCurrentlySelectedTool() {
        return mCurrentlySelectedTool;
    }

    public SkitchDomDocument getDocument() {
        return mDocument;
    }

    public float getFontSize() {
        return mResourceFactory.getFontSize(mCurrentSize);
    }

    public float getFramePadding() {
        return mFramePadding;
    }

    /**
     * MARKER gets YELLOW until the marker has been chosen once, because setCurrentlySelectedTool
     * sets last_highlight_pref then and nothing here resets it; every other tool gets the saved
     * color, or PINK when none is saved.
     */
    public final SkitchColor getLastCurrentColor(final SkitchToolType curTool) {
        final boolean showLastHighlight = mPreferences.getBoolean("last_highlight_pref", false);
        if (curTool.equals(SkitchToolType.MARKER) && !showLastHighlight) {
            return SkitchColor.YELLOW;
        } else {
            return getLastCurrentColor();
        }
    }

    public final SkitchToolType getLastCurrentTool() {
        // Falls back to ARROW when no tool has been saved with saveCurrentTool.
        final String lastToolString = mPreferences.getString("last_tool", SkitchToolType.ARROW.toString());
        final SkitchToolType lastTool = SkitchToolType.fromString(lastToolString);
        return lastTool;
    }

    public float getLineWidth() {
        return mResourceFactory.getLineWidth(mCurrentSize);
    }

    public MarkupTracker getMarkupTracker() {
        return mMarkupTracker;
    }

    /**
     * Scales the base radius by the current matrix scale, for example radius 4 at scale 2 gives 8.
     */
    public float getMatrixAdjustedCornerRadius() {
        float normalRadius = getCornerRadius();
        return normalRadius * getScaleFactor();
    }

    /**
     * Converts the font size for the current size step into view pixels;
     * getMatrixAdjustedLineWidth, getMatrixAdjustedStampSize and getMatrixAdjustedToolArrowSize
     * use the same two branches.
     */
    public float getMatrixAdjustedFontSize() {
        float normalFontSize = mResourceFactory.getFontSize(mCurrentSize);
        // documents without a content scale factor scale relative to the fitted scale and the fudge factor
        float returnVal;
        // Example: font 20, fitted scale 0.5, current scale 1.0 and fudge factor 1.5 give
        // scaleDiff 2, factor 3 and a result of 60. With a content scale factor set, the same font
        // gives 20 × 1.0 = 20.
        if (mDocument == null || mDocument.getContentScaleFactor() == null) {
            final float scaleDiff = getScaleFactor() / mModeScaleFactor;
            final float fudgeFactor = scaleDiff * mModelToViewTransform.getAnnotationFudgeFactor();
            returnVal = normalFontSize * fudgeFactor;
        } else {
            returnVal = normalFontSize * getScaleFactor();
        }
        return returnVal;
    }

    public float getMatrixAdjustedLineWidth() {
        float normalLineSize = mResourceFactory.getLineWidth(mCurrentSize);
        // documents without a content scale factor scale relative to the fitted scale and the fudge factor
        float returnVal;
        if (mDocument == null || mDocument.getContentScaleFactor() == null) {
            final float scaleDiff = getScaleFactor() / mModeScaleFactor;
            final float fudgeFactor = scaleDiff * mModelToViewTransform.getAnnotationFudgeFactor();
            returnVal = normalLineSize * fudgeFactor;
        } else {
            returnVal = normalLineSize * getScaleFactor();
        }
        return returnVal;
    }

    /**
     * The adjusted width is written into both width and height, so the result is always square
     * however the factory sized it.
     */
    public SkitchDomRect getMatrixAdjustedStampSize(StampRenderer renderer) {
        SkitchDomRect normalStampSize = mResourceFactory.getStampSize();
        float stampSizeWidth = normalStampSize.getWidth();
        // documents without a content scale factor scale relative to the fitted scale and the fudge factor
        float returnVal;
        if (mDocument == null || mDocument.getContentScaleFactor() == null) {
            final float scaleDiff = getScaleFactor() / mModeScaleFactor;
            final float fudgeFactor = scaleDiff * mModelToViewTransform.getAnnotationFudgeFactor();
            returnVal = stampSizeWidth * fudgeFactor;
        } else {
            returnVal = stampSizeWidth * getScaleFactor();
        }
        // Edits the rect returned by the factory rather than a new one.
        normalStampSize.setWidth(returnVal);
        normalStampSize.setHeight(returnVal);
        return normalStampSize;
    }

    public float getMatrixAdjustedToolArrowSize() {
        float normalToolSize = mResourceFactory.getArrowToolSize(mCurrentSize);
        // documents without a content scale factor scale relative to the fitted scale and the fudge factor
        float returnVal;
        if (mDocument == null || mDocument.getContentScaleFactor() == null) {
            final float scaleDiff = getScaleFactor() / mModeScaleFactor;
            final float fudgeFactor = scaleDiff * mModelToViewTransform.getAnnotationFudgeFactor();
            returnVal = normalToolSize * fudgeFactor;
        } else {
            returnVal = normalToolSize * getScaleFactor();
        }
        return returnVal;
    }

    public float getMaxScaleFactor() {
        return mMaxScaleFactor;
    }

    public float getMinScaleFactor() {
        return mMinScaleFactor;
    }

    public SkitchDomAdjustedMatrix getModelToViewTransform() {
        return mModelToViewTransform;
    }

    public final SkitchToolType getPreviouslySelectedTool() {
        return mPreviouslySelectedTool;
    }

    public Stack<SkitchOperation> getRedoStack() {
        return mRedoStack;
    }

    public SkitchResourceFactory getResourceFactory() {
        return mResourceFactory;
    }

    /**
     * Returns 0 when no matrix exists, which happens only on an instance built with the no-arg
     * constructor.
     */
    public float getScaleFactor() {
        return mModelToViewTransform != null ? mModelToViewTransform.getScale() : 0;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public StampPackLoader getStampPackLoader() {
        return mStampPackLoader;
    }

    /**
     * Unscaled model-space size, in contrast with getMatrixAdjustedStampSize.
     */
    public SkitchDomRect getStampSize(StampRenderer renderer) {
        SkitchDomRect normalStampSize = mResourceFactory.getStampSize();
        return normalStampSize;
    }

    public float getToolArrowSize() {
        return mResourceFactory.getArrowToolSize(mCurrentSize);
    }

    public Stack<SkitchOperation> getUndoStack() {
        return mUndoStack;
    }

    /**
     * Builds a new inverse on each call, so later pans or zooms do not change a returned matrix.
     */
    public SkitchDomAdjustedMatrix getViewToModelTransform() {
        SkitchDomAdjustedMatrix invertedMatrix = new SkitchDomAdjustedMatrix();
        mModelToViewTransform.invert(invertedMatrix);
        return invertedMatrix;
    }

    public long getWetInkDryingTime() {
        return DEFAULT_DRY_TIME;
    }

    public boolean hasActiveNode() {
        return mActiveNode != null;
    }

    /**
     * Shape recognition and wet ink default to on, and head_first arrows default to off.
     */
    public boolean hasShapeRecognition() {
        return mPreferences.getBoolean("shaperecognition", true);
    }

    public boolean hasWetInk() {
        return mPreferences.getBoolean("wetink", true);
    }

    public boolean isArrowBackwards() {
        return mPreferences.getBoolean("head_first", false);
    }

    public boolean isCropping() {
        return getCurrentlySelectedTool() == SkitchToolType.CROP;
    }

    public boolean isEditingTextFullScreen() {
        return mIsEditingTextFullScreen;
    }

    /**
     * Under PAN any node can be moved; otherwise a node can be moved only when its type string
     * matches the tool, Text with TEXT or Stamp with STAMP.
     */
    public boolean isNodeTranslatable(SkitchDomNode node) {
        if (mCurrentlySelectedTool == SkitchToolType.PAN) {
            return true;
        }

        if (node.getType().equals("Text") && getCurrentlySelectedTool() == SkitchToolType.TEXT) {
            return true;
        }

        if (node.getType().equals("Stamp") && getCurrentlySelectedTool() == SkitchToolType.STAMP) {
            return true;
        }

        return false;
    }

    public boolean isToolLocked() {
        return mToolLocked;
    }

    public boolean isUpscaleAllowed() {
        return mUpscaleAllowed;
    }

    /**
     * Reapplies the top redo operation and pushes it back on the undo stack without clearing the
     * redo stack. A null entry is popped and dropped, and no notification is sent for it.
     */
    public void redoLastOperation() {
        if (!mRedoStack.isEmpty()) {
            SkitchOperation op = mRedoStack.pop();
            if (op != null) {
                op.apply();
                mUndoStack.add(op);
                setChanged();
                notifyObservers();
            }
        }
    }

    /**
     * Observers are notified exactly once: through the ToolChangedEvent when a previous tool is
     * restored, otherwise with no payload.
     */
    public void removeActiveNode() {
        mActiveNode = null;
        if (mPreviouslySelectedTool != null) {
            setCurrentToolToPreviouslySelectedTool();
        } else {
            setChanged();
            notifyObservers();
        }
    }

    public final void reportMissingTracker() {
        Logger.v("Markup tracker missing");
    }

    /**
     * apply() writes preferences in the background; getLastCurrentColor reads the value back by
     * its enum name.
     */
    public void saveCurrentColor() {
        if (mCurrentlySelectedColor != null) {
            mPreferences.edit().putString("last_color", mCurrentlySelectedColor.toString()).apply();
        }
    }

    public void saveCurrentTool() {
        if (mCurrentlySelectedTool != null) {
            mPreferences.edit().putString("last_tool", mCurrentlySelectedTool.toString()).apply();
        }
    }

    /**
     * Color, size, tool switch and notification happen in order, so the ToolChangedEvent sent by
     * the tool switch already sees the node's color and size. The measurer visits the node to
     * derive its size. A node without a color keeps the current color, with PINK only when none is
     * set. Switching to PAN saves the old tool so removeActiveNode can restore it. Observers are
     * then notified a second time with no payload.
     */
    public void setActiveNode(SkitchDomNode activeNode) {
        if (activeNode == null) {
            removeActiveNode();
        } else {
            mActiveNode = activeNode;

            final SkitchColor color = activeNode.getColor();
            activeNode.acceptVisitor(mMeasurer);
            final SkitchSize size = mMeasurer.getSize();

            if (color != null) {
                mCurrentlySelectedColor = color;
            } else if (mCurrentlySelectedColor == null) {
                // should get rid of this
                mCurrentlySelectedColor = SkitchColor.PINK;
            }

            if (size != null) {
                mCurrentSize = size;
            } else {
                // should get rid of this
                mCurrentSize = SkitchSize.LARGE;
            }

            if (!isToolLocked() && mCurrentlySelectedTool != SkitchToolType.PAN) {
                setCurrentToolAndSavePreviouslySelected(SkitchToolType.PAN);
            }

            setChanged();
            notifyObservers();
        }
    }

    /**
     * Runs only for documents that have no content scale factor, and builds one from the fitted
     * scale and fudge factor; after that the getMatrixAdjusted methods use the plain-scale branch.
     */
    public void setContentScaleFactorIfNeeded() {
        if (mDocument != null && mDocument.getContentScaleFactor() == null) {
            new SingleDocumentContentScaleFactorGenerator(getResourceFactory()
                    .getResources(), mModeScaleFactor, mModelToViewTransform.getAnnotationFudgeFactor()).setContentScaleFactor(mDocument);
        }
    }

    public void setCurrentStamp(SkitchDomStamp stamp) {
        mCurrentlySelectedStamp = stamp;
        setChanged();
        notifyObservers();
    }

    /**
     * Sends no observer notification. The assignment must come before the analytics call, because
     * AnalyticsFactory reads the style back from this object.
     */
    public void setCurrentTextStyle(SkitchDomText.TextStyle mCurTextStyle) {
        this.mCurTextStyle = mCurTextStyle;
        if (mMarkupTracker != null) {
            String extra = new AnalyticsFactory().getStringForTextStyle(this);
            mMarkupTracker.trackEvent(new TrackerEvent("canvas", "object_interact", extra));
        } else {
            reportMissingTracker();
        }
    }

    /**
     * Example: with TEXT current, selecting PAN stores TEXT as previous and sends an event with
     * old TEXT and new PAN. Selecting the tool that is already current returns early, so the
     * stored previous tool is not overwritten with itself.
     */
    public void setCurrentToolAndSavePreviouslySelected(final SkitchToolType toolType) {
        if (toolType == mCurrentlySelectedTool) {
            return;
        }
        setPreviouslySelectedToolToCurrentlySelectedTool();

        final ToolChangedEvent toolChangedEvent = new ToolChangedEvent();
        toolChangedEvent.newTool = toolType;
        toolChangedEvent.oldTool = mCurrentlySelectedTool;
        mCurrentlySelectedTool = toolType;
        setChanged();
        notifyObservers(toolChangedEvent);
    }

    /**
     * Goes through setCurrentlySelectedTool, which clears the previous tool, so each saved tool is
     * restored only once.
     */
    public void setCurrentToolToPreviouslySelectedTool() {
        if (mPreviouslySelectedTool != null) {
            setCurrentlySelectedTool(getPreviouslySelectedTool());
        } else {
            Logger.v("setCurrentToolToPreviouslySelectedTool was called when mPreviouslySelectedTool was null");
        }
    }

    /**
     * Silent variant: observers are not notified; null is ignored so a color always stays set.
     */
    public void setCurrentlySelectedColor(final SkitchColor color) {
        if (color == null) {
            return;
        }
        mCurrentlySelectedColor = color;
    }

    /**
     * Same as setCurrentlySelectedColor but notifies observers; null still leaves the color
     * unchanged.
     */
    public void setCurrentlySelectedColorNotify(final SkitchColor color) {
        if (color == null) {
            return;
        }
        mCurrentlySelectedColor = color;
        setChanged();
        notifyObservers();
    }

    /**
     * Notifies even when the tool is unchanged, because there is no equality check here, unlike
     * setCurrentToolAndSavePreviouslySelected. Clearing the previous tool stops a later
     * removeActiveNode from switching back.
     */
    public void setCurrentlySelectedTool(final SkitchToolType toolType) {
        // update default highlight tool settings
        if (toolType.equals(SkitchToolType.MARKER)) {
            mPreferences.edit().putBoolean("last_highlight_pref", true).apply();
        }

        final ToolChangedEvent toolChangedEvent = new ToolChangedEvent();
        toolChangedEvent.newTool = toolType;
        toolChangedEvent.oldTool = mCurrentlySelectedTool;
        mCurrentlySelectedTool = toolType;
        mPreviouslySelectedTool = null;
        setChanged();
        notifyObservers(toolChangedEvent);
    }

    /**
     * Has no effect in this class, because shouldAutoSelectMoveAfterMark returns false.
     */
    public void setDefaultToolAfterMark() {
        if (shouldAutoSelectMoveAfterMark() && !isToolLocked()) {
            setCurrentlySelectedTool(SkitchToolType.PAN);
        }
    }

    /**
     * Refits using the stored screen size, which drops any zoom or pan.
     */
    public void setDefaultZoomLevel() {
        setModelToViewMatrix(mScreenWidth, mScreenHeight);
        setChanged();
        notifyObservers();
    }

    /**
     * A null document is stored but triggers no fit and no notification. The matrix is fitted only
     * once both screen dimensions are known.
     */
    public void setDocument(SkitchDomDocument document) {
        mDocument = document;
        if (document == null) {
            return;
        }
        if (mScreenWidth != 0 && mScreenHeight != 0) {
            setModelToViewMatrix(mScreenWidth, mScreenHeight);
        }

        // On an empty background PIXELATOR and CROP are swapped for ARROW directly, without a
        // ToolChangedEvent and without saving a previous tool.
        if (document.hasEmptyBackground() && ((
                mCurrentlySelectedTool == SkitchToolType.PIXELATOR) || isCropping())) {
            mCurrentlySelectedTool = SkitchToolType.ARROW;
        }

        if (mResourceFactory != null && mResourceFactory instanceof SkitchDocumentResourceFactoryImpl) {
            ((SkitchDocumentResourceFactoryImpl) mResourceFactory).setDocument(document);
        }

        setChanged();
        notifyObservers();
    }

    public void setEditingTextFullScreen(boolean isFullScreen) {
        mIsEditingTextFullScreen = isFullScreen;
        final EditingChangedEvent e = new EditingChangedEvent();
        e.isEditingFullScreen = mIsEditingTextFullScreen;
        setChanged();
        notifyObservers(e);
    }

    public void setEducateAboutPanTool(boolean panEducation) {
        mEducateAboutPanTool = panEducation;
        setChanged();
        notifyObservers();
    }

    /**
     * Example: a 1080×1920 screen with padding 40 gives a fit area of 1040×1880, offset by 20 on
     * each side; a fitted scale of 0.5 gives zoom limits from 0.125 to 2.0. Without a document the
     * matrix becomes identity and the scale limits keep their old values.
     */
    public final void setModelToViewMatrix(int screenWidth, int screenHeight) {
        int height = (screenHeight - mFramePadding);
        int width = (screenWidth - mFramePadding);
        if (mDocument == null) {
            mModelToViewTransform = new SkitchDomAdjustedMatrix();
        } else {
            mModelToViewTransform = new SkitchDomAdjustedMatrix(height, width,
                    mDocument, mUpscaleAllowed);
            // Integer division: an odd padding of 41 gives an offset of 20.
            mModelToViewTransform.postTranslate(mFramePadding / 2, mFramePadding / 2);
            mModeScaleFactor = mModelToViewTransform.getScale();
            // zoom limits are relative to the fitted scale
            mMinScaleFactor = mModeScaleFactor * 0.25f;
            mMaxScaleFactor = mModeScaleFactor * SCALE_FACTOR_MAX;
        }
    }

    public final void setPreviouslySelectedTool(SkitchToolType previouslySelectedTool) {
        mPreviouslySelectedTool = previouslySelectedTool;
    }

    public final void setPreviouslySelectedToolToCurrentlySelectedTool() {
        setPreviouslySelectedTool(getCurrentlySelectedTool());
    }

    /**
     * Replaces the stack object itself, so operations still in the old stack are no longer
     * reachable from here.
     */
    public void setRedoStack(Stack<SkitchOperation> redoStack) {
        mRedoStack = redoStack;
        setChanged();
        notifyObservers();
    }

    /**
     * Keeps the measurer on the same factory so sizes derived in setActiveNode match the sizes
     * drawn; observers are not notified.
     */
    public void setResourceFactory(SkitchResourceFactory factory) {
        mResourceFactory = factory;
        if (mMeasurer != null) {
            mMeasurer.setResourceFactory(mResourceFactory);
        }
    }

    /**
     * The refit runs only when a dimension changes, and it drops the current zoom and pan.
     */
    public void setScreenWidthAndHeight(int width, int height) {
        if (width != mScreenWidth || height != mScreenHeight) {
            mScreenWidth = width;
            mScreenHeight = height;

            setModelToViewMatrix(width, height);

            setChanged();
            notifyObservers();
        }
    }

    public void setSize(SkitchSize size) {
        mCurrentSize = size;
    }

    /**
     * Picks the first stamp of the first usable pack only when no stamp is selected yet. Any
     * exception, for example from an empty list, is caught and printed, leaving the stamp null.
     */
    public void setStampPackLoader(StampPackLoader stampPackLoader) {
        mStampPackLoader = stampPackLoader;
        try {
            // we're gonna set this here when it first loads
            if (mCurrentlySelectedStamp == null) {
                setCurrentStamp(mStampPackLoader.getUsableStampPacks().get(0).getStampsInPack()
                        .get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setToolLocked(boolean locked) {
        mToolLocked = locked;
    }

    public void setTracker(MarkupTracker tracker) {
        mMarkupTracker = tracker;
    }

    public void setUndoStack(Stack<SkitchOperation> undoStack) {
        mUndoStack = undoStack;
        setChanged();
        notifyObservers();
    }

    public void setUpscaleAllowed(boolean upscale) {
        mUpscaleAllowed = upscale;
    }

    public void setWetInk(boolean wetInk) {
        mPreferences.edit().putBoolean("wetink", wetInk).apply();
        setChanged();
        notifyObservers();
    }

    /**
     * Preferences must be set before getLastCurrentTool and getLastCurrentColor, which read them.
     * The factory receives the document when one is already set, and the measurer is built on that
     * same factory.
     */
    public void setupFromContext(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mFramePadding = context.getResources().getDimensionPixelOffset(
                R.dimen.document_frame_padding);

        final SkitchToolType lastTool = getLastCurrentTool();

        // front load color from preferences
        mCurrentlySelectedTool = lastTool;
        mCurrentlySelectedColor = getLastCurrentColor(lastTool);

        final SkitchDocumentResourceFactoryImpl resourceFactory = new SkitchDocumentResourceFactoryImpl(context);
        if (mDocument != null) {
            resourceFactory.setDocument(mDocument);
        }
        mResourceFactory = resourceFactory;
        mMeasurer = new SkitchDomElementMeasurer(resourceFactory);
    }

    public boolean shouldAutoSelectMoveAfterMark() {
        return false;
    }

    public boolean shouldEducateAboutPanTool() {
        return mEducateAboutPanTool;
    }

    /**
     * Builds the padded screen rect and the document frame mapped into view space, then limits the
     * horizontal and vertical moves separately; observers are notified even when nothing moved.
     */
    public void translate(float dx, float dy) {
        if (mModelToViewTransform == null) {
            return;
        }

        Rect bounds = new Rect(mFramePadding / 2, mFramePadding / 2, mScreenWidth - mFramePadding / 2, mScreenHeight - mFramePadding / 2);
        RectF documentBounds = new RectF(getDocument().getFrame().getRectF());
        mModelToViewTransform.mapRect(documentBounds);

        translateX(dx, bounds, documentBounds);
        translateY(dy, bounds, documentBounds);
        setChanged();
        notifyObservers();
    }

    /**
     * A frame that fits inside the bounds horizontally cannot be panned. Example: bounds.left 20,
     * frame left -100: dx 50 moves 50, but dx 200 moves only 120, which puts the left edge exactly
     * at 20.
     */
    public final void translateX(float dx, Rect bounds, RectF documentBounds) {
        if (documentBounds.left > bounds.left && documentBounds.right < bounds.right) {
            return;
        }

        if (dx > 0 && documentBounds.left < bounds.left) {
            float left = bounds.left - documentBounds.left;
            if (Math.abs(left) > Math.abs(dx)) {
                mModelToViewTransform.postTranslate(dx, 0);
            } else {
                // scroll as far as we can
                mModelToViewTransform.postTranslate(left, 0);
            }
        } else if (dx < 0 && documentBounds.right > bounds.right) {
            float right = documentBounds.right - bounds.right;
            if (Math.abs(right) > Math.abs(dx)) {
                mModelToViewTransform.postTranslate(dx, 0);
            } else {
                mModelToViewTransform.postTranslate(-right, 0);
            }
        }
    }

    /**
     * Mirrors translateX on the vertical axis. Example: bounds.bottom 1900, frame bottom 2000, dy
     * -300 moves only -100, so the bottom edge lands on the bound.
     */
    public final void translateY(float dy, Rect bounds, RectF documentBounds) {
        if (documentBounds.top > bounds.top && documentBounds.bottom < bounds.bottom) {
            return;
        }

        if (dy > 0 && documentBounds.top < bounds.top) {
            float top = bounds.top - documentBounds.top;
            if (Math.abs(dy) > Math.abs(top)) {
                mModelToViewTransform.postTranslate(0, top);
            } else {
                mModelToViewTransform.postTranslate(0, dy);
            }
        } else if (dy < 0 && documentBounds.bottom > bounds.bottom) {
            float bottom = documentBounds.bottom - bounds.bottom;
            if (Math.abs(dy) > Math.abs(bottom)) {
                mModelToViewTransform.postTranslate(0, -bottom);
            } else {
                mModelToViewTransform.postTranslate(0, dy);
            }
        }
    }

    /**
     * Unapplies the top operation and moves it to the redo stack; a null entry is popped and
     * dropped without notifying.
     */
    public void undoLastOperation() {
        if (!mUndoStack.isEmpty()) {
            SkitchOperation op = mUndoStack.pop();
            if (op != null) {
                op.unapply();
                mRedoStack.add(op);
                setChanged();
                notifyObservers();
            }
        }
    }

    /**
     * Changes no state; it only notifies observers so they refresh.
     */
    public void updateContextualPopupView() {
        setChanged();
        notifyObservers();
    }

    /**
     * A scale step that would leave the [min, max] range is skipped entirely rather than clamped,
     * but the analytics event is still sent. After scaling, the frame is realigned on each axis:
     * centered when it is smaller than the bounds, otherwise moved to close any gap at an edge.
     */
    public void zoom(float scale, float px, float py) {
        if (mModelToViewTransform == null) {
            return;
        }

        if (mMarkupTracker != null) {
            mMarkupTracker.trackEvent(new TrackerEvent("document", "doc_change", "pinch_zoom"));
        } else {
            reportMissingTracker();
        }

        RectF documentBounds = new RectF(getDocument().getFrame().getRectF());
        mModelToViewTransform.mapRect(documentBounds);

        Rect bounds = new Rect(mFramePadding / 2, mFramePadding / 2, mScreenWidth - mFramePadding / 2, mScreenHeight - mFramePadding / 2);

        if (getScaleFactor() * scale <= mMaxScaleFactor && getScaleFactor() * scale >= mMinScaleFactor) {
            mModelToViewTransform.postScale(scale, scale, px, py);
        }
        RectF fixedDocumentBounds = new RectF(getDocument().getFrame().getRectF());
        mModelToViewTransform.mapRect(fixedDocumentBounds);
        // Example: bounds 20..1060 and frame 100..700 give gaps of 80 and 360 with a mean of 220,
        // so the frame shifts by 140 to 240..840, leaving 220 on each side.
        if (fixedDocumentBounds.left > bounds.left && fixedDocumentBounds.right < bounds.right) {
            float disToRight = bounds.right - fixedDocumentBounds.right;
            float disToLeft = fixedDocumentBounds.left - bounds.left;
            float delta = (disToLeft + disToRight) / 2;
            if (disToRight > disToLeft) {
                disToRight = Math.abs(disToRight - delta);
                mModelToViewTransform.postTranslate(disToRight, 0);
            } else {
                disToLeft = Math.abs(disToLeft - delta);
                mModelToViewTransform.postTranslate(-disToLeft, 0);
            }
        } else {
            // Example: bounds 20..1060 and frame 50..1500 give deltaX = min(440, 30) = 30, and the
            // frame shifts by -30 so its left edge sits at 20.
            float deltaX = Math.min(Math.abs(fixedDocumentBounds.right - bounds.right), Math.abs(bounds.left - fixedDocumentBounds.left));
            if (fixedDocumentBounds.left > bounds.left) {
                mModelToViewTransform.postTranslate(-deltaX, 0);
            } else if (fixedDocumentBounds.right < bounds.right) {
                mModelToViewTransform.postTranslate(deltaX, 0);
            }
        }
        // Vertical centering returns early from both branches, so each branch notifies observers
        // itself.
        if (fixedDocumentBounds.bottom < bounds.bottom && fixedDocumentBounds.top > bounds.top) {
            float disToBottom = bounds.bottom - fixedDocumentBounds.bottom;
            float disToTop = fixedDocumentBounds.top - bounds.top;
            float delta = (disToBottom + disToTop) / 2;
            if (disToBottom > disToTop) {
                disToBottom = Math.abs(disToBottom - delta);
                mModelToViewTransform.postTranslate(0, disToBottom);
                setChanged();
                notifyObservers();
                return;
            } else {
                disToTop = Math.abs(disToTop - delta);
                mModelToViewTransform.postTranslate(0, -disToTop);
                setChanged();
                notifyObservers();
                return;
            }
        } else {
            float deltaY = Math.min(Math.abs(bounds.top - fixedDocumentBounds.top), Math.abs(bounds.bottom - fixedDocumentBounds.bottom));
            if (fixedDocumentBounds.top > bounds.top) {
                mModelToViewTransform.postTranslate(0, -deltaY);
            } else if (fixedDocumentBounds.bottom < bounds.bottom) {
                mModelToViewTransform.postTranslate(0, deltaY);
            }
        }

        setChanged();
        notifyObservers();
    }

    /**
     * Returns the color saved by saveCurrentColor, or PINK when nothing has been saved.
     */
    public SkitchColor getLastCurrentColor() {
        String lastColor = mPreferences.getString("last_color", null);
        if (lastColor != null) {
            return SkitchColor.valueOf(lastColor);
        }
        return SkitchColor.PINK;
    }
}
