/*
 * Builds dialogs and dialog builders for the UI: a borderless tooltip at fixed offsets, a
 * full-screen two-option picker that reports through OnItemClickListener, a processing
 * ProgressDialog, and AlertDialog builders that pad their content views horizontally. It also
 * enables or disables AlertDialog buttons with matching text colors. Each factory method returns
 * its dialog without showing it.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

public class DialogUtil {

    /**
     * Inflates tool_tip_dialog and puts the string into its title view. The window has no title
     * bar, a transparent frame and no dimming, so only the dark tooltip background shows.
     */
    public static Dialog createBackToWorkChatToolTipDialog(Context context, int strResId) {
        View layout = SystemService.layoutInflater(context).inflate(R.layout.tool_tip_dialog, null);
        TextView textView = layout.findViewById(com.radaee.R.id.title);
        textView.setText(strResId);
        layout.setBackgroundResource(R.drawable.bg_tooltip_dark_gray);
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // requestWindowFeature must come before setContentView, because the framework throws if a
        // feature is requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, taken from
        // dimension resources.
        wlmp.gravity = Gravity.LEFT | Gravity.TOP;
        wlmp.x = context.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_x);
        wlmp.y = context.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_y);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Each option view calls the listener when it is non-null and then dismisses the dialog, so a
     * null listener still closes it.
     */
    public static Dialog createPenKitDialog(final Context context, final OnItemClickListener listener) {
        View layout = SystemService.layoutInflater(context).inflate(R.layout.penkit_select_dialog, null);
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // setLayout runs after setContentView so the window fills its parent in both directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        layout.findViewById(R.id.tv_handwriting_obnevio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onObneVioClick();
                }
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.tv_handwriting_penkit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPenKitClick();
                }
                dialog.dismiss();
            }
        });


        return dialog;
    }

    /**
     * Callbacks for the two choices offered by createPenKitDialog.
     */
    public interface OnItemClickListener {
        void onObneVioClick();
        void onPenKitClick();
    }

    public interface OnItemLanguageClickListener {
        void onSichuanClick();
        void onCEClick();
        void onENClick();
        void onCNClick();
        void onYueyuClick();
    }

    public interface OnItemNoteStyleClickListener {
        void onTextStyleClick();
        void onTimeStyleClick();
    }

    /**
     * Horizontal paddings in pixels, converted through Utils.convertToPx once when the class is
     * initialized; L_PADDING is used on Lollipop and later.
     */
    public static final int NON_L_PADDING = Utils.convertToPx(12); //px
    public static final int L_PADDING = Utils.convertToPx(20); //px

    /**
     * finishOnCancel only applies when cancelable is true, and cancelling then also finishes the
     * activity.
     */
    public static ProgressDialog createProgressDialog(final Activity activity, boolean cancelable,
                                                      boolean finishOnCancel) {
        ProgressDialog mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(activity.getString(R.string.processing));
        mProgressDialog.setCancelable(cancelable);
        if (cancelable && finishOnCancel) {
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        return mProgressDialog;
    }

    /**
     * A null dialog or a missing button makes this a no-op; enabled buttons turn green and
     * disabled ones grey.
     */
    public static void enableAlertDialogButton(AlertDialog dialog, int whichButton, boolean enable) {
        if (dialog != null) {
            Button button = dialog.getButton(whichButton);
            if (button != null) {
                button.setEnabled(enable);
                if (enable) {
                    button.setTextColor(button.getResources().getColor(R.color.en_enabled_green));
                } else {
                    button.setTextColor(button.getResources().getColor(R.color.en_disabled_grey));
                }
            }
        }
    }

    public static android.app.AlertDialog.Builder getAlertDialogBuilder(Context context) {
        return new android.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
            @NonNull
            @Override
            public android.app.AlertDialog.Builder setView(View view) {
                // Replaces the view's padding with horizontal padding only, setting top and bottom
                // to zero; for example, on Lollipop and later each side gets L_PADDING.
                if (SystemUtils.isLollipopOrGreater()) {
                    view.setPadding(L_PADDING, 0, L_PADDING, 0);
                } else {
                    view.setPadding(NON_L_PADDING, 0, NON_L_PADDING, 0);
                }
                return super.setView(view);
            }
        };
    }

    /**
     * Returns an ENAlertDialogBuilder themed with FitsSystemWindowsFalse that pads the views set on it.
     */
    public static ENAlertDialogBuilder getENAlertDialogBuilder(Context context) {
        return new ENAlertDialogBuilder(new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse)) {
            @NonNull
            @Override
            public AlertDialog.Builder setView(View view) {
                // Always uses L_PADDING whatever the platform level, unlike getAlertDialogBuilder.
                view.setPadding(L_PADDING, 0, L_PADDING, 0);
                return super.setView(view);
            }
        };
    }

}
