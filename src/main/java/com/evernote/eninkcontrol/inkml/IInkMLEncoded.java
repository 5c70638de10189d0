/*
 * Contract for objects that write themselves as InkML with an XmlPull serializer and read
 * themselves back from SAX events, with shared namespace and source identifiers.
 */
package com.evernote.eninkcontrol.inkml;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public interface IInkMLEncoded {
	
	public static final String ENINK_NS = "http://www.evernote.com/2013/InkNote";
	public static final String ENINK_NS_ID = "enink";
	public static final String ENINK_NS_PREFIX = ENINK_NS_ID + ":";
	
	public static final String ENINK_SOURCE = "evernote-android";
	
	public void encodeToInkML( XmlSerializer serializer ) throws IOException;
	/**
	 * Gets the reader and the element's start data, so an implementation can hand the following
	 * events to a nested handler.
	 */
	public void decodeFromInkML( XMLReader reader, ContentHandler ch, String uri, String localName, Attributes attributes ) throws SAXException;
	
}
