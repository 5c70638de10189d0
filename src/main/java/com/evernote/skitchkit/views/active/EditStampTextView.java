/*
 * Edits a stamp's label through a single-line overlay field capped at 24 characters, laid over the
 * drawing view. Each text change writes to both an internal text node and the stamp, then
 * shiftOrigin repositions the field beside the stamp, on the left or right side according to
 * renderTextOnRight. Placement and font size are derived from the stamp frame's height divided by
 * 100. Pressing Enter, the IME done action, or tapping outside the field applies the pending
 * operations, and finish ends editing and hides the text action bar.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchEditModeNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;

public class EditStampTextView extends TranslateExistingStampView implements SkitchDomStamp, CurrentlyBeingDrawnView, SkitchEditModeNode, EditTextController.EditTextChangeListener, EditTextController.EditTextSelectionListener, TextView.OnEditorActionListener {
    public static final int X = 0;
    public static final int Y = 1;
    /**
     * With this at 0.0f, the horizontal offset computed in shiftOrigin is always zero.
     */
    public static final float TEXT_OFFSET_AS_FRACTION_OF_FONT_SIZE = 0.0f;
    private SkitchDomTextImpl mDomText;
    private String mOldText;

    private EditTextController mEditText;
    public SkitchActiveDrawingView mActiveView;

    /**
     * An empty stamp label starts from initialText and records an empty old text; otherwise the
     * stamp's current label is both the starting and the old text.
     */
    public EditStampTextView(SkitchDomStamp domStamp, SkitchActiveDrawingView flipView, String initialText) {
        super(domStamp, flipView.getRenderer().getModelToViewMatrix());
        mActiveView = flipView;
        mActiveView.startTextActionBar();

        mEditText = new EditTextController(mActiveView.getFrameLayout());
        mEditText.setOnTextChangeListener(this);
        mEditText.setOnTextSelectedListener(this);
        mEditText.setMaxCharLength(24);
        mDomText = new SkitchDomTextImpl();
        if (TextUtils.isEmpty(domStamp.getText())) {
            mDomText.setText(initialText);
            mOldText  = "";
        } else {
            mDomText.setText(domStamp.getText());
            mOldText = domStamp.getText();
        }
        // Queues the first positioning of the field on the field's message queue.
        shiftOrigin();
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer producer) {
        producer.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void finish() {
        super.finish();
        mEditText.onFinish();
        mActiveView.stopTextActionBar();
    }

    /**
     * Font size is 20 times the on-screen scale, e.g. an on-screen frame 100 high gives scale 1
     * and size 20.
     */
    public final float getFontSize(SkitchDomAdjustedMatrix modelToViewMatrix) {
        return getScale(modelToViewMatrix) * 20;
    }

    public String getOldText() {
        return mOldText;

    }

    /**
     * Scale from the frame's height after mapping to screen space, divided by 100; a model frame
     * 50 high at matrix scale 2 gives 100 on screen and scale 1.
     */
    public float getScale(SkitchDomAdjustedMatrix modelToViewMatrix) {
        RectF frame = mStamp.getFrame().getRectF();
        modelToViewMatrix.mapRect(frame);
        return 1 * frame.height() / 100;
    }

    /**
     * Side is chosen by renderTextOnRight, and the offset uses getScale(), which reads the frame
     * height in model units without the matrix.
     */
    public final SkitchDomPoint getTextOrigin(SkitchDomRect frame, SkitchDomAdjustedMatrix modelToViewMatrix) {
        if (renderTextOnRight()) {
            return getTextOriginRight(frame, getScale());
        } else {
            return getTextOriginLeft(frame, getScale());
        }
    }

    /**
     * With scale 2 the x offset is -19.63 times 2 minus 14 times 2, that is -67.26, added to the
     * frame's center x; y is the frame's vertical center.
     */
    public final SkitchDomPoint getTextOriginLeft(SkitchDomRect frame, float scale) {

        float[] origin = {-19.63f, 16.15f};
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);
        scaleMatrix.mapPoints(origin);

        float xOrigin = origin[X];
        xOrigin -= 14 * scale;
        xOrigin += mStamp.getFrame().getCenterX();


        float yOrigin = frame.getCenterY();

        return new SkitchDomPoint(xOrigin, yOrigin);

    }

    /**
     * Mirror of the left case: with scale 2 the x offset is 21.63 times 2 plus 14 times 2, that is
     * 71.26, added to the frame's center x.
     */
    public final SkitchDomPoint getTextOriginRight(SkitchDomRect frame, float scale) {

        float[] origin = new float[]{21.63f, 16.15f};
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);
        scaleMatrix.mapPoints(origin);

        float xOrigin = origin[X];

        xOrigin += 14 * scale;
        xOrigin += mStamp.getFrame().getCenterX();

        float yOrigin = frame.getCenterY();

        return new SkitchDomPoint(xOrigin, yOrigin);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The key event may be null for IME actions, hence the null check before reading its key
        // code.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            mActiveView.applyOperationForActions();
        }
        // Returning false reports the action as not consumed, so the editor's default handling
        // still runs.
        return false;
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
        super.onSingleTapUp(event);
        // The superclass handles the tap first; only a tap outside the field applies the
        // operations.
        if (!mEditText.isEventInViewBounds(event)) {
            mActiveView.applyOperationForActions();
        }
    }

    /**
     * Both the text node and the stamp receive the text, then the field is repositioned because
     * its width follows the text.
     */
    @Override
    public void onTextChange(String text) {
        mDomText.setText(text);
        mStamp.setText(text);
        shiftOrigin();
    }

    /**
     * The selection range is not used; any selection change just re-runs positioning.
     */
    @Override
    public void onTextSelected(int left, int right, String editedText) {
        shiftOrigin();
    }

    /**
     * Queued on the field's message queue rather than run inline.
     */
    public final void selectAll() {
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mEditText.selectAll();
            }
        });
    }

    /**
     * Runs later on the field's message queue, reading the renderer's matrix at that time; the
     * vertical shift is 14 times the on-screen scale, e.g. 28 at scale 2.
     */
    public void shiftOrigin() {
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                SkitchDomAdjustedMatrix modelToViewMatrix = mActiveView.getRenderer().getModelToViewMatrix();

                SkitchDomPoint textOrigin = getTextOrigin(mStamp.getFrame(), modelToViewMatrix);

                mEditText.setOriginLocation(textOrigin, modelToViewMatrix);
                float yOffset = getScale(modelToViewMatrix) * 14f;

                float xOffset = TEXT_OFFSET_AS_FRACTION_OF_FONT_SIZE * mActiveView.getRenderer().getPaint().getTextSize();

                if (renderTextOnRight()) {
                    mEditText.shiftViewScreenCoordinates(0 - xOffset, (float) (yOffset + xOffset));
                } else {
                    // On the left side the horizontal shift equals the field's current width; on
                    // the right side it is zero.
                    mEditText.shiftViewScreenCoordinates(mEditText.getWidth() - xOffset, (float) (yOffset + xOffset));
                }
            }
        });
    }


    /**
     * Returns early when the field is already visible so it is not attached twice.
     */
    @Override
    public void startEdit(SkitchActiveDrawingView flipView) {
        if (mEditText.isVisible()) {
            return; // EditText already exists
        }
        // The paragraph style is set before setTypeFace reads it back from the node.
        mDomText.setTextStyle(SkitchDomText.TextStyle.PARAGRAPH_TEXT);
        mEditText.attachViewToController();
        mEditText.setText(mDomText.getText());
        mEditText.setTypeFace(mDomText.getTextStyle());
        mEditText.setSingleLine(true);

        mEditText.setFontSize(getFontSize(flipView.getRenderer().getModelToViewMatrix()));

        SkitchDomPoint skitchDomPoint = getTextOrigin(mStamp.getFrame(), flipView.getRenderer().getModelToViewMatrix());

        mEditText.setOriginLocation(skitchDomPoint, getModelToViewMatrix());

        mEditText.getView().setOnEditorActionListener(this);

        mEditText.moveTextCursorToBack();
        // After the field is placed at the base text origin, shiftOrigin queues the size-dependent
        // offsets.
        shiftOrigin();
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        // Visits the wrapped stamp node rather than this view.
        visitor.execute(getWrappedNode());
    }

    @Override
    public void onNewPoint(MotionEvent currentEvent, MotionEvent mLastEvent, float lineWidth, float alpha, Traversable traversable) {

    }

    /**
     * Both touch-up and touch-down return false, so editing continues across touches until finish
     * or an apply.
     */
    @Override
    public boolean isFinishedOnTouchUp() {
        return false;
    }


    /**
     * Scale from the frame height in model units, e.g. 200 gives 2.
     */
    public float getScale() {
        float frameHeight = mStamp.getFrame().getRectF().height();
        return 1 * frameHeight / 100;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return true;
    }

    @Override
    public boolean isFinishedOnTouchDown() {
        return false;
    }

    @Override
    public void wipeDelayedDrawingState() {

    }
}
