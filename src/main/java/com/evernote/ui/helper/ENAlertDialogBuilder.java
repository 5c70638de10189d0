package com.evernote.ui.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.android.font.EvernoteFont;
import com.obnevio.everconnection.R;

/**
 * This builder class applies the Lollipop styling to the alert dialogs it creates.
 */
public class ENAlertDialogBuilder extends AlertDialog.Builder {

  /**
   * List of IDs for any buttons that get created automatically in the dialog window.  These IDs
   * don't change depending on the contents of the dialog.
   */
  @IdRes
  public static int[] dialogButtonViewIds = new int[]{
      android.R.id.button1,
      android.R.id.button2,
      android.R.id.button3
  };

  public DialogInterface.OnShowListener mUserListener;

  public ENAlertDialogBuilder(Context context) {
    super(context);
  }

  public ENAlertDialogBuilder(Context context, int themeResId) {
    super(context, themeResId);
  }

  /**
   * The builder's show listener does the styling each time the dialog is shown. A listener passed
   * to setOnShowListener is kept apart and called after the styling, so it never replaces it.
   */
  @Override
  public @NonNull AlertDialog create() {
    final AlertDialog alertDialog = super.create();
    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

      @Override
      public void onShow(DialogInterface dialog) {
        styleLollipopDialog(alertDialog);
        if (mUserListener != null) {
          mUserListener.onShow(dialog);
        }
      }

    });
    return alertDialog;
  }

  /**
   * Read when the dialog is shown, so a listener set after create() still applies to dialogs this
   * builder already made.
   */
  public void setOnShowListener(DialogInterface.OnShowListener listener) {
    mUserListener = listener;
  }

  /**
   * Apply the Lollipop style to the component views of the dialog window: the title font and
   * the button and message text colors.
   */
  public void styleLollipopDialog(AlertDialog dialog) {
    Resources res = dialog.getContext().getResources();

    // For the title
    int titleDividerId = res.getIdentifier("android:id/alertTitle", null, null);
    // getIdentifier returns 0 when the id does not exist; then the title keeps its default font.
    if (titleDividerId != 0) {
      View v = dialog.findViewById(titleDividerId);
      if (v instanceof TextView) {

        Context appContext = Evernote.getEvernoteApplicationContext();
        Typeface robotoReg = EvernoteFont.ROBOTO_REGULAR.getTypeface(appContext);
        ((TextView) v).setTypeface(robotoReg);
      }
    }

    // For button text
    int colorGreen = res.getColor(R.color.new_evernote_green);

    // Buttons a dialog does not have come back null and fail the instanceof check, so they are
    // skipped.
    for (int dialogButtonViewId : dialogButtonViewIds) {
      View v = dialog.findViewById(dialogButtonViewId);
      if (v instanceof Button) {
        Button b = (Button) v;
        b.setTextColor(colorGreen);
      }
    }

    // For message text
    int colorGrey = res.getColor(R.color.en_text_grey);
    View messageTextView = dialog.findViewById(android.R.id.message);
    if (messageTextView instanceof TextView) {
      ((TextView) messageTextView).setTextColor(colorGrey);
    }
  }

}
