package com.evernote.eninkcontrol.inkml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Takes over SAX events for one element and hands control back to the parent handler when that
 * element closes.
 */
public class NestedInkMLHandler extends DefaultHandler {

	public XMLReader					_parser				= null;
	public ContentHandler				_parentHandler		= null;
	public String						_elementName		= null;
	
	public NestedInkMLHandler( XMLReader parser, ContentHandler parentHandler, String elementName ) {
		super();
		_parser			= parser;
		_elementName	= elementName;
		_parentHandler	= parentHandler;
		// Events go here from now on, so build this inside the parent's startElement for the
		// element it is to cover.
		_parser.setContentHandler( this );
	}
	
	/*---------------------------------------------------------------------
	 ** 						Overriding DefaultHandler
	 *--------------------------------------------------------------------*/
	
	/** Receive notification of the beginning of the document. */
	@Override
	public void startDocument() throws SAXException {
		// A nested handler only ever sees events inside one element, so document boundaries are an
		// error unless it has no parent.
		if ( _parentHandler != null ) {
			throw new SAXException( "startDocument() called in NestedInkMLHandler" );
		}
	}
	
	
	/** Receive notification of the end of the document. */
	@Override
	public void endDocument() throws SAXException {
		if ( _parentHandler != null ) {
			throw new SAXException( "endDocument() called in NestedInkMLHandler" );
		}
	}
	
	/** Receive notification of the character data inside an element. */
	@Override
	public void characters( char ch[], int start, int length ) throws SAXException {
		// The covered element must be empty: text or any child element fails the whole parse.
		throw new SAXException( "characters() called in NestedInkMLHandler" );
	}
	
	/** Receive notification of the start of an element. */
	@Override
	public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException {
		throw new SAXException( "startElement() called in PageDataHandler for name: " + localName );
	}
	
	/** Receive notification of the end of an element. */
	@Override
	public void endElement( String uri, String localName, String qName ) throws SAXException {
		// Only the closing tag with the same local name gives control back.
		if ( localName != null && localName.equals(_elementName) ) {
			_parser.setContentHandler( _parentHandler );
		}
	}
}
