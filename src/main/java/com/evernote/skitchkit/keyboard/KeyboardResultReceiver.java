/*
 * Forwards results delivered to this ResultReceiver on the given Handler to an optional
 * KeyboardListener. Result code 2 calls onKeyboardShown and code 3 calls onKeyboardHidden; other
 * codes, or having no listener, do nothing.
 */
package com.evernote.skitchkit.keyboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives keyboard shown/hidden results and forwards them to a listener.
 */
public class KeyboardResultReceiver extends ResultReceiver {
    public KeyboardListener mListener;

	public KeyboardResultReceiver(Handler aHandler) {
		super(aHandler);
	}
	
    public void setListener(KeyboardListener aListener) {
        mListener = aListener;
    } 
    
	@Override
	public void onReceiveResult(int aResultCode, Bundle aResultData) {
	    if (mListener != null) {
    		// 2: keyboard shown, 3: keyboard hidden
    		if (aResultCode == 2) {
    			mListener.onKeyboardShown();
    		} else if (aResultCode == 3){
    			mListener.onKeyboardHidden();
    		}
	    }
	}
	
    public static interface KeyboardListener {
        public void onKeyboardShown();
        public void onKeyboardHidden();
    }
}
