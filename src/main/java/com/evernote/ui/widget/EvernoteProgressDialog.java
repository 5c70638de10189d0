/*
 * Shows a themed alert dialog whose content is an inflated layout holding a repeating animated
 * spinner and a message line. A message given before the dialog is created is held in mMessage and
 * applied in onCreate; once the view exists, setMessage writes straight to it.
 */
package com.evernote.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnevio.everconnection.R;

public class EvernoteProgressDialog
  extends AlertDialog {

  public CharSequence mMessage;
  public TextView mMessageView;
  public Context mContext;

  public EvernoteProgressDialog(Context context) {
    super(context, R.style.Theme_ProgressDialog);
    mContext = context;

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    View view = LayoutInflater.from(mContext).inflate(R.layout.en_progress, null);
    mMessageView = (TextView) view.findViewById(R.id.message);

    MaterialProgressSpinner progress = (MaterialProgressSpinner) view.findViewById(R.id.en_progress_spinner);
    progress.setRepeat(true);
    progress.startAnimating();

    // The custom view is set before super.onCreate, which builds the dialog content around it.
    setView(view);

    if (mMessage != null) {
      mMessageView.setText(mMessage);
    }

    super.onCreate(savedInstanceState);
  }

  @Override
  public void setMessage(CharSequence message) {
    if (mMessageView != null) {
      mMessageView.setText(message);
    } else {
      mMessage = message;
    }
  }

}
