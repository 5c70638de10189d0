/*
 * Base for widget view factories, holding the context, the current widget settings and a cache of
 * built RemoteViews keyed by integer. cursorRefreshed swaps in new settings and empties the cache
 * in one step, so views built under the old settings are not reused. Subclasses that override it
 * must call through.
 */
package com.evernote.widget;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.annotation.CallSuper;

import com.evernote.util.WidgetUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseWidgetViewFactory {

    public final Context mContext;
    public WidgetSettingsValues mWidgetSettings;

    public final Map<Integer, RemoteViews> mRemoteViewsCacheMap = new HashMap<>();

    public BaseWidgetViewFactory(Context context, WidgetSettingsValues settings) {
        mContext = context;
        mWidgetSettings = settings;
    }

    public boolean isDarkModeWidget() {
        // A theme value of 1 is treated as dark, and missing settings count as not dark.
        return mWidgetSettings != null && mWidgetSettings.mWidgetTheme == 1;
    }

    public boolean isBusinessContext() {
        return WidgetUtils.isUserBusiness(mWidgetSettings);
    }

    @CallSuper
    public void cursorRefreshed(WidgetSettingsValues newSettings) {
        // keep the new settings and drop the cached views
        mWidgetSettings = newSettings;
        mRemoteViewsCacheMap.clear();
    }
}
