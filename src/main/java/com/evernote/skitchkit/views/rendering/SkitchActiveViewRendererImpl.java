/*
 * Renders the live editing view. It extends the document renderer and adds visitor methods for
 * in-progress elements (new vectors, arrows, stamps, text edits, translations, transforms, crop
 * and pixelate areas), drawing each onto the shared canvas with the shared paint. mPaint is
 * stateful and reused, so settings from one draw carry into the next, and most methods set the
 * style, colour and width they need. Vectors and arrows drawn through the overridden path methods
 * get a wider stroke in the highlight colour underneath their normal drawing. Edited or moved text
 * gets a thin box around it.
 */
package com.evernote.skitchkit.views.rendering;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.views.active.ArrowDrawingView;
import com.evernote.skitchkit.views.active.CurrentlyBeingCroppedView;
import com.evernote.skitchkit.views.active.CurrentlyBeingDrawnText;
import com.evernote.skitchkit.views.active.CurrentlyBeingDrawnVector;
import com.evernote.skitchkit.views.active.CurrentlyDrawingStampView;
import com.evernote.skitchkit.views.active.EditDomTextView;
import com.evernote.skitchkit.views.active.EditStampTextView;
import com.evernote.skitchkit.views.active.PixelateDrawingView;
import com.evernote.skitchkit.views.active.TransformExistingItemDrawingView;
import com.evernote.skitchkit.views.active.TranslateExistingStampView;
import com.evernote.skitchkit.views.active.TranslateExistingTextDrawingView;
import com.evernote.skitchkit.views.measuring.TextMeasurerFactory;
import com.evernote.skitchkit.views.rendering.renderers.CropViewRenderer;
import com.evernote.skitchkit.views.rendering.renderers.text.TextRendererFactory;

/**
 *
 * The renderer for "live view" - rendering elements at full screen resolution
 * on the fly as they're being edited, etc.
 *
 * Extends SkitchDocumentRendererImpl for profiting from default rendering all 
 * the time, while adding special rendering techniques for current drawing
 * elements.
 *
 */
public class SkitchActiveViewRendererImpl extends SkitchDocumentRendererImpl implements SkitchActiveNodeRenderer {
	
	/**
	 * X and Y index the two-element point arrays mapped by mModelToViewTransform; BOX_WIDTH is the
	 * stroke width of the text bounding box.
	 */
	public static final int X = 0;
	public static final int Y = 1;
	public static final int BOX_WIDTH = 1;
	
	/**
	 * ARGB colour used for the path and arrow halos and also pushed into the text renderer
	 * factory.
	 */
	public int mHighlightedColor;
	/**
	 * In renderPath this is added to the vector's stroke width, and a value of zero or less skips
	 * the halo; in renderArrowPath it is the whole halo width.
	 */
	public float mHighlightWidth;
	
	/**
	 * A reused scratch rect for stamp frames, locked in both methods that fill it so one draw's
	 * bounds are not overwritten by the other mid-draw.
	 */
	public RectF mStampBounds = new RectF();
	public CropViewRenderer mCropRenderer = new CropViewRenderer();
	
	
	public SkitchActiveViewRendererImpl() {
		//change the text renderer factory to be the DOM one
		mTextRendererFactory = new TextRendererFactory();
	}
	
	@Override
	public void execute(SkitchDomStamp stamp) {
		renderStamp(stamp, true);
	}
	
	@Override
	public void execute(EditDomTextView edit) {
		SkitchDomText text = edit.getWrappedNode();
		SkitchDomPoint origin = text.getOrigin();
		SkitchDomFont font = text.getFont();
		
		if (origin == null) return;
		float[] points = {origin.getX(), origin.getY()};
		// Maps the origin from model to screen coordinates in place.
		mModelToViewTransform.mapPoints(points);
		
		// With halfAscent at 0.0f, the shift below and the box offset of -halfAscent leave the
		// text and box at the mapped origin.
		float halfAscent = 0.0f;
		
		//x coordinates of lines for left/right sides of text 
		points[X] -= halfAscent;
		
		// The text size must be set before both the text draw and the bounding box, because
		// addPaddingToTextRect reads mPaint.ascent().
		mPaint.setMatrixAdjustedTextSize(font.getSize());
		renderTextInternal(text, points);
		renderTextBoundingBox(edit.getWrappedNode(), 
				text.getFillColor().argb(), -halfAscent);
	}
	
