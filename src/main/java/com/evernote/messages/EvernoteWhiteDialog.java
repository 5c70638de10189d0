/*
 * A dialog that inflates its own layout lazily and exposes a title, a message, an optional custom
 * content view and two buttons as text views. The overridden findViewById inflates the layout on
 * first use, so setters such as setTitle, setMessage or setPositiveButton work even before the
 * dialog is created. onCreate then installs that same root as the content view. If custom content
 * was supplied, it takes the place of the message. setMainLayoutId only has an effect if it is
 * called before anything triggers inflation, because inflation runs only while mRoot is null.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnevio.everconnection.R;

/**
 * This dialog would be added white color
 */
public class EvernoteWhiteDialog extends Dialog {


    public Activity mActivity;
    public ViewGroup mRoot;
    /**
     * Layout inflated by inflateLayout; setMainLayoutId replaces it, but only before the first
     * inflation.
     */
    public int mLayoutId = R.layout.white_dialog;
    public TextView mTitle;
    public TextView mMessage;
    public TextView mPositiveButton;
    public TextView mNegativeButton;
    public View mCustomContent;
    public ViewGroup mCustomContentContainer;

    public EvernoteWhiteDialog(Activity activity) {
        super(activity, R.style.MessageCardDialog);
        mActivity = activity;
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Lazy inflation. inflateLayout itself calls this method, but it assigns mRoot before its
        // lookups, so the recursion stops after one level.
        if (mRoot == null) {
            inflateLayout();
        }

        if (mRoot.getId() == id) {
            //noinspection unchecked
            return (T) mRoot;
        }

        // Custom content is searched before the root, so an id that exists in both resolves to the
        // view inside the custom content.
        if (mCustomContent != null) {
            View v = mCustomContent.findViewById(id);
            if (v != null) {
                //noinspection unchecked
                return (T) v;
            }
        }

        return mRoot.findViewById(id);
    }

    public TextView getMessageView() {
        return findViewById(com.radaee.R.id.message);
    }

    public TextView getNegativeButton() {
        return findViewById(R.id.negative_button);
    }

    public TextView getPositiveButton() {
        return findViewById(R.id.positive_button);
    }


    public TextView getTitleView() {
        return findViewById(com.radaee.R.id.title);
    }


    public final ViewGroup inflateLayout() {
        // Inflated without a parent, because onCreate later makes it the dialog's content view.
        // mRoot must be assigned before the lookups below, since each of them goes back through
        // findViewById.
        mRoot = (ViewGroup) mActivity.getLayoutInflater().inflate(mLayoutId, null, false);
        mTitle = findViewById(com.radaee.R.id.title);
        mMessage = findViewById(com.radaee.R.id.message);
        mCustomContentContainer = findViewById(R.id.custom_content_container);
        mPositiveButton = findViewById(R.id.positive_button);
        mNegativeButton = findViewById(R.id.negative_button);

        return mRoot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mRoot == null) {
            inflateLayout();
        }

        setContentView(mRoot);

        if (mCustomContent != null) {
            // Attaches the custom view only if it has no parent yet; when setCustomContent ran
            // after inflation, the view is already inside the container and is not added twice.
            if (mCustomContent.getParent() == null && mRoot != null) {
                mCustomContentContainer.removeAllViews();
                mCustomContentContainer.addView(mCustomContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            //hide message
            mMessage.setVisibility(View.GONE);
            mCustomContentContainer.setVisibility(View.VISIBLE);

        } else {
            mMessage.setVisibility(View.VISIBLE);
            mCustomContentContainer.setVisibility(View.GONE);

        }
    }

    public void setCustomContent(View customContent) {
        this.mCustomContent = customContent;
        // If the layout already exists, the view is attached now; otherwise onCreate attaches it
        // after inflating.
        if (mRoot != null) {
            mCustomContentContainer.removeAllViews();
            mCustomContentContainer.addView(customContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setMainLayoutId(int layoutId) {
        mLayoutId = layoutId;
    }

    public void setMessage(CharSequence message) {
        getMessageView().setText(message);
    }

    public TextView setNegativeButton(int textId, View.OnClickListener listener) {

        // Resolves the string resource through the activity and delegates to the CharSequence
        // overload.
        return setNegativeButton(mActivity.getString(textId), listener);
    }

    public TextView setPositiveButton(int textId, View.OnClickListener listener) {

        return setPositiveButton(mActivity.getString(textId), listener);
    }

    @Override
    public void setTitle(CharSequence title) {
        getTitleView().setText(title);
    }

    public void setMessage(int textId) {
        setMessage(mActivity.getString(textId));
    }

    public TextView setNegativeButton(CharSequence title, View.OnClickListener listener) {
        TextView btn = getNegativeButton();
        btn.setText(title);
        btn.setOnClickListener(listener);
        // Buttons become visible only once they are configured. The button is returned so the
        // caller can adjust it further.
        btn.setVisibility(View.VISIBLE);
        return btn;
    }

    public TextView setPositiveButton(CharSequence title, View.OnClickListener listener) {
        TextView btn = getPositiveButton();
        btn.setText(title);
        btn.setOnClickListener(listener);
        btn.setVisibility(View.VISIBLE);
        return btn;
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(mActivity.getString(titleId));
    }
}
