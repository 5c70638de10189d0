package com.evernote.eninkcontrol.bplist;

/**
 * Base of the binary plist object tree: a dictionary, an array or a single value.
 */
public abstract class BPListObject {
}
