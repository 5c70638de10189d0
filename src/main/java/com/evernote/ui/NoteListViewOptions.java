package com.evernote.ui;

import android.content.Context;

import com.evernote.util.BitMaskUtil;
import com.obnevio.everconnection.R;

/**
 * Bit flags for note list lines: TEXT = 2, IMAGES = 4, TAGS = 8, SIZE = 16. Bit 0 is not used.
 */
public final class NoteListViewOptions
{
    public static final int OPTION_SHOW_IMAGES = 1 << 2;

    public static final int OPTION_SHOW_TEXT = 1 << 1;

    public static final int OPTION_SHOW_TAGS = 1 << 3;

    public static final int OPTION_SHOW_SIZE = 1 << 4;

    public static final int DEFAULT_VIEW_OPTIONS = OPTION_SHOW_IMAGES | OPTION_SHOW_TEXT;

    /**
     * Matched by index to the first three entries of OPTION_FLAGS. SIZE has no label, so both
     * arrays must keep the same order.
     */
    public static final int[] OPTION_FLAG_WIDGET_STRING_RES_IDS = new int[] {
            R.string.widget_view_options_images,
            R.string.widget_view_options_tag,
            R.string.widget_view_options_text
    };

    public static final int[] OPTION_FLAGS = new int[] {
            OPTION_SHOW_IMAGES,
            OPTION_SHOW_TAGS,
            OPTION_SHOW_TEXT,
            OPTION_SHOW_SIZE
    };

    public static String getWidgetDisplayString(Context context,
            int options)
    {
        int enabledOptionCount = 0;
        int[] enabledOptionStrings = new int[OPTION_FLAG_WIDGET_STRING_RES_IDS.length];
        // Stops at the shorter array, so at most three labels are collected and SIZE is never
        // counted.
        for (int i = 0; i < OPTION_FLAGS.length && i < OPTION_FLAG_WIDGET_STRING_RES_IDS.length; i++)
        {
            if ((OPTION_FLAGS[i] & options) > 0)
            {
                enabledOptionStrings[enabledOptionCount] = OPTION_FLAG_WIDGET_STRING_RES_IDS[i];
                enabledOptionCount++;
            }
        }
        // Unused slots get R.string.empty so the format always receives three arguments.
        for (int i = enabledOptionCount; i < enabledOptionStrings.length; i++)
        {
            enabledOptionStrings[i] = R.string.empty;
        }
        int verbiage = R.string.widget_view_options_zero;
        // Example: options 6 (IMAGES | TEXT) gives count 2 and labels [images, text, empty],
        // formatted with the "two" string.
        switch (enabledOptionCount)
        {
            case 0:
                verbiage = R.string.widget_view_options_zero;
                break;
            case 1:
                verbiage = R.string.widget_view_options_one;
                break;
            case 2:
                verbiage = R.string.widget_view_options_two;
                break;
            case 3:
                verbiage = R.string.widget_view_options_three;
                break;
        }
        return context.getString(verbiage,
                context.getString(enabledOptionStrings[0]),
                context.getString(enabledOptionStrings[1]),
                context.getString(enabledOptionStrings[2]));

    }

    public static String printOptions(int options, boolean forceDisableSize)
    {
        return "tags = " + isShowTag(options) + "; image = " + isShowImage(options) + "; text = " +
                isShowText(options) + "; size = " + isShowSize(options, forceDisableSize);
    }

    /**
     * Toggles the OPTION_SHOW_SIZE bit to off
     */
    public static int toggleSizeOff(int options)
    {
        return BitMaskUtil.removeFlags(options, OPTION_SHOW_SIZE);
    }

    /**
     * Toggles the OPTION_SHOW_SIZE bit to on
     */
    public static int toggleSizeOn(int options)
    {
        return BitMaskUtil.addFlags(options, OPTION_SHOW_SIZE);
    }

    /**
     * Checks whether the given option bitmask is empty of note lines
     */
    public static boolean isEmpty(int options)
    {
        // True only when no bit from TEXT upward is set, so 0 and 1 are empty. SIZE alone (16)
        // counts as not empty, and any negative value counts as empty.
        return options < NoteListViewOptions.OPTION_SHOW_TEXT;
    }

    /**
     * True if the image line should be shown, false otherwise.
     */
    public static boolean isShowImage(int option)
    {
        return (option & OPTION_SHOW_IMAGES) == OPTION_SHOW_IMAGES;
    }

    /**
     * Whether the sizes should be shown, this option can be forced to disabled
     * @param options A bitmask with the desired options
     * @param forcedDisabled Force the sizes to not be shown, even if the options wants it.
     * @return True if the size should be shown. False if {@code forcedDisabled == true}, or
     *   if the option is not present.
     */
    public static boolean isShowSize(int options, boolean forcedDisabled)
    {
        // forcedDisabled wins over the bit.
        return (options & OPTION_SHOW_SIZE) == OPTION_SHOW_SIZE && !forcedDisabled;
    }

    /**
     * True if the tag line should be shown, false otherwise.
     */
    public static boolean isShowTag(int option)
    {
        return (option & OPTION_SHOW_TAGS) == OPTION_SHOW_TAGS;
    }

    /**
     * True if the text line should be shown, false otherwise.
     */
    public static boolean isShowText(int option)
    {
        return (option & OPTION_SHOW_TEXT) == OPTION_SHOW_TEXT;
    }
}
