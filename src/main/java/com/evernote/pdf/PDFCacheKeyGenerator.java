/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.evernote.pdf;

public class PDFCacheKeyGenerator
{
}
