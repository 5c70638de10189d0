/*
 * Supplies the rows of a home-screen list widget that shows an account's shortcuts, one
 * RemoteViews per shortcut item. refreshCursor builds a new ShortcutsHelper for the widget's
 * account, keeps it and its grouped item list only when it has entries, and records empty or error
 * states in the per-widget transient info. getCount and getViewAt then read mShortcutItems;
 * fillShortcutChildView sets each row's title, icon, colors and click intent, and finished rows
 * are cached by position. close and onDestroy release the active helper and drop the list.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.ShortcutsHelper;
import com.evernote.util.Global;
import com.evernote.util.PuckBitmapConverter;
import com.obnevio.everconnection.R;

import java.util.List;

/**
 * A flat list: there is a single view type, no header view and no group headers, so every position
 * is a shortcut row.
 */
public class WidgetShortcutViewFactory extends BaseWidgetViewFactory implements EvernoteWidgetListFactory.Delegate {
    public static final String EXTRA_FROM_SHORTCUT = "EXTRA_FROM_SHORTCUT";
    public static final Logger LOGGER = Logger.getLogger(WidgetShortcutViewFactory.class);

    public static final int VIEW_TYPE_COUNT = 1;
    /**
     * Being volatile, the reference written by refreshCursor or close is visible to any thread
     * that reads it afterwards.
     */
    public volatile ShortcutsHelper mShortcutsHelper;
    /**
     * Built by helper.groupBy(); each item's offset indexes into mShortcutsHelper, so the two must
     * always come from the same refresh.
     */
    public List<ShortcutsHelper.ShortcutItem> mShortcutItems;

    public WidgetListDividerController mDividerController;

    public WidgetShortcutViewFactory(Context context, WidgetSettingsValues widgetSettingsValues) {
        super(context, widgetSettingsValues);
        mDividerController = new WidgetListDividerController(this);
    }

    @Override
    public void close() {
        // mShortcutItems is cleared only inside this check, since refreshCursor sets it together
        // with the helper; calling close twice does nothing the second time.
        if(mShortcutsHelper != null) {
            mShortcutsHelper.clean();
            mShortcutsHelper = null;
            mShortcutItems = null;
        }
    }

    @Nullable
    @Override
    public RemoteViews getHeaderView() {
        return null;
    }

    @Override
    public boolean isGroupHeader(int position) {
        return false;
    }

