/*
 * Static helpers that build an InkRenderer from an input stream and side value, then return the
 * result of writing PNG files or a PNG stream.
 */
package com.evernote.ink;

import java.io.InputStream;
import java.io.OutputStream;

public class InxToPng {
	
	public static int inxToPngFiles(InputStream is, int side, int pages, String pathname) throws Exception {
		InkRenderer renderer = new InkRenderer(is, side);
		return renderer.generatePngFiles(pages, pathname);
	}

	public static boolean inxToPngStream(InputStream is, int side, OutputStream os) throws Exception {
		InkRenderer renderer = new InkRenderer(is, side);
		return renderer.generatePngStream(os);
	}

}
