/*
 * Declares one method through which an implementer supplies a background resource id.
 */
package com.evernote.messaging;

public interface MsgFragmentOwner
{
    public int getFragmentBackgroundResId();
}
