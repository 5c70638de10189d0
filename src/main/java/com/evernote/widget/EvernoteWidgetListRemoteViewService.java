/*
 * Gives the widget host a new list factory for each request, built from the application context
 * and the request's Intent.
 */
package com.evernote.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class EvernoteWidgetListRemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new EvernoteWidgetListFactory(getApplicationContext(), intent);
    }
}
