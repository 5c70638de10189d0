package com.evernote.note.composer.richtext;

import android.text.Spannable;

import com.evernote.android.arch.log.compat.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks, per span type, which span object is active at the cursor or selection, and adds or
 * removes spans through the registered factories.
 */
public class SpanManager {
    public static final Logger LOGGER = Logger.getLogger("SpanManager");

    /**
     * These constants key both mSupportedSpans and mEnabledSpans.
     */
    public static final int SPAN_BOLD       = 1;
    public static final int SPAN_ITALICS    = 2;
    public static final int SPAN_UNDERLINE  = 3;
    public static final int SPAN_BULLET     = 4;
    public static final int SPAN_TODO       = 5;
    public static final int SPAN_HIGHLIGHT  = 6;

    public Map<Integer, EvernoteSpanFactory> mSupportedSpans;
    public Map<Integer, Object>              mEnabledSpans;

    public SpanManager() {
        mSupportedSpans = new HashMap<>(4);
        mEnabledSpans = new HashMap<>(4);
    }

    public void setSupported(EvernoteSpanFactory factory, int spanType) {
        mSupportedSpans.put(spanType, factory);
    }

    public void removedSupported(Object arg, int spanType) {
        mSupportedSpans.remove(spanType);
    }

    public int getSpanStart(Spannable spannable, int spanType) {
        int start = -1;
        try {
            // Returns -1 if the lookup throws; the error is only logged.
            start = spannable.getSpanStart(mEnabledSpans.get(spanType));
        } catch (Exception e) {
            LOGGER.error("getSpanStart::error=" + e, e);
        }
        return start;
    }

    public int getSpanEnd(Spannable spannable, int spanType) {
        int end = -1;
        try {
            end = spannable.getSpanEnd(mEnabledSpans.get(spanType));
        } catch (Exception e) {
            LOGGER.error("getSpanEnd::error=" + e, e);
        }
        return end;
    }

    /*
    * For supported span types, checks if a span encloses the given range and marks it as enabled
    * */
    public void resetSpans(Spannable spannable, int spanStart, int anchor) {
        try {
            // order the range
            if (spanStart > anchor) {
                // A selection made backwards has its anchor before the cursor; the swap makes
                // spanStart the smaller value.
                int temp = spanStart;
                spanStart = anchor;
                anchor = temp;
            }
            // clear stale spans
            mEnabledSpans.clear();

            // reset
            for (Map.Entry<Integer, EvernoteSpanFactory> spanFactoryPair : mSupportedSpans.entrySet()) {
                Object span = spanFactoryPair.getValue().findExistingSpans(spannable, spanStart, anchor);
                if (span != null) {
                    mEnabledSpans.put(spanFactoryPair.getKey(), span);
                }
            }
        } catch (Exception ex) {
            // If a factory throws, the types handled before it stay enabled.
            LOGGER.error("resetSpans::error=" + ex, ex);
        }
    }

    /*
    * Marks the span type as enabled if an existing span of that type covers the range
    * */
    public void findExistingSpan(int spanType, Spannable spannable, int spanStart, int spanEnd) {
        // Only adds an entry and never removes one; an unsupported type throws inside the try and
        // is only logged.
        try {
            EvernoteSpanFactory spanFactory = mSupportedSpans.get(spanType);
            Object span = spanFactory.findExistingSpans(spannable, spanStart, spanEnd);
            if (span != null) {
                mEnabledSpans.put(spanType, span);
            }
        } catch (Exception ex) {
            LOGGER.error("findExistingSpan::error=" + ex, ex);
        }
    }

    /*
    * Checks if a span of the given type is currently enabled
    * */
    public boolean isSpanEnabled(int spanType) {
        return mEnabledSpans.containsKey(spanType);
    }

