/*
 * Checked exception for the gnome engine whose four constructors pass the message and cause
 * straight to Exception.
 */
package com.evernote.engine.gnome;

public class GnomeException
        extends Exception
{
    public GnomeException()
    {
        super();
    }

    public GnomeException(String detailMessage)
    {
        super(detailMessage);
    }

    public GnomeException(String message, Throwable throwable)
    {
        super(message, throwable);
    }

    public GnomeException(Throwable throwable)
    {
        super(throwable);
    }

}
