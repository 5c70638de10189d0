/*
 * Soft-keyboard helpers: a height check on a view against its root, show and hide requests posted
 * to the view with a delay, and an immediate hide.
 */
package com.evernote.eninkcontrol.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KbdHelper {

    /**
     * Compares the root view's height with this view's height in pixels: a root of 1920 and a view
     * of 1200 differ by 720, which gives true, while a gap of 100 or less gives false.
     */
    public static boolean hasRoomForKeyboard(View root) {
        int heightDiff = root.getRootView().getHeight() - root.getHeight();
        return (heightDiff > 100);
    }

    // Shows the soft keyboard after a short delay
    public static void showKbd(final Context ctx, final View view) {
        // The Runnable runs on the view's UI thread about 10 ms later and uses the view's window
        // token as it is at that moment.
        view.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, 1);
            }
        }, 10);
    }

    // Hides the soft keyboard after a short delay
    public static void hideKbd(final Context ctx, final View view) {
        view.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, 100);
    }

    /**
     * Does the same hide as hideKbd but without posting, so the request is made during the current
     * call.
     */
    public static void hideKbdNow(final Context ctx, final View view) {
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
