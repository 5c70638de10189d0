/*
 * Defines the application-wide Dagger graph. The listed modules supply the bindings, and Dagger
 * generates an implementation that serves every provision method declared here and in the
 * inherited component interfaces from that one graph. Construction goes through the nested
 * Builder, which must receive the Application before build() is called. The resulting
 * singleton-scoped component then hands out shared services directly. It also fills the injectable
 * members of the Evernote and AppGlobal objects passed to the inject methods.
 */
package com.evernote

import android.app.Application

import com.evernote.android.account.AccountManagerComponent
import com.evernote.android.api.rest.RestApiModule
import com.evernote.android.arch.appstart.AppStartComponent
import com.evernote.android.arch.appstart.AppStartModule
import com.evernote.android.arch.common.AndroidCommonModule
import com.evernote.android.arch.common.globals.GlobalComponent
import com.evernote.android.arch.common.util.Clock
import com.evernote.android.arch.dagger.AndroidModule
import com.evernote.android.arch.moshi.MoshiComponent
import com.evernote.android.arch.moshi.MoshiModule
import com.evernote.android.arch.releasetype.ReleaseType
import com.evernote.android.arch.releasetype.ReleaseTypeModule
import com.evernote.android.arch.rx.RxJavaModule
import com.evernote.android.arch.rx.binding.ConnectivityChecker
import com.evernote.android.ce.EditorManager
import com.evernote.android.ce.downloader.DownloadRemoteCeModule
import com.evernote.android.ce.input.keyboard.ImeKeyboardResolverModule
import com.evernote.android.ce.webview.WebViewCreatorModule
import com.evernote.android.ce.webview.WebViewVersionResolver
import com.evernote.android.experiment.ExperimentAnalyticsTracker
import com.evernote.android.experiment.app.ExperimentModule
import com.evernote.android.experiment.firebase.FirebaseExperimentComponent
import com.evernote.android.experiment.firebase.FirebaseExperimentModule
import com.evernote.android.firebase.FirebaseModule
import com.evernote.android.firebase.GooglePlayServicesResolver
import com.evernote.android.log.LogComponent
import com.evernote.android.log.LogModule
import com.evernote.android.multishotcamera.magic.MagicCameraComponentCreator
import com.evernote.android.permission.sharing.EvernoteFileSharingAdapterModule
import com.evernote.android.permission.sharing.FileSharing
import com.evernote.android.permission.sharing.SharingContentProviderComponent
import com.evernote.android.plurals.PlurrComponent
import com.evernote.android.ui.pinlock.biometrics.DeviceBiometricsModule
import com.evernote.client.AppAccountComponentCreator
import com.evernote.client.AppAccountManager
import com.evernote.client.SyncEventSender
import com.evernote.client.SyncEventSenderModule
import com.evernote.client.gtm.tests.BusinessCardChoiceScreenExperimentComponent
import com.evernote.client.tracker.EventTracker
import com.evernote.client.tracker.EventTrackerModule
import com.evernote.messages.EvernoteGCM
import com.evernote.messaging.ClaimContactUriBrokerComponent
import com.evernote.messaging.ClaimContactUtilModule
import com.evernote.note.composer.richtext.ce.CeWebViewComponent
import com.evernote.notifications.ChannelModule
import com.evernote.preferences.PrefKt
import com.evernote.preferences.PrefsModule
import com.evernote.ui.HomeActivityComponent
import com.evernote.ui.NoteListFragmentComponent
import com.evernote.ui.NotebookFragmentComponent
import com.evernote.ui.SplitTestPreferenceActivityComponent
import com.evernote.ui.landing.LandingActivityComponent
import com.evernote.ui.pinlock.FingerprintFragmentComponent
import com.evernote.ui.pinlock.PinLockComponent
import com.evernote.ui.pinlock.biometrics.BiometricsPreferenceModule
import com.evernote.ui.securitypreference.SecurityPreferenceFragmentComponent
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader
import com.evernote.util.AppGlobal
import com.evernote.util.CookieUtil
import com.evernote.util.FeatureUtil
import com.evernote.util.FeatureUtilModule
import com.evernote.util.FileSupport
import com.evernote.util.FileSupportModule
import com.evernote.util.GlobalModule
import com.evernote.util.crash.ApplicationCrashHandlerComponent

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