	@Override
	public void execute(EditStampTextView edit) {
		synchronized (mStampBounds) {
			SkitchDomRect frame = new SkitchDomRect(edit.getFrame());
			// The edit's frame fills the shared rect as left, top, right, bottom.
			mStampBounds.set(frame.getX(), frame.getY(), frame.getRight(), frame.getBottom());
			drawStampInFrame(edit, mStampBounds, true, true);
		}
	}
	
	/**
	 * Android Paint reports ascent as negative, so for an ascent of -20 the offset is -10: the
	 * rect moves up 10 and widens by 10 on each side.
	 */
	public final void addPaddingToTextRect(RectF rect) {
		float offset = mPaint.ascent() / 2;
		rect.offset(0, mPaint.ascent() / 2);
		rect.inset(offset, 0);
	}
	
	@Override
	public void execute(ArrowDrawingView edit) {
		SkitchDomColor fill = edit.getFillColor();
		// Calls the parent's renderArrowPath directly, so an arrow still being drawn gets no
		// highlight halo from this class's override.
		super.renderArrowPath(edit.getAndroidPath(), fill.argb());
	}
	
	@Override
	public void execute(TransformExistingItemDrawingView item) {
		
		// Any NullPointerException, for example from an item with neither stroke nor fill colour,
		// is printed and the item is not drawn.
		try {
		SkitchDomColor color = item.getStrokeColor();
	    //set color and style to draw with, also slightly extend the
	    //width
	    if (color == null || color.argb() == 0) {
	       // A missing or all-zero (fully transparent) stroke colour means the shape is filled
	       // with its fill colour instead.
	       color = item.getFillColor();
	       mPaint.setStrokeCap(Paint.Cap.BUTT);
	       mPaint.setStyle(Paint.Style.FILL);
	    } else {
	       mPaint.setStrokeCap(Paint.Cap.ROUND);
	       // The line width is widened by 2, so a width of 5 is stroked at 7.
	       mPaint.setStrokeWidth(item.getLineWidth() + 2);
	       mPaint.setDither(true);
	       mPaint.setStyle(Paint.Style.STROKE);
	    }
	    mPaint.setColor(color.argb());
	    
	    Path path = item.getAndroidPath();
	    mCanvas.drawPath(path, mPaint);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void execute(CurrentlyBeingDrawnVector vector) {
	    // Without a path there is nothing to draw.
	    if (vector.getAndroidPath() == null) return;
	    
	    SkitchDomColor color = vector.getStrokeColor();
	    //set color and style to draw with
	    if (color == null) {
	       color = vector.getFillColor();
	       mPaint.setStrokeCap(Paint.Cap.ROUND);
	       mPaint.setStyle(Paint.Style.FILL);
	    } else {
	       mPaint.setStrokeCap(Paint.Cap.ROUND);
	       mPaint.setStrokeWidth(vector.getLineWidth());
	       // Strokes with alpha below 0.9 have any shadow layer cleared from the paint; at 0.9 or
	       // above, the paint's current shadow is kept.
	       if (vector.getStrokeColor().getAlpha() < 0.9) {
	    	   mPaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
	       }
	       mPaint.setDither(true);
	       mPaint.setStyle(Paint.Style.STROKE);
	    }
	    
	    // A missing stroke colour combined with a missing fill colour leaves nothing to draw with.
	    if (color == null) return;
	    mPaint.setColor(color.argb());
	    
	    Path path = vector.getAndroidPath();
	    mCanvas.drawPath(path, mPaint);
	}
	
	@Override
	public void execute(TranslateExistingTextDrawingView trans) {
		float[] points = {trans.getOrigin().getX(), trans.getOrigin().getY()};
		mModelToViewTransform.mapPoints(points);
		SkitchDomFont font = trans.getFont();
		mPaint.setMatrixAdjustedTextSize(font.getSize());
		renderTextInternal(trans, points);
		// A zero offset leaves the box where the measurer puts it.
		renderTextBoundingBox(trans, trans.getFillColor().argb(), 0.0f);
	}
	
	@Override
	public void execute(TranslateExistingStampView trans) {
		// Moved stamps use this renderer's own stamp renderer, whereas a stamp being drawn brings
		// its own.
		StampRenderer renderer = getStampRenderer();
		synchronized (mStampBounds) {
			SkitchDomRect frame = new SkitchDomRect(trans.getFrame());
			mStampBounds.set(frame.getX(), frame.getY(), frame.getRight(), frame.getBottom());
			renderer.render(mCanvas, mPaint, trans, mStampBounds, false, false);
		}
	}
	
	@Override
	public void execute(CurrentlyDrawingStampView draw) {
		// The view's own stamp renderer draws into the view's own frame, not into mStampBounds, so
		// no lock is taken.
		StampRenderer renderer = draw.getRenderer();
		//renderer or frame may be missing; skip drawing then
		if (renderer != null && draw.getFrame() != null) {
			renderer.render(mCanvas, mPaint, draw, draw.getFrame().getRectF(), true, false);
		}
	}
	
	@Override
	public void execute(CurrentlyBeingCroppedView cropView) {
		mCropRenderer.render(mCanvas, mPaint, cropView);
	}
	
	@Override
	public void execute(CurrentlyBeingDrawnText text) {
	}
	
	@Override 
	public void renderTextInternal(SkitchDomText text, float[] points) {
		// Pushes the current highlight colour again before each text draw, then draws through
		// renderTextSelected of the renderer the factory picks for this text.
		mTextRendererFactory.setHighlightedColor(getHighlightedColor());
		mTextRendererFactory.getRenderer(text).renderTextSelected(text, points, mPaint, mCanvas);
	}
	
	@Override
	public void execute(PixelateDrawingView pdv) {
		// A translucent black (alpha 0x88 of 0xFF) fill over the area being pixelated, with any
		// shadow cleared so the overlay casts none.
		mPaint.setColor(0x88000000);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
		mCanvas.drawRect(pdv.getBoundingRect(), mPaint);
	}
	
	@Override
	public void renderPath(Path skPath, SkitchDomVector vector) {
		// The halo is drawn before super.renderPath so the normal stroke lands on top. Its width
		// is the matrix-adjusted line width plus mHighlightWidth; for example, 4 plus 6 gives 10,
		// leaving 3 on each side.
		if (mHighlightWidth > 0.0f) {
			this.mPaint.setDither(true);
			this.mPaint.setStyle(Paint.Style.STROKE);
			this.mPaint.setStrokeCap(Paint.Cap.ROUND);
			this.mPaint.setStrokeJoin(Paint.Join.ROUND);
			this.mPaint.setColor(mHighlightedColor);
			this.mPaint.setMatrixAdjustedStrokeWidth(vector.getLineWidth());
			this.mPaint.setStrokeWidth(this.mPaint.getStrokeWidth() + mHighlightWidth);
			mCanvas.drawPath(skPath, mPaint);
		}
		super.renderPath(skPath, vector);
	}
	
	@Override
	public void renderArrowPath(Path arrow, int color) {
		//renders a big highlight around the arrow path...
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		// Clears any path effect left on the shared paint so the halo is a solid stroke.
		mPaint.setPathEffect(null);
		mPaint.setStrokeCap(Paint.Cap.BUTT);
		mPaint.setStrokeWidth(mHighlightWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mHighlightedColor);
		mCanvas.drawPath(arrow, mPaint);
		
		// The arrow itself is then drawn over the halo in its own colour.
		super.renderArrowPath(arrow, color);
	}
	
	public final void renderTextBoundingBox(SkitchDomText text, int color, float offset) {
		// Measures the text's rect on screen through the current model-to-view transform.
		TextMeasurerFactory factory = new TextMeasurerFactory(mModelToViewTransform);
		RectF rect = factory.getMeasuerer(text).getRectForTextOnScreen(text);
		
		//convert into a rect that gives a box around the entire block of text
		rect.right += offset;
		// Both edges move by the same offset, so the width is unchanged before padding.
		rect.left += offset;
		addPaddingToTextRect(rect);
		
		mPaint.setStyle(Paint.Style.STROKE);
		// The box is a 1-unit outline in the given colour.
		mPaint.setStrokeWidth(BOX_WIDTH);
		mPaint.setColor(color);
		mCanvas.drawRect(rect, mPaint);
	}
	
	@Override
	public int getHighlightedColor() {
		return mHighlightedColor;
	}
	
	@Override
	public void setHighlightedColor(int highlightedColor) {
		// The factory and the field are kept in step so text and path highlights share one colour.
		mTextRendererFactory.setHighlightedColor(highlightedColor);
		mHighlightedColor = highlightedColor;
	}
	
	@Override
	public float getHighlightWidth() {
		return mHighlightWidth;
	}
	
	@Override
	public void setHighlightWidth(float highlightWidth) {
		mHighlightWidth = highlightWidth;
	}

}
