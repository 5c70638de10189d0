package com.evernote.skitchkit.models;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.views.EnumerablePath;

import java.util.HashMap;

/**
 * Arrow whose path is the outline built from the start point, end point and tool arrow size. The
 * size lives in the extension map beside the "type" marker.
 */
public class SkitchDomArrowImpl extends SkitchDomLineImpl implements SkitchDomArrow {

	private static final String TOOL_ARROW_SIZE_KEY = "toolArrowSize";
	private static final int X = 0;
	private static final int Y = 1;

	public SkitchDomArrowImpl() {
		super();
		extension = new HashMap<Object, Object>();
		extension.put("type", "Arrow");
	}

	public SkitchDomArrowImpl(float aStartX, float aStartY, float anEndX, float anEndY, float aToolArrowSize) {

		this();
		
		SkitchDomPoint skitchStartPoint = new SkitchDomPoint(aStartX, aStartY);

		this.setStartPoint(skitchStartPoint);

		SkitchDomPoint skitchEndPoint = new SkitchDomPoint(anEndX, anEndY);

		this.setEndPoint(skitchEndPoint);
		
		// Both points are set before this call because it recomputes the path only when both
		// exist.
		this.setToolArrowSize(aToolArrowSize);
		
		this.setPath(this.computeArrowPath());
	}

	@Override
	public void acceptVisitor(SkitchDomVisitor aDomVisitor) {
		aDomVisitor.execute(this);
	}

