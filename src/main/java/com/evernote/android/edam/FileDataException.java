/*
 * Checked exception for the Thrift layer, built from a message or wrapping another exception.
 */
package com.evernote.android.edam;

import com.evernote.thrift.TException;

public class FileDataException extends TException
{
    public FileDataException(String message)
    {
        super(message);
    }

    public FileDataException(Exception cause)
    {
        super(cause);
    }
}
