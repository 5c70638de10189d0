/*
 * Stands in for an existing stamp while the user drags it and turns its tail. Most getters, and
 * the guid, label, name and text setters, pass straight through to the wrapped stamp, while the
 * frame, children, extension and transform setters are ignored. Drags build mTransformMatrix, and
 * getFrame maps the stamp's model frame through model-to-view and then that transform. Rotation
 * gestures change only a local tail angle, which getTailAngleInDegrees snaps to 45-degree steps.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.gestures.ScaleGestureCompat;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchAffineTransform;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.SkitchOperationProducer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class TranslateExistingStampView extends SkitchDomStampImpl implements SkitchDomStamp, CurrentlyBeingDrawnView {
    
    /**
     * Degrees of tail turn per whole unit of gesture rotation; e.g. a rotation of 3 adds 30
     * degrees.
     */
    public static final int ROTATION_MODIFIER = 10;
    
    private SkitchDomAdjustedMatrix mModelToViewMatrix;
    private SkitchDomAdjustedMatrix mTransformMatrix;
    /**
     * Computed once in the constructor from the model-to-view matrix.
     */
    private SkitchDomAdjustedMatrix mViewToModelMatrix;

    public SkitchDomStamp mStamp;
    /**
     * Reused rect that getFrame overwrites on each call, so a frame returned earlier changes when
     * getFrame is called again.
     */
    private SkitchDomRect mNewFrame;
    /**
     * Local tail angle that gestures edit; when it is null, rotation gestures leave it alone.
     */
    private Integer mTailInDegrees;
    
    /**
     * modelToViewMatrix must not be null because it is inverted here.
     */
    public TranslateExistingStampView(SkitchDomStamp stamp, SkitchDomAdjustedMatrix modelToViewMatrix) {
        mStamp = stamp;
        mTransformMatrix = new SkitchDomAdjustedMatrix();
        mModelToViewMatrix = modelToViewMatrix;
        SkitchDomAdjustedMatrix viewToModel = new SkitchDomAdjustedMatrix();
        mModelToViewMatrix.invert(viewToModel);
        mViewToModelMatrix = viewToModel;
        
        mNewFrame = new SkitchDomRect(mStamp.getFrame());
        mTailInDegrees = mStamp.getTailAngleInDegrees();
    }

    @Override
    public void acceptProducerVisitor(SkitchOperationProducer visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor domVisitor) {
        domVisitor.execute(this);
    }

    @Override
    public CopyOnWriteArrayList<SkitchDomNode> getChildren() {
        return mStamp.getChildren();
    }

    @Override
    public SkitchColor getColor() {
        return mStamp.getColor();
    }

    @Override
    public Map<Object, Object> getExtension() {
        return mStamp.getExtension();
    }

    @Override
    public SkitchDomRect getFrame() {
        // Copies the model frame into mNewFrame field by field, then maps it model-to-view and
        // through the drag transform, in that order.
        SkitchDomRect rect = mStamp.getFrame();
        mNewFrame.setX(rect.getX());
        mNewFrame.setY(rect.getY());
        mNewFrame.setHeight(rect.getHeight());
        mNewFrame.setWidth(rect.getWidth());
        
        mModelToViewMatrix.mapSkitchDomRect(mNewFrame);
        mTransformMatrix.mapSkitchDomRect(mNewFrame);
        
        return mNewFrame;
    }

    @Override
    public String getGuid() {
        return mStamp.getGuid();
    }

    @Override
    public String getLabelGuid() {
        return mStamp.getLabelGuid();
    }

    public SkitchDomAdjustedMatrix getModelToViewMatrix() {
        return mModelToViewMatrix;
    }

    @Override
    public String getStampName() {
        return mStamp.getStampName();
    }

    @Override
    public Integer getTailAngleInDegrees() {
        // Integer division snaps toward zero to a multiple of 45; e.g. 100 gives 90, 44 gives 0
        // and -50 gives -45.
        return mTailInDegrees == null ? null : ((mTailInDegrees / 45) * 45);
    }

    @Override
    public String getText() {
        return mStamp.getText();
    }

    @Override
    public SkitchAffineTransform getTransform() {
        return mStamp.getTransform();
    }

    public SkitchDomAdjustedMatrix getTransformMatrix() {
        return mTransformMatrix;
    }

    @Override
    public String getType() {
        return mStamp.getType();
    }

    public SkitchDomAdjustedMatrix getViewtoModelMatrix() {
        return mViewToModelMatrix;
    }

    @Override
    public boolean hasChildren() {
        return mStamp.hasChildren();
    }

    @Override
    public boolean hasTail() {
        return mStamp.hasTail();
    }

    @Override
    public boolean hasText() {
        return mStamp.hasText();
    }

    @Override
    public void onNewPoint(MotionEvent startEvent, MotionEvent finalEvent, float distanceX, float distanceY, Traversable traversable) {
        // Negated distances: (5, -3) moves the frame by (-5, 3) in view space.
        mTransformMatrix.postTranslate(-distanceX, -distanceY);
    }

    @Override
    public void onScale(ScaleGestureCompat scaleGesture) {
        // The scale factor is ignored here; only rotation matters, and only when the stamp has a
        // tail angle.
        if (scaleGesture != null && mTailInDegrees != null) {
            // The cast binds before the multiply, so rotation is truncated first; e.g. 2.7 becomes
            // 2 and adds 20 degrees.
            mTailInDegrees += (int)scaleGesture.getRotation() * ROTATION_MODIFIER;
            // Adding 360 before the remainder brings sums from -360 to 719 into the range 0 to
            // 359; e.g. 350 plus 20 gives 370, then 730 % 360 is 10.
            mTailInDegrees = (mTailInDegrees + 360) % 360;
        }
    }

    @Override
    public boolean renderTextOnRight() {
        if (hasTail()) {
            // Uses the snapped angle, normalised the same way as in onScale.
            Integer tail = (getTailAngleInDegrees() + 360) % 360;
            // Tails within 45 degrees either side of 0 put text on the left; e.g. 315, 0 and 45
            // return false while 90 returns true.
            if (tail >= 315 || tail <= 45) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setChildren(CopyOnWriteArrayList<SkitchDomNode> children) {
        // no op
    }

    @Override
    public void setExtension(Map<Object, Object> extension) {
        // no op
    }

    @Override
    public void setFrame(SkitchDomRect frame) {
        // no op
    }

    @Override
    public void setGuid(String guid) {
        mStamp.setGuid(guid);
    }

    @Override
    public void setLabelGuid(String labelGuid) {
        mStamp.setLabelGuid(labelGuid);
    }

    @Override
    public void setStampName(String stampName) {
        mStamp.setStampName(stampName);
    }

    @Override
    public void setTailAngleInDegrees(Integer tailInDegrees) {
        // Sets only the local angle, not the wrapped stamp's; null turns off tail rotation in
        // onScale.
        mTailInDegrees = tailInDegrees;
    }

    @Override
    public void setText(String text) {
        // Newlines are stripped before delegating; e.g. text with a line break between a and b is
        // stored as "ab", and null text throws NullPointerException.
        mStamp.setText(text.replace("\n", ""));
    }

    @Override
    public void setTransform(SkitchAffineTransform transform) {
        // no op
    }

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchDomStamp getWrappedNode() {
        return mStamp;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return true;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    @Override
    public boolean isFinishedOnTouchDown() {
        return true;
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
        // do nothing
    }

    @Override
    public void finish() {
        // do nothing
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public void wipeDelayedDrawingState() {
        // do nothing
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void setGuid(UUID uuid) {
        mStamp.setGuid(uuid);
    }
}
