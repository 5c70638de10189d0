/*
 * Holds one labelled text entry as two public mutable strings.
 */
package com.evernote.enml;

public class ContactNoteField {

    public String label;
    public String text;

}
