/*
 * Callbacks the engine uses to ask a registered handler to show or dismiss a message for a
 * placement; each returns whether that handler accepted the request.
 */
package com.evernote.engine.comm;

import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.CommEnginePriority;
import com.evernote.engine.CommonEngine;

public interface CommEngineCallbackInterface extends CommonEngine.CommonEngineInterface {
    boolean dismissMessage(CommEnginePlacement placement);
    boolean show(CommEnginePlacement placement, String uriStr, CommEnginePriority priority);
}