    /**
     * pos indexes mShortcutItems, and the item's offset is what the helper understands. Any
     * exception is logged and leaves the row partly filled rather than failing the widget.
     */
    public void fillShortcutChildView(RemoteViews remoteViews, int pos) {
        try {
            int offset = mShortcutItems.get(pos).offset;
            // The row carries only a fill-in intent; the real target intent travels inside it
            // under EXTRA_ORIGINAL_INTENT, tagged with the account and EXTRA_FROM_SHORTCUT.
            Intent fillInIntent = new Intent();

            Intent originalIntent = mShortcutsHelper.getShowIntent(offset);
            originalIntent.putExtra(EXTRA_FROM_SHORTCUT, true);
            // setFlags replaces any flags the helper put on the intent, leaving
            // FLAG_ACTIVITY_NEW_TASK alone.
            originalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Global.accountManager().putAccount(originalIntent, mWidgetSettings.mAccount);
            fillInIntent.putExtra("EXTRA_ORIGINAL_INTENT", originalIntent);
            remoteViews.setOnClickFillInIntent(R.id.root_listitem_layout, fillInIntent);

            ShortcutType shortcutType = mShortcutsHelper.getType(offset);
            // Stack shortcuts show their identifier as the title; every other type shows its
            // title.
            if (shortcutType == ShortcutType.STACK) {
                remoteViews.setTextViewText(R.id.title, mShortcutsHelper.getIdentifier(offset));
            } else {
                remoteViews.setTextViewText(R.id.title, mShortcutsHelper.getTitle(offset));
            }
            Resources res = mContext.getResources();
            // Dark mode uses white text, a gray icon tint and a dark divider; light mode uses dark
            // text, a warm grey tint and a light divider.
            if (isDarkModeWidget()) {
                remoteViews.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_ffffff));
                remoteViews.setImageViewBitmap(R.id.type, PuckBitmapConverter.getIconBitmap(mContext, shortcutType, res.getColor(R.color.gray_8a)));
                remoteViews.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_5A5856));
            } else {
                remoteViews.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_212121));
                remoteViews.setImageViewBitmap(R.id.type, PuckBitmapConverter.getIconBitmap(mContext, shortcutType, res.getColor(R.color.en_light_warm_grey)));
                remoteViews.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_e0));
            }

        } catch (Exception e) {
            LOGGER.error("fillShortcutChildView", e);
        }
    }

    @Override
    public int getCount() {
        if (mShortcutItems != null) {
            return mShortcutItems.size();
        }
        return 0;
    }

    @Override
    public RemoteViews getViewAt(int pos) {
        // The cache is keyed only on position, so a cached row is returned as it was built.
        if (mRemoteViewsCacheMap.containsKey(pos)) {
            return mRemoteViewsCacheMap.get(pos);
        }

        // Each guard below returns a blank row without caching it, so a later call can build the
        // row once data is present.
        RemoteViews remoteViews = null;
        try {
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.app_widget_list_shortcut_layout);
            if (mShortcutsHelper == null) {
                LOGGER.error("helper is null");
                return remoteViews;
            }

            if (mShortcutItems == null) {
                LOGGER.error("data list is null");
                return remoteViews;
            }

            // With three items, pos 3 is out of range and gets the blank row.
            if (pos >= mShortcutItems.size() || mShortcutItems.get(pos) == null) {
                LOGGER.error("invalid position :" + pos);
                return remoteViews;
            }

            fillShortcutChildView(remoteViews, pos);
            // The divider is set after the content, per position.
            mDividerController.hideOrShowDivider(pos, remoteViews);
        } catch (Exception e) {
            LOGGER.error("getViewAt pos = " + pos + e, e);
        }

        mRemoteViewsCacheMap.put(pos, remoteViews);
        return remoteViews;
    }

    @Override
    public String getHeaderString() {
        return mContext.getResources().getString(R.string.shortcuts);
    }

    @Override
    public void onDestroy() {
        close();
    }

    /**
     * Renders the NOTE and NOTEBOOK icons in the light tint only when the converter's bitmap cache
     * is empty, so later rows can reuse them.
     */
    public final void prefetchIconBitmaps() {
        if (PuckBitmapConverter.bitmapCacheIsEmpty()) {
            PuckBitmapConverter.getIconBitmap(mContext, ShortcutType.NOTE, mContext.getResources().getColor(R.color.en_light_warm_grey));
            PuckBitmapConverter.getIconBitmap(mContext, ShortcutType.NOTEBOOK, mContext.getResources().getColor(R.color.en_light_warm_grey));
        }
    }

    @Override
    public EvernoteWidgetListService.WidgetTransientInfo refreshCursor(WidgetSettingsValues settings) {
        super.cursorRefreshed(settings);
        ShortcutsHelper helper = null;
        EvernoteWidgetListService.WidgetTransientInfo transientInfo = null;
        EntityHelper tempHelper = null;
        EntityHelper realEntityHelper = null;

        try {
            transientInfo = EvernoteWidgetListService.getWidgetTransientInfo(settings.mWidgetId);
            // The transient info is shared per widget id, so its flags are written under its lock;
            // both are reset before loading.
            synchronized (transientInfo) {
                transientInfo.mNoteListError = false;
                transientInfo.mNoNotesExist = false;
            }
            LOGGER.error("EvernoteWidgetListFactory:refreshCursor()");
            if (settings.mAccount == null) {
                LOGGER.error("EvernoteWidgetListFactory:refreshCursor(): null account");
                // The throw lands in the catch below, which sets mNoteListError and closes.
                throw new RuntimeException("EvernoteWidgetListFactory:refreshCursor(): null account");
            }
            // The second argument is 1 in a business context and 0 otherwise.
            tempHelper = helper = new ShortcutsHelper(settings.mAccount, isBusinessContext()? 1:0);
            if (helper.createList()) {
                realEntityHelper = tempHelper;
            } else {
                // a helper whose list could not be created is not released
                tempHelper = null;
            }
            if (realEntityHelper != null) {
                int count = realEntityHelper.getCount();
                // The old helper is closed before the new one is installed. The return still runs
                // finally, which skips clean because tempHelper now equals mShortcutsHelper.
                if (count >0) {
                    close();
                    mShortcutsHelper = helper;
                    mShortcutItems = helper.groupBy();
                    prefetchIconBitmaps();
                    return transientInfo;
                } else {
                    // An empty list only sets mNoNotesExist; the new helper never became active,
                    // so finally cleans it.
                    synchronized (transientInfo) {
                        transientInfo.mNoNotesExist = true;
                    }
                    close();
                    return transientInfo;
                }
            } else {
                // createList failed, which is reported as a list error and leaves no active
                // helper.
                LOGGER.error("EvernoteWidgetListFactory:cursor is null");
                synchronized (transientInfo) {
                    transientInfo.mNoteListError = true;
                }
                close();
            }
        } catch (Exception e) {
            synchronized (transientInfo) {
                transientInfo.mNoteListError = true;
            }
            close();
            LOGGER.error("EvernoteWidgetListFactory:refreshCursor", e);
        } finally {
            // release the new helper unless it became the active one
            if (tempHelper != null && tempHelper != mShortcutsHelper) {
                tempHelper.clean();
            }
        }

        return transientInfo;
    }

}
