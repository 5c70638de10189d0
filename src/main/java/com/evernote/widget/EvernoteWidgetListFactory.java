/*
 * Supplies the rows of a home-screen collection widget through the platform's RemoteViewsService:
 * position 0 is a header row, and every later position is handed to a Delegate chosen by the
 * widget's list type. The widget id, list type and filter key first come from the creating Intent
 * and are then replaced by stored settings. Until onDataSetChanged has run, the Delegate is null
 * and only placeholder rows are produced. onDataSetChanged loads the settings and creates or
 * replaces the Delegate through refreshCursor. It then queues a service request naming the list
 * state and re-attaches the button bar. getCount, getViewAt and getHeaderView all read the
 * Delegate and the settings field that refreshCursor sets.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.provider.EvernoteProvider;
import com.obnevio.everconnection.R;

public class EvernoteWidgetListFactory implements RemoteViewsService.RemoteViewsFactory
{
  public static final Logger LOGGER;
  /**
   * Count of header rows placed before the Delegate's rows; getViewAt subtracts it to turn a
   * widget position into a Delegate index.
   */
  public static final int NUM_HEADERS = 1;
  public static final int VIEW_TYPE_COUNT = 2;
  /**
   * The constructor reads these extras by literal strings, so the sender must use exactly these
   * names for the list type and key to arrive.
   */
  public static final String WIDGET_NOTE_LIST_KEY = "WIDGET_NOTE_LIST_KEY";
  public static final String WIDGET_NOTE_LIST_TYPE = "WIDGET_NOTE_LIST_TYPE";
  public int mAppWidgetId;
  public Context mContext;
  public WidgetDateStringGenerator mDateStringGenerator;
  /**
   * Null until refreshCursor creates it, and null again after onDestroy; each row method checks it
   * before use.
   */
  public EvernoteWidgetListFactory.Delegate mViewFactoryDelegate;
  public String mNoteListKey;
  public int mNoteListType;
  /**
   * Settings last passed to refreshCursor or getViewFactoryDelegate; getHeaderView reads the
   * account and the theme from here.
   */
  public WidgetSettingsValues mWidgetSettingsValues;

  static
  {
      LOGGER = Logger.getLogger(EvernoteWidgetListFactory.class);
  }

  /**
   * Missing extras leave widget id 0, list type 0 and a null key; onDataSetChanged compares these
   * starting values with the stored settings to decide whether to force a new Delegate.
   */
  public EvernoteWidgetListFactory(Context context, @NonNull Intent intent)
  {
    this.mContext = context;
    this.mAppWidgetId = intent.getIntExtra("appWidgetId", 0);
    this.mNoteListType = intent.getIntExtra("WIDGET_NOTE_LIST_TYPE", 0);
    this.mNoteListKey = intent.getStringExtra("WIDGET_NOTE_LIST_KEY");
    this.mDateStringGenerator = new WidgetDateStringGenerator(this.mContext);
  }

  /**
   * Adds the one header row to the Delegate's count, so a list with no Delegate still reports a
   * single row, the header; a Delegate with 5 items gives 6.
   */
  public int getCount()
  {
    int i = 0;
    if (this.mViewFactoryDelegate != null)
      i = this.mViewFactoryDelegate.getCount();
    return i + 1;
  }

  /**
   * An empty header string means the Delegate draws its own header view; a non-empty string is
   * drawn into one of two built-in layouts. A null result or any exception ends in the empty_view
   * layout, so the row returned is never null.
   */
  public RemoteViews getHeaderView(int position)
  {
      RemoteViews rv = null;
      try
      {
          if(mViewFactoryDelegate != null)
          {
              String headerString = mViewFactoryDelegate.getHeaderString();
              if(TextUtils.isEmpty(headerString))
              {
                  rv = mViewFactoryDelegate.getHeaderView();
                  if(rv != null)
                      return rv;
                  LOGGER.error("getHeaderView - getHeaderView() returned null; check your Delegate implementation!");
              } else
              {
                  int ids[];
                  int viewId;
                  int id;
                  int index;
                  int color;
                  // Business accounts get a layout with an extra business-name view, and both text
                  // views are recoloured further down.
                  AppAccount account = mWidgetSettingsValues.mAccount;
                  if(account != null && account.isBusinessContext())
                  {
                      AppAccountInfo appAccountInfo = account.info();
                      rv = new RemoteViews(mContext.getPackageName(), R.layout.app_widget_header_layout_business);
                      ids = (new int[] {
                          com.radaee.R.id.title, R.id.business_name
                      });
                      if(!TextUtils.isEmpty(appAccountInfo.getBusinessName()))
                      {
                          id = R.id.business_name;
                          // The business name is shown after an em dash, so a name X is displayed
                          // as "—X".
                          StringBuilder stringbuilder = (new StringBuilder()).append("\u2014");
                          rv.setTextViewText(id, stringbuilder.append(appAccountInfo.getBusinessName()).toString());
                      }
                  } else
                  {
                      rv = new RemoteViews(mContext.getPackageName(), R.layout.app_widget_header_layout);
                      ids = (new int[] {
                          com.radaee.R.id.title
                      });
                  }
                  rv.setTextViewText(com.radaee.R.id.title, headerString);
                  Resources resources = mContext.getResources();
                  // Theme value 1 selects one text colour and any other value selects the other;
                  // applyStyle in the provider makes the same theme test for the button bar.
                  if(mWidgetSettingsValues != null && mWidgetSettingsValues.mWidgetTheme == 1)
                      color = resources.getColor(com.obnevio.album.R.color.yxcommon_day_ffffff);
                  else
                      color = resources.getColor(R.color.yxcommon_day_212121);
                  // Applies the colour to each id in ids: one view for the plain layout and two
                  // for the business layout.
                  id = ids.length;
                  index = 0;
                  do
                  {
                      if(index >= id)
                          break;
                      viewId = ids[index];
                      rv.setInt(viewId, "setTextColor", color);
                      index++;
                  } while(true);
              }
          }
      }catch(Exception e)
      {
          LOGGER.error((new StringBuilder()).append("getHeaderView pos = ").append(position).append(e).toString(), e);
          rv = null;
      }
      if(rv == null)
          rv = new RemoteViews(mContext.getPackageName(), R.layout.empty_view);
      return rv;
  }

  public int getViewTypeCount()
  {
    return 7;
  }

  public RemoteViews getLoadingView()
  {
    return new RemoteViews(this.mContext.getPackageName(), R.layout.app_widget_list_loading_layout);
  }

  /**
   * Position 0 is the header, and position p ≥ 1 maps to Delegate index p − 1; for example,
   * position 3 asks the Delegate for its row 2.
   */
  public RemoteViews getViewAt(int position)
  {
      if(position >= NUM_HEADERS)
      {
          int i = position - NUM_HEADERS;
          if(mViewFactoryDelegate == null)
          {
              LOGGER.error("mViewFactoryDelegate is null");
              return new RemoteViews(mContext.getPackageName(), R.layout.app_widget_list_item_layout);
          }
          // The calling uid is read here because Binder only reports the caller while this
          // incoming call is in progress.
          EvernoteProvider.addToWhitelistUid(Binder.getCallingUid());
          return mViewFactoryDelegate.getViewAt(i);
      }
      else
      {
          return getHeaderView(position);
      }
  }

  public boolean hasStableIds()
  {
    return false;
  }

  public void onCreate()
  {
  }

  /**
   * Reloads this widget's settings and decides whether the Delegate must be rebuilt, then
   * refreshes its data. It reports the outcome through a queued service intent and re-attaches the
   * button actions with a partial update.
   */
  public void onDataSetChanged()
  {
    boolean forceCursorRefresh = false;
    LOGGER.debug("EvernoteWidgetListFactory:onDataSetChanged");
    try {
      WidgetSettingsValues wsv = AppWidgetSettings.getWidgetSettings(mContext,mAppWidgetId);
      if (wsv != null) {
        // A rebuild is forced when the list type changed or when the filter key differs, with null
        // and non-null treated as different. For example, type 0 with key null against stored type
        // 0 with key "abc" forces a rebuild.
        forceCursorRefresh = ((mNoteListType != wsv.mNoteListType) || (mNoteListKey != null && !mNoteListKey.equals(wsv.mWidgetFilterByKey))
            || (mNoteListKey == null && wsv.mWidgetFilterByKey != null));
        mNoteListType = wsv.mNoteListType;
        mNoteListKey = wsv.mWidgetFilterByKey;
      } else {
        LOGGER.error("EvernoteWidgetListFactory:onDataSetChanged hashCode = " + this.hashCode() + ": could not get settings for widget " + mAppWidgetId);
      }
      EvernoteProvider.addToWhitelistUid(Binder.getCallingUid());
      EvernoteWidgetListService.WidgetTransientInfo wti = refreshCursor(wsv, forceCursorRefresh);
      Intent intent;
      // Exactly one cause is queued: an error takes precedence over an empty list, and anything
      // else asks for a normal list update.
      if (wti != null) {
        if (wti.mNoteListError) {
          intent = new Intent("android.intent.action.RUN");
          intent.putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_LIST_ERROR");
          intent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
          intent.putExtra("WIDGET_ID", mAppWidgetId);
          EvernoteWidgetListService.enqueue(intent);
        } else if (wti.mNoNotesExist) {
          intent = new Intent("android.intent.action.RUN");
          intent.putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_NO_NOTES");
          intent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
          intent.putExtra("WIDGET_ID", mAppWidgetId);
          EvernoteWidgetListService.enqueue(intent);
        } else {
          intent = new Intent("android.intent.action.RUN");
          intent.putExtra("CAUSE_OF_UPDATE", "ACTION_UPDATE_LIST_VIEW");
          intent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
          intent.putExtra("WIDGET_ID", mAppWidgetId);
          EvernoteWidgetListService.enqueue(intent);
        }
      } else {
        LOGGER.error("onDataSetChanged could not get widgetTransientInfo for " + mAppWidgetId);
        // When the Delegate returns no info, the widget's shared transient info is marked as
        // errored instead.
        wti = EvernoteWidgetListService.getWidgetTransientInfo(wsv.mWidgetId);
        wti.mNoteListError = true;
      }
      // A partial update merges only the buttons and logo set on this fresh layout into the
      // widget, leaving the list adapter already attached in place.
      RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.app_widget_list_layout);
      EvernoteWidgetListProvider.addActionsToButtons(mContext, rv, wsv);
      AppWidgetManager.getInstance(mContext).partiallyUpdateAppWidget(mAppWidgetId, rv);
    } catch (Exception e) {
      // Any failure is logged and swallowed, so this call never throws back to the widget host.
      LOGGER.error("onDataSetChanged:exception", e);
    }
  }

  /**
   * Closes and drops the Delegate; a later refreshCursor creates a fresh one because the field is
   * null.
   */
  public void onDestroy()
  {
    if (this.mViewFactoryDelegate != null) {
      this.mViewFactoryDelegate.close();
      this.mViewFactoryDelegate = null;
    }
  }

  /**
   * Records the settings, then picks the Delegate class by list type. Reminders and shortcuts have
   * their own factories, and every other type gets the note list factory with the filter key.
   * Returns null when getNoteListType finds no type for the stored number.
   */
  @Nullable
  public final Delegate getViewFactoryDelegate(WidgetSettingsValues settingsValues, String key)
  {
      Delegate ret;
      mWidgetSettingsValues = settingsValues;
      SettingsTable.NoteListType noteListType = SettingsTable.NoteListType.getNoteListType(settingsValues.mNoteListType);
      if (noteListType == null)
          return null;
      switch (noteListType)
      {
          case REMINDERS:
              ret = new WidgetReminderListViewFactory(mContext, settingsValues, mDateStringGenerator);
              break;
          case SHORTCUTS:
              ret = new WidgetShortcutViewFactory(mContext, settingsValues);
              break;
          default:
              ret = new WidgetNoteListViewFactory(mContext, mDateStringGenerator, settingsValues, key);
              break;
      }
      return ret;
  }

  /**
   * Ids are just positions, which matches hasStableIds reporting false.
   */
  public long getItemId(int position)
  {
    return position;
  }

  /**
   * Reuses the current Delegate unless there is none or forceRefresh is set, and closes the old
   * one before replacing it. It then has the Delegate reload for these settings and returns the
   * transient info the Delegate produces.
   */
  public final EvernoteWidgetListService.WidgetTransientInfo refreshCursor(WidgetSettingsValues settingsValues, boolean forceRefresh)
  {
      mWidgetSettingsValues = settingsValues;
      if(mViewFactoryDelegate == null || forceRefresh)
      {
          if(mViewFactoryDelegate != null)
              mViewFactoryDelegate.close();
          mViewFactoryDelegate = getViewFactoryDelegate(settingsValues, settingsValues.mWidgetFilterByKey);
      }
      return mViewFactoryDelegate.refreshCursor(settingsValues);
  }

  /**
   * Per-list-type row source. getCount and getViewAt use indexes that exclude the header row, and
   * a non-empty getHeaderString makes the factory draw the header itself instead of calling
   * getHeaderView.
   */
  public static interface Delegate
  {
    public abstract void close();

    public abstract int getCount();

    public abstract String getHeaderString();

    public abstract RemoteViews getHeaderView();

    boolean isGroupHeader(int position);

    public abstract RemoteViews getViewAt(int position);

    public abstract void onDestroy();

    public abstract EvernoteWidgetListService.WidgetTransientInfo refreshCursor(WidgetSettingsValues settingsValues);
  }
}
