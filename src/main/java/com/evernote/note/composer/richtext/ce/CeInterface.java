/*
 * Contract between the rich-text editor and its host. The host supplies the init string through
 * getCeInit, which gets the editable, ink-compatible and incoming-change flags. The host also
 * receives editor notifications such as link opens, style changes, attachment opens, focus changes
 * and resource changes. Several handlers take the raw JSON params and may throw JSONException
 * while reading them.
 */
package com.evernote.note.composer.richtext.ce;

import androidx.annotation.NonNull;

import com.evernote.android.ce.event.CeEvent;

import org.json.JSONException;
import org.json.JSONObject;

public interface CeInterface {

    String getCeInit(boolean isEditable, boolean isEditorInkCompatible, boolean shouldShowIncomingChange);

    void onWebViewResized();

    void onOpenLink(JSONObject params)  throws JSONException;

    void decryptContent(JSONObject params)  throws JSONException;

    void onWebViewLoaded();

    void onStyleChange(JSONObject params) throws JSONException;

    void onShowOptions(JSONObject params) throws JSONException;

    void onLinkInsertResult(JSONObject params);

    boolean isUno();

    void onCeEvent(@NonNull CeEvent ceEvent);

    void onOpenAttachment(JSONObject params) throws JSONException;

    void onFocusChanged(boolean hasFocus, boolean isUserInitiated);

    void onDelete();

    void setCEVersion(String version);

    void onResourcesChanged(JSONObject params);
}