    /*
    * Takes a range or a point(spanStart == spanEnd)
    * <p> Start a span of a specified type.
    * @param spanType: Span type
    * @param spannable: The actual span to add a span into
    * @param spanStart: Start position to begin spanning
    * @param spanEnd: End position to end end spanning
    * */
    public void startSpan(int spanType, Spannable spannable, int spanStart, int spanEnd) {
        startSpan(spanType, spannable, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /*
    * <p> Starts a span through the factory of the given type and marks it as enabled.
    * @param spanType: type of span
    * @param spannable: Spannable to add the span to
    * @param spanStart: Start position of span
    * @param spanEnd: End position of the span
    * @param flags: See Spannable Flags
    * */
    public void startSpan(int spanType, Spannable spannable, int spanStart, int spanEnd, int flags) {
        try {
            EvernoteSpanFactory spanFactory = mSupportedSpans.get(spanType);
            Object enabledSpan = spanFactory.startSpan(spannable, spanStart, spanEnd, flags);
            if (enabledSpan != null) {
                // Replaces any earlier entry for this type without removing that span from the
                // text.
                mEnabledSpans.put(spanType, enabledSpan);
            }
        } catch (Exception ex) {
            LOGGER.error("startSpan::error=" + ex, ex);
        }
    }

    /*
    * End a span of the specified type. The span is removed and, unless spanEnd is -1,
    * started again from its old start up to spanEnd.
    * @param spanType: The span type to end
    * @param spannable: Spannable to remove the span
    * @param spanEnd: End point of the span, -1 to only remove it
    */
    public void endSpan(int spanType, Spannable spannable, int spanEnd) {
        try {
            Object span = mEnabledSpans.get(spanType);
            if (span != null) {
                int newSpanStart = -1;
                if (spanEnd != -1) {
                    // Read before removeSpan, because a span removed from the text no longer has a
                    // start.
                    newSpanStart = spannable.getSpanStart(span);
                }
                spannable.removeSpan(span);

                // No empty span is recreated. For example, a span over 5..12 ended at 9 becomes
                // 5..9.
                if (spanEnd != -1 && newSpanStart != spanEnd) {
                    // Exclusive on both ends, so text typed after spanEnd no longer joins the
                    // span.
                    startSpan(spanType, spannable, newSpanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Runs after startSpan so the recreated span is not left marked enabled.
                mEnabledSpans.remove(spanType);
            }
        } catch (Exception ex) {
            LOGGER.error("endSpan::error=" + ex, ex);
        }
    }

    /*
    * Remove span from specified spannable
    *
    * @param spannable: Spannable to remove the span from
    * @param spanStart: Span start
    * @param spanEnd: Span end
    * @param spanType
    */
    public void removeSpan(Spannable spannable, int spanStart, int spanEnd, int spanType) {
        try {
            // spanStart and spanEnd are not used, and the map entry for this type is kept.
            spannable.removeSpan(mEnabledSpans.get(spanType));
        } catch (Exception ex) {
            LOGGER.error("removeSpan::error=" + ex, ex);
        }
    }

    /*
    * Remove span, but only if enabled
    *
    * @param spannable: Spannable to remove the span from
    * @param spanType: Integer specifying the span type
    */
    public void removeSpan(int spanType, Spannable spannable) {
        try {
            Object span = mEnabledSpans.get(spanType);
            if (span != null) {
                spannable.removeSpan(span);
                mEnabledSpans.remove(spanType);
            }
        } catch (Exception ex) {
            LOGGER.error("removeSpan::error=" + ex, ex);
        }
    }

    /*
    * Clears all spans in the enabled spans map, without affecting the rich text composer's text,
    * that is: maps only
    */
    public void clearAllOpenSpans() {
        // Spans already in the text stay where they are.
        mEnabledSpans.clear();
    }

    /*
    * Initialize a toolbar view
    * */
    public void initToolbar(ToolbarManager toolbarView) {
        // Only bold, italics, underline and highlight are shown on the toolbar.
        toolbarView.mBtnBold.setActivated(isSpanEnabled(SpanManager.SPAN_BOLD));
        toolbarView.mBtnItalics.setActivated(isSpanEnabled(SpanManager.SPAN_ITALICS));
        toolbarView.mBtnUnderline.setActivated(isSpanEnabled(SpanManager.SPAN_UNDERLINE));
        toolbarView.mBtnHighlight.setActivated(isSpanEnabled(SpanManager.SPAN_HIGHLIGHT));
    }
}
