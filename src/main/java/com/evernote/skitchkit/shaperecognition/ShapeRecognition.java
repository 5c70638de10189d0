/*
 * Mutable holder pairing a recognized shape type with its points; ShapeRecognitionFactory fills
 * one only when it detects a square.
 */
package com.evernote.skitchkit.shaperecognition;

import android.graphics.Point;

import java.util.List;

public class ShapeRecognition {
	
	public ShapeRecognitionType type;
	public List<Point> points;

	public List<Point> getPoints() {
		return points;
	}

	public ShapeRecognitionType getType() {
		return type;
	}

	public void setPoints(List<Point> points) {
		this.points = points;
	}

	public void setType(ShapeRecognitionType type) {
		this.type = type;
	}
	
}
