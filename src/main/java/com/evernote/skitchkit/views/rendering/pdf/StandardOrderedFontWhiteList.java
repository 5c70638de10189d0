package com.evernote.skitchkit.views.rendering.pdf;

import java.util.ArrayList;

/**
 * Enumerates the fonts available on a standard Android device
 */
public class StandardOrderedFontWhiteList extends ArrayList<String> {

    /**
     * Prefix that add() puts in front of every bare file name, so each stored entry is a full
     * path.
     */
    public static final String FONT_DIRECTORY = "/system/fonts/";

    /**
     * Default constructor that fills this ArrayList with font paths.
     */
    public StandardOrderedFontWhiteList() {
        // Runs after the ArrayList constructor, so the overriding add() already works on an empty,
        // ready list.
        addFontsInOrder();
    }

    /**
     * Adds fonts in order from most to least preferred.
     */
    public void addFontsInOrder() {
        // Roboto fonts
        add("Roboto-Regular.ttf");
        add("Roboto-Bold.ttf");
        add("Roboto-Italic.ttf");
        add("Roboto-Condensed.ttf");
        add("Roboto-BoldCondensed.ttf");
        add("Roboto-BoldCondensedItalic.ttf");
        add("Roboto-BoldItalic.ttf");
        add("Roboto-CondensedItalic.ttf");

        // AOSP fonts
        add("DroidSans.ttf");
        add("DroidSans-Bold.ttf");
        add("DroidSansMono.ttf");
        add("DroidSansArmenian.ttf");
        add("DroidSansEthiopic-Bold.ttf");
        add("DroidSansEthiopic-Regular.ttf");
        add("DroidSansGeorgian.ttf");
        add("DroidSansHebrew-Bold.ttf");
        add("DroidSansHebrew-Regular.ttf");
        add("DroidSansJapanese.ttf");
        add("DroidSansThai.ttf");
        add("NanumGothic.ttf");

        // AOSP fallback fonts
        add("DroidSansFallback.ttf");
        add("DroidSansFallbackLegacy.ttf");

        // AOSP serif fonts
        add("DroidSerif-Bold.ttf");
        add("DroidSerif-Italic.ttf");
        add("DroidSerif-BoldItalic.ttf");

        // AOSP Kufi and Naskh fonts
        add("DroidKufi-Regular.ttf");
        add("DroidKufi-Bold.ttf");
        add("DroidNaskh-Regular.ttf");
        add("DroidNaskh-Bold.ttf");

        // Android clock fonts
        add("MTLc3m.ttf");
        add("MTLmr3m.ttf");
        add("AndroidClock.ttf");
        add("AndroidClock_Highlight.ttf");
        add("AndroidClock_Solid.ttf");
        add("Clockopia.ttf");
    }

    @Override
    public boolean add(String current) {
        if (current == null) {
            return false;
        }
        // Null names are dropped, not stored. Any other name gets the directory prefix, e.g.
        // "Roboto-Bold.ttf" becomes "/system/fonts/Roboto-Bold.ttf".
        return super.add(FONT_DIRECTORY + current);
    }


    /**
     * Constructor that puts the given path, unprefixed, at the head of the list
     * before the standard fonts.
     *
     * @param firstInList - full path of the most preferred font
     */
    public StandardOrderedFontWhiteList(String firstInList) {
        // super.add skips the prefixing override, so the given path is stored as is and stays at
        // index 0. If it is also a standard font, it then appears twice.
        super.add(firstInList);
        addFontsInOrder();
    }
}
