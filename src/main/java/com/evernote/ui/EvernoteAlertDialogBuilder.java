/*
 * Alert dialog builder that inflates the alert_dialog_holo layout as the dialog's view and writes
 * the title, message, icon, divider and custom panel straight into that layout. When built with
 * customButtons, the layout's own button row is shown. setNegativeButton and setNeutralButton then
 * do nothing, and setPositiveButton only sets the label. Callers reach these buttons through the
 * getters, which also make them visible. In the default mode, buttons go to the platform builder
 * as usual. show() hides the top panel when the title is empty.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.radaee.R;

/**
 * A "build together" of alert dialog builder and its looks, with the option of adding custom buttons
 * Adds the ability to change button text color as needed
 */
@Deprecated
public class EvernoteAlertDialogBuilder extends AlertDialog.Builder {
    /**
     * Fixed by the constructor; picks between the layout's own buttons and the platform buttons in
     * every button method.
     */
    public boolean mCustomButtons = false;
    
    public View mDialogView = null;
    
    /**
     * Only set when customButtons is true; otherwise these stay null and the button getters fail
     * on them.
     */
    public Button mPositiveButton = null;
    public Button mNegativeButton = null;
    public Button mNeutralButton = null;
    /**
     * Found in the inflated layout through com.radaee.R ids, while the button and divider ids come
     * from com.obnevio.everconnection.R.
     */
    public TextView mTitle = null;
    public TextView mMessage = null;
    public ImageView mIcon = null;
    
    public View mDivider = null;
    
    public EvernoteAlertDialogBuilder(Context context) {
        this(context, false);
    }
    
    public EvernoteAlertDialogBuilder(Context context, boolean customButtons) {
        super(context);
        mDialogView = View.inflate(context, com.obnevio.everconnection.R.layout.alert_dialog_holo, null);
        // The inflated layout is the dialog's whole content view, which is why the setters below
        // write into it and not into the platform slots.
        setView(mDialogView);
        
        mCustomButtons = customButtons;
        if (mCustomButtons) {
            mDialogView.findViewById(com.obnevio.everconnection.R.id.customButtonsLayout).setVisibility(View.VISIBLE);
            mPositiveButton = (Button) mDialogView.findViewById(com.obnevio.everconnection.R.id.positiveButton);
            mNeutralButton = (Button) mDialogView.findViewById(com.obnevio.everconnection.R.id.neutralButton);
            mNegativeButton = (Button) mDialogView.findViewById(com.obnevio.everconnection.R.id.negativeButton);
        }
        
        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        mMessage = (TextView) mDialogView.findViewById(R.id.message);
        mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
        mDivider = mDialogView.findViewById(com.obnevio.everconnection.R.id.titleDivider);
    }

    public View getDialogView() {
        return mDialogView;
    }
    
    public Button getNegativeButton() {
        // Making the button visible is a side effect of getting it; a button never fetched stays
        // as the layout leaves it.
        mNegativeButton.setVisibility(View.VISIBLE);
        return mNegativeButton;
    }

    public Button getNeutralButton() {
        mNeutralButton.setVisibility(View.VISIBLE);
        return mNeutralButton;
    }

    public Button getPositiveButton() {
        mPositiveButton.setVisibility(View.VISIBLE);
        return mPositiveButton;
    }
    
    public EvernoteAlertDialogBuilder setCustomButtonColor(int color) {
        // Does nothing in the default mode, because the platform buttons are not held here.
        if (mCustomButtons) {
            mPositiveButton.setTextColor(color);
            mNegativeButton.setTextColor(color);
            mNeutralButton.setTextColor(color);
        }
        
        return this;
    }
    
    public EvernoteAlertDialogBuilder setCustomView(int id, Context context) {
        // Inflated with no parent, then added through the View overload.
        View customView = View.inflate(context, id, null);
        return setCustomView(customView);
    }

    public EvernoteAlertDialogBuilder setCustomView(View customView) {
        // Null hides the custom panel. Otherwise the view is added to the FrameLayout, so each
        // call adds one more child.
        View panel = mDialogView.findViewById(R.id.customPanel);
        if (customView == null) {
            panel.setVisibility(View.GONE);
        }
        else {
            ((FrameLayout) panel).addView(customView);
        }
        return this;
    }
    
    public EvernoteAlertDialogBuilder setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
        return this;
    }

    @Override
    public EvernoteAlertDialogBuilder setIcon(int iconId) {
        mIcon.setImageResource(iconId);
        return this;
    }
    
    @Override
    public EvernoteAlertDialogBuilder setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }
    
    @Override
    public EvernoteAlertDialogBuilder setMessage(CharSequence message) {
        // A null or empty message leaves the message view and content panel as they are. The
        // content panel is made visible only if the layout has one.
        if (!TextUtils.isEmpty(message)) {
            mMessage.setText(message);
            mMessage.setVisibility(View.VISIBLE);
            View contentPanel = mDialogView.findViewById(R.id.contentPanel);
            if (contentPanel != null) {
                contentPanel.setVisibility(View.VISIBLE);
            }
        }

        return this;
    }
    @Override
    public EvernoteAlertDialogBuilder setMessage(int id) {
        // Resolves the text and goes through the CharSequence overload, so the empty-message rule
        // holds here too.
        setMessage(getContext().getText(id));
        return this;
    }
    
    @Override
    public EvernoteAlertDialogBuilder setNegativeButton(CharSequence message, DialogInterface.OnClickListener listener) {
        // In custom mode the label and listener are not used; callers set up getNegativeButton()
        // directly.
        if (!mCustomButtons) {
            super.setNegativeButton(message, listener);
        }
        
        return this;
    }

    @Override
    public EvernoteAlertDialogBuilder setNegativeButton(int id, DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getText(id), listener);
        return this;
    }

    @Override
    public EvernoteAlertDialogBuilder setNeutralButton(CharSequence message, DialogInterface.OnClickListener listener) {
        if (!mCustomButtons) {
            super.setNeutralButton(message, listener);
        }

        return this;
    }
    @Override
    public EvernoteAlertDialogBuilder setNeutralButton(int id, DialogInterface.OnClickListener listener) {
        setNeutralButton(getContext().getText(id), listener);
        return this;
    }
    @Override
    public EvernoteAlertDialogBuilder setPositiveButton(CharSequence message, DialogInterface.OnClickListener listener) {
        // In custom mode only the label goes on the layout's positive button, and the listener is
        // not attached here. Click handling must be set through getPositiveButton().
        if (!mCustomButtons) {
            super.setPositiveButton(message, listener);
        } else {
            ((Button) mDialogView.findViewById(com.obnevio.everconnection.R.id.positiveButton)).setText(message);
        }

        return this;
    }
    @Override
    public EvernoteAlertDialogBuilder setPositiveButton(int id, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getText(id), listener);
        return this;
    }
    @Override
    public EvernoteAlertDialogBuilder setTitle(CharSequence title) {
        // Sets the text even when it is empty; show() decides whether the top panel stays.
        mTitle.setText(title);
        return this;
    }
    @Override
    public EvernoteAlertDialogBuilder setTitle(int id) {
        setTitle(getContext().getText(id));
        return this;
    }
    
    public EvernoteAlertDialogBuilder setTitleColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }
    
    @Override
    public AlertDialog show() {
        // When the title text equals "", the whole top panel is hidden before the dialog is
        // created and shown.
        if (mTitle.getText().equals("")) {
            mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }
        
        return super.show();
    }
}
