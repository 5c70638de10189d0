/*
 * Declares an empty class with no fields, constructors beyond the default, or methods.
 */
package com.evernote.eninkcontrol.store;

public class DocumentsControllerOFFLINE {
}
