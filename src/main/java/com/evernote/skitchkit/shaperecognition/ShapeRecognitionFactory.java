package com.evernote.skitchkit.shaperecognition;

import android.graphics.Point;

import java.util.LinkedList;
import java.util.List;

public class ShapeRecognitionFactory {

	public static ShapeRecognitionFactory singleton;


	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ShapeRecognitionFactory getInstance() {
		if (singleton == null) {
			singleton = new ShapeRecognitionFactory();
		}
		return singleton;
	}


	
	/**
	 * Reads result[2], result[3] as the first x,y pair, and so on. The array length must be even,
	 * or the last read goes past the end. Example: {2, 0, 1, 2, 3, 4} gives (1,2) and (3,4).
	 */
	public final List<Point> getPointsFromResult(int[] result){
		LinkedList<Point> pointList = new LinkedList<Point>();
	
		for(int i=2; i < result.length; i+=2){
			pointList.add(new Point(result[i], result[i+1]));
		}
		return pointList;
	}

	/**
	 * parses the native algorithm result and returns a shape recognition.
	 * This function assumes that all the integer values starting at
	 * result[2] are an x,y, x,y pair of points
	 */
	public ShapeRecognition getShapeRecognition(int[] result){
		// Stays null for null input, for arrays shorter than 2, for codes other than
		// quadrilateral, and for quadrilaterals that are not closed five-point outlines.
		ShapeRecognition rec = null;
	
		if (result != null) {
			if (result.length>=2){
				int shapeResult 	= result[0];
				int reserved 		= result[1];
				
				// quadrilateral result: a square has 5 points where
				// the first point is the same as the last point
				if(ShapeRecognitionType.fromInteger(shapeResult) == ShapeRecognitionType.QUADRILATERAL){
					List<Point> points = getPointsFromResult(result);
					System.out.println(points);
					
					// Any closed five-point outline qualifies; side lengths are not compared.
					// Example: {2, 0, 0,0, 10,0, 10,5, 0,5, 0,0} yields SQUARE with four points
					// once the repeated fifth is removed.
					if(points.size() == 5 && points.get(0).equals(points.get(4))){
						//we got a square, remove the last point
						points.remove(4);
						rec = new ShapeRecognition();
						rec.setType(ShapeRecognitionType.SQUARE);
						rec.setPoints(points);
					}
					
				}
			}
		}
		return rec;
	}
}
