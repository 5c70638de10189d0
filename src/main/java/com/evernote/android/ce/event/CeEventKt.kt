/*
 * Links each event class to the name the JavaScript side uses for it, and gives that name for a
 * class. The same table feeds CeEvent.subClasses, which the parser turns into a lookup from name
 * to class. A class that is not listed here can therefore neither be parsed nor given a name.
 */
package com.evernote.android.ce.event

/**
 * To add an event, add one pair here; the key set is the full list of known event classes. Names
 * are matched exactly and case-sensitively, so "applyrtedone" and "applyRteDone" are different
 * names. Names must stay unique: the parser's associateBy keeps only the last class for a repeated
 * name, and the earlier class would silently stop being parsed. A repeated class key keeps only
 * its last name.
 */
internal val messageMapping = mapOf<Class<out CeEvent>, String>(
    ActivateAppCeEvent::class.java to "activateapp",
    ContentChangedCeEvent::class.java to "contentChanged",
    SetupDoneCeEvent::class.java to "setupDone",
    ContentLoadedCeEvent::class.java to "contentLoaded",
    FormDialogRequest::class.java to "showFormDialog",
    CreateTemplateCeEvent::class.java to "createtemplate",
    CreateSummaryCeEvent::class.java to "summary",
    FormDialogResponse::class.java to "resolveFormDialog",
    ActionNotificationRequest::class.java to "showActionNotification",
    ActionNotificationResponse::class.java to "resolveActionNotification",
    ConfirmAlertRequest::class.java to "showConfirmAlert",
    ConfirmAlertResponse::class.java to "resolveConfirmAlert",
    OptionsPopupRequest::class.java to "showOptionsPopup",
    OptionsPopupResponse::class.java to "resolveOptionsPopup",
    ActionDeniedCeEvent::class.java to "actionDenied",
    MindMapModeChangedEvent::class.java to "modeChanged",
    MindMappingAnalyticsEvent::class.java to "mindMappingAnalytics",
    MindMapPayWallEvent::class.java to "paywallIfNeeded",
    MindMapToolbarStatusEvent::class.java to "toolbarStatus",
    EditorModeEvent::class.java to "editorMode",
    SuperNoteEvent::class.java to "supernote",
    Add2LibraryEvent::class.java to "addtolibrary",
    ResourceRenameEvent::class.java to "rename",
    BookmarkEvent::class.java to "bookmark",
    GetAudioWaveDataEvent::class.java to "getAudioWaveData",
    OpenTaskEvent::class.java to "opentask",
    ShowFullscreenBackgroundEvent::class.java to "showFullscreenBackground",
    HideFullscreenBackgroundEvent::class.java to "hideFullscreenBackground",
    EditTableColumnTitleEvent::class.java to "editTableColumnTitle",
    ShowLanguageSelectMenuEvent::class.java to "showLanguageSelectMenu",
    OpenAttachmentMenuEvent::class.java to "attachementMenu",
    LinkMenuEvent::class.java to "linkMenu",
    SelectTimeEvent::class.java to "selectTime",
    ShowEditTaskNameDialogEvent::class.java to "createTask",
    GetTaskInfoEvent::class.java to "taskinfo",
    CreateTaskSuccessEvent::class.java to "createTaskSuccess",
    SuperTemplatePayWallEvent::class.java to "templatePaywall",
    CloseSuperTemplateEvent::class.java to "closeTemplate",
    SuperTemplateAnalytic::class.java to "templateAnalytic",
    OpenSuperTemplateEvent::class.java to "openTemplate",
    ApplyPersonalTemplateEvent::class.java to "applyPersonalTemplate",
    UpdateTemplateFormDialogEvent::class.java to "updateTemplateFormDialog",
    DeleteTemplateConfirmAlertEvent::class.java to "deleteTemplateConfirmAlert",
    ShowBlockMenuEvent::class.java to "showBlockMenu",
    SmartTableActiveEvent::class.java to "smarttableActive",
    InsertAttachmentEvent::class.java to "insertAttachment",
    StartRecordAudioEvent::class.java to "startrecordaudio",
    InsertVideoEvent::class.java to "insertVideo",
    CopyEvent::class.java to "copy",
    CutEvent::class.java to "cut",
    SuperNoteBlockPaywallEvent::class.java to "superNoteBlockPaywall",
    ConvertRteFinishedEvent::class.java to "rteConvertFinished",
    AwarenessChangeEvent::class.java to "awarenessChange",
    FetchResourceStateEvent::class.java to "fetchResourceState",
    DownloadResourceEvent::class.java to "downloadResource",
    NodeClickEvent::class.java to "nodeClick",
    OpenNodeLinkEvent::class.java to "openNodeLink",
    ApplyRteDoneEvent::class.java to "applyrtedone"
)

/**
 * Looks the class up by exact Class identity, so a subclass of a listed class is not found. An
 * unlisted class throws NotImplementedError instead of getting a default name.
 */
internal fun <T : CeEvent> Class<T>.messageId(): String = messageMapping[this] ?: throw NotImplementedError()

/** Event name of [T], as ExecCommand and QueryEnabledCommand name their commands. */
internal inline fun <reified T : CeEvent> messageId(): String = T::class.java.messageId()
