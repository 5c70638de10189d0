/*
 * Shows an array of strings as a comma-separated list that fits the view's width, with a ", ...+n"
 * suffix counting the omitted strings. Strings are placed shortest first by measured width, not in
 * array order. The text is recomputed on setStrings and whenever the width changes. If nothing
 * fits, it falls back to the single string or the count.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.evernote.android.arch.log.compat.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("all")
public class StringListTextView extends AppCompatTextView {

    public static final Logger LOGGER = Logger.getLogger("StringListTextView");

    /**
     * Skips recomputation when only the height changes.
     */
    public int mLastWidth;
    public String[] mStrings;

    public StringListTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StringListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StringListTextView(Context context) {
        super(context);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && w != mLastWidth) {
            mLastWidth = w;
            refreshText();
        }
    }

    public final void refreshText() {
        if (mStrings == null) {
            return;
        }

        final int fullWidth = getWidth();
        if (fullWidth == 0 && getLayoutParams() != null && getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            /* fullWidth == 0 can happen if the measurement
             * hasn't occurred yet. If that's the case, ignore
             * the width unless wrap_content is already used.
             * In which case use the fullWidth before text had
             * a chance to set the size of the view outside
             * of the allowable width.
             */
            return;
        }

        Paint paint = getPaint();
        Rect r = new Rect();

        // The suffix is measured with the total count, the largest it can show, e.g. ", ...+12"
        // for 12 strings, so its room is always reserved.
        String plusMore = ", ...+" + mStrings.length;
        paint.getTextBounds(plusMore, 0, plusMore.length(), r);
        int moreWidth = r.width();

        if (moreWidth > fullWidth) {
            /* not enough room even to fit the ...+n, so just
             * return something small.
             */
            setTooSmallString();
            postInvalidate();
            return;
        }

        StringBuilder sb = new StringBuilder();
        StringLayoutResult curResult = tryToFitNames(sb, moreWidth);
        if (curResult.usedStrings < mStrings.length) {
            sb.setLength(0);
            curResult = tryToFitNames(sb, moreWidth);
        }

        // Drops a trailing separator, e.g. "Ann, Bob, " becomes "Ann, Bob". An empty builder gives
        // -1 versus -2 and is left alone.
        if (sb.lastIndexOf(", ") == sb.length() - 2 && sb.length() - 2 >= 0) {
            sb.setLength(sb.length() - 2);
        }

        if (curResult.usedStrings == 0) {
            /* was not able to fit even one string with just short form */
            setTooSmallString();
            postInvalidate();
            return;
        }

        // For example, 5 strings of which 3 fit gives ", ...+2".
        if (curResult.usedStrings != mStrings.length) {
            int numOmitted = mStrings.length - curResult.usedStrings;
            sb.append(", ...+");
            sb.append(numOmitted);
        }

        setText(sb.toString());
        // Layout is requested in a posted Runnable so it runs after the current pass.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                invalidate();
                requestLayout();
            }
        };
        post(runnable);
    }

    public void setStrings(String[] strings) {
        mStrings = strings;
        refreshText();
    }

    public final void setTooSmallString() {
        // One string is shown as itself; otherwise the count is shown, e.g. "5".
        if (mStrings.length == 1) {
            setText(mStrings[0]);
        } else {
            setText(Integer.toString(mStrings.length));
        }
    }

    /**
     * Measures every string and groups them in a TreeMap keyed by width, so iteration runs from
     * narrowest to widest. Strings of equal width keep array order. Widths are summed starting
     * from the reserved suffix width.
     */
    public final StringLayoutResult tryToFitNames(StringBuilder sb, int moreWidth) {
        Rect r = new Rect();
        Paint paint = getPaint();

        int fullWidth = getWidth();

        paint.getTextBounds(", ", 0, 2, r);
        int seperatorWidth = r.width();

        paint.getTextBounds(" ", 0, 1, r);
        int spaceWidth = r.width();

        StringLayoutResult result = new StringLayoutResult();
        result.cumulativeWidth = moreWidth;

        /* Determine the size of each string */

        HashMap<String, Integer> sizes = new HashMap<String, Integer>();
        TreeMap<Integer, List<String>> ordering = new TreeMap<Integer, List<String>>();

        for (String s : mStrings) {
            paint.getTextBounds(s, 0, s.length(), r);
            sizes.put(s, r.width());

            List<String> ss = ordering.get(r.width());
            if (ss == null) {
                ss = new ArrayList<String>();
            }

            ss.add(s);
            ordering.put(r.width(), ss);
        }

        result.usedStrings = 0;

        Iterator<Map.Entry<Integer, List<String>>> entries = ordering.entrySet().iterator();

        done: while (entries.hasNext()) {

            Map.Entry<Integer, List<String>> entry = entries.next();

            Integer value = entry.getKey();
            List<String> strings = entry.getValue();

            for (int i = 0; i != strings.size(); ++i) {

                String candidate = strings.get(i);

                int addedWidth;

                // i is the index within one equal-width group, compared against the whole array
                // length. With 3 strings of different widths, each group has i = 0, so each string
                // is charged its width plus the separator.
                if (i != 0 && i == mStrings.length - 1) {
                    addedWidth = value + spaceWidth;
                } else if (mStrings.length != 1 && i != mStrings.length - 2) {
                    addedWidth = value + seperatorWidth;
                } else {
                    addedWidth = value;
                }

                boolean added = false;

                // The total must stay strictly below the view width.
                if (result.cumulativeWidth + addedWidth < fullWidth) {
                    result.cumulativeWidth += addedWidth;
                    added = true;
                }

                if (!added) {
                    // The first string that does not fit ends both loops, since every later group
                    // is at least as wide.
                    break done;
                }

                if (i != 0 && i == mStrings.length - 1) {
                    sb.append(candidate);
                } else {
                    /* add an earlier string */
                    sb.append(candidate);
                    // A single string gets no separator.
                    if (mStrings.length != 1) {
                        sb.append(", ");
                    }
                }

                result.usedStrings++;
            }

        }

        return result;
    }

    /**
     * Holds how many strings fit and their total width including the suffix. The private
     * constructor means only this class creates it.
     */
    public static class StringLayoutResult {
        public int usedStrings;
        public int cumulativeWidth;

        private StringLayoutResult() {
        }
    }
}
