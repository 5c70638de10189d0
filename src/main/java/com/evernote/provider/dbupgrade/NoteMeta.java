/*
 * Carries one note's guid and content length while note sizes are recomputed.
 */
package com.evernote.provider.dbupgrade;

class NoteMeta
{
    public String guid;
    public long contentLength;
}
