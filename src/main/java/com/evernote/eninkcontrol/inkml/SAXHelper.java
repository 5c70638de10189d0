/*
 * Reads typed attribute values from SAX Attributes for InkML decoding. Each method looks the
 * attribute up by namespace URI and local name, or by qualified name when the URI is null, then
 * parses the text. The get methods throw SAXException when the attribute is absent or cannot be
 * parsed. The opt methods return the supplied default instead, so callers choose per attribute
 * whether it is required.
 */
package com.evernote.eninkcontrol.inkml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SAXHelper {

	public static String getString( Attributes attributes, String uri, String localName ) throws SAXException {
		final String value;
		// A null URI uses the one-argument getValue, which matches the qualified name, so a
		// prefixed attribute must then be named with its prefix.
		if ( uri == null ) {
			value = attributes.getValue(localName);
		} else {
			value = attributes.getValue( uri, localName );
		}
		if ( value == null ) {
			throw new SAXException( String.format("SAXHelper: string named '%s' not found ", localName) );
		}
		return value;
	}
	
	public static boolean getBoolean( Attributes attributes, String uri, String localName ) throws SAXException {
		final String value;
		if ( uri == null ) {
			value = attributes.getValue(localName);
		} else {
			value = attributes.getValue( uri, localName );
		}
		if ( value == null ) {
			throw new SAXException( String.format("SAXHelper: boolean named '%s' not found ", localName) );
		}
		// Boolean.parseBoolean never fails: only "true" in any letter case gives true, so a
		// present but malformed value such as "yes" reads as false instead of throwing.
		return Boolean.parseBoolean( value );
	}
	
	public static int getInt( Attributes attributes, String uri, String localName ) throws SAXException {
		final String value;
		if ( uri == null ) {
			value = attributes.getValue(localName);
		} else {
			value = attributes.getValue( uri, localName );
		}
		if ( value == null ) {
			throw new SAXException( String.format("SAXHelper: integer named '%s' not found ", localName) );
		}
		try {
			// Radix 10 accepts an optional sign; a value outside the int range, such as
			// 3000000000, throws NumberFormatException and is reported as a SAXException.
			return Integer.parseInt( value, 10 );
		} catch( NumberFormatException e ) {
			throw new SAXException( String.format("SAXHelper: parsing integer named '%s' - NumberFormatException", localName) );
		}
	}
	
	public static float getFloat( Attributes attributes, String uri, String localName ) throws SAXException {
		final String value;
		if ( uri == null ) {
			value = attributes.getValue(localName);
		} else {
			value = attributes.getValue( uri, localName );
		}
		if ( value == null ) {
			throw new SAXException( String.format("SAXHelper: integer named '%s' not found ", localName) );
		}
		try {
			// Float.parseFloat trims surrounding whitespace and accepts forms like "NaN",
			// "Infinity" and "1e3", so these count as valid numbers.
			return Float.parseFloat( value );
		} catch( NumberFormatException e ) {
			throw new SAXException( String.format("SAXHelper: parsing float named '%s' - NumberFormatException", localName) );
		}
	}
	
	public static long getLong( Attributes attributes, String uri, String localName ) throws SAXException {
		final String value;
		if ( uri == null ) {
			value = attributes.getValue(localName);
		} else {
			value = attributes.getValue( uri, localName );
		}
		if ( value == null ) {
			throw new SAXException( String.format("SAXHelper: long named '%s' not found ", localName) );
		}
		try {
			return Long.parseLong( value, 10 );
		} catch( NumberFormatException e ) {
			throw new SAXException( String.format("SAXHelper: parsing long named '%s' - NumberFormatException", localName) );
		}
	}
	
	public static String optString( Attributes attributes, String uri, String localName, String defaultVal ) {
		final String value;
		if ( uri == null ) {
			value = attributes.getValue(localName);
		} else {
			value = attributes.getValue( uri, localName );
		}
		// An empty value counts as present, so it is returned as is and not replaced by the
		// default.
		if ( value == null ) {
			return defaultVal;
		}
		return value;
	}

	public static boolean optBoolean( Attributes attributes, String uri, String localName, boolean defaultVal ) {
		final String value;
		if ( uri == null ) {
			value = attributes.getValue(localName);
		} else {
			value = attributes.getValue( uri, localName );
		}
		if ( value == null ) {
			return defaultVal;
		}
		
		// Only a missing attribute yields the default; a present value other than "true" gives
		// false even when the default is true.
		return Boolean.parseBoolean( value );
	}

	public static int optInt( Attributes attributes, String uri, String localName, int defaultVal ) {
		final String value;
		if ( uri == null ) {
			value = attributes.getValue(localName);
		} else {
			value = attributes.getValue( uri, localName );
		}
		if ( value == null ) {
			return defaultVal;
		}
		
		try {
			return Integer.parseInt( value, 10 );
		} catch( NumberFormatException e ) {
			// Malformed or out-of-range text silently falls back to the default, so a bad value
			// looks the same as a missing one.
			return defaultVal;
		}
	}
	
	/**
	 * Unlike the three-argument getFloat, this overload never throws: a missing or unparseable
	 * value returns defaultVal.
	 */
	public static float getFloat( Attributes attributes, String uri, String localName, float defaultVal ) {
		final String value;
		if ( uri == null ) {
			value = attributes.getValue(localName);
		} else {
			value = attributes.getValue( uri, localName );
		}
		if ( value == null ) {
			return defaultVal;
		}
		try {
			return Float.parseFloat( value );
		} catch( NumberFormatException e ) {
			return defaultVal;
		}
	}
	
	public static long optLong( Attributes attributes, String uri, String localName, long defaultVal ) {
		final String value;
		if ( uri == null ) {
			value = attributes.getValue(localName);
		} else {
			value = attributes.getValue( uri, localName );
		}
		if ( value == null ) {
			return defaultVal;
		}
		try {
			return Long.parseLong( value, 10 );
		} catch( NumberFormatException e ) {
			return defaultVal;
		}
	}
	

}
