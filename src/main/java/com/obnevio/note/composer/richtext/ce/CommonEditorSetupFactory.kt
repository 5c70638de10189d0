/*
 * Builds the setup object handed to the JavaScript rich-text editor when a note is opened,
 * gathering note metadata, user and business credentials, template options, real-time editing
 * settings and the websocket config. `create` is the entry point and calls the other builders,
 * including createNoteSettings, createUserSettings, createRealTimeEditSettings and
 * createRteConfig. It picks which editor app to run from the supernote flag, the note's content
 * class, the caller's default and the account's region. The three tracking arrays are shared,
 * read-only input that createRealTimeEditSettings turns into command lists.
 */
package com.obnevio.note.composer.richtext.ce

import android.text.TextUtils

import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.Preferences
import com.evernote.android.account.AccountType
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.binding.CeApp.PESO
import com.evernote.android.ce.javascript.initializers.CommonEditorEnvironment
import com.evernote.android.ce.javascript.initializers.CommonEditorImageConfig
import com.evernote.android.ce.javascript.initializers.CommonEditorNoteSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorRealTimeEditSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.javascript.initializers.CommonEditorTemplateSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorUserSettings
import com.evernote.android.ce.javascript.initializers.RealTimeConfig
import com.evernote.android.ce.javascript.initializers.SnapVersion
import com.evernote.android.ce.javascript.initializers.SupernotePaywallInfo
import com.evernote.client.AppAccount
import com.evernote.edam.type.BusinessUserRole
import com.evernote.edam.type.ServiceLevel
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand.*
import com.evernote.ui.helper.Utils
import com.google.gson.JsonObject
import com.obnevio.supernote.editor.isPesoNote
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager
import com.obnevio.utils.AccountUtils
import com.obnevio.utils.DarkModeUtils

import ext.android.content.res.getPrimaryLocale

/**
 * Stateless singleton: every builder reads account, preferences and paywall singletons at call
 * time, so repeated calls can yield different results if those change.
 */
object CommonEditorSetupFactory {

    /**
     * Commands whose on/off state the editor reports back; some entries appear twice, and all are
     * passed through Convert2CommandList as they stand.
     */
    @JvmField
    val TRACK_STATE = arrayOf(
        BOLD,
        ITALIC,
        UNDERLINE,
        HIGHLIGHT,
        SUPERSCRIPT,
        SUBSCRIPT,
        STRIKETHROUGH,
        CODE,
        INSERT_ORDERED_LIST,
        INSERT_UNORDERED_LIST,
        INSERT_TODO,
        SUPERSCRIPT,
        SUBSCRIPT,
        JUSTIFY_LEFT,
        JUSTIFY_RIGHT,
        JUSTIFY_CENTER,
        JUSTIFY_CENTER,
        CODE_BLOCK,
        BLOCK_QUOTE,
        CALL_OUT,
        MERGE_CELLS
    )

    /**
     * Commands whose current value the editor reports back, such as the font name or size at the
     * cursor.
     */
    @JvmField
    val TRACK_VALUE = arrayOf(
        ANNOTATE,
        FONT_NAME,
        FONT_SIZE,
        FORE_COLOR,
        INSERT_UNORDERED_LIST,
        HIGHLIGHT,
        LINE_HEIGHT
    )

    /**
     * Commands whose enabled or disabled status the editor reports, e.g. whether UNDO or REDO can
     * run.
     */
    @JvmField
    val TRACK_ENABLED = arrayOf(
        ANNOTATE,
        HEADING,
        UNDO,
        REDO,
        INSERT_TODO,
        INSERT_UNORDERED_LIST,
        INSERT_ORDERED_LIST,
        INDENT,
        OUTDENT,
        INSERT_HORIZONTAL_RULE,
        CODE_BLOCK,
        BLOCK_QUOTE,
        CALL_OUT,
        CREATE_LINK,
        MERGE_CELLS
    )

    /**
     * The returned list is mutable and freshly built on each call, so a caller may add to it
     * without affecting later setups.
     */
    fun getEnabledApps(app: CeApp): MutableList<String> {
        return when (app) {
            PESO -> mutableListOf("templatemanager", "peso")
            else -> mutableListOf("ce", "templatemanager", "uno")
        }
    }


