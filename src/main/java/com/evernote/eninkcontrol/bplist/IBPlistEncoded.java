package com.evernote.eninkcontrol.bplist;

/**
 * An object can implement this interface, indicating it will encode its 
 * data members to a basic plist and also decode back from a plist.
 */
public interface IBPlistEncoded
{
    /**
     * decodeFromBPList reads back what encodeToBPList produces.
     */
    public BPListObject encodeToBPList();
    public void decodeFromBPList(BPListObject bplistObj);
}
