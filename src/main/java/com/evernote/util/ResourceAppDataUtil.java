/*
 * Holds the app-data keys and values attached to note resources for sticky-note captures and
 * handwriting, and builds the sticky-note color entry as a small JSON string.
 */
package com.evernote.util;

import android.os.Bundle;

import com.evernote.android.pagecam.PageCamPostIt;

public class ResourceAppDataUtil
{
    public static final String POST_IT_APP_DATA_KEY = "postit";

    public static final String HANDWRITING_APP_DATA_KEY = "evernote.handwriting";
    public static final String HANDWRITING_APP_DATA_VALUE = "{\"version\":1}";

    public static final String[] POST_IT_LOGO_ENML_ATTR =
            {"width=48", "height=27"};

    public static final String[] POST_IT_ENML_PARENT_ATTR =
            {"style=text-align: center;"};

    /**
     * True only for the two keys above; null or any other key gives false.
     */
    public static boolean hasResAppDataValueSupport(final String appDataKey)
    {
        boolean res = false;
        if(POST_IT_APP_DATA_KEY.equals(appDataKey)) {
            res = true;
        }
        else if(HANDWRITING_APP_DATA_KEY.equals(appDataKey)) {
            res = true;
        }

        return res;
    }

    /**
     * Returns a new Bundle on each call, holding the handwriting key and its version value.
     */
    public static Bundle handwritingAppData()
    {
        Bundle appDataBundle = new Bundle();
        appDataBundle.putString(HANDWRITING_APP_DATA_KEY, HANDWRITING_APP_DATA_VALUE);

        return appDataBundle;
    }

    /**
     * Maps four PageCamPostIt values to color names wrapped as {"color":"Name"}; for example,
     * NEON_PINK's value gives {"color":"NeonPink"}. Any other value returns null.
     */
    public static String getPostItColorString(int postItColor)
    {
        String postItColorStr = null;
        if(postItColor == PageCamPostIt.ELEC_YELLOW.getValue()) {
            postItColorStr = "ElectricYellow";
        }
        if(postItColor == PageCamPostIt.NEON_PINK.getValue()) {
            postItColorStr = "NeonPink";
        }
        if(postItColor == PageCamPostIt.ELEC_BLUE.getValue()) {
            postItColorStr = "ElectricBlue";
        }
        if(postItColor == PageCamPostIt.LIMEADE.getValue()) {
            postItColorStr = "Limeade";
        }

        String retData = null;
        if(postItColorStr != null) {
            retData = "{\"color\":\"" + postItColorStr + "\"}";
        }
        return retData;
    }
}
