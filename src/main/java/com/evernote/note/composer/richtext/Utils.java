/*
 * Static helpers for styled text in the rich-text composer, working on Android Spannable text.
 * Query methods collect StyleSpan, UnderlineSpan and BackgroundColorSpan objects over a range and
 * keep only the bold or italic style spans. They then pass those spans to
 * checkEntireSelectionCoveredBySpans, and getStylingFlagsForSelection packs the results into the
 * FLAG_SPAN_* bits. Removal methods strip one span type from a range and re-add the parts lying
 * outside it through setSpan. Other helpers test span kinds, find newlines, check for blank text
 * and log spans for debugging.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.evernote.android.arch.log.compat.Logger;

import java.util.ArrayList;

public class Utils {

  /**
   * Each flag is a distinct bit, so getStylingFlagsForSelection can OR them together. For example,
   * italic plus underline gives 0x01 | 0x08 = 0x09.
   */
  public static final int FLAG_SPAN_ITALIC = 0x01;
  public static final int FLAG_SPAN_BOLD = 0x02;
  public static final int FLAG_SPAN_HIGHLIGHTING = 0x04;
  public static final int FLAG_SPAN_UNDERLINE = 0x08;

  public static final Logger LOGGER = Logger.getLogger("Utils");

  /**
   * A reversed range (start > end) is dropped without setting anything. An empty range (start ==
   * end) is still passed to Spannable.setSpan.
   */
  public static void setSpan(Spannable spannableEditable, Object span, int start, int end, int flags) {
    if (start > end) {
      return;
    }
    spannableEditable.setSpan(span, start, end, flags);
  }

  /**
   * Removes every StyleSpan (bold and italic alike) and every UnderlineSpan that starts at or
   * after spanStart, then deletes the text from spanStart to the end. Spans that start earlier are
   * kept. Any exception is logged and the argument is returned, possibly with spans already
   * removed. That includes the ClassCastException thrown when the argument is not an Editable.
   */
  public static Spannable deleteTextFromSpan(Spannable spannableEditable, final int spanStart) {
    try {
      /*
       * Before deleting the text, remove the style and underline spans
       * starting inside it
       */
      int spannableEditableLength = spannableEditable.length();
      StyleSpan[] boldSpans = spannableEditable.getSpans(spanStart, spannableEditableLength,
          StyleSpan.class);
      if (boldSpans != null && boldSpans.length > 0) {
        for (StyleSpan span : boldSpans) {
          // Spans found by getSpans may start before spanStart and only overlap the tail, so this
          // start check keeps those earlier spans.
          if (spannableEditable.getSpanStart(span) >= spanStart) {
            spannableEditable.removeSpan(span);
          }
        }
      }

      UnderlineSpan[] underlineSpans = spannableEditable.getSpans(spanStart, spannableEditableLength,
          UnderlineSpan.class);
      if (underlineSpans != null && underlineSpans.length > 0) {
        for (UnderlineSpan span : underlineSpans) {
          if (spannableEditable.getSpanStart(span) >= spanStart) {
            spannableEditable.removeSpan(span);
          }
        }
      }
      // Spans are cleared first and the text deleted afterwards. The assignment keeps the Editable
      // returned by delete as the result.
      spannableEditable = ((Editable) spannableEditable).delete(spanStart, spannableEditable.length());
    } catch (Exception e) {
      LOGGER.debug("deleteTextFromSpan()" + e.toString(), e);
    }
    return spannableEditable;

  }

  /**
   * True when getSpans reports at least one EvernoteReadOnlySpan for the range spanStart..spanEnd.
   */
  public static boolean isInReadOnlySpan(Spannable spannableEditable, final int spanStart,
      final int spanEnd) {
    EvernoteReadOnlySpan spans[] = spannableEditable.getSpans(spanStart, spanEnd, EvernoteReadOnlySpan.class);
    return (spans != null && spans.length > 0) ? true : false;
  }

  public static int findLastNewlinePosition(Spannable spannable, int startPosition) {
    // Searches backwards from startPosition, which is inclusive. It returns -1 when no newline
    // lies at or before that index.
    return spannable.toString().lastIndexOf('\n', startPosition);
  }

  public static StyleSpan[] getItalicSpansForSelection(Spannable spannableEditable,
      final int selectionStart, final int selectionEnd) {
    final StyleSpan italicSpans[] = spannableEditable.getSpans(selectionStart, selectionEnd,
        StyleSpan.class);
    return extractItalicSpansFromArray(italicSpans);
  }

  /**
   * Copies only the ITALIC style spans into a new array. A null input yields an empty array rather
   * than null.
   */
  public static StyleSpan[] extractItalicSpansFromArray(final StyleSpan srcArray[]) {
    final ArrayList<StyleSpan> spanArrayList = new ArrayList<StyleSpan>();
    if (srcArray != null) {
      for (StyleSpan span : srcArray) {
        if (isItalicStyleSpan(span)) {
          spanArrayList.add(span);
        }
      }
    }
    return spanArrayList.toArray(new StyleSpan[spanArrayList.size()]);
  }

  public static boolean isItalicStyleSpan(final StyleSpan span) {
    // Only the exact ITALIC style matches, so a BOLD_ITALIC span counts as neither italic nor bold
    // here.
    return (span.getStyle() == Typeface.ITALIC) ? true : false;
  }

  public static StyleSpan[] getBoldSpansForSelection(Spannable spannableEditable,
      final int selectionStart, final int selectionEnd) {
    final StyleSpan boldSpans[] = spannableEditable.getSpans(selectionStart, selectionEnd,
        StyleSpan.class);
    return extractBoldSpansFromArray(boldSpans);
  }

  /**
   * Works like extractItalicSpansFromArray but keeps BOLD spans.
   */
  public static StyleSpan[] extractBoldSpansFromArray(final StyleSpan srcArray[]) {
    final ArrayList<StyleSpan> spanArrayList = new ArrayList<StyleSpan>();
    for (StyleSpan span : srcArray) {
      if (isBoldStyleSpan(span)) {
        spanArrayList.add(span);
      }
    }
    return spanArrayList.toArray(new StyleSpan[spanArrayList.size()]);
  }

  public static boolean isBoldStyleSpan(final StyleSpan span) {
    return (span.getStyle() == Typeface.BOLD) ? true : false;
  }

  /**
   * Each style's flag is set only when spans of that kind cover the whole selection, not just part
   * of it. Underline is the only check that skips spans carrying SPAN_COMPOSING, such as spans
   * created by the input method while a word is being typed.
   */
  public static int getStylingFlagsForSelection(Spannable spannableEditable, final int selStart,
      final int selEnd) {
    int flags = 0;
    final StyleSpan italicSpans[] = getItalicSpansForSelection(spannableEditable, selStart, selEnd);
    if (checkEntireSelectionCoveredBySpans(spannableEditable, selStart, selEnd, italicSpans, false)) {
      flags |= FLAG_SPAN_ITALIC;
    }
    final StyleSpan boldSpans[] = getBoldSpansForSelection(spannableEditable, selStart, selEnd);
    if (checkEntireSelectionCoveredBySpans(spannableEditable, selStart, selEnd, boldSpans, false)) {
      flags |= FLAG_SPAN_BOLD;
    }
    final UnderlineSpan underlineSpans[] = spannableEditable.getSpans(selStart, selEnd, UnderlineSpan.class);
    if (checkEntireSelectionCoveredBySpans(spannableEditable, selStart, selEnd, underlineSpans, true)) {
      flags |= FLAG_SPAN_UNDERLINE;
    }
    final BackgroundColorSpan backgroundColorSpans[] = spannableEditable.getSpans(selStart, selEnd, BackgroundColorSpan.class);
    if (checkEntireSelectionCoveredBySpans(spannableEditable, selStart, selEnd, backgroundColorSpans, false)) {
      flags |= FLAG_SPAN_HIGHLIGHTING;
    }
    return flags;
  }

  /**
   * Debug aid that logs the text, its length and the interval, then each italic or bold StyleSpan
   * with its bounds and flags. Other span types are not logged.
   */
  public static void dumpStylingSpans(final Spannable spannableEditable, final int selStart,
      final int selEnd) {
    spannableEditable.length();
    LOGGER.debug(
        String.format("=========== dumpStylingSpans: text='%s' len=%d interval={%d,%d}",
            spannableEditable.toString(), spannableEditable.length(), selStart, selEnd));
    StyleSpan[] styleSpans = spannableEditable.getSpans(selStart, selEnd, StyleSpan.class);
    for (StyleSpan span : styleSpans) {
      final int spanStart = spannableEditable.getSpanStart(span);
      final int spanEnd = spannableEditable.getSpanEnd(span);
      final int flags = spannableEditable.getSpanFlags(span);
      if (isItalicStyleSpan(span)) {
        LOGGER.debug(String.format("=========== dumpStylingSpans: END =>Italic {%d,%d} flag=%d(0x%X)",
            spanStart, spanEnd, flags, flags));
      } else if (isBoldStyleSpan(span)) {
        LOGGER.debug(String.format("=========== dumpStylingSpans: END =>Bold {%d,%d} flag=%d(0x%X)", spanStart,
            spanEnd, flags, flags));
      }
    }
  }

  /**
   * Only the plain space character counts, so tabs or newlines make it return false. An empty
   * sequence returns true.
   */
  public static boolean isEverythingSpace(final CharSequence string) {
    final int len = string.length();
    for (int i = 0; i < len; i++) {
      if (string.charAt(i) != ' ') {
        return false;
      }
    }
    return true;
  }

  /**
   * Check whether the selection has been completely covered by spans of the given type.
   * 
   * @param regardUnderlineSpanWithComposingFlagAsUnderlined : If true, spans carrying the composing flag
   *                                                         are ignored.
   */
  public static <T> boolean checkEntireSelectionCoveredBySpans(final Spannable spannableEditable,
      final int selStart, final int selEnd, final T[] spans,
      final boolean regardUnderlineSpanWithComposingFlagAsUnderlined) {
    // The result stays false unless coverage is proved, and an empty spans array returns false at
    // once.
    boolean insideSpan = false;
    final int effectiveSelStart;
    final int effectiveSelEnd;
    if (spans.length == 0) {
      return insideSpan;
    }

    // A backward selection (anchor after caret) is normalised so that start <= end.
    if (selStart > selEnd) {
      effectiveSelStart = selEnd;
      effectiveSelEnd = selStart;
    } else {
      effectiveSelStart = selStart;
      effectiveSelEnd = selEnd;
    }

    // For a caret position, one qualifying span is enough. Where a span edge touches the point,
    // the span's inclusive/exclusive flags decide whether it counts. Example: caret at 5 with a
    // bold span 2..5 flagged SPAN_EXCLUSIVE_EXCLUSIVE is skipped, because typing there would not
    // extend the span.
    if (effectiveSelEnd == effectiveSelStart) {
      /*
       * Selection interval is empty (a point). Just check that the
       * point is covered by at least one span
       */
      for (T span : spans) {
        // Do not regard underline spans with composing flag as underlined.
        if (regardUnderlineSpanWithComposingFlagAsUnderlined
            && ((spannableEditable.getSpanFlags(span) & Spannable.SPAN_COMPOSING) == Spannable.SPAN_COMPOSING)) {
          continue;
        }
        final int spanStart = spannableEditable.getSpanStart(span);
        final int spanEnd = spannableEditable.getSpanEnd(span);
        if (spanEnd == effectiveSelEnd) {
          // The span ends at the point: it only covers it when its end is inclusive
          if (((spannableEditable.getSpanFlags(span) & Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) == Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
              || ((spannableEditable.getSpanFlags(span) & Spannable.SPAN_INCLUSIVE_EXCLUSIVE) == Spannable.SPAN_INCLUSIVE_EXCLUSIVE)) {
            continue;
          }
        } else if (spanStart == effectiveSelEnd) {
          // The span starts at the point: it only covers it when its start is inclusive
          if (((spannableEditable.getSpanFlags(span) & Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) == Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
              || ((spannableEditable.getSpanFlags(span) & Spannable.SPAN_EXCLUSIVE_INCLUSIVE) == Spannable.SPAN_EXCLUSIVE_INCLUSIVE)) {
            continue;
          }
        } else if (spanEnd < effectiveSelStart || spanStart > effectiveSelEnd) {
          continue;
        }
        return true;
      }
      return false;
    }
    // For a real range, each selection character has a slot in insideFlagVector. Overlapping spans
    // are counted once per character, and the method returns as soon as every slot is filled.
    // Example: selection 2..6 (selLen 4), span 0..3 fills slot 0, span 3..8 fills slots 1-3, so
    // the count reaches 4 and the method returns true.
    final int selLen = effectiveSelEnd - effectiveSelStart;
    int availableCharsInsideSpans = 0;
    boolean[] insideFlagVector = new boolean[selLen];
    for (T span : spans) {
      // Do not regard underline spans with composing flag as underlined.
      if (regardUnderlineSpanWithComposingFlagAsUnderlined
          && ((spannableEditable.getSpanFlags(span) & Spannable.SPAN_COMPOSING) == Spannable.SPAN_COMPOSING)) {
        continue;
      }
      final int spanStart = spannableEditable.getSpanStart(span);
      final int spanEnd = spannableEditable.getSpanEnd(span);
      // Spans that merely touch the selection pass this test but add nothing, because the clamped
      // interval below is empty.
      if (spanEnd < effectiveSelStart || spanStart > effectiveSelEnd) {
        continue;
      }
      // Clamps the span to the selection; subtracting effectiveSelStart below turns the result
      // into slot indices.
      final int selectionBeginInSpan = Math.max(effectiveSelStart, spanStart);
      final int selectionEndInSpan = Math.min(effectiveSelEnd, spanEnd);
      for (int i = selectionBeginInSpan - effectiveSelStart; i < selectionEndInSpan
          - effectiveSelStart; i++) {
        /*
         * Loop does not run more times than selection length: we would
         * exit the method before that
         */
        if (!insideFlagVector[i]) {
          insideFlagVector[i] = true;
          availableCharsInsideSpans++;
        } // else we pass to the next character: it is already covered!

        if (availableCharsInsideSpans == selLen) {
          return true;
        }
      } // End of test inside a span
    } // End of test for all spans of the same class

    // Reached when some selection character has no covering span.
    return insideSpan;
  }

  /**
   * Only EvernoteHighlightSpan instances count here, while removeAllHighlightSpans acts on any
   * BackgroundColorSpan.
   */
  public static boolean isHighlightingSpan(final Object span) {
    return (span instanceof EvernoteHighlightSpan) ? true : false;
  }

  public static boolean isItalicSpan(final Object span) {
    return (span instanceof StyleSpan) && Utils.isItalicStyleSpan((StyleSpan) span);
  }

  public static boolean isBoldSpan(final Object span) {
    return (span instanceof StyleSpan) && Utils.isBoldStyleSpan((StyleSpan) span);
  }

  public static boolean isUnderlineSpan(final Object span) {
    return (span instanceof UnderlineSpan);
  }

  /**
   * Clears italic, bold, underline and highlight from the range. Each helper keeps the parts of
   * spans lying outside the range.
   */
  public static void removeAllStylingSpans(final Spannable spannableEditable, final int selectionStart,
      final int selectionEnd) {
    removeAllItalicSpans(spannableEditable, selectionStart, selectionEnd);
    removeAllBoldSpans(spannableEditable, selectionStart, selectionEnd);
    removeAllUnderlineSpans(spannableEditable, selectionStart, selectionEnd);
    removeAllHighlightSpans(spannableEditable, selectionStart, selectionEnd);
  }

  /**
   * Each BOLD span touching the range is removed, and any part outside the range is put back as a
   * new span. Example: bold 0..10 with selection 3..5 becomes bold 0..3 (INCLUSIVE_EXCLUSIVE) and
   * 5..10 (EXCLUSIVE_INCLUSIVE). The new flags stop either piece from growing back into the
   * cleared range when text is typed at its edge.
   */
  public static void removeAllBoldSpans(final Spannable spannableEditable, final int selectionStart,
      final int selectionEnd) {
    final StyleSpan[] spans = spannableEditable
        .getSpans(selectionStart, selectionEnd, StyleSpan.class);
    if (spans != null && spans.length > 0) {
      for (StyleSpan span : spans) {
        if (span.getStyle() == Typeface.BOLD) {
          // The bounds must be read before removeSpan, because a removed span no longer reports
          // its start and end.
          final int spanEnd = spannableEditable.getSpanEnd(span);
          final int spanStart = spannableEditable.getSpanStart(span);
          spannableEditable.removeSpan(span);
          if (spanStart < selectionStart) {
            setSpan(spannableEditable, new StyleSpan(Typeface.BOLD), spanStart, selectionStart,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
          }
          if (spanEnd > selectionEnd) {
            setSpan(spannableEditable, new StyleSpan(Typeface.BOLD), selectionEnd, spanEnd,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
          }
        }
      }
    }
  }

  /**
   * Same split-and-restore logic as removeAllBoldSpans, applied to ITALIC spans only.
   */
  public static void removeAllItalicSpans(final Spannable spannableEditable, final int selectionStart,
      final int selectionEnd) {
    final StyleSpan[] spans = spannableEditable
        .getSpans(selectionStart, selectionEnd, StyleSpan.class);
    if (spans != null && spans.length > 0) {
      for (StyleSpan span : spans) {
        if (span.getStyle() == Typeface.ITALIC) {
          final int spanEnd = spannableEditable.getSpanEnd(span);
          final int spanStart = spannableEditable.getSpanStart(span);
          spannableEditable.removeSpan(span);
          if (spanStart < selectionStart) {
            setSpan(spannableEditable, new StyleSpan(Typeface.ITALIC), spanStart, selectionStart,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
          }
          if (spanEnd > selectionEnd) {
            setSpan(spannableEditable, new StyleSpan(Typeface.ITALIC), selectionEnd, spanEnd,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
          }
        }
      }
    }
  }

  /**
   * Remove all underline spans from the span set
   */
  public static void removeAllUnderlineSpans(final Spannable spannableEditable, final int selectionStart,
      final int selectionEnd) {
    // Every UnderlineSpan is handled, including ones carrying SPAN_COMPOSING.
    UnderlineSpan underlineSpans[] = spannableEditable.getSpans(selectionStart, selectionEnd, UnderlineSpan.class);
    if (underlineSpans != null && underlineSpans.length > 0) {
      for (UnderlineSpan span : underlineSpans) {
        final int spanEnd = spannableEditable.getSpanEnd(span);
        final int spanStart = spannableEditable.getSpanStart(span);
        spannableEditable.removeSpan(span);
        if (spanStart < selectionStart) {
          setSpan(spannableEditable, new UnderlineSpan(), spanStart, selectionStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > selectionEnd) {
          setSpan(spannableEditable, new UnderlineSpan(), selectionEnd, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
      }
    }
  }

  /**
   * Remove all highlight spans from the span set
   */
  public static void removeAllHighlightSpans(final Spannable spannableEditable, final int selectionStart,
      final int selectionEnd) {
    // Any BackgroundColorSpan is removed. The outside pieces are recreated through
    // createHighlightSpan() with the default HIGHLIGHT_COLOR, not with the removed span's own
    // color.
    BackgroundColorSpan hiliteSpans[] = spannableEditable.getSpans(selectionStart, selectionEnd, BackgroundColorSpan.class);
    if (hiliteSpans != null && hiliteSpans.length > 0) {
      for (BackgroundColorSpan span : hiliteSpans) {
        final int spanEnd = spannableEditable.getSpanEnd(span);
        final int spanStart = spannableEditable.getSpanStart(span);
        spannableEditable.removeSpan(span);
        if (spanStart < selectionStart) {
          setSpan(spannableEditable, createHighlightSpan(), spanStart, selectionStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (spanEnd > selectionEnd) {
          setSpan(spannableEditable, createHighlightSpan(), selectionEnd, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
      }
    }
  }

  public static EvernoteHighlightSpan createHighlightSpan() {
    return new EvernoteHighlightSpan(EvernoteHighlightSpanFactory.HIGHLIGHT_COLOR);
  }

  public static EvernoteHighlightSpan createHighlightSpan(int color) {
    return new EvernoteHighlightSpan(color);
  }

  /**
   * remove the last new line in CharSequence if this CS contains a new line char at last.
   */
  public static CharSequence removeLastNewline(CharSequence line) {
    // Null and empty input are returned unchanged, which also avoids charAt(-1) below.
    if (TextUtils.isEmpty(line)) {
      return line;
    }

    int index_last = line.length() - 1;

    char last = Character.valueOf(line.charAt(index_last));
    if (last == '\n') {
      // Example: "ab\n" has index_last 2 and becomes "ab". Only one trailing newline is removed.
      return line.subSequence(0, index_last);
    }

    return line;
  }
}
