/*
 * Holds a pen's color as an int and its width as one of three size codes, defaulting to black and
 * medium. It compares by both fields and maps the width to a render scheme. It converts to and
 * from JSON under the color and width keys, either as a JSONObject or through streaming readers
 * and writers, where bInline means the caller owns the enclosing object.
 */
package com.evernote.eninkcontrol.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.bplist.IBPlistEncoded;
import com.evernote.eninkcontrol.util.IJSONEncoded;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PenStyle implements IJSONEncoded, IBPlistEncoded
{
	public int _color;
	public int _strokeWidth;

	public final static int PEN_WIDTH_THIN = 0;
	public final static int PEN_WIDTH_MEDIUM = 1;
	public final static int PEN_WIDTH_THICK = 2;
	public final static int PEN_WIDTH_DEFAULT = PEN_WIDTH_MEDIUM;

	public final static String META_ATTR_COLOR = "color";
	public final static String META_ATTR_WIDTH = "width";
	
	public PenStyle()
	{
		_color = PenColorFactory.blackColor();
		_strokeWidth = PEN_WIDTH_DEFAULT;
	}

	public PenStyle(PenStyle src)
  {
	  set(src);
  }

	public PenStyle(int color, int strokeWidth)
	{
		_color = color;
		_strokeWidth = strokeWidth;
	}

	/**
	 * Thick pens get scheme 1; thin, medium and any other width get 0.
	 */
	public int renderScheme()
	{
		if (_strokeWidth == PEN_WIDTH_THICK) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Equal only when both color and width match; a null argument returns false.
	 */
	@Override
	public boolean equals(Object o)
	{
		PenStyle rhs = (PenStyle) o;
		if ((rhs != null) && (_color == rhs._color) && (_strokeWidth == rhs._strokeWidth))
			return true;
		return false;
	}

	/**
	 * Combining both fields keeps equal styles at equal hashes, as equals requires.
	 */
	@Override
	public int hashCode()
	{
		int h1 = _color;
		int h2 = _strokeWidth;
		return h1 | h2;
	}

	@Override
	public void decodeFromBPList(BPListObject archive) {
		throw new RuntimeException("PenStyle:decodeFromBPList() Not Supported yet");
	}

	@Override
	public void decodeFromJSON(JSONObject jsonObj) throws JSONException {
		// Both keys are required; getInt throws JSONException when either is missing or not a
		// number.
		_color = jsonObj.getInt(META_ATTR_COLOR);
		_strokeWidth = jsonObj.getInt(META_ATTR_WIDTH);
	}

	@Override
	public BPListObject encodeToBPList() {
		throw new RuntimeException("PenStyle:encodeToBPList() Not Supported yet");
	}

	@Override
	public JSONObject encodeToJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put(META_ATTR_COLOR, _color);
		jsonObj.put(META_ATTR_WIDTH, _strokeWidth);
		return jsonObj;
	}

	@Override
	public boolean writeJSON(JsonWriter writer, boolean bInline) throws JSONException {
	  try {
      if( !bInline ) writer.beginObject();

      // Write the pen attributes
      writer.name(META_ATTR_COLOR).value(_color);
      writer.name(META_ATTR_WIDTH).value(_strokeWidth);

      // End the object...

      if( !bInline ) writer.endObject();
	  }
	  catch( IOException e ) {
	    throw new JSONException("InkPageLayer:writeJSON: IOException");
	  }
		return true;		
	}

	@Override
	public void readJSON(JsonReader reader, boolean bInline) throws JSONException {
		try {
			// With bInline false the reader must sit at the start of an object. Unknown keys are
			// skipped, and missing keys leave the current values in place.
			if( !bInline ) reader.beginObject();
      // Loop through the enclosing object

      while( reader.hasNext() ) {
            
        String name = reader.nextName();

        if( name.equals(META_ATTR_COLOR) ) {
          _color = reader.nextInt();
        }                
        else if( name.equals(META_ATTR_WIDTH) ) {
          _strokeWidth = reader.nextInt();
        }
        else {
          
          reader.skipValue();
        }
        
      } // while
            
      if( !bInline ) reader.endObject();
		}
		catch( IOException e ) {
		  // The IOException is rethrown as a JSONException, dropping the original exception.
		  throw new JSONException("InkPageLayer:readJSON: IOException");
		}		

	}

  /**
   * Copies both fields from src; the copy constructor relies on this, so a null src throws.
   */
  public void set(PenStyle src)
  {
    _color = src._color;
    _strokeWidth = src._strokeWidth;
    
  }

}
