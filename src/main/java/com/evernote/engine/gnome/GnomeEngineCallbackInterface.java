/*
 * Callback contract that extends the common engine interface with a boolean-returning
 * showChoiceScreen step.
 */
package com.evernote.engine.gnome;

import com.evernote.client.AppAccount;
import com.evernote.engine.CommonEngine;

public interface GnomeEngineCallbackInterface
    extends CommonEngine.CommonEngineInterface
{
    boolean showChoiceScreen(AppAccount account, String jsonUserInfo, String gnomeToken);
}
