/*
 * Mutable sample point on a stroke: position, width and parameter t.
 */
package com.evernote.eninkcontrol.model;

public class CommandPoint {

	public float _x;
	public float _y;
	public float _width;
	public float _t;
}
