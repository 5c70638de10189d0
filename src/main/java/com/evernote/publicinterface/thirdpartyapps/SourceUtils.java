/*
 * Holds one public source string constant for use by other code.
 */
package com.evernote.publicinterface.thirdpartyapps;

public class SourceUtils {

    public static final String RTE_SUPER_NOTE_SOURCE = "obnevio.peso";
}
