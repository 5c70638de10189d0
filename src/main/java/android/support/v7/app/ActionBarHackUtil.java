/*
 * Tears down a leftover action-mode view by reflection, puts a stub back where it was, and builds
 * a copy of such a stub. cleanupActionMode finds a field named mDelegate on the activity, then
 * mActionModeView on that delegate. It kills that view's mode and inserts the given stub at the
 * view's former child index. copyStub inflates a fresh stub carrying over an existing stub's ids,
 * layout params and layout resource. Failures are logged, not thrown.
 */
package android.support.v7.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ViewStubCompat;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.everconnection.R;

import java.lang.reflect.Field;

public class ActionBarHackUtil {
	public static final Logger LOGGER = Logger.getLogger(BetterFragmentActivity.class);
	public static void cleanupActionMode(BetterFragmentActivity act, ViewStubCompat stub) {
		try {
			Class<?> clazz = act.getClass();
			Field mDelegate = null;
			// Searches from the runtime class upward and stops before FragmentActivity, so the
			// first subclass declaring mDelegate wins.
			while (clazz != androidx.fragment.app.FragmentActivity.class) {
				LOGGER.info("trying get get access to mDelegate class: " + clazz);
				try {
					mDelegate = clazz.getDeclaredField("mDelegate");
					break;
				}
				catch (Exception e) {
					clazz = clazz.getSuperclass();
				}
			}
			
			Object delegate = null;
			if (mDelegate != null) {
				// Makes the reflective read work even when the field is not public.
				mDelegate.setAccessible(true);
				delegate = mDelegate.get(act);
			}

			
			if (delegate != null) {
				clazz = delegate.getClass();
				Field mActionModeViewField = null;
				// Same upward search on the delegate's class, stopping before AppCompatDelegate
				// itself.
				while (clazz != androidx.appcompat.app.AppCompatDelegate.class) {
					LOGGER.info("trying get get access to mActionModeView class: " + clazz);
					try {
						mActionModeViewField = clazz.getDeclaredField("mActionModeView");
						break;
					}
					catch (Exception e) {
						clazz = clazz.getSuperclass();
					}
				}
				
				ActionBarContextView mActionModeView = null;
				if (mActionModeViewField != null) {
					mActionModeViewField.setAccessible(true);
					mActionModeView = (ActionBarContextView) mActionModeViewField.get(delegate);
				}

				if (mActionModeView != null) {
					// Kill the action mode and put the stub back at the position the action mode view had in its parent.
					ViewGroup parent = (ViewGroup) mActionModeView.getParent();
					mActionModeView.killMode();
					if (parent != null) {
						int count = parent.getChildCount();
						int i;
						// Leaves i at the view's index; if it is absent, i equals count and the
						// stub is appended. Example: view at index 1 of 3 children, so the stub
						// goes in at index 1.
						for (i = 0; i < count; i++) {
							View child = parent.getChildAt(i);
							if (child == mActionModeView) {
								break;
							}
						}
						parent.removeView(mActionModeView);

						parent.addView(stub, i);
					}
				}
				
				// Clear the delegate's reference to the action mode view
				mActionModeViewField.set(delegate, null);
			}
		}
		catch (Exception e) {
			LOGGER.error("Error trying to reset action mode", e);
		}
	}

	public static ViewStubCompat copyStub(Activity context, ViewStubCompat viewStubCompat) {
		try {
			// A null root with attach false leaves the stub parentless, which addView later needs.
			ViewStubCompat stub = (ViewStubCompat) context.getLayoutInflater().inflate(R.layout.actionmode_view_stub, null, false);
			stub.setInflatedId(viewStubCompat.getInflatedId());
			stub.setId(viewStubCompat.getId());
			stub.setLayoutParams(viewStubCompat.getLayoutParams());
			stub.setLayoutResource(viewStubCompat.getLayoutResource());
			return stub;
		}
		catch (Exception e) {
			LOGGER.error("Couldn't make a copy of the actionbar actionmode stub", e);
			// Callers receive null on failure and must check before use.
			return null;
		}
	}
}
