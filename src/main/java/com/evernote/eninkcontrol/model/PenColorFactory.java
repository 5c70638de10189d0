/*
 * blackColor returns the stored int 0, which PenStyle uses as its default color.
 */
package com.evernote.eninkcontrol.model;

public class PenColorFactory {
	
  private static int _black = 0;
  
  public static int blackColor() { return _black; }

}
