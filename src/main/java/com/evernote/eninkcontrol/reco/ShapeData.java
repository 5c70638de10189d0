/*
 * Pairs a shape type code with its template stroke.
 */
package com.evernote.eninkcontrol.reco;

public class ShapeData {

	public int _shapeID;
	public Stroke _stroke;


	public ShapeData() {
	}

}
