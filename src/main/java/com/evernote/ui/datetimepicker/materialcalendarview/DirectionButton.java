/*
 * Image button whose background is the theme's selectable-item ripple or highlight. It has a
 * color-tint setter and fades while disabled.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.widget.ImageView;

import com.evernote.util.SystemUtils;

public class DirectionButton extends ImageView {

    public DirectionButton(Context context) {
        super(context);
        setBackgroundResource(getThemeSelectableBackgroundId(context));
    }

    public static int getThemeSelectableBackgroundId(Context context) {
        // Looks the attribute up by name in the app's own resources first; getIdentifier returns 0
        // when the app defines none.
        int attrId = context.getResources().getIdentifier("selectableItemBackgroundBorderless", "attr", context.getPackageName());
        if (attrId == 0) {
            // No app-defined attribute; fall back to the platform one
            attrId = SystemUtils.isLollipopOrGreater() ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, outValue, true);
        // If the theme does not resolve the attribute, resourceId stays 0, and the constructor's
        // setBackgroundResource then leaves no background.
        return outValue.resourceId;
    }

    public void setColor(int color) {
        // SRC_ATOP paints the color only where the icon is opaque, so the icon's shape is kept.
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        float alpha = 1.0f;
        if (!enabled) {
            // A disabled button stays visible at 10% opacity instead of being hidden.
            alpha = 0.1f;
        }
        setAlpha(alpha);
    }
}
