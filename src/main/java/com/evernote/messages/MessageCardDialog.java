/*
 * Shows a MessageCard as the content of a Dialog. The constructor registers the dialog with the
 * card so that the card's dismiss control can close it. onCreate inflates a holder layout, builds
 * the card view into its root, and replaces the card's background with a dialog background.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AppAccountInfo;
import com.obnevio.everconnection.R;

/**
 * Dialog that renders a MessageCard instead of a traditional layout.
 * The card's dismiss control closes this dialog when the card has no underlying message.
 */

public class MessageCardDialog extends Dialog {
    public ViewGroup mRoot;
    public AppAccountInfo mAccountInfo;
    public MessageCard mMessageCard;
    public Activity mActivity;

    public MessageCardDialog(Activity activity, AppAccountInfo accountInfo, MessageCard messageCard) {
        super(activity, R.style.MessageCardDialog);
        mMessageCard = messageCard;
        // The card reads mDialog only when its dismiss control is clicked, so the link just has to
        // exist before the user can click.
        mMessageCard.setDialog(this);

        mActivity = activity;
        mAccountInfo = accountInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_card_dialog_card_holder);
        mRoot = (ViewGroup) findViewById(R.id.root);
        // Passing mRoot as the parent gives the view its layout params. getView also resets the
        // background to message_card_bg, so the dialog background must be set after this call.
        View messageCardView = mMessageCard.getView(mActivity, mAccountInfo, mRoot);
        mRoot.addView(messageCardView);

        messageCardView.setBackgroundResource(com.obnevio.album.R.drawable.dialog_material_background);
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
