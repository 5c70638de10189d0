package com.evernote.ui.bubblefield;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field that shows the items already entered (tags, recipients, e-mail addresses) as
 * bubbles before the text being typed. The bubbles wrap into rows inside a scroll view; an optional
 * end bubble follows them. Tapping a bubble (or one of its action views) reports the item to the
 * {@link BubbleActionListener}; tapping the end bubble reports a null item.
 *
 * @param <T> type of the items; each bubble shows the item's toString().
 */
public class BubbleField<T> extends FrameLayout {

    /**
     * Told when a bubble, one of its action views or the end bubble (item null) is tapped.
     */
    public interface BubbleActionListener<T> {
        void onAction(T item, View view);
    }

    /**
     * An item that decorates its own bubble, e.g. with an avatar.
     */
    public interface BubbleItem {
        void onPrepareBubble(View bubble);
    }

    public final StretchScrollView mScrollView;
    public final WrapLayout mWrapLayout;
    public final AutoCompleteTextView mTextView;

    public List<T> mItems = new ArrayList<>();
    public BubbleActionListener<T> mActionListener;
    /** Ids of views inside a bubble that report taps; the whole bubble reports them too. */
    public final List<Integer> mActionViewIds = new ArrayList<>();
    @LayoutRes
    public int mBubbleLayoutResource;
    @LayoutRes
    public int mEndBubbleLayoutResource;
    public View mEndBubble;
    public boolean mShowEndBubble;

    public BubbleField(Context context) {
        this(context, null);
    }

    public BubbleField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScrollView = new StretchScrollView(context);
        mWrapLayout = new WrapLayout(context);
        mTextView = new AutoCompleteTextView(context);
        mTextView.setMinWidth(dp(80));
        mTextView.setThreshold(1);
        mScrollView.addView(mWrapLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        update();
    }

    public int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The list is kept, not copied: callers change it and then call {@link #update()}.
     */
    public void setItems(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
        update();
    }

    /**
     * Rebuilds the bubbles from the items, followed by the end bubble when shown, then the text.
     */
    public void update() {
        mWrapLayout.removeAllViews();
        float spacing = dp(4);
        for (T item : mItems) {
            mWrapLayout.addView(createBubble(item), bubbleParams(spacing));
        }
        if (mShowEndBubble && mEndBubble != null) {
            mWrapLayout.addView(mEndBubble, bubbleParams(spacing));
        }
        mWrapLayout.addView(mTextView, bubbleParams(0));
    }

    /**
     * Rebuilds the bubbles as {@link #update()} does; with focusText the text being typed then
     * takes the focus.
     */
    public void update(boolean focusText) {
        update();
        if (focusText) {
            mTextView.requestFocus();
        }
    }

    public WrapLayout.LayoutParams bubbleParams(float spacing) {
        return new WrapLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                spacing, spacing);
    }

    public View createBubble(final T item) {
        View bubble;
        if (mBubbleLayoutResource != 0) {
            bubble = LayoutInflater.from(getContext()).inflate(mBubbleLayoutResource, mWrapLayout, false);
        } else {
            TextView text = new TextView(getContext());
            text.setPadding(dp(8), dp(4), dp(8), dp(4));
            bubble = text;
        }
        TextView label = findTextView(bubble);
        if (label != null) {
            label.setText(String.valueOf(item));
        }
        if (item instanceof BubbleItem) {
            ((BubbleItem) item).onPrepareBubble(bubble);
        }
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onAction(item, v);
                }
            }
        };
        bubble.setOnClickListener(listener);
        for (int id : mActionViewIds) {
            View actionView = bubble.findViewById(id);
            if (actionView != null) {
                actionView.setOnClickListener(listener);
            }
        }
        return bubble;
    }

    /** The view itself when it is a TextView, else its first TextView in depth-first order. */
    public static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setActionListener(BubbleActionListener<T> listener) {
        mActionListener = listener;
    }

    public void addActionViewId(int id) {
        mActionViewIds.add(id);
    }

    public void setBubbleLayoutResource(@LayoutRes int layoutResource) {
        mBubbleLayoutResource = layoutResource;
        update();
    }

    /**
     * Sets the layout of the bubble shown after the items while {@link #setShowEndBubble} is on.
     */
    public void setEndBubble(@LayoutRes int layoutResource) {
        mEndBubbleLayoutResource = layoutResource;
        mEndBubble = LayoutInflater.from(getContext()).inflate(layoutResource, mWrapLayout, false);
        mEndBubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onAction(null, v);
                }
            }
        });
        update();
    }

    public void setShowEndBubble(boolean show) {
        if (mShowEndBubble != show) {
            mShowEndBubble = show;
            update();
        }
    }

    public boolean isShowingEndBubble() {
        return mShowEndBubble && mEndBubble != null;
    }

    public AutoCompleteTextView getTextView() {
        return mTextView;
    }

    public StretchScrollView getScrollView() {
        return mScrollView;
    }

    public Editable getText() {
        return mTextView.getText();
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setTextHint(String hint) {
        mTextView.setHint(hint);
    }

    public CharSequence getTextHint() {
        return mTextView.getHint();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mTextView.addTextChangedListener(watcher);
    }

    public void setOnKeyListener(OnKeyListener listener) {
        mTextView.setOnKeyListener(listener);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mTextView.setOnEditorActionListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mTextView.setOnItemClickListener(listener);
    }

    public <A extends ListAdapter & Filterable> void setAdapter(A adapter) {
        mTextView.setAdapter(adapter);
    }

    public void setImeOptions(int imeOptions) {
        mTextView.setImeOptions(imeOptions);
    }

    /**
     * Makes the text an e-mail address entry, without suggestions (the field of e-mail invitees).
     */
    public void setInputType() {
        mTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
}