    /**
     * The isRteNote flag decides both whether ENML is sent and whether real-time collaboration is
     * switched on in the RealTimeConfig.
     */
    fun create(
        isSupernote: Boolean,
        isRteNote: Boolean = false,
        isConvertRte: Boolean = false,
        debug: Boolean = false,
        account: AppAccount,
        noteGuid: String,
        notebookGuid: String?,
        newNote: Boolean,
        shardId: String,
        metaInfo: MetaInfo?,
        templateEnabled: Boolean,
        templateUrl: String,
        isMindmap: Boolean,
        darkMode: Boolean = false,
        enml: String? = null,
        localYDoc: String? = null,
        remoteYDoc: String? = null,
        defaultApp: CeApp? = null,
        isSuperTemplate: Boolean = false,
        active: Boolean = false,
        resources: JsonObject? = null,
        mode: String = "",
        snapShot: String = "",
        outlineModeEnabled: Boolean=false
    ): CommonEditorSetup {
        val noteSettings = createNoteSettings(metaInfo, newNote, notebookGuid, noteGuid)
        val accountType = account.accountType.toStringValue()
        val userSettings = createUserSettings(
            account,
            if (isMindmap) {
                // Only mindmaps are affected: for a business-business account the type sent is
                // BUSINESS, while every other note keeps the account's own type.
                if (AccountUtils.getAccountType() == AccountUtils.AccountType.BUSINESS_BUSINESS) {
                    // mindmaps of business-business accounts are sent with the BUSINESS account type
                    AccountType.BUSINESS.toStringValue()
                } else {
                    accountType
                }
            } else {
                accountType
            },
            shardId
        )
        val templateSettings = CommonEditorTemplateSettings(
            enabled = templateEnabled,
            url = templateUrl,
            embedded = isSuperTemplate
        )
        // Precedence: the supernote flag wins, then a content class that isPesoNote accepts, then
        // the caller's defaultApp, and CE when that is null.
        val app =
            if (isSupernote) PESO else if (metaInfo?.contentClass?.value()
                    ?.let(::isPesoNote) == true
            ) PESO else defaultApp ?: CeApp.CE
        // PESO is kept only for China-profile accounts; e.g. isSupernote = true on a non-China
        // account still yields CE.
        val finalApp =
            if (!account.info().isChinaProfile && app == PESO) CeApp.CE else app


        // New notes use the account's current level; existing notes use the level stored in
        // metaInfo, where 0, a null field or a null metaInfo all fall back to PRO.
        val serviceLevel = if (newNote) {
            account.info().serviceLevel.value
        } else {
            metaInfo?.highestServiceLevel?.toInt()?.let {
                if (it == 0) ServiceLevel.PRO.value else it
            } ?: ServiceLevel.PRO.value
        }

        // Combines the user ID and device ID as "userId:deviceId", so each device of one user gets
        // a distinct editor identity.
        val userId = "${account.info().userId}:${Utils.getDeviceId()}"
        val defaultAppValue = getDefaultAppValue(finalApp)
        // Both values come from finalApp, so the PESO-to-CE downgrade above is reflected here as
        // well.
        val preferredAppValue = getPreferredAppValue(finalApp)
        // real time edit
        val realTimeEditSettings = createRealTimeEditSettings(
            if (!isRteNote) { enml } else { "" },
            resources = resources, isTemplate = defaultApp == CeApp.TEMPLATE_MANAGER,
            newNote = newNote,
            highestServiceLevel = serviceLevel,
            active, mode
        )

        val enabledApps = getEnabledApps(finalApp)

        val config = createRteConfig(isRteNote,isConvertRte,localYDoc, remoteYDoc, snapShot, account.info().serviceHost)

        val environment = CommonEditorEnvironment(userDeviceID = userId)
        return CommonEditorSetup(
            debug = debug,
            rte = realTimeEditSettings,
            env = environment,
            templates = templateSettings,
            user = userSettings,
            note = noteSettings,
            darkmode = darkMode,
            enabledApps = enabledApps,
            defaultApp = defaultAppValue,
            preferredEditor = preferredAppValue,
            outlineModeEnabled = outlineModeEnabled,
            theme=DarkModeUtils.getThemeName(),
            realtime = config
        )
    }

    /**
     * A null metaInfo produces settings carrying only the newNote flag; otherwise null text fields
     * are turned into empty strings.
     */
    fun createNoteSettings(
        metaInfo: MetaInfo?,
        newNote: Boolean,
        notebookGuid: String?,
        noteGuid: String
    ): CommonEditorNoteSettings =
        if (metaInfo == null) {
            CommonEditorNoteSettings(newNote = newNote)
        } else {
            CommonEditorNoteSettings(
                source = null2Empty(metaInfo.source),
                sourceApplication = null2Empty(metaInfo.sourceApplication),
                title = null2Empty(metaInfo.title),
                notebookGuid = notebookGuid,
                contentClass = metaInfo.contentClass.toString(),
                guid = noteGuid,
                sourceURL = null2Empty(metaInfo.sourceUrl),
                newNote = newNote
            )
        }

    fun null2Empty(value: String?) = value ?: ""

