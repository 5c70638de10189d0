package com.evernote.eninkcontrol;

import android.app.Activity;
import android.content.Intent;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Starts activities by action without letting failures escape. Callers cannot learn from the
 * result whether the start worked.
 */
public class InteropHelper {
	public static final String TAG = "InteropHelper";

	public static final String CONFIG_INTENT_ACTION = "com.evernote.eninkcontrol.CONFIG";
	public static final String CONFIG_CHANGED_INTENT_ACTION = "com.evernote.eninkcontrol.ON_CONFIG_CHANGED";

	/**
	 * Starts the configuration activity of the InkControl. 
	 * @param activity Reference to the activity
	 * @param withNewTask Whether NEW_TASK flag has to be used
	 * @return Always false
	 */
    public static boolean launchConfigActivity(final Activity activity, final boolean withNewTask) {
        return safeStartActivity(activity, CONFIG_INTENT_ACTION, withNewTask);
    }

	/**
	 * Safe start activity
	 * @param activity Reference to the activity
	 * @param action Intent action
	 * @param withNewTask Whether NEW_TASK flag has to be used
	 * @return Always false
	 */
	public static boolean safeStartActivity(final Activity activity, final String action, final boolean withNewTask) {
	    final Intent intent = new Intent(action);
	    if (withNewTask) {
	        // setFlags replaces all flags, but nothing is lost because the intent was just
	        // created.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    }
	    return safeStartActivity(activity, intent);
	}

	
	/**
	 * Safe start activity for result
	 * @param activity Reference to the activity
	 * @param action Intent action
	 * @param requestCode Request code
	 * @return Always false
	 */
    public static boolean safeStartActivityForResult(final Activity activity, final String action, int requestCode) {
        // The intent carries only the action, with no extras or flags.
        final Intent intent = new Intent(action);
        return safeStartActivityForResult(activity, intent, requestCode);
    }
	
	/**
	 * Safe start activity for result
	 * @param activity Reference to the activity
	 * @param intent Intent action
	 * @param requestCode Request code
	 * @return Always false
	 */
    public static boolean safeStartActivityForResult(final Activity activity, final Intent intent, int requestCode) {

        // Any exception, such as ActivityNotFoundException when nothing handles the action, is
        // logged at verbose level and swallowed.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.v("============= safeStartActivityForResult(): exception" , e);
        }

        return false;
    }
	
	/**
	 * Safe start activity
	 * @param activity Reference to the activity
	 * @param intent Intent action
	 * @return Always false
	 */
	public static boolean safeStartActivity(final Activity activity, Intent intent) {
		// Failures are logged and swallowed here too, and success returns the same false.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Logger.v("============= safeStartActivity(): exception" , e);
		}
		return false;
	}

}
