/*
 * Gives subclasses a dialog-style activity whose content is a layout with an optional title,
 * message and up to two buttons. Subclasses fill in mLayoutId, the text fields and the click
 * listeners, then call initViews, which inflates the layout and binds or hides each part. onCreate
 * does not call initViews itself. Touches that land outside the dialog's visible rectangle close
 * the activity, and every resume reports login information for the current account through
 * EDAMUsage.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchInterceptor;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.EDAMUsage;
import com.obnevio.everconnection.R;

public abstract class CustomDialogActivity extends LockableActivity implements TouchInterceptor{

    public static final String TAG = "CustomDialogActivity";
    public static final Logger LOGGER = Logger.getLogger(CustomDialogActivity.class);

    public int mLayoutId = R.layout.custom_dialog_layout;
    public String mTitleText = null;
    public String mMessageText = null;
    public String mPositiveText = null;
    public String mNegativeText = null;

    public View.OnClickListener mPositiveClickListener = null;
    public View.OnClickListener mNegativeClickListener = null;

    public InterceptableRelativeLayout mBaseLayout = null;
    public ViewGroup mDialog = null;
    public TextView mTitle = null;
    public TextView mMessage = null;
    public Button mPositiveButton = null;
    public Button mNegativeButton = null;
    
    /**
     * Reads the m*Text and m*ClickListener fields at call time, so they must be set before this
     * runs. Setting them later has no effect until initViews is called again.
     */
    public void initViews(){
        setContentView(mLayoutId);
        
        // The base layout must exist and be an InterceptableRelativeLayout, otherwise the cast or
        // the next call fails. Registering this activity as interceptor is what routes touches to
        // onInterceptTouchEvent.
        mBaseLayout = (InterceptableRelativeLayout)findViewById(R.id.base_layout);
        mBaseLayout.setTouchInterceptor(this);
        mDialog = (ViewGroup)findViewById(R.id.date_picker_dialog);
        
        // A null or empty title hides the title, its surrounding layout and its divider. Each
        // lookup is null-checked, so layouts without these views still work.
        if(!TextUtils.isEmpty(mTitleText)){
            mTitle = (TextView)findViewById(com.radaee.R.id.title);
            mTitle.setText(mTitleText);
        } else {
            View titleLayout = findViewById(R.id.title_layout);
            if(titleLayout != null){
                titleLayout.setVisibility(View.GONE);
            }
            View title = findViewById(com.radaee.R.id.title);
            if(title != null){
                title.setVisibility(View.GONE);
            }
            View titleDivider = findViewById(R.id.title_divider);
            if(titleDivider != null){
                titleDivider.setVisibility(View.GONE);
            }
        }
        
        // An empty message leaves the message view as the layout defines it; it is neither filled
        // nor hidden.
        if(!TextUtils.isEmpty(mMessageText)){
            mMessage = (TextView)findViewById(com.radaee.R.id.message);
            mMessage.setText(mMessageText);
        }
        
        mPositiveButton = (Button)findViewById(R.id.positiveButton);
        // A button is shown only when its text is non-empty; the listener may be null, in which
        // case the button has no click action.
        if(mPositiveButton != null){
            if(!TextUtils.isEmpty(mPositiveText)){
                mPositiveButton.setVisibility(View.VISIBLE);
                mPositiveButton.setText(mPositiveText);
                mPositiveButton.setOnClickListener(mPositiveClickListener);
            } else {
                mPositiveButton.setVisibility(View.GONE);
            }
        }
        
        mNegativeButton = (Button)findViewById(R.id.negativeButton);
        if(mNegativeButton != null){
            if(!TextUtils.isEmpty(mNegativeText)){
                mNegativeButton.setVisibility(View.VISIBLE);
                mNegativeButton.setText(mNegativeText);
                mNegativeButton.setOnClickListener(mNegativeClickListener);
            } else {
                mNegativeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // mDialog is assigned only in initViews, so a touch arriving before initViews has run
        // would find it null. For example, with the dialog rect at (100,200)-(500,600), a touch at
        // (50,300) is outside and finishes the activity, while one at (300,400) leaves it open.
        Rect rect = new Rect();
        mDialog.getGlobalVisibleRect(rect);
        boolean isOnDialog = rect.contains((int)ev.getX(), (int)ev.getY());
        Logger.v("touch is on dialog? ="+isOnDialog);
        if(!isOnDialog){
            finish();
        }
        
        // Returning false never consumes the event, so touches inside the dialog still reach its
        // buttons.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        EDAMUsage.getInstance().loginInfoEvent(getAccount());
    }
    
}
