/*
 * Holds one XmlPullParserFactory set up for non-validating, namespace-unaware, relaxed parsing,
 * with DOCTYPE declarations left unprocessed. Parsers are created from it on demand. Any setup
 * failure surfaces from the constructor as an IOException.
 */
package com.evernote.enml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserFactory {

  public XmlPullParserFactory factory;

  public XmlParserFactory() throws IOException {
    try {
      factory = XmlPullParserFactory.newInstance();
      factory.setValidating(false);
      // Without namespace processing, getName returns the raw tag name, such as en-note, including
      // any prefix.
      factory.setNamespaceAware(false);
      // Leave DOCTYPE declarations unprocessed and parse leniently
      factory.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
      factory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
    } catch (XmlPullParserException ex) {
      // The parser's checked exception is wrapped as an IOException and kept as the cause.
      throw new IOException(ex);
    }
  }

  /**
   * Each call creates a new parser with the factory's settings.
   */
  public XmlPullParser newPullParser() throws XmlPullParserException {
    return factory.newPullParser();
  }

}
