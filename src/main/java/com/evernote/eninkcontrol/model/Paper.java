/*
 * Holds only a paper UUID, which PaperStyle copies to mark a style as custom.
 */
package com.evernote.eninkcontrol.model;

public class Paper {
	public String _uuid;
}
