/*
 * Sends each event from the editor to at most one handler from a fixed, ordered list, together
 * with the shared event context. The first handler that accepts an event is remembered by the
 * event's message id. Later events with that id go straight to that handler without calling
 * canHandle again. Exceptions from handlers are logged and never reach the caller.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.util.Log
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.messageId
import timber.log.Timber

class CeEventRouter(val eventContext: CeEventContext) {
    /**
     * Order sets priority: on a cache miss the first handler that accepts wins. Moving an entry
     * can change which handler owns an event type, for example CommonEventHandler versus a later
     * handler.
     */
    val mHandlers = arrayListOf<CeEventHandler>(
        ActivateAppCeEventHandler(),
        ContentChangedCeEventHandler(),
        ContentReadyEventHandler(),
        FormDialogRequestEventHandler(),
        FormDialogResponseEventHandler(),
        ActionNotificationRequestEventHandler(),
        ActionDeniedCeEventHandler(),
        MindMapModeChangedEventHandler(),
        MindMappingAnalyticsEventHandler(),
        CommonEventHandler,
        GetAudioWaveDataCeEventHandler(),  // 获取音频波形数据
        SuperNoteEventHandler(), // 超级笔记相关事件
        OpenTaskEventHandler(),
        ShowFullscreenBackgroundEventHandler(),
        HideFullscreenBackgroundEventHandler(),
        EditTableColumnTitleEventHandler(),
        ShowLanguageSelectMenuEventHandler(),
        OpenAttachmentMenuEventHandler(),
        LinkMenuEventHandler(),
        SelectTimeEventHandler(),
        ShowEditTaskNameDialogEventHandler(),
        OpenSuperTemplateEventHandler(),
        ShowBlockMenuEventHandler(),
        SmartTableActiveEventHandler(),
        InsertAttachmentEventHandler(),
        StartRecordAudioEventHandler(),
        InsertVideoEventHandler(),
        SuperNoteBlockPaywallEventHandler(),
        BookmarkEventHandler(),
        CopyEventHandler(),
        CutEventHandler(),
        ConvertRteFinishedEventHandler(),
        AwarenessChangeEventHandler(),
        FetchResourceStateEventHandler(),
        DownloadResourceEventHandler(),
        ApplyRteDoneEventHandler(),
    )

    /**
     * Entries are never removed, so a cached handler keeps receiving its message id even if its
     * canHandle would later return false.
     */
    val mCache = mutableMapOf<String, CeEventHandler>()

    fun route(ceEvent: CeEvent) {
        var messageId = ceEvent.javaClass.messageId()
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "CeEventRouter route messageId is: $messageId $ceEvent")
        }
        val cachedHandler = mCache[messageId]
        if (cachedHandler == null) {
            // A handler that throws from canHandle or handle is logged and skipped, and the next
            // one is tried. A handler is cached only if its handle returned normally. If none
            // accepts, the event is dropped, nothing is cached, and the next event with that id
            // scans the list again.
            for (handler in mHandlers) {
                try {
                    if (handler.canHandle(ceEvent)) {
                        handler.handle(ceEvent, eventContext)
                        mCache[messageId] = handler
                        return
                    }
                } catch (e: Exception) {
                    Timber.log(Log.ERROR, null, e, null)
                }
            }
        } else {
            try {
                cachedHandler.handle(ceEvent, eventContext)
            } catch (e: Exception) {
                Timber.log(Log.ERROR, null, e, null)
            }
        }
    }


}