	/**
	 * Computes the outline of the arrow, consisting of the tail curves, the shaft and the
	 * triangular arrowhead, laid out along the x axis and then rotated and translated to
	 * run from the start point to the end point.
	 * 
	 * @return the arrow path as a string, or null if the start or end point is missing.
	 */
	public String computeArrowPath() {
		
        if(getStartPoint() == null || getEndPoint() == null) {
            return null;
        }
        
		EnumerablePath path = new EnumerablePath();

        float locationX = getStartPoint().getX();
        float locationY = getStartPoint().getY();

        float touchedX = getEndPoint().getX();
        float touchedY = getEndPoint().getY();

        float toolArrowSize = getToolArrowSize();

        Float dx = touchedX - locationX;
        Float dy = touchedY - locationY;
        Float lengthSq = dy*dy + dx*dx;
        float minArrowSize = toolArrowSize;

        // Compares squared values to avoid a square root: length < 5 * size. With size 4 and
        // length 10, 100 < 400, so minArrowSize becomes 2.
        if( lengthSq < 5.0f * (5.0f * (toolArrowSize * toolArrowSize)) ) {
            // remainder smaller than 5 times arrow size
            // => make arrow size smaller
            minArrowSize = (float) Math.sqrt(lengthSq) / 5.0f;
        }

        Float length  = (float) Math.sqrt(lengthSq);

        // default head width for minArrowSize = 1.5
        Float headWidth = 6.0f + 0.7f * (minArrowSize-1.5f);
        Float headLength = 2*headWidth;
        if( headLength < 6.0f ) {
            headLength = 6.0f;
        }
        // don't let the head get longer than about 40% of the arrow length.
        if( headLength > 0.40d * length ) {
            headLength = 0.40f * length;
        }

        Float maxYHead = headLength*1.1f;
        Float yHead = headWidth/2;
        // yHead is the half-width at the head base. It is capped at a quarter of the head length,
        // but is never below the tail half-width yTail, which is at least 1.5.
        if( yHead > headLength / 4.0f ) yHead = headLength / 4.0f;

        Float yTail =  Math.max(0.08f*minArrowSize,1.5f);
        if( yHead < yTail ) yHead = yTail;
        
        // start of the arrow
        PointF p0 = new PointF(0,0);

        // base of the arrowhead on the axis
        PointF p1 = new PointF(p0.x + length - headLength, p0.y);
        // tip of the arrow
        PointF p2 = new PointF(p0.x + length,              p0.y);
        // back of the arrowhead barbs on the axis
        PointF p3 = new PointF(p0.x + length - maxYHead,   p0.y);
        // middle of the arrow
        PointF p4 = new PointF(p0.x + length/2,            p0.y);        
        // halfway between the middle and the arrowhead base
        PointF p5 = new PointF((p4.x + p1.x)/2,            (p4.y + p1.y)/2);
        // halfway between the start and the arrowhead base
        PointF p6 = new PointF(p1.x - (p1.x - p0.x)/2,     p0.y);

        // Outline points before rotation, built with the start at the origin and the arrow along
        // +x. Points above the axis have negative y and mirror those below it.
        PointF p7 = new PointF(p1.x,                       p0.y - yHead);
        PointF p8 = new PointF(p3.x,                       p0.y - maxYHead/2);
        PointF p9 = new PointF(p3.x,                       p0.y + maxYHead/2);
        PointF p10= new PointF(p1.x,                       p0.y + yHead);
        PointF p11= new PointF(p0.x,                       p0.y - yTail);

        PointF p12= new PointF(p6.x,                       p0.y - (((yHead+yTail)/2) + yTail)/2);

        PointF p13= new PointF(p0.x,                       p0.y + yTail);

        // unit vector pointing from p7 towards p11
        PointF dir = new PointF(p11.x - p7.x, p11.y - p7.y);
        Float dirLengthSq = dir.y*dir.y + dir.x*dir.x;
        // If p7 coincides with p11, a zero direction avoids dividing by zero, and p14 then equals
        // p11.
        if (dirLengthSq <= 0.0) {
            dir = new PointF(0, 0);
        } else {
            Float invLength = (float) (1.0 / Math.sqrt(dirLengthSq));
            dir.x = invLength * dir.x;
            dir.y = invLength * dir.y;
        }

        float rad = yTail*1.5f;
        PointF p14= new PointF(rad*dir.x + p11.x,          rad*dir.y + p11.y);
        // Mirrored across the axis so the rounded tail cap is symmetric.
        PointF p15= new PointF(p14.x, -p14.y);

        PointF p16 = new PointF(p5.x,      p4.y - (yHead+yTail)/2);
        PointF p17 = new PointF(p5.x,      p4.y + (yHead+yTail)/2);
        PointF p18 = new PointF(p6.x,      p0.y + (((yHead+yTail)/2) + yTail)/2);

        // Upper shaft curve to the head base, barb, tip, other barb, lower shaft curve back to the
        // tail, then the rounded cap closing at p11.
        path.moveTo(p11.x, p11.y);
        path.cubicTo(p12.x, p12.y, p16.x, p16.y, p7.x, p7.y);
        path.lineTo(p8.x, p8.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p9.x, p9.y);
        path.lineTo(p10.x, p10.y);
        path.cubicTo(p17.x, p17.y, p18.x, p18.y, p13.x, p13.y);
        path.cubicTo(p15.x, p15.y, p14.x, p14.y, p11.x, p11.y);
        path.close();

        
        float angle;
        // Near-vertical arrows skip dividing by a tiny dx. atan covers only -90..90 degrees, so
        // 180 is added when dx < 0. For example, dx = -1 and dy = 1 gives -45 + 180 = 135.
        if (Math.abs(dx) < 0.01) {
        	if (dy >= 0) {
        		angle = 90;
        	} else {
        		angle = 270;
        	}
        } else {
        	angle = (float) (180 * Math.atan(dy / dx) / Math.PI);
        	if (dx < 0) {
        		angle += 180;
        	}
        }
        
        Matrix m = new Matrix();
        
		// Rotating before translating turns the arrow about its start point, which sits at the
		// origin.
		m.postRotate(angle);
		m.postTranslate(locationX, locationY);
	
		path.transform(m);
		
		return path.toString();
	}
	
	
	@Override
	public Float getToolArrowSize() {
		// Returns null without an extension map. Otherwise returns the stored size, shrunk to
		// length / 5 when the arrow is shorter than five sizes; length 10 with size 4 gives 2. The
		// stored value is not changed.
		if(extension == null) {
            return null;
        }
        Float toolArrowSize = (Float) extension.get(TOOL_ARROW_SIZE_KEY);
        
        /*
         * This method will check to see if there's enough pixels to draw the
         * arrow at the requested size. If there aren't enough pixels, then the
         * arrow draw size will be shrunk. This way, extremely short lines will
         * not result in arrows that are fatter than they are longer.
         */
        SkitchDomPoint startPoint  = this.getStartPoint();
        SkitchDomPoint endPoint = this.getEndPoint();

        float[] p0 = new float[] { startPoint.getX(), startPoint.getY() };
        float[] p2 = new float[] { endPoint.getX(), endPoint.getY() };

        double d02 = Math.sqrt(Math.pow(p2[0] - p0[0], 2)
                + Math.pow(p2[1] - p0[1], 2));
        if (d02 < 5 * toolArrowSize) {
            return (float) (d02 / 5);
        }
        return toolArrowSize;
	}
	
	@Override
	public void setToolArrowSize(Float toolArrowSize) {
	    // The size is always stored. The path is recomputed only once both points exist.
	    extension.put(TOOL_ARROW_SIZE_KEY, toolArrowSize);
        if(this.getStartPoint() == null || this.getEndPoint() == null) {
            return;
        }
        
        this.setPath(this.computeArrowPath());
	}

	
	/**
	 * @return the arrow's fill color mapped onto a SkitchColor.
	 */
	@Override
	public SkitchColor getColor() {
		// Goes through fromSkitchDomColor, so alpha is ignored and an unmatched color comes back
		// as PINK.
		return this.getFillColor().fromSkitchDomColor();
	}

}
