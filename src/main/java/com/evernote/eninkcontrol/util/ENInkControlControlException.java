package com.evernote.eninkcontrol.util;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Unchecked exception carrying one of the integer codes below in _cause, a field separate from
 * Throwable.getCause. Both constructors log the code through Logger when the exception is created.
 */
public class ENInkControlControlException extends RuntimeException {
	public final static String TAG="ENInkControlControlException";

	public static final int BAD_IMAGE_FILE = 1;
	public static final int NOT_ENOUGH_MEMORY = 2;
	public static final int BAD_MARKUP_DIR = 3;
	public static final int BAD_MARKUP_META = 4;
	public static final int NOT_IMPLEMENTED = 5;
	public static final int UNKNOWN_EXCEPTION = 6;
	public static final int STORE_EXCEPTION = 7;
    public static final int STORAGE_EXCEPTION = 8;

	public int _cause;

	public ENInkControlControlException(int cause) {
		super();
		_cause = cause;
		
		Logger.v("----------- MarcupControlException _cause="+_cause);
	}

	public ENInkControlControlException(Throwable th) {
		super(th);
		// A wrapped throwable always gets the UNKNOWN_EXCEPTION code, and the original stays
		// reachable through getCause.
		_cause = UNKNOWN_EXCEPTION;
		Logger.v("----------- MarcupControlException _cause="+_cause+" th="+th);
	}


}
