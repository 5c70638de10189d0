/*
 * Maps the native recognizer's integer result code to a shape type.
 */
package com.evernote.skitchkit.shaperecognition;

/**
 * contains the result of the native algorithm
 */
public enum ShapeRecognitionType {
	QUADRILATERAL(2), SQUARE(99);
	
	public int type;

	ShapeRecognitionType(int n){
		type = n;
	}
	
	/**
	 * Only code 2 resolves, to QUADRILATERAL; 99 and every other code give null.
	 */
	public static ShapeRecognitionType fromInteger(int n) {
	    switch(n) {
	    case 2:
	        return QUADRILATERAL;
	    }
	    return null;
	}
	
};