/**
 * Every binding the graph can hand out comes from one of these modules, including
 * DynamicEditorModule and PrefModule in this package. A type bound by two different modules fails
 * Dagger's compile-time check, so a new provider must go into only one of them.
 */
@Component(
        modules = [
            AndroidCommonModule::class,
            AndroidModule::class,
            AppStartModule::class,
            ChannelModule::class,
            ClaimContactUtilModule::class,
            SyncEventSenderModule::class,
            FileSupportModule::class,
            ChannelModule::class,
            BiometricsPreferenceModule::class,
            DeviceBiometricsModule::class,
            EventTrackerModule::class,
            FeatureUtilModule::class,
            FileSupportModule::class,
            GlobalModule::class,
            PrefsModule::class,
            ReleaseTypeModule::class,
            SyncEventSenderModule::class,
            EvernoteFileSharingAdapterModule::class,
            PrefModule::class,
            RestApiModule::class,
            ImeKeyboardResolverModule::class,
            MoshiModule::class,
            WebViewCreatorModule::class,
            DownloadRemoteCeModule::class,
            RxJavaModule::class,
            LogModule::class,
            FirebaseModule::class,
            FirebaseExperimentModule::class,
            ExperimentModule::class,
            DynamicEditorModule::class
        ])
@Singleton
internal interface AppComponent: MagicCameraComponentCreator, AppStartComponent, PlurrComponent, AccountManagerComponent,
        AppAccountComponentCreator, ApplicationCrashHandlerComponent, ClaimContactUriBrokerComponent,
        PinLockComponent, FingerprintFragmentComponent, SecurityPreferenceFragmentComponent, SharingContentProviderComponent,
        CeWebViewComponent, MoshiComponent, LogComponent, HomeActivityComponent, LandingActivityComponent,
        NotebookFragmentComponent, NoteListFragmentComponent, FirebaseExperimentComponent,
        SplitTestPreferenceActivityComponent, GlobalComponent, BusinessCardChoiceScreenExperimentComponent
{
    // Provision methods let code outside the injection path pull services from the graph. Each
    // call honours the binding's scope, so a scoped type returns the same object every time and an
    // unscoped one returns a fresh object.
    fun appAccountManager(): AppAccountManager
    fun clock(): Clock
    fun connectivityChecker(): ConnectivityChecker
    fun cookieUtil(): CookieUtil
    fun editorManager(): EditorManager
    fun eventTracker(): EventTracker
    fun evernoteGcm(): EvernoteGCM
    fun experimentAnalyticsTracker(): ExperimentAnalyticsTracker
    fun featureUtil(): FeatureUtil
    fun fileSharing(): FileSharing
    fun fileSupport(): FileSupport
    fun googlePlayServicesResolver(): GooglePlayServicesResolver
    fun prefs(): PrefKt
    fun releaseType(): ReleaseType
    fun syncEventSender(): SyncEventSender
    fun webViewVersionResolver(): WebViewVersionResolver
    fun workspaceDashboardLoader() : WorkspaceDashboardLoader

    // Members injection: Dagger assigns the @Inject fields and methods of the passed object from
    // this graph. This works on an object created elsewhere, and it must run before those members
    // are used.
    fun inject(evernote: Evernote)
    fun inject(appGlobal: AppGlobal)

    // The builder collects the outside values the graph needs before any binding can be created.
    @Component.Builder
    interface Builder {
        // Puts the given Application into the graph as a bound instance so any provider can depend
        // on it. It must be called before build(), whose generated check throws
        // IllegalStateException when this required instance is missing.
        @BindsInstance
        fun application(application: Application): Builder
        // Creates a new component on each call, so calling it twice gives two graphs with separate
        // singleton instances.
        fun build(): AppComponent
    }
}
