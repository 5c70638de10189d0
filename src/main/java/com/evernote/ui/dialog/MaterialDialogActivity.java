/*
 * Provides a base for material-style dialog activities, in which subclasses fill a shared layout
 * through setter methods. onCreate calls initViews, which inflates getLayoutId() only once,
 * guarded by mBaseLayout being non-null. Every text setter goes through setViewText, which first
 * calls initViews, then fills the view and makes it visible. Outside touches and the back key both
 * lead to dismiss, which reports the subclass's Messages.Dialog to MessageManager as DISMISSED
 * when there is one, then finishes the activity.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchInterceptor;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.widget.EvernoteTextAppearanceSpan;
import com.evernote.util.TextUtil;
import com.radaee.R;

/**
 * Base dialog with title, message it bottom alignment, 2 buttons with material theme
 */
public abstract class MaterialDialogActivity extends LockableActivity implements TouchInterceptor {

    public static final Logger LOGGER = Logger.getLogger(MaterialDialogActivity.class);
    
    public InterceptableRelativeLayout mBaseLayout = null;
    public ViewGroup mDialog = null;
    public ScrollView mScrollView = null;
    
    public abstract Messages.Dialog getDialog();

    public int getLayoutId() {
        return com.obnevio.everconnection.R.layout.material_dialog_layout;
    }

    /**
     * The non-null mBaseLayout check makes repeated calls cheap no-ops, which is why setters can
     * call this freely. Only resetUI clears that guard to force a fresh setContentView.
     */
    public void initViews() {
        if (mBaseLayout != null) {
            return;
        }

        setContentView(getLayoutId());

        mBaseLayout = (InterceptableRelativeLayout) findViewById(com.obnevio.everconnection.R.id.base_layout);
        mBaseLayout.setTouchInterceptor(this);
        mDialog = (ViewGroup) findViewById(com.obnevio.everconnection.R.id.date_picker_dialog);
        mScrollView = (ScrollView) findViewById(com.obnevio.everconnection.R.id.scroll_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
    
    /**
     * Touch events come from the base layout's interceptor hook. Returning false lets touches
     * inside the dialog continue to its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        mDialog.getGlobalVisibleRect(rect);
        if (!rect.contains((int)ev.getX(), (int)ev.getY())) {
            dismiss();
        }
        return false;
    }
    
    @Override
    public void onBackPressed() {
        dismiss();
    }
    
    /**
     * getDialog may return null, and then nothing is reported; the activity still finishes either
     * way.
     */
    public void dismiss() {
        Messages.Dialog dialog = getDialog();
        if (dialog != null) {
            MessageManager.getInstance().dialogDismissed(dialog, Messages.State.DISMISSED);
        }

        finish();
    }

    /**
     * Rebuilds the layout from scratch so no earlier title, message or buttons remain, then shows
     * a generic error with a single OK button. That button calls finish directly, so unlike
     * dismiss it does not report a DISMISSED state.
     */
    public void handleUnknownError() {
        resetUI();
        setTitleText(com.obnevio.everconnection.R.string.sorry);
        setMessageText(com.obnevio.everconnection.R.string.unknown_error);
        setPositiveButton(com.obnevio.everconnection.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class DefaultDismissOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Clearing both fields defeats the guard in initViews, so the layout is inflated again and
     * every view reference, including mScrollView, is reassigned from the new content.
     */
    public void resetUI() {
        mBaseLayout = null;
        mDialog = null;

        initViews();
    }

    public void setPadding(int padding) {
        // The argument is converted with Utils.convertToPx, and the same value is applied to all
        // four sides of the scroll view.
        int pad = Utils.convertToPx(padding);
        mScrollView.setPadding(pad, pad, pad, pad);
    }

    /**
     * Casts the found view to TextView, so viewId must name a TextView or a subclass such as
     * Button. The view is also made visible, since layout parts can start hidden.
     */
    public View setViewText(int viewId, CharSequence text) {
        initViews();
        View view = findViewById(viewId);
        ((TextView)view).setText(text);
        view.setVisibility(View.VISIBLE);

        return view;
    }

    public TextView setTitleText(CharSequence text) {
        return (TextView)setViewText(R.id.title, text);
    }

    public TextView setTitleText(int titleResId) {
        return setTitleText(getString(titleResId));
    }

    public TextView setMessageText(CharSequence text, boolean autoLinkForEnApi) {
        TextView messageTextView = (TextView)setViewText(R.id.message, text);
        // LinkMovementMethod makes clickable spans in the text respond to taps; without it, links
        // render but do nothing.
        if (autoLinkForEnApi) {
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return messageTextView;
    }

    public TextView setMessageText(CharSequence text) {
        return setMessageText(text, false);
    }

    public TextView setMessageText(String text, int highLightResId, EvernoteTextAppearanceSpan hightlightColorSpan, EvernoteTextAppearanceSpan noHightlightColorSpan) {
            String highlightText = getString(highLightResId);
            // Highlighting applies only when both the text and the highlight string are non-empty;
            // otherwise the plain text is set unchanged.
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(highlightText)) {
                CharSequence spannable = TextUtil.getSpannableStringHighlighting(text, highlightText, hightlightColorSpan, noHightlightColorSpan);
                return setMessageText(spannable);
            } else {
                return setMessageText(text);
            }
    }

    public TextView setMessageText(int strResId, int highLightResId, EvernoteTextAppearanceSpan hightlightColorSpan, EvernoteTextAppearanceSpan noHightlightColorSpan) {
        String text = getString(strResId);
        return setMessageText(text, highLightResId, hightlightColorSpan, noHightlightColorSpan);
    }

    public TextView setMessageText(int strResId) {
        return setMessageText(getString(strResId));
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener onClickListener) {
        // setViewText fills and shows the button, then a second lookup attaches the listener,
        // which may be a DefaultDismissOnClickListener for plain dismissal.
        setViewText(com.obnevio.everconnection.R.id.negative_button, text);
        findViewById(com.obnevio.everconnection.R.id.negative_button).setOnClickListener(onClickListener);
    }

    public void setNegativeButton(int strResId, View.OnClickListener onClickListener) {
        setNegativeButton(getString(strResId), onClickListener);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener onClickListener) {
        setViewText(com.obnevio.everconnection.R.id.positive_button, text);
        findViewById(com.obnevio.everconnection.R.id.positive_button).setOnClickListener(onClickListener);
    }

    public void setPositiveButton(int strResId, View.OnClickListener onClickListener) {
        setPositiveButton(getString(strResId), onClickListener);
    }
    
    public TextView getMessageTextView() {
        return (TextView)findViewById(R.id.message);
    }

}
