/*
 * Spinner that lets callers set the gravity of its drop-down popup. Every constructor calls init
 * after the base constructor, and init reads Spinner's private mPopup field by reflection. If the
 * field is missing, inaccessible or of another type, the failure is logged and mPopupWindow stays
 * null. setDropDownGravity does nothing in that case, or when the KitKat check fails.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemUtils;

import java.lang.reflect.Field;

public class ENSpinner extends Spinner {
    public static final Logger LOGGER = Logger.getLogger(ENSpinner.class);

    public ListPopupWindow mPopupWindow;

    public ENSpinner(Context context) {
        super(context);
        init(context, null);
    }

    public ENSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ENSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ENSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        init(context, attrs);
    }

    public ENSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
        init(context, attrs);
    }

    public ENSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode, Resources.Theme theme) {
        super(context, attrs, defStyleAttr, defStyleRes, mode, theme);
        init(context, attrs);
    }

    public ENSpinner(Context context, int mode) {
        super(context, mode);
        init(context, null);
    }

    public void init(Context context, AttributeSet attrs) {
        // read Spinner's private popup through reflection
        try {
            Field field = Spinner.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            // Read after super(...) has returned, so the base constructor has already had its
            // chance to create the popup.
            mPopupWindow = (ListPopupWindow) field.get(this);
        } catch (Throwable e) {
            LOGGER.warn("Can't get mPopup");
        }
    }

    public void setDropDownGravity(int gravity) {
        // ListPopupWindow.setDropDownGravity exists only from API 19, so the SDK check keeps older
        // devices from calling it.
        if (mPopupWindow != null && SystemUtils.isKitKatOrGreater()) {
            mPopupWindow.setDropDownGravity(gravity);
        }
    }
}
