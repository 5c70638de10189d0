/*
 * Reads and writes plain text on the system clipboard through the application context, catching
 * every exception so callers never see one.
 */
package com.evernote.publicinterface;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemService;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class Utils {

    public static final Logger LOGGER = Logger.getLogger("Utils");

    /**
     * Returns only the text of the first item of the primary clip, or null when there is no clip,
     * the clip is empty, or the lookup fails, in which case the failure is logged.
     */
    public static CharSequence getClipBoard() {
        CharSequence data = null;
        Context context = Evernote.getEvernoteApplicationContext();
        try {
            ClipboardManager COPY_BOARD = SystemService.clipboardManager(context);
            if (COPY_BOARD.hasPrimaryClip()) {
                ClipData clip = COPY_BOARD.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    data = clip.getItemAt(0).getText();
                }
            }
        } catch (Exception e) {
            LOGGER.error("getClipBoard", e);
        }
        return data;
    }

    /**
     * Replaces the primary clip with an unlabelled plain-text clip. The success toast depends on
     * showToast, but on any failure the error toast appears regardless of that flag.
     */
    public static void setClipBoard(CharSequence text, boolean showToast) {
        Context context = Evernote.getEvernoteApplicationContext();
        try {
            SystemService.clipboardManager(context).setPrimaryClip(ClipData.newPlainText(null, text));
            LOGGER.debug("copied to clipboard");
            if (showToast) {
                ToastUtils.showToast(R.string.clipboard_copy_success, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_SHORT);
        }
    }
}
