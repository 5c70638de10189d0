/*
 * Edits an existing text node in place through an EditTextController overlay placed over the
 * drawing view. Each keystroke reaches onTextChange, which calls applyText to set the node's
 * direction and text and refresh the contextual popup; right-to-left text also shifts the origin.
 * Positions move between model and screen space through the renderer's model-to-view matrix and an
 * inverse taken once at construction. The first single tap places the node and starts editing, and
 * a later tap outside the field finishes and applies the pending operations.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchEditModeNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.measuring.TextMeasuerer;
import com.evernote.skitchkit.views.measuring.TextMeasurerFactory;

public class EditDomTextView implements SkitchEditModeNode, CurrentlyBeingDrawnView,
        EditTextController.EditTextChangeListener {

    public SkitchDomText mDomText;
    public String mEditedText;
    public String mOriginalText;
    public SkitchDomAdjustedMatrix mModelToViewMatrix;
    /**
     * Inverse of mModelToViewMatrix, filled at construction and used to turn tap positions into
     * model coordinates.
     */
    public SkitchDomAdjustedMatrix mViewToModelMatrix;

    public EditTextController mEditText;
    public SkitchActiveDrawingView mActiveView;
    public TextMeasuerer mMeasurer;

    //the point that the pdf was touched at.
    public SkitchDomPoint mPDFTouchPoint;
    public SkitchDomPoint mOriginalLocation;

    /**
     * The matrix, its inverse and the text measurer all come from the renderer's matrix at this
     * moment; the original text and location are kept for comparison with the edited result.
     */
    public EditDomTextView(SkitchDomText domText, SkitchActiveDrawingView view) {
        super();
        mActiveView = view;
        mActiveView.startTextActionBar();
        if (view != null) {
            mEditText = new EditTextController(view.getFrameLayout());
            mEditText.setOnTextChangeListener(this);
        }

        mDomText = domText;
        mEditedText = mDomText.getText();
        mOriginalText = mDomText.getText();
        mModelToViewMatrix = mActiveView.getRenderer().getModelToViewMatrix();
        mViewToModelMatrix = new SkitchDomAdjustedMatrix();
        mModelToViewMatrix.invert(mViewToModelMatrix);
        mMeasurer = new TextMeasurerFactory(mActiveView.getRenderer().getModelToViewMatrix()).getMeasuerer(domText);
        setOriginalLocationIfNotNull();
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer producer) {
        producer.execute(this);
    }

    @Override
    public void onNewPoint(MotionEvent currentEvent, MotionEvent mLastEvent,
                           float lineWidth, float alpha, Traversable traversable) {
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return true;
    }

    public String getText() {
        return mEditedText;
    }

    public String getOriginalText() {
        return mOriginalText;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return true;
    }

    @Override
    public SkitchDomText getWrappedNode() {
        return mDomText;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return false;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return false;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return false;
    }

    /**
     * Scales the node's font by the gesture factor, e.g. 12 with factor 1.5 becomes 18, then
     * mirrors the new size into the on-screen field when one exists.
     */
    @Override
    public void onScale(ScaleGestureCompat scaleGesture) {
        SkitchDomFont font = mDomText.getFont();

        float oldFontSize = font.getSize();

        font.setSize(oldFontSize * scaleGesture.getScaleFactor());
        if (mEditText != null) {
            setFontSize(font.getSize());
            mEditText.postInvalidate();
        }
    }

    @Override
    public boolean isFinishedOnTouchDown() {
        return false;
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    /**
     * Direction is derived from the new text before it is stored, so the RTL branch measures the
     * node with its updated direction.
     */
    public final void applyText(String text) {
        mDomText.setDirection(SkitchDomText.TextDirection.getDirectionFromText(text));
        if (getDirection() == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
            applyTextRTL(text);
        } else {
            mDomText.setText(text);
        }
        mEditedText = text;
        mActiveView.getState().updateContextualPopupView();
    }

    /**
     * Keeps the right edge of RTL text fixed: the width is measured before and after setting the
     * text and the origin moves left by the growth, e.g. 100 growing to 130 moves the origin 30 to
     * the left.
     */
    public final void applyTextRTL(String text) {
        SkitchDomPoint textSize = mMeasurer.getTextSizeOnScreenInDomPoints(mDomText);
        mDomText.setText(text);
        float[] offsets = new float[2];
        offsets[0] = mMeasurer.getTextSizeOnScreenInDomPoints(mDomText).getX() - textSize.getX();
        offsets[1] = 0;
        mDomText.getOrigin().translate(-offsets[0], offsets[1]);
        setEditTextLocation(mDomText.getOrigin());
    }

    @Override
    public void onTextChange(String text) {
        applyText(text);
    }

    /**
     * Returns early when the field is already visible, so a second call does not attach the view
     * again or reset its text.
     */
    @Override
    public void startEdit(SkitchActiveDrawingView flipView) {
        if (mEditText.isVisible()) {
            return; // EditText already exists
        }

        mEditText.attachViewToController();
        mEditText.setText(mEditedText);
        mEditText.setTypeFace(mDomText.getTextStyle());
        setFontSize(mDomText.getFont().getSize());

        // Only takes effect on the first edit, because setPDFTouchPoint ignores later calls once a
        // point is stored.
        setPDFTouchPoint(mDomText.getOrigin());

        setEditTextLocation(mDomText.getOrigin());

        mEditText.setOnTextChangeListener(this);
        mEditText.moveTextCursorToBack();
    }


    /**
     * When no field is shown, the tap's screen position is mapped through the inverse matrix and
     * becomes both the node's origin and its original location before editing starts.
     */
    @Override
    public void onSingleTapUp(MotionEvent event) {
        if (!mEditText.isVisible()) {
            SkitchDomPoint origin = new SkitchDomPoint(event);
            mViewToModelMatrix.mapSkitchDomPoint(origin);
            mDomText.setOrigin(origin);
            mOriginalLocation = origin;

            startEdit(mActiveView);
            mActiveView.getState().setActiveNode(mDomText);
        } else if (!mEditText.isEventInViewBounds(event)) {
            finish();
            mActiveView.applyOperationForActions();
        }
    }

    /**
     * Maps a new point built from origin by the renderer's current model-to-view matrix, giving
     * screen coordinates.
     */
    public final SkitchDomPoint getDomAdjustedPoint(SkitchDomPoint origin) {
        SkitchDomAdjustedMatrix modelToViewMatrix = mActiveView.getRenderer().getModelToViewMatrix();
        SkitchDomPoint adjustedOrigin = new SkitchDomPoint(origin);
        modelToViewMatrix.mapSkitchDomPoint(adjustedOrigin);
        return adjustedOrigin;
    }

    public void setEditTextLocation(SkitchDomPoint startingPoint) {
        SkitchDomPoint screenPoint = getDomAdjustedPoint(startingPoint);
        mEditText.setViewLocationInScreenCoordinates(screenPoint.getX(), screenPoint.getY());
    }

    /**
     * The field shows the model font size times the matrix scale, e.g. 18 at scale 2 is drawn as
     * 36.
     */
    public void setFontSize(float skitchDomFontSize) {
        SkitchDomAdjustedMatrix modelToViewMatrix =
                mActiveView.getRenderer().getModelToViewMatrix();
        mEditText.setFontSize(skitchDomFontSize *
                modelToViewMatrix.getScale());
    }

    @Override
    public void finish() {
        if (mEditText != null) {
            mEditText.onFinish();
            mActiveView.stopTextActionBar();
        }
    }

    /**
     * A node with no origin yet leaves mOriginalLocation unset until a tap supplies one.
     */
    public final void setOriginalLocationIfNotNull() {
        if (mDomText.getOrigin() != null)
            mOriginalLocation = new SkitchDomPoint(mDomText.getOrigin());
    }

    /**
     * Stores the point in screen coordinates, and only once; any later call leaves the first value
     * in place.
     */
    public final void setPDFTouchPoint(SkitchDomPoint point) {
        if (mPDFTouchPoint == null) {
            mPDFTouchPoint = getDomAdjustedPoint(point);
        }
    }

    public SkitchDomPoint getPDFTouchPoint() {
        return mPDFTouchPoint;
    }

    public SkitchDomPoint getmOriginalLocation() {
        return mOriginalLocation;
    }

    public SkitchDomText.TextDirection getDirection() {
        return mDomText.getDirection();
    }


}