    fun createRealTimeEditSettings(
        enml: String? = null,
        resources: JsonObject? = null,
        isTemplate: Boolean = false,
        newNote: Boolean = true,
        highestServiceLevel: Int,
        active: Boolean = false,
        mode: String = "",
    ): CommonEditorRealTimeEditSettings {
        // Templates get no paywall data; otherwise the current value from the paywall manager
        // singleton is used, and a null value leaves paywallInfo null.
        val paywallInfo = if (isTemplate) null else SuperNotePaywallInfoManager.getInstance().paywallInfo
        val superNoteInfo = paywallInfo?.run {
            SupernotePaywallInfo(
                paywallData,
                highestServiceLevel = highestServiceLevel,
                freetrialStatus = freeTrialStatus
            )
        }

        val imageConfig = createImageConfig()

        val useObserver =
            Pref.USE_COMMON_EDITOR_MUTATION_OBSERVER.value

        val enableCommands =
            CeJavascriptCommand.CeCommand.Convert2CommandList(TRACK_ENABLED)

        val trackState =
            CeJavascriptCommand.CeCommand.Convert2CommandList(TRACK_STATE)

        val trackValue =
            CeJavascriptCommand.CeCommand.Convert2CommandList(TRACK_VALUE)

        // The editor is marked active when the note is new or when the caller passed active =
        // true.
        val blockInput = newNote || active

        // Any exception while reading the locale, or a null result, falls back to "zh_CN".
        val lang: String = try {
            Evernote.getEvernoteApplicationContext().resources.configuration.getPrimaryLocale().language
        } catch (e: Throwable) {
            null
        } ?: "zh_CN"
        // showNoteHeader is tied to isTemplate, so only template sessions show the header.
        return CommonEditorRealTimeEditSettings(
            enml = enml,
            resources = resources,
            active = blockInput,
            imageConfig = imageConfig,
            showNoteHeader = isTemplate,
            trackStateChanges = trackState,
            trackValueChanges = trackValue,
            trackEnabledChanges = enableCommands,
            mutationObserver = useObserver,
            locale = lang,
            paywallInfo = superNoteInfo,
            mode = mode
        )
    }

    fun createImageConfig(): CommonEditorImageConfig {
        return CommonEditorImageConfig()
    }

    /**
     * Defaults to an empty string for both Y documents, but create always passes its own values,
     * which may be null.
     */
    fun createRteConfig(isRte:Boolean=false,convertRte:Boolean=false,localYDoc: String? ="", remoteYDoc: String? = "", snapShot: String?, serviceHost: String?):RealTimeConfig {
        val endpoint = "wss://"+( if (TextUtils.isEmpty(serviceHost)) "app.obnevio.com" else serviceHost )+"/third/rte/ws"
        // The first flag is set only when converting; the second is set when converting or when
        // the note is already RTE.
        return RealTimeConfig(
            convertRte,
            convertRte || isRte,
            url =endpoint,
            yDocLocal = localYDoc,
            yDocRemote = remoteYDoc,
            version = SnapVersion(snapShot.orEmpty(), "")
        )
    }
    /**
     * businessID and isBusinessAdmin are filled only when the user is a business user and the
     * account is in business context; isBusiness reports the user flag alone.
     */
    fun createUserSettings(
        account: AppAccount,
        accountType: String,
        shardId: String
    ): CommonEditorUserSettings {
        // Stays empty unless a business session exists, so a non-business context always sends an
        // empty business token.
        var authToken = ""
        val isUserBusiness = account.info().isUserBusiness &&
            account.isBusinessContext
        val businessId = if (isUserBusiness) {
            account.info().businessId
        } else {
            null
        }
        var isBizAdmin = false
        if (isUserBusiness) {
            isBizAdmin = account.info().businessRole ==
                BusinessUserRole.ADMIN.value
            if (account.isBusinessContext) {
                val businessSession = account.session().businessSession
                if (businessSession != null) {
                    // The business token is sent separately from the personal authToken read
                    // below.
                    authToken = businessSession.authenticationToken
                }
            }
        }

        val name = account.info().displayUsername
        val id = account.info().userId
        val personAuthToken = account.info().authToken

        val endPointHost = account.info().serviceHost
        val isMainlandAccount = account.info().isChinaProfile
        val isUserBusinessAccount = account.info().isUserBusiness
        // Read from default preferences under this key, with an empty string when the key is
        // missing.
        val certifyStatus =  Preferences.getDefaultPreferences().getString("pref_key_profile_verify_nickname","")
        return CommonEditorUserSettings(
            displayName = name,
            userID = id,
            authToken = personAuthToken,
            businessAuthToken = authToken,
            accountType = accountType,
            shardID = shardId,
            serviceHost = endPointHost,
            businessID = businessId,
            isBusinessAdmin = isBizAdmin,
            isEvernoteChina = isMainlandAccount,
            isBusiness = isUserBusinessAccount,
            formalName = certifyStatus
        )
    }

    fun getDefaultAppValue(app: CeApp) = app.id

    /**
     * CE maps to "uno", the same name getEnabledApps lists for non-PESO apps; any other app uses
     * its own id, matching getDefaultAppValue.
     */
    fun getPreferredAppValue(app: CeApp): String {
        return when (app) {
            CeApp.CE -> "uno"
            else -> app.id
        }
    }
}
