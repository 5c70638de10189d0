/*
 * A bar that shows a title and edit controls and forwards clicks to a listener. Either edit view
 * triggers onEditClicked, and the title triggers onTitleClicked. The host sets the listener, and
 * the bar drops it when it leaves the window. setWriteable and setNotWritable switch the edit
 * views on and off.
 */
package com.evernote.markup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnevio.everconnection.R;

public class ReadModeBar extends FrameLayout implements View.OnClickListener {
    public TextView mTitleView;
    public ReadModeBarListener mListener;
    public View mEdit;
    public View mEditText;


    public ReadModeBar(Context context) {
        super(context);
        init();
    }

    public ReadModeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadModeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        // Inflating with this as the root attaches the layout to the bar, so the returned view is
        // the bar itself and the lookups search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.markup_save_edit_bar, this);
        mEdit = view.findViewById(R.id.edit);
        mTitleView = (TextView) view.findViewById(com.radaee.R.id.title);
        mEditText = view.findViewById(R.id.edit_text);
        mEdit.setOnClickListener(this);
        mTitleView.setOnClickListener(this);
        mEditText.setOnClickListener(this);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setListener(ReadModeBarListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v == mEdit || v == mEditText) {
            mListener.onEditClicked();
        } else {
            mListener.onTitleClicked();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mListener != null) {
            // Clearing the listener drops the reference to the host. After the bar is reattached,
            // setListener must be called again before clicks are forwarded.
            mListener = null;
        }
    }

    public void setNotWritable() {
        // INVISIBLE, unlike GONE, keeps the space the edit views take up in the layout.
        mEdit.setVisibility(View.INVISIBLE);
        mEditText.setVisibility(View.INVISIBLE);
    }

    public void setWriteable() {
        mEdit.setVisibility(View.VISIBLE);
        mEditText.setVisibility(View.VISIBLE);
    }

    public interface ReadModeBarListener {
        void onEditClicked();

        void onTitleClicked();
    }
}
