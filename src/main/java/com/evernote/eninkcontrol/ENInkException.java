/*
 * Checked exception that carries a message, an optional cause, and a flag telling whether the
 * failure is recoverable.
 */
package com.evernote.eninkcontrol;

public class ENInkException extends Exception {

	private boolean _bRecoverable = false; 
	public ENInkException(String message, boolean bRecoverable) {
		super(message);
		_bRecoverable = bRecoverable;
	}
	
	public ENInkException(String message, boolean bRecoverable, Throwable cause) {
		super(message, cause);
		_bRecoverable = bRecoverable;
	}
	
	public boolean isRecoverable() {
		return _bRecoverable;
	}
	
}
