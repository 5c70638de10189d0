/*
 * Sets vertical margins on a view inside a LinearLayout, using a larger dp value when
 * Utils.getDisplayHeight() divided by Utils.getDisplayDensity() is above 640 and the smaller one
 * otherwise. Each method converts dp to pixels, dropping the fraction. It then writes all four
 * margins into the given params, so any side it does not set becomes 0, and reapplies the params
 * to the view.
 */
package com.evernote.ui.landing;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.ui.helper.Utils;

public class RedesignLoginAdaptation {

    /**
     * Threshold for the height-to-density ratio, not a density value.
     */
    public static final int DPI_640 = 640;

    //页面值适配
    public static final int MARGIN_BOTTOM_MIN = 30;
    /**
     * Equal to the minimum, so marginBottomAdaptation yields 30 dp on every screen.
     */
    public static final int MARGIN_BOTTOM_MAX = 30;
    public static final int MARGIN_TOP_MAX = 52;
    public static final int MARGIN_TOP_MIN = 20;

    //插图适配
    public static final int MARGIN_BOTTOM_MIN_ILLUSTRATION = 20;
    public static final int MARGIN_BOTTOM_MAX_ILLUSTRATION = 47;
    public static final int MARGIN_TOP_MAX_ILLUSTRATION = 66;
    public static final int MARGIN_TOP_MIN_ILLUSTRATION = 10;


    public static void marginBottomAdaptation(View view, LinearLayout.LayoutParams linearParams, Resources resources){
        // applyDimension returns a float that the cast truncates; for example, 30 dp at density
        // 2.625 is 78.75 and becomes 78 px.
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_BOTTOM_MIN, resources.getDisplayMetrics());
        if (Utils.getDisplayHeight() / Utils.getDisplayDensity() > DPI_640) {
            bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_BOTTOM_MAX, resources.getDisplayMetrics());
        }
        linearParams.setMargins(0, 0, 0, bottomMargin);
        view.setLayoutParams(linearParams);
    }

    public static void marginTopAdaptation(View view, LinearLayout.LayoutParams linearParams, Resources resources){
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_TOP_MIN, resources.getDisplayMetrics());
        if (Utils.getDisplayHeight() / Utils.getDisplayDensity() > DPI_640) {
            topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_TOP_MAX, resources.getDisplayMetrics());
        }
        // Left, right and bottom are reset to 0, replacing any margins already in linearParams.
        linearParams.setMargins(0, topMargin, 0, 0);
        view.setLayoutParams(linearParams);
    }

    /**
     * 微调插图位置
     * */
    public static void marginTopBottomAdaptation(View view, LinearLayout.LayoutParams linearParams, Resources resources){
        // Shorter screens get 10 dp above and 20 dp below the illustration, and taller ones get 66
        // dp and 47 dp.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_TOP_MIN_ILLUSTRATION, resources.getDisplayMetrics());
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_BOTTOM_MIN_ILLUSTRATION, resources.getDisplayMetrics());
        if (Utils.getDisplayHeight() / Utils.getDisplayDensity() > DPI_640) {
            topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_TOP_MAX_ILLUSTRATION, resources.getDisplayMetrics());
            bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_BOTTOM_MAX_ILLUSTRATION, resources.getDisplayMetrics());
        }
        linearParams.setMargins(0, topMargin, 0, bottomMargin);
        view.setLayoutParams(linearParams);
    }
}
