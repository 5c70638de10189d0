/*
 * Builds and holds the object graph for the app: a root component made from an Application through
 * Builder, per-account child components made from an AppAccount, and per-screen components nested
 * below those. Each component's initialize method wires its provider fields once, in dependency
 * order. Providers wrapped by DoubleCheck.provider build their object on the first get() and then
 * return that same object for the life of the component instance. Bare factories and direct proxy
 * calls give the component no cached copy, so every request goes back to the module or
 * constructor. Framework objects that the graph cannot construct, such as activities, fragments,
 * services and content providers, are passed to inject methods, which set their fields through the
 * matching members injectors. The nested component classes are inner classes, so they read the
 * provider fields of the components that created them directly and can only exist after those
 * components have finished initializing.
 */
package com.evernote;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.lifecycle.ViewModel;

import com.evernote.android.account.AccountAppStartedReceiver;
import com.evernote.android.account.AccountAppStartedReceiver_MembersInjector;
import com.evernote.android.account.AccountManager;
import com.evernote.android.account.AccountManager_Factory;
import com.evernote.android.account.dagger.AccountInterceptor;
import com.evernote.android.account.dagger.AccountInterceptor_Factory;
import com.evernote.android.api.rest.RestApiModule_ProvideRx2JavaCallAdapterFactory;
import com.evernote.android.api.rest.converters.SimpleStringBodyResponseConverter;
import com.evernote.android.api.rest.converters.SimpleStringBodyResponseConverter_Factory;
import com.evernote.android.api.rest.customclient.ForceCacheOkHttpFactory;
import com.evernote.android.api.rest.customclient.ForceCacheOkHttpFactory_Factory;
import com.evernote.android.arch.appstart.AppStartModule_ProvideProcess$app_start_releaseFactory;
import com.evernote.android.arch.appstart.LegacyProcessResolver;
import com.evernote.android.arch.appstart.LegacyProcessResolver_Factory;
import com.evernote.android.arch.appstart.VersionCodeProvider;
import com.evernote.android.arch.appstart.VersionCodeProvider_Factory;
import com.evernote.android.arch.common.AndroidCommonModule_ProvideMainThreadFinderFactory;
import com.evernote.android.arch.common.MainThreadExecutor;
import com.evernote.android.arch.common.MainThreadExecutor_Factory;
import com.evernote.android.arch.common.globals.VisibilityTracker;
import com.evernote.android.arch.common.util.Clock;
import com.evernote.android.arch.common.util.ClockModule_ProvideClockFactory;
import com.evernote.android.arch.common.util.IdGeneratorModule_ProvideIdGeneratorFactory;
import com.evernote.android.arch.common.util.MimeTypeFinderModule_ProvideMimeTypeFinderFactory;
import com.evernote.android.arch.dagger.AndroidModule_ProvideActivityManagerFactory;
import com.evernote.android.arch.moshi.MoshiModule_ProvideMoshiFactory;
import com.evernote.android.arch.mvvm.dagger.ViewModelFactory;
import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.arch.releasetype.ReleaseTypeModule_ProvideReleaseTypeFactory;
import com.evernote.android.arch.rx.binding.ConnectivityChecker;
import com.evernote.android.arch.rx.binding.ConnectivityCheckerModule_ProvideConnectivityCheckerFactory;
import com.evernote.android.arch.rx.scheduler.RxJavaSchedulerModule_ProvideImmediateMainThreadSchedulerFactory;
import com.evernote.android.arch.rx.scheduler.RxJavaSchedulerModule_ProvideIoSchedulerFactory;
import com.evernote.android.arch.rx.scheduler.RxJavaSchedulerModule_ProvideJavascriptSchedulerFactory;
import com.evernote.android.arch.rx.scheduler.RxJavaSchedulerModule_ProvideMainThreadSchedulerFactory;
import com.evernote.android.ce.EditorManager;
import com.evernote.android.ce.EditorManager_Factory;
import com.evernote.android.ce.downloader.DownloadRemoteCeModule_ProvideDownloadRemoteCeApiFactory;
import com.evernote.android.ce.downloader.DownloadRemoteCeModule_ProvideUriForRemoteDownloadFactory;
import com.evernote.android.ce.downloader.DownloadRemoteCeModule_ProvideUrlResolverRetrofitFactory;
import com.evernote.android.ce.downloader.DownloadRemoteCeResolver;
import com.evernote.android.ce.downloader.DownloadRemoteCeResolver_Factory;
import com.evernote.android.ce.downloader.RemoteCeUrlHandler;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.CeJavascriptEventParser_Factory;
import com.evernote.android.ce.event.FormDialogRequest;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivityComponent;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivityModule_ProvideFormDialogRequestFactory;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivityModule_ProvideFormDialogViewConverterFactory;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity_MembersInjector;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModel;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestViewModel_Factory;
import com.evernote.android.ce.input.keyboard.DeviceImeKeyboardResolver;
import com.evernote.android.ce.input.keyboard.DeviceImeKeyboardResolver_Factory;
import com.evernote.android.ce.javascript.bridge.CeJsBridge;
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter;
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter_Factory;
import com.evernote.android.ce.javascript.bridge.CeJsBridge_Factory;
import com.evernote.android.ce.javascript.bridge.JsCommandExecutor_Factory;
import com.evernote.android.ce.javascript.bridge.TemplateJsInfoProvider;
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.android.ce.javascript.initializers.TemplateGalleryJsInitializer;
import com.evernote.android.ce.javascript.initializers.TemplateGalleryJsInitializer_Factory;
import com.evernote.android.ce.javascript.templategallery.TemplateGalleryJsComponent;
import com.evernote.android.ce.template.TemplateFeature;
import com.evernote.android.ce.template.TemplateFeature_Factory;
import com.evernote.android.ce.webview.DefaultWebViewCreator;
import com.evernote.android.ce.webview.DefaultWebViewCreator_Factory;
import com.evernote.android.ce.webview.WebViewVersionResolver;
import com.evernote.android.ce.webview.WebViewVersionResolver_Factory;
import com.evernote.android.experiment.BaseExperimentModule_ProvideFirebaseSharedPreferences$base_releaseFactory;
import com.evernote.android.experiment.Experiment;
import com.evernote.android.experiment.ExperimentAnalyticsTracker;
import com.evernote.android.experiment.ExperimentAnalyticsTracker_Factory;
import com.evernote.android.experiment.ExperimentGroup;
import com.evernote.android.experiment.app.ExperimentModule_ProvideBusinessCardChoiceScreenExperimentFactory;
import com.evernote.android.experiment.app.ExperimentModule_ProvideOfflineNotebookFreeTrialExperimentFactory;
import com.evernote.android.experiment.app.ExperimentModule_ProvideOfflineNotebookHeadlineExperimentFactory;
import com.evernote.android.experiment.app.ExperimentModule_ProvideSimplifiedNoTiersBillingPickerExperimentFactory;
import com.evernote.android.experiment.app.ExperimentModule_ProvideTierFreeTrialExperimentFactory;
import com.evernote.android.experiment.app.ExperimentModule_ProvideTierPickerSavingsTextColorExperimentFactory;
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator_Factory;
import com.evernote.android.experiment.firebase.FirebaseExperimentModule_ProvideFirebaseRemoteConfigFactory;
import com.evernote.android.firebase.FirebaseModule_ProvideGoogleApiAvailabilityFactory;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.android.firebase.GooglePlayServicesResolver_Factory;
import com.evernote.android.log.DefaultFileTreeFactory;
import com.evernote.android.log.DefaultFileTreeFactory_Factory;
import com.evernote.android.log.LogModule_ProvideLogFilesFactory;
import com.evernote.android.log.LogSetup;
import com.evernote.android.log.LogSetup_Factory;
import com.evernote.android.multishotcamera.magic.MagicCameraActivityComponent;
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity;
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity_MembersInjector;
import com.evernote.android.permission.sharing.EvernoteFileSharingAdapter;
import com.evernote.android.permission.sharing.EvernoteFileSharingAdapter_Factory;
import com.evernote.android.permission.sharing.FileSharing;
import com.evernote.android.permission.sharing.FileSharing_Factory;
import com.evernote.android.permission.sharing.SharingContentProvider;
import com.evernote.android.permission.sharing.SharingContentProvider_MembersInjector;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.Plurr_Factory;
import com.evernote.android.ui.pinlock.BiometricsSubjectHolder;
import com.evernote.android.ui.pinlock.biometrics.BaseBiometricsAuthenticator;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.android.ui.pinlock.biometrics.BiometricsPreferenceInterface;
import com.evernote.android.ui.pinlock.biometrics.DeviceBiometricsModule_ProvideDeviceFingerprintAuthenticatorFactory;
import com.evernote.android.ui.pinlock.biometrics.DeviceBiometricsModule_ProvidesCryptoFactoryObjectFactory;
import com.evernote.android.ui.pinlock.biometrics.DeviceBiometricsModule_ProvidesCryptoObjectFactoryCompatFactory;
import com.evernote.android.ui.pinlock.biometrics.DeviceBiometricsModule_ProvidesFingerprintHolder$library_releaseFactory;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountComponent;
import com.evernote.client.AppAccountManager;
import com.evernote.client.AppAccountManager_Factory;
import com.evernote.client.AppAccountModule_ProvideDatabaseFactory;
import com.evernote.client.AppAccountModule_ProvideFileHelperFactory;
import com.evernote.client.AppAccountModule_ProvideMessageUtilFactory;
import com.evernote.client.AppAccountModule_ProvideUserStoreClientFactory;
import com.evernote.client.AppAccountModule_ProvideWorkspaceDaoFactory;
import com.evernote.client.AppSyncEventSender;
import com.evernote.client.AppSyncEventSender_Factory;
import com.evernote.client.SyncEventSender;
import com.evernote.client.gtm.tests.BusinessCardWithFreeTrialExperiment;
import com.evernote.client.gtm.tests.BusinessCardWithFreeTrialExperiment_Factory;
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment;
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment_Factory;
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment;
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment_Factory;
import com.evernote.client.gtm.tests.TierFreeTrialExperiment;
import com.evernote.client.gtm.tests.TierFreeTrialExperiment_Factory;
import com.evernote.client.gtm.tests.TierPickerSavingsTextColorExperiment;
import com.evernote.client.gtm.tests.TierPickerSavingsTextColorExperiment_Factory;
import com.evernote.client.tracker.AppEventTracker;
import com.evernote.client.tracker.AppEventTracker_Factory;
import com.evernote.client.tracker.DefaultGoogleAnalyticsTracker;
import com.evernote.client.tracker.DefaultGoogleAnalyticsTracker_Factory;
import com.evernote.client.tracker.EventTracker;
import com.evernote.messages.EvernoteGCM;
import com.evernote.messages.EvernoteGCM_Factory;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.InterstitialActivityComponent;
import com.evernote.messages.InterstitialActivityModule_ProvideOfferCodeFactory;
import com.evernote.messages.InterstitialActivity_MembersInjector;
import com.evernote.messages.card.HvaCarouselPageFragment;
import com.evernote.messages.card.HvaCarouselPageFragmentComponent;
import com.evernote.messages.card.HvaCarouselPageFragment_MembersInjector;
import com.evernote.messages.card.HvaCarouselPresenter_Factory;
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel;
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel_Factory;
import com.evernote.messaging.ClaimContactUriBrokerActivity;
import com.evernote.messaging.ClaimContactUriBrokerActivity_MembersInjector;
import com.evernote.messaging.ClaimContactUtilImpl;
import com.evernote.messaging.ClaimContactUtilImpl_Factory;
import com.evernote.messaging.notesoverview.AttachmentGroupFactory;
import com.evernote.messaging.notesoverview.AttachmentGroupFactory_Factory;
import com.evernote.messaging.notesoverview.SharedWithMeComponent;
import com.evernote.messaging.notesoverview.SharedWithMeFragment;
import com.evernote.messaging.notesoverview.SharedWithMeFragment_MembersInjector;
import com.evernote.messaging.notesoverview.SharedWithMePrefs;
import com.evernote.messaging.notesoverview.SharedWithMePrefs_Factory;
import com.evernote.messaging.notesoverview.SharedWithMeViewModel;
import com.evernote.messaging.notesoverview.SharedWithMeViewModel_Factory;
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterComponent;
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment;
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment_MembersInjector;
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterViewModel;
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterViewModel_Factory;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.RichTextComposerCe_MembersInjector;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.note.composer.richtext.ce.CeWebView_MembersInjector;
import com.evernote.notebook.CreateNotebookAction;
import com.evernote.notebook.CreateNotebookAction_Factory;
import com.evernote.notifications.ChannelModule_ProvideChannelFactory;
import com.evernote.notifications.Channels;
import com.evernote.preferences.PrefCleaner;
import com.evernote.preferences.PrefCleaner_Factory;
import com.evernote.preferences.PrefKt;
import com.evernote.preferences.PrefsModule_ProvidePrefsFactory;
import com.evernote.provider.ThirdPartyIntegrationProvider;
import com.evernote.provider.ThirdPartyIntegrationProvider_MembersInjector;
import com.evernote.storage.StorageUtils;
import com.evernote.storage.StorageUtils_Factory;
import com.evernote.sync.TempAuthTokenProvider;
import com.evernote.sync.TempAuthTokenProvider_Factory;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.HomeActivity_MembersInjector;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteListFragment_MembersInjector;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.SearchActivityComponent;
import com.evernote.ui.SearchActivity_MembersInjector;
import com.evernote.ui.SplitTestPreferenceActivity;
import com.evernote.ui.SplitTestPreferenceActivity_MembersInjector;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.LandingActivity_MembersInjector;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.notebook.NotebookFragment_MembersInjector;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockActivity_FingerprintFragment_MembersInjector;
import com.evernote.ui.pinlock.PinLockActivity_MembersInjector;
import com.evernote.ui.pinlock.biometrics.BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory;
import com.evernote.ui.search.SearchResultsListFragment;
import com.evernote.ui.search.SearchResultsListFragmentComponent;
import com.evernote.ui.search.SearchResultsListFragment_MembersInjector;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment_MembersInjector;
import com.evernote.ui.templates.gallery.PersonalTemplateApplier;
import com.evernote.ui.templates.gallery.TemplateApplier;
import com.evernote.ui.templates.gallery.TemplateApplier_Factory;
import com.evernote.ui.templates.gallery.TemplateApplier_MembersInjector;
import com.evernote.ui.templates.gallery.TemplateGalleryFragment;
import com.evernote.ui.templates.gallery.TemplateGalleryFragmentComponent;
import com.evernote.ui.templates.gallery.TemplateGalleryFragment_MembersInjector;
import com.evernote.ui.templates.gallery.TemplateGalleryModule_ProvideCeOpenLinkParserFactory;
import com.evernote.ui.templates.gallery.TemplateGalleryPrefsProvider;
import com.evernote.ui.templates.gallery.TemplateGalleryPrefsProvider_Factory;
import com.evernote.ui.templates.gallery.TemplateGalleryViewModel;
import com.evernote.ui.templates.gallery.TemplateGalleryViewModel_Factory;
import com.evernote.ui.templates.gallery.TemplateSpaceApplier;
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModel;
import com.evernote.ui.tiers.interstitial.NoTierInterstitialViewModel_Factory;
import com.evernote.ui.tiers.interstitial.SimplifiedNoTiersBillingPickerExperiment;
import com.evernote.ui.tiers.interstitial.SimplifiedNoTiersBillingPickerExperiment_Factory;
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader;
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader_Factory;
import com.evernote.ui.workspace.detail.WorkspaceDetailComponent;
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment;
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment_MembersInjector;
import com.evernote.ui.workspace.detail.WorkspaceDetailModule_ProvideWorkspaceGuidFactory;
import com.evernote.ui.workspace.detail.WorkspaceDetailViewModel;
import com.evernote.ui.workspace.detail.WorkspaceDetailViewModel_Factory;
import com.evernote.util.AppFeatureUtil;
import com.evernote.util.AppFeatureUtil_Factory;
import com.evernote.util.AppFileSupport;
import com.evernote.util.AppFileSupport_Factory;
import com.evernote.util.AppGlobal;
import com.evernote.util.AppGlobal_MembersInjector;
import com.evernote.util.CookieUtil;
import com.evernote.util.CookieUtil_Factory;
import com.evernote.util.FeatureUtil;
import com.evernote.util.FileSupport;
import com.evernote.util.GlobalModule_ProvideMessageManagerFactory;
import com.evernote.util.GlobalModule_ProvideRandomFactory;
import com.evernote.util.GlobalModule_ProvideVisibilityTrackerFactory;
import com.evernote.util.MultiShotCameraService;
import com.evernote.util.MultiShotCameraService_MembersInjector;
import com.evernote.util.SearchLogSender;
import com.evernote.util.SearchLogSender_Factory;
import com.evernote.util.crash.ApplicationCrashHandler;
import com.evernote.util.crash.ApplicationCrashHandler_MembersInjector;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.moshi.Moshi;
import com.obnevio.everconnection.quicknote.editor.LightNoteComposer;
import com.obnevio.everconnection.quicknote.editor.LightNoteComposer_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Root component, reachable only through builder() and Builder.build() because the constructor is
 * private. It keeps no per-account state; account-scoped objects live in AppAccountComponentImpl
 * instances made from plusAppAccountComponentBuilder().
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Cached resolver for the current process. It is read both by the unscoped process factory below
   * and, through a Lazy, by process(), so both paths share one resolver.
   */
  public Provider<LegacyProcessResolver> legacyProcessResolverProvider;

  /**
   * Wraps the Application handed to Builder. The raw (Provider) casts in initialize pass this
   * Provider<Application> to factories declared with other type arguments, which is why the class
   * and its initializers suppress unchecked warnings.
   */
  public Provider<Application> applicationProvider;

  /**
   * Not wrapped in DoubleCheck, so the component keeps no ActivityManager of its own. Its only
   * reader is the cached LegacyProcessResolver factory, so it is read when that resolver is first
   * built.
   */
  public AndroidModule_ProvideActivityManagerFactory provideActivityManagerProvider;

  public Provider<VersionCodeProvider> versionCodeProvider;

  public Provider<Plurr> plurrProvider;

  public Provider<AccountManager> accountManagerProvider;

  public Provider<AccountInterceptor> accountInterceptorProvider;

  public Provider<PrefCleaner> prefCleanerProvider;

  /**
   * Cached map from process to log File, shared by DefaultFileTreeFactory and LogSetup so both
   * work from the same map object.
   */
  public Provider<Map<com.evernote.android.arch.appstart.Process, File>> provideLogFilesProvider;

  /**
   * Unscoped process factory: the component caches no Process value, so each get() derives it
   * again from the cached legacyProcessResolverProvider.
   */
  public AppStartModule_ProvideProcess$app_start_releaseFactory provideProcess$app_start_releaseProvider;

  public Provider<DefaultFileTreeFactory> defaultFileTreeFactoryProvider;

  public Provider<LogSetup> logSetupProvider;

  public Provider<ClaimContactUtilImpl> claimContactUtilImplProvider;

  public Provider<GooglePlayServicesResolver> googlePlayServicesResolverProvider;

  /**
   * Plain reference to the same Application, kept for direct proxy calls and constructors
   * (getBiometricsAuthenticator, editorManager) that take the object itself rather than a
   * Provider.
   */
  public Application application;

  /**
   * Cached crypto-object factory for the platform BiometricPrompt API. It is shared by every
   * authenticator this component builds.
   */
  public Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>>
      providesCryptoFactoryObjectProvider;

  /**
   * Cached crypto-object factory for the androidx FingerprintManagerCompat API, the compat
   * counterpart of the field above. It is passed alongside it wherever an authenticator is built.
   */
  public Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>>
      providesCryptoObjectFactoryCompatProvider;

  public Provider<BiometricsPreferenceInterface> providePinLockFingerprintEnabledValueProvider;

  /**
   * Unscoped authenticator factory. Every get() can yield a new authenticator, and AppFeatureUtil
   * and the fingerprint holder receive this factory rather than a cached instance.
   */
  public DeviceBiometricsModule_ProvideDeviceFingerprintAuthenticatorFactory
      provideDeviceFingerprintAuthenticatorProvider;

  /**
   * Cached holder that takes one authenticator from the unscoped factory on first use. That
   * authenticator is not the one returned by getBiometricsAuthenticator.
   */
  public Provider<BiometricsSubjectHolder> providesFingerprintHolder$library_releaseProvider;

  public Provider<StorageUtils> storageUtilsProvider;

  public Provider<Channels> provideChannelProvider;

  public Provider<AppFileSupport> appFileSupportProvider;

  public Provider<CookieUtil> cookieUtilProvider;

  public Provider<AppAccountManager> appAccountManagerProvider;

  public Provider<EvernoteFileSharingAdapter> evernoteFileSharingAdapterProvider;

  public Provider<DeviceImeKeyboardResolver> deviceImeKeyboardResolverProvider;

  public Provider<DefaultWebViewCreator> defaultWebViewCreatorProvider;

  public Provider<WebViewVersionResolver> webViewVersionResolverProvider;

  public Provider<Moshi> provideMoshiProvider;

  public Provider<FirebaseRemoteConfig> provideFirebaseRemoteConfigProvider;

  /**
   * Unscoped factory for the preferences used by ExperimentAnalyticsTracker. The component does
   * not cache the preferences object itself.
   */
  public BaseExperimentModule_ProvideFirebaseSharedPreferences$base_releaseFactory
      provideFirebaseSharedPreferences$base_releaseProvider;

  public Provider<DefaultGoogleAnalyticsTracker> defaultGoogleAnalyticsTrackerProvider;

  public Provider<ExperimentAnalyticsTracker> experimentAnalyticsTrackerProvider;

  public Provider<OfflineNotebookFreeTrialExperiment> offlineNotebookFreeTrialExperimentProvider;

  public Provider<FirebaseExperimentCoordinator> firebaseExperimentCoordinatorProvider;

  public Provider<OfflineNotebookHeadlineExperiment> offlineNotebookHeadlineExperimentProvider;

  public Provider<TierPickerSavingsTextColorExperiment> tierPickerSavingsTextColorExperimentProvider;

  public Provider<TierFreeTrialExperiment> tierFreeTrialExperimentProvider;

  public Provider<BusinessCardWithFreeTrialExperiment> businessCardWithFreeTrialExperimentProvider;

  public Provider<SimplifiedNoTiersBillingPickerExperiment>
      simplifiedNoTiersBillingPickerExperimentProvider;

  public Provider<VisibilityTracker> provideVisibilityTrackerProvider;

  public Provider<MainThreadExecutor> mainThreadExecutorProvider;

  public Provider<AppFeatureUtil> appFeatureUtilProvider;

  public Provider<WorkspaceDashboardLoader> workspaceDashboardLoaderProvider;

  public Provider<FileSharing> fileSharingProvider;

  public Provider<AppEventTracker> appEventTrackerProvider;

  public Provider<AppSyncEventSender> appSyncEventSenderProvider;

  public Provider<ConnectivityChecker> provideConnectivityCheckerProvider;

  public Provider<EvernoteGCM> evernoteGCMProvider;

  public Provider<SimpleStringBodyResponseConverter> simpleStringBodyResponseConverterProvider;

  public Provider<ForceCacheOkHttpFactory> forceCacheOkHttpFactoryProvider;

  public Provider<CeJavascriptEventParser> ceJavascriptEventParserProvider;

  public Provider<RemoteCeUrlHandler> provideCeTestUrlHandlerProvider;

  /**
   * Unscoped link in the remote-download chain (handler, then URI, then Retrofit, then API).
   * Nothing in this chain is cached until downloadRemoteCeResolverProvider, which wraps the end of
   * it.
   */
  public DownloadRemoteCeModule_ProvideUriForRemoteDownloadFactory provideUriForRemoteDownloadProvider;

  public Provider<RxJava2CallAdapterFactory> provideRx2JavaCallAdapterProvider;

  /**
   * Unscoped Retrofit factory built from the download URI, the RxJava2 call adapter, the string
   * converter and the force-cache client factory.
   */
  public DownloadRemoteCeModule_ProvideUrlResolverRetrofitFactory provideUrlResolverRetrofitProvider;

  /**
   * Unscoped API factory over the Retrofit factory. It is read when the cached
   * DownloadRemoteCeResolver is first built.
   */
  public DownloadRemoteCeModule_ProvideDownloadRemoteCeApiFactory provideDownloadRemoteCeApiProvider;

  public Provider<DownloadRemoteCeResolver> downloadRemoteCeResolverProvider;

  public Provider<TemplateGalleryPrefsProvider> templateGalleryPrefsProvider;

  /**
   * Unscoped factory for the template gallery and JS components. It is separate from
   * editorManager(), which calls the EditorManager constructor itself.
   */
  public EditorManager_Factory editorManagerProvider;

  public Provider<SharedWithMePrefs> sharedWithMePrefsProvider;

  /**
   * Runs initialize once. builder.application is non-null here because Builder.build refuses to
   * call this constructor otherwise.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Only way to start a root component: set the application on the returned Builder, then call
   * build().
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Assigns the provider fields in dependency order. Each factory create call captures the current
   * value of the fields it is given, so a field read before its own assignment would be captured
   * as null; a new provider must be placed after everything it depends on. DoubleCheck.provider
   * defers construction, so no app object is built here, only the provider chain.
   */
  @SuppressWarnings("unchecked")
  public final void initialize(final Builder builder) {
    // Must come first, since almost every later factory takes applicationProvider.
    this.applicationProvider = InstanceFactory.create(builder.application);
    this.provideActivityManagerProvider = AndroidModule_ProvideActivityManagerFactory.create((Provider) applicationProvider);
    // The resolver depends on the ActivityManager factory assigned just above. Swapping these two
    // lines would hand the resolver factory a null provider.
    this.legacyProcessResolverProvider =
        DoubleCheck.provider(LegacyProcessResolver_Factory.create(provideActivityManagerProvider));
    // Reads legacyProcessResolverProvider, so it must follow that assignment. VersionCodeProvider,
    // DefaultFileTreeFactory and DefaultGoogleAnalyticsTracker all take this process factory.
    this.provideProcess$app_start_releaseProvider = AppStartModule_ProvideProcess$app_start_releaseFactory.create(legacyProcessResolverProvider);
    this.versionCodeProvider = DoubleCheck.provider(VersionCodeProvider_Factory.create((Provider) applicationProvider, provideProcess$app_start_releaseProvider));
    this.plurrProvider =
        DoubleCheck.provider(Plurr_Factory.create((Provider) applicationProvider));
    // One cached AccountManager shared by the interceptor, PrefCleaner and AppAccountManager, and
    // returned by accountManager().
    this.accountManagerProvider =
        DoubleCheck.provider(AccountManager_Factory.create());
    this.accountInterceptorProvider =
        DoubleCheck.provider(AccountInterceptor_Factory.create(accountManagerProvider));
    this.prefCleanerProvider =
        DoubleCheck.provider(PrefCleaner_Factory.create((Provider) applicationProvider, accountManagerProvider));
    // Log files are cached before the two log consumers below, which both need this provider.
    this.provideLogFilesProvider = DoubleCheck.provider(LogModule_ProvideLogFilesFactory.create((Provider) applicationProvider));
    this.defaultFileTreeFactoryProvider = DoubleCheck.provider(DefaultFileTreeFactory_Factory.create(provideProcess$app_start_releaseProvider, provideLogFilesProvider));
    // LogSetup combines the cached file-tree factory and log-file map with fresh release-type and
    // IO-scheduler factories. Those two factories are created inline rather than stored in fields.
    this.logSetupProvider = DoubleCheck.provider(LogSetup_Factory.create((Provider) applicationProvider, (Provider) defaultFileTreeFactoryProvider, ReleaseTypeModule_ProvideReleaseTypeFactory.create(), provideLogFilesProvider, RxJavaSchedulerModule_ProvideIoSchedulerFactory.create()));
    this.claimContactUtilImplProvider =
        DoubleCheck.provider(ClaimContactUtilImpl_Factory.create((Provider) applicationProvider));
    this.googlePlayServicesResolverProvider =
        DoubleCheck.provider(GooglePlayServicesResolver_Factory.create((Provider) applicationProvider, FirebaseModule_ProvideGoogleApiAvailabilityFactory.create()));
    // Also copies the raw Application. Its position among the provider assignments is free, but it
    // must be set before getBiometricsAuthenticator or editorManager run, and neither can run
    // before the constructor returns.
    this.application = builder.application;
    this.providesCryptoFactoryObjectProvider =
        DoubleCheck.provider(DeviceBiometricsModule_ProvidesCryptoFactoryObjectFactory.create());
    this.providesCryptoObjectFactoryCompatProvider =
        DoubleCheck.provider(DeviceBiometricsModule_ProvidesCryptoObjectFactoryCompatFactory.create());
    this.providePinLockFingerprintEnabledValueProvider =
        DoubleCheck.provider(BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory.create());
    // The authenticator factory reads the three cached providers assigned just above, so the
    // crypto factories and the preference value it uses are shared singletons.
    this.provideDeviceFingerprintAuthenticatorProvider =
        DeviceBiometricsModule_ProvideDeviceFingerprintAuthenticatorFactory.create((Provider) applicationProvider, providesCryptoFactoryObjectProvider, providesCryptoObjectFactoryCompatProvider, providePinLockFingerprintEnabledValueProvider);
    // The holder must follow the authenticator factory it wraps.
    this.providesFingerprintHolder$library_releaseProvider =
        DoubleCheck.provider(DeviceBiometricsModule_ProvidesFingerprintHolder$library_releaseFactory.create(provideDeviceFingerprintAuthenticatorProvider));
    this.storageUtilsProvider =
        DoubleCheck.provider(StorageUtils_Factory.create());
    this.provideChannelProvider = DoubleCheck.provider(ChannelModule_ProvideChannelFactory.create());
    this.appFileSupportProvider =
        DoubleCheck.provider(AppFileSupport_Factory.create());
    this.cookieUtilProvider =
        DoubleCheck.provider(CookieUtil_Factory.create());
    // AppAccountManager needs claimContactUtil, storage, account manager, channels, file support
    // and cookie providers. All of them are assigned above this line.
    this.appAccountManagerProvider =
        DoubleCheck.provider(AppAccountManager_Factory.create((Provider) applicationProvider, (Provider) claimContactUtilImplProvider, storageUtilsProvider, accountManagerProvider, provideChannelProvider, (Provider) appFileSupportProvider, cookieUtilProvider));
    // The sharing adapter caches over the AppAccountManager singleton, so it has to follow it.
    this.evernoteFileSharingAdapterProvider =
        DoubleCheck.provider(EvernoteFileSharingAdapter_Factory.create(appAccountManagerProvider));
    this.deviceImeKeyboardResolverProvider =
        DoubleCheck.provider(DeviceImeKeyboardResolver_Factory.create((Provider) applicationProvider));
    // The web-view creator and the version resolver below each get their own immediate main-thread
    // scheduler factory, created inline.
    this.defaultWebViewCreatorProvider =
        DoubleCheck.provider(DefaultWebViewCreator_Factory.create((Provider) applicationProvider, RxJavaSchedulerModule_ProvideImmediateMainThreadSchedulerFactory.create()));
    // The version resolver takes the cached creator assigned just above. It is shared by CeWebView
    // injection, webViewVersionResolver(), editorManager() and editorManagerProvider.
    this.webViewVersionResolverProvider =
        DoubleCheck.provider(WebViewVersionResolver_Factory.create((Provider) applicationProvider, (Provider) defaultWebViewCreatorProvider, RxJavaSchedulerModule_ProvideImmediateMainThreadSchedulerFactory.create()));
    this.provideMoshiProvider =
        DoubleCheck.provider(MoshiModule_ProvideMoshiFactory.create());
    // Remote config depends on the application and the release type. The coordinator below takes
    // it.
    this.provideFirebaseRemoteConfigProvider =
        DoubleCheck.provider(FirebaseExperimentModule_ProvideFirebaseRemoteConfigFactory.create((Provider) applicationProvider, ReleaseTypeModule_ProvideReleaseTypeFactory.create()));
    this.provideFirebaseSharedPreferences$base_releaseProvider =
        BaseExperimentModule_ProvideFirebaseSharedPreferences$base_releaseFactory.create((Provider) applicationProvider);
    this.defaultGoogleAnalyticsTrackerProvider =
        DoubleCheck.provider(DefaultGoogleAnalyticsTracker_Factory.create(provideProcess$app_start_releaseProvider));
    // The tracker combines the unscoped preferences factory, the cached analytics tracker and a
    // clock factory. It is cached, so it is built on the first get() and reused after that.
    this.experimentAnalyticsTrackerProvider =
        DoubleCheck.provider(ExperimentAnalyticsTracker_Factory.create(provideFirebaseSharedPreferences$base_releaseProvider, (Provider) defaultGoogleAnalyticsTrackerProvider, ClockModule_ProvideClockFactory.create()));
    // The coordinator must be assigned before the experiment providers that follow, which all read
    // it. The offline-notebook free-trial field is declared earlier in the class, but only
    // assignment order counts here.
    this.firebaseExperimentCoordinatorProvider =
        DoubleCheck.provider(FirebaseExperimentCoordinator_Factory.create((Provider) applicationProvider, provideFirebaseRemoteConfigProvider, googlePlayServicesResolverProvider, experimentAnalyticsTrackerProvider, RxJavaSchedulerModule_ProvideIoSchedulerFactory.create(), ReleaseTypeModule_ProvideReleaseTypeFactory.create()));
    // This experiment and the others that take appAccountManagerProvider need both the coordinator
    // and the AppAccountManager; the rest take the coordinator alone. Each is cached, so the
    // fragments, the camera service and the experiment set share one instance per experiment.
    this.offlineNotebookFreeTrialExperimentProvider =
        DoubleCheck.provider(OfflineNotebookFreeTrialExperiment_Factory.create(firebaseExperimentCoordinatorProvider, appAccountManagerProvider));
    this.offlineNotebookHeadlineExperimentProvider =
        DoubleCheck.provider(OfflineNotebookHeadlineExperiment_Factory.create(firebaseExperimentCoordinatorProvider, appAccountManagerProvider));
    this.tierPickerSavingsTextColorExperimentProvider =
        DoubleCheck.provider(TierPickerSavingsTextColorExperiment_Factory.create(firebaseExperimentCoordinatorProvider));
    this.tierFreeTrialExperimentProvider =
        DoubleCheck.provider(TierFreeTrialExperiment_Factory.create(firebaseExperimentCoordinatorProvider, appAccountManagerProvider));
    this.businessCardWithFreeTrialExperimentProvider =
        DoubleCheck.provider(BusinessCardWithFreeTrialExperiment_Factory.create(firebaseExperimentCoordinatorProvider, appAccountManagerProvider));
    this.simplifiedNoTiersBillingPickerExperimentProvider =
        DoubleCheck.provider(SimplifiedNoTiersBillingPickerExperiment_Factory.create(firebaseExperimentCoordinatorProvider));
    // Takes applicationProvider without a cast because this factory's parameter type matches it.
    this.provideVisibilityTrackerProvider =
        DoubleCheck.provider(GlobalModule_ProvideVisibilityTrackerFactory.create(applicationProvider));
    this.mainThreadExecutorProvider =
        DoubleCheck.provider(MainThreadExecutor_Factory.create(AndroidCommonModule_ProvideMainThreadFinderFactory.create()));
    // AppFeatureUtil takes the unscoped authenticator factory, so it can get an authenticator
    // separate from the holder's and from getBiometricsAuthenticator's.
    this.appFeatureUtilProvider =
        DoubleCheck.provider(AppFeatureUtil_Factory.create((Provider) applicationProvider, mainThreadExecutorProvider, googlePlayServicesResolverProvider, provideDeviceFingerprintAuthenticatorProvider));
    // The dashboard loader mixes account, cookie, clock, id generator and feature-util providers.
    // The appFeatureUtil assignment must stay above this line.
    this.workspaceDashboardLoaderProvider =
        DoubleCheck.provider(WorkspaceDashboardLoader_Factory.create(appAccountManagerProvider, cookieUtilProvider, ClockModule_ProvideClockFactory.create(), IdGeneratorModule_ProvideIdGeneratorFactory.create(), (Provider) appFeatureUtilProvider));
    // FileSharing needs the sharing adapter assigned earlier. It is cached and also reaches
    // MagicGalleryActivity through MagicCameraActivityComponentImpl.
    this.fileSharingProvider =
        DoubleCheck.provider(FileSharing_Factory.create((Provider) applicationProvider, IdGeneratorModule_ProvideIdGeneratorFactory.create(), MimeTypeFinderModule_ProvideMimeTypeFinderFactory.create(), (Provider) evernoteFileSharingAdapterProvider));
    // The event tracker takes random and clock factories. It is returned as EventTracker and
    // shared by the SharedWithMe, HvaCarousel and interstitial view models.
    this.appEventTrackerProvider =
        DoubleCheck.provider(AppEventTracker_Factory.create(GlobalModule_ProvideRandomFactory.create(), ClockModule_ProvideClockFactory.create()));
    this.appSyncEventSenderProvider =
        DoubleCheck.provider(AppSyncEventSender_Factory.create());
    this.provideConnectivityCheckerProvider =
        DoubleCheck.provider(ConnectivityCheckerModule_ProvideConnectivityCheckerFactory.create((Provider) applicationProvider));
    this.evernoteGCMProvider =
        DoubleCheck.provider(EvernoteGCM_Factory.create(googlePlayServicesResolverProvider));
    this.ceJavascriptEventParserProvider =
        DoubleCheck.provider(CeJavascriptEventParser_Factory.create(provideMoshiProvider));
    // The first link of the remote download chain; its handler is cached even though the links
    // after it are not.
    this.provideCeTestUrlHandlerProvider =
        DoubleCheck.provider(PrefModule_ProvideCeTestUrlHandlerFactory.create());
    this.provideUriForRemoteDownloadProvider =
        DownloadRemoteCeModule_ProvideUriForRemoteDownloadFactory.create(provideCeTestUrlHandlerProvider);
    this.provideRx2JavaCallAdapterProvider =
        DoubleCheck.provider(RestApiModule_ProvideRx2JavaCallAdapterFactory.create());
    this.simpleStringBodyResponseConverterProvider =
        DoubleCheck.provider(SimpleStringBodyResponseConverter_Factory.create());
    this.forceCacheOkHttpFactoryProvider =
        DoubleCheck.provider(ForceCacheOkHttpFactory_Factory.create((Provider) applicationProvider));
    // Needs the URI, call adapter, converter and force-cache client factories, so all four must be
    // assigned before this line.
    this.provideUrlResolverRetrofitProvider =
        DownloadRemoteCeModule_ProvideUrlResolverRetrofitFactory.create(provideUriForRemoteDownloadProvider, provideRx2JavaCallAdapterProvider, simpleStringBodyResponseConverterProvider, (Provider) forceCacheOkHttpFactoryProvider);
    this.provideDownloadRemoteCeApiProvider =
        DownloadRemoteCeModule_ProvideDownloadRemoteCeApiFactory.create(provideUrlResolverRetrofitProvider);
    // Caching starts here: one DownloadRemoteCeResolver per root component, reused by the template
    // gallery view model and the JS bridge adapter.
    this.downloadRemoteCeResolverProvider =
        DoubleCheck.provider(DownloadRemoteCeResolver_Factory.create(provideDownloadRemoteCeApiProvider, provideUriForRemoteDownloadProvider));
    this.templateGalleryPrefsProvider =
        DoubleCheck.provider(TemplateGalleryPrefsProvider_Factory.create());
    // Not cached. Consumers that call get() on this factory are not promised one EditorManager
    // between them.
    this.editorManagerProvider =
        EditorManager_Factory.create((Provider) applicationProvider, webViewVersionResolverProvider, ReleaseTypeModule_ProvideReleaseTypeFactory.create(), DynamicEditorModule_ProvideDynamicEditorDataFactory.create());
    this.sharedWithMePrefsProvider =
        DoubleCheck.provider(SharedWithMePrefs_Factory.create());
  }

  @CanIgnoreReturnValue
  public final AccountAppStartedReceiver injectAccountAppStartedReceiver(
      AccountAppStartedReceiver instance) {
    // Supplies the cached interceptor; the first injection here builds the AccountManager as well
    // if nothing else has yet.
    AccountAppStartedReceiver_MembersInjector.injectAccountInterceptor(instance, accountInterceptorProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final ApplicationCrashHandler injectApplicationCrashHandler(ApplicationCrashHandler instance) {
    // If this runs before any other use, these get() calls are where the PrefCleaner and the
    // LogSetup chain are first constructed.
    ApplicationCrashHandler_MembersInjector.injectMPrefCleaner(instance, prefCleanerProvider.get());
    ApplicationCrashHandler_MembersInjector.injectMLogSetup(instance, logSetupProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final ClaimContactUriBrokerActivity injectClaimContactUriBrokerActivity(
      ClaimContactUriBrokerActivity instance) {
    ClaimContactUriBrokerActivity_MembersInjector.injectMClaimContactUtil(instance, claimContactUtilImplProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final PinLockActivity injectPinLockActivity(PinLockActivity instance) {
    // Sets the same three fields that injectLandingActivity sets, then adds the biometrics
    // authenticator.
    LandingActivity_MembersInjector.injectMPlurr(instance, plurrProvider.get());
    // Release type comes from a direct module call, so no cached value is involved.
    LandingActivity_MembersInjector.injectMReleaseType(instance, ReleaseTypeModule_ProvideReleaseTypeFactory.proxyProvideReleaseType());
    LandingActivity_MembersInjector.injectMPlayServicesResolver(instance, googlePlayServicesResolverProvider.get());
    // The authenticator is newly built for this activity by getBiometricsAuthenticator.
    PinLockActivity_MembersInjector.injectMBiometricsAuthenticator(instance, getBiometricsAuthenticator());
    return instance;
  }

  /**
   * Calls the module method directly instead of going through
   * provideDeviceFingerprintAuthenticatorProvider, so each call builds a new authenticator. Its
   * crypto factories and preference value come from cached providers, so all these authenticators
   * share them. PinLockActivity and SecurityPreferenceFragment therefore each receive a different
   * instance.
   */
  public final BiometricsAuthenticator getBiometricsAuthenticator() {
    return DeviceBiometricsModule_ProvideDeviceFingerprintAuthenticatorFactory.proxyProvideDeviceFingerprintAuthenticator(application, providesCryptoFactoryObjectProvider.get(), providesCryptoObjectFactoryCompatProvider.get(), providePinLockFingerprintEnabledValueProvider.get());
  }

  @CanIgnoreReturnValue
  public final PinLockActivity.FingerprintFragment injectFingerprintFragment(
      PinLockActivity.FingerprintFragment instance) {
    // The fragment gets the cached holder, which wraps one authenticator shared across all
    // fragment injections from this root.
    PinLockActivity_FingerprintFragment_MembersInjector.injectMFingerprintSubjectHolder(instance, providesFingerprintHolder$library_releaseProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final SecurityPreferenceFragment injectSecurityPreferenceFragment(
      SecurityPreferenceFragment instance) {
    // Gets its own authenticator, built by getBiometricsAuthenticator for this call.
    SecurityPreferenceFragment_MembersInjector.injectMBiometricsAuthenticator(instance, getBiometricsAuthenticator());
    return instance;
  }

  @CanIgnoreReturnValue
  public final SharingContentProvider injectSharingContentProvider(SharingContentProvider instance) {
    // DoubleCheck.lazy defers the lookup until the provider first calls get() on the Lazy, then
    // keeps that value for this Lazy. The mime-type finder factory is unscoped, so a separate
    // injection builds a separate Lazy with its own finder.
    SharingContentProvider_MembersInjector.injectMimeTypeFinder(instance, DoubleCheck.lazy(MimeTypeFinderModule_ProvideMimeTypeFinderFactory.create()));
    // Lazy over the cached adapter: the first get() may build the adapter and the
    // AppAccountManager behind it, and later gets return the same singleton.
    SharingContentProvider_MembersInjector.injectFileSharingAppAdapter(instance, DoubleCheck.lazy((Provider) evernoteFileSharingAdapterProvider));
    return instance;
  }

  @CanIgnoreReturnValue
  public final CeWebView injectCeWebView(CeWebView instance) {
    // Both resolvers are cached, so every CeWebView from this component shares one keyboard
    // resolver and one version resolver.
    CeWebView_MembersInjector.injectMImeKeyboardResolver(instance, deviceImeKeyboardResolverProvider.get());
    CeWebView_MembersInjector.injectMWebViewVersionResolver(instance, webViewVersionResolverProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final HomeActivity injectHomeActivity(HomeActivity instance) {
    HomeActivity_MembersInjector.injectMResolver(instance, googlePlayServicesResolverProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final LandingActivity injectLandingActivity(LandingActivity instance) {
    // Plurr and the Play Services resolver are cached singletons; release type is asked for again
    // on each injection.
    LandingActivity_MembersInjector.injectMPlurr(instance, plurrProvider.get());
    LandingActivity_MembersInjector.injectMReleaseType(instance, ReleaseTypeModule_ProvideReleaseTypeFactory.proxyProvideReleaseType());
    LandingActivity_MembersInjector.injectMPlayServicesResolver(instance, googlePlayServicesResolverProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final NotebookFragment injectNotebookFragment(NotebookFragment instance) {
    // Shares the cached Plurr and the two offline-notebook experiment singletons with
    // NoteListFragment.
    NotebookFragment_MembersInjector.injectMPlurr(instance, plurrProvider.get());
    NotebookFragment_MembersInjector.injectOfflineNotebookFreeTrialExperiment(instance, offlineNotebookFreeTrialExperimentProvider.get());
    NotebookFragment_MembersInjector.injectOfflineNotebookHeadlineExperiment(instance, offlineNotebookHeadlineExperimentProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final NoteListFragment injectNoteListFragment(NoteListFragment instance) {
    // Same three fields as NotebookFragment plus the experiment coordinator;
    // SearchResultsListFragmentComponentImpl repeats all four.
    NoteListFragment_MembersInjector.injectMPlurr(instance, plurrProvider.get());
    NoteListFragment_MembersInjector.injectOfflineNotebookFreeTrialExperiment(instance, offlineNotebookFreeTrialExperimentProvider.get());
    NoteListFragment_MembersInjector.injectOfflineNotebookHeadlineExperiment(instance, offlineNotebookHeadlineExperimentProvider.get());
    NoteListFragment_MembersInjector.injectMFirebaseExperimentCoordinator(instance, firebaseExperimentCoordinatorProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final SplitTestPreferenceActivity injectSplitTestPreferenceActivity(
      SplitTestPreferenceActivity instance) {
    // The set is rebuilt on each injection by getSetOfExperimentOf.
    SplitTestPreferenceActivity_MembersInjector.injectExperiments(instance, getSetOfExperimentOf());
    return instance;
  }

  /**
   * Each getExperimentOfN passes one cached experiment through its module method, which returns it
   * typed as Experiment<? extends ExperimentGroup> so the six different experiment classes fit one
   * set type.
   */
  public final Experiment<? extends ExperimentGroup> getExperimentOf() {
    return ExperimentModule_ProvideTierPickerSavingsTextColorExperimentFactory.proxyProvideTierPickerSavingsTextColorExperiment(tierPickerSavingsTextColorExperimentProvider.get());
  }

  public final Experiment<? extends ExperimentGroup> getExperimentOf2() {
    // Second of the six experiment accessors, wrapping the cached tier free-trial experiment.
    return ExperimentModule_ProvideTierFreeTrialExperimentFactory.proxyProvideTierFreeTrialExperiment(tierFreeTrialExperimentProvider.get());
  }

  public final Experiment<? extends ExperimentGroup> getExperimentOf3() {
    // Third accessor, wrapping the cached offline-notebook headline experiment that the note and
    // notebook fragments also receive.
    return ExperimentModule_ProvideOfflineNotebookHeadlineExperimentFactory.proxyProvideOfflineNotebookHeadlineExperiment(offlineNotebookHeadlineExperimentProvider.get());
  }

  public final Experiment<? extends ExperimentGroup> getExperimentOf4() {
    // Fourth accessor, wrapping the cached offline-notebook free-trial experiment.
    return ExperimentModule_ProvideOfflineNotebookFreeTrialExperimentFactory.proxyProvideOfflineNotebookFreeTrialExperiment(offlineNotebookFreeTrialExperimentProvider.get());
  }

  public final Experiment<? extends ExperimentGroup> getExperimentOf5() {
    // Fifth accessor; the business-card module method takes the cached experiment that
    // MultiShotCameraService also receives.
    return ExperimentModule_ProvideBusinessCardChoiceScreenExperimentFactory.proxyProvideBusinessCardChoiceScreenExperiment(businessCardWithFreeTrialExperimentProvider.get());
  }

  public final Experiment<? extends ExperimentGroup> getExperimentOf6() {
    // Sixth accessor, wrapping the cached billing-picker experiment that
    // NoTierInterstitialViewModel also uses.
    return ExperimentModule_ProvideSimplifiedNoTiersBillingPickerExperimentFactory.proxyProvideSimplifiedNoTiersBillingPickerExperiment(simplifiedNoTiersBillingPickerExperimentProvider.get());
  }

  /**
   * Guava ImmutableSet.of keeps insertion order and drops elements that are equal to an earlier
   * one. If two of the six returned experiments were equal by equals(), the set would hold five
   * entries, not six.
   */
  public final Set<Experiment<? extends ExperimentGroup>> getSetOfExperimentOf() {
    // Order in the set: tier-picker savings colour, tier free trial, offline headline, offline
    // free trial, business card, simplified billing picker.
    return ImmutableSet.<Experiment<? extends ExperimentGroup>>of(getExperimentOf(), getExperimentOf2(), getExperimentOf3(), getExperimentOf4(), getExperimentOf5(), getExperimentOf6());
  }

  @CanIgnoreReturnValue
  public final MultiShotCameraService injectMultiShotCameraService(MultiShotCameraService instance) {
    // The service gets the same cached business-card experiment that the fifth entry of the
    // experiment set is built from.
    MultiShotCameraService_MembersInjector.injectBusinessCardChoiceScreenExperiment(instance, businessCardWithFreeTrialExperimentProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final Evernote injectEvernote(Evernote instance) {
    // Gives the app class the cached channels, dashboard loader and Play Services resolver. These
    // get() calls may be where those singletons are first built.
    Evernote_MembersInjector.injectMChannels(instance, provideChannelProvider.get());
    Evernote_MembersInjector.injectMWorkspaceDashboardLoader(instance, workspaceDashboardLoaderProvider.get());
    Evernote_MembersInjector.injectMPlayServicesResolver(instance, googlePlayServicesResolverProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final AppGlobal injectAppGlobal(AppGlobal instance) {
    // The visibility tracker is cached; release type is fetched fresh by a direct module call.
    AppGlobal_MembersInjector.injectMVisibilityTracker(instance, provideVisibilityTrackerProvider.get());
    AppGlobal_MembersInjector.injectMReleaseType(instance, ReleaseTypeModule_ProvideReleaseTypeFactory.proxyProvideReleaseType());
    return instance;
  }

  /**
   * Each inject override forwards to its injectX method and discards the returned instance.
   */
  @Override
  public void inject(AccountAppStartedReceiver receiver) {
    injectAccountAppStartedReceiver(receiver);
  }

  @Override
  public void inject(ApplicationCrashHandler applicationCrashHandler) {
    injectApplicationCrashHandler(applicationCrashHandler);
  }

  @Override
  public void inject(ClaimContactUriBrokerActivity claimContactUriBrokerActivity) {
    injectClaimContactUriBrokerActivity(claimContactUriBrokerActivity);
  }

  @Override
  public void inject(PinLockActivity pinLockActivity) {
    injectPinLockActivity(pinLockActivity);
  }

  @Override
  public void inject(PinLockActivity.FingerprintFragment fingerprintFragment) {
    injectFingerprintFragment(fingerprintFragment);
  }

  @Override
  public void inject(SecurityPreferenceFragment securityPreferenceFragment) {
    injectSecurityPreferenceFragment(securityPreferenceFragment);
  }

  @Override
  public void inject(SharingContentProvider sharingContentProvider) {
    injectSharingContentProvider(sharingContentProvider);
  }

  @Override
  public void inject(CeWebView ceWebView) {
    injectCeWebView(ceWebView);
  }

  @Override
  public void inject(HomeActivity homeActivity) {
    injectHomeActivity(homeActivity);
  }

  @Override
  public void inject(LandingActivity landingActivity) {
    injectLandingActivity(landingActivity);
  }

  @Override
  public void inject(NotebookFragment notebookFragment) {
    injectNotebookFragment(notebookFragment);
  }

  @Override
  public void inject(NoteListFragment noteListFragment) {
    injectNoteListFragment(noteListFragment);
  }

  @Override
  public void inject(SplitTestPreferenceActivity splitTestPreferenceActivity) {
    injectSplitTestPreferenceActivity(splitTestPreferenceActivity);
  }

  @Override
  public void inject(MultiShotCameraService multiShotCameraService) {
    injectMultiShotCameraService(multiShotCameraService);
  }

  @Override
  public void inject(Evernote evernote) {
    injectEvernote(evernote);
  }

  @Override
  public void inject(AppGlobal appGlobal) {
    injectAppGlobal(appGlobal);
  }

  @Override
  public VersionCodeProvider versionCodeProvider() {
    // Returns the cached VersionCodeProvider. The first call resolves the process through the
    // resolver chain.
    return versionCodeProvider.get();
  }

  @Override
  public AccountManager accountManager() {
    return accountManagerProvider.get();
  }

  @Override
  public com.evernote.android.arch.appstart.Process process() {
    // Unlike provideProcess$app_start_releaseProvider, this wraps the cached resolver in a new
    // Lazy per call, so the resolver is only touched if the module method calls get() on it. The
    // Process itself is recomputed on each call.
    return AppStartModule_ProvideProcess$app_start_releaseFactory.proxyProvideProcess$app_start_release(DoubleCheck.lazy(legacyProcessResolverProvider));
  }

  @Override
  public PrefKt prefs() {
    // Calls the module method directly; the component keeps no PrefKt of its own.
    return PrefsModule_ProvidePrefsFactory.proxyProvidePrefs();
  }

  @Override
  public CookieUtil cookieUtil() {
    return cookieUtilProvider.get();
  }

  @Override
  public AppAccountComponent.Builder plusAppAccountComponentBuilder() {
    // Each call returns a new builder, and each component it builds gets its own DoubleCheck
    // caches. Two components for the same account therefore do not share SearchLogSender,
    // TemplateFeature or the other account-level singletons.
    return new AppAccountComponentBuilder();
  }

  @Override
  public MagicCameraActivityComponent plusMagicCameraActivityComponent() {
    // A new stateless component per call; it reads the root's providers directly.
    return new MagicCameraActivityComponentImpl();
  }

  @Override
  public AppAccountManager appAccountManager() {
    return appAccountManagerProvider.get();
  }

  @Override
  public Plurr plurr() {
    return plurrProvider.get();
  }

  @Override
  public LogSetup logSetup() {
    return logSetupProvider.get();
  }

  @Override
  public GooglePlayServicesResolver googlePlayServicesResolver() {
    return googlePlayServicesResolverProvider.get();
  }

  @Override
  public WebViewVersionResolver webViewVersionResolver() {
    return webViewVersionResolverProvider.get();
  }

  @Override
  public Moshi moshi() {
    return provideMoshiProvider.get();
  }

  @Override
  public FirebaseExperimentCoordinator firebaseExperimentCoordinator() {
    return firebaseExperimentCoordinatorProvider.get();
  }

  @Override
  public ExperimentAnalyticsTracker experimentAnalyticsTracker() {
    return experimentAnalyticsTrackerProvider.get();
  }

  @Override
  public VisibilityTracker visibilityTracker() {
    return provideVisibilityTrackerProvider.get();
  }

  @Override
  public ReleaseType releaseType() {
    // Release type comes straight from the module. It is never stored in a field of this class.
    return ReleaseTypeModule_ProvideReleaseTypeFactory.proxyProvideReleaseType();
  }

  @Override
  public FeatureUtil featureUtil() {
    // Returns the cached AppFeatureUtil through its FeatureUtil type.
    return appFeatureUtilProvider.get();
  }

  @Override
  public WorkspaceDashboardLoader workspaceDashboardLoader() {
    return workspaceDashboardLoaderProvider.get();
  }

  @Override
  public FileSharing fileSharing() {
    return fileSharingProvider.get();
  }

  @Override
  public Clock clock() {
    // Clock comes from a direct module call, so it is not cached here.
    return ClockModule_ProvideClockFactory.proxyProvideClock();
  }

  @Override
  public EventTracker eventTracker() {
    // Returns the cached AppEventTracker as an EventTracker.
    return appEventTrackerProvider.get();
  }

  @Override
  public SyncEventSender syncEventSender() {
    return appSyncEventSenderProvider.get();
  }

  @Override
  public ConnectivityChecker connectivityChecker() {
    return provideConnectivityCheckerProvider.get();
  }

  @Override
  public EvernoteGCM evernoteGcm() {
    return evernoteGCMProvider.get();
  }

  @Override
  public EditorManager editorManager() {
    // Calls the EditorManager constructor on each call, so every caller, including each
    // RichTextComposerCe and LightNoteComposer injection, gets its own EditorManager. Those
    // managers share the cached WebViewVersionResolver.
    return new EditorManager(application, webViewVersionResolverProvider.get(), ReleaseTypeModule_ProvideReleaseTypeFactory.proxyProvideReleaseType(), DynamicEditorModule_ProvideDynamicEditorDataFactory.proxyProvideDynamicEditorData());
  }

  @Override
  public FileSupport fileSupport() {
    // Returns the cached AppFileSupport, the same instance that AppAccountManager and the
    // account-level user store client receive.
    return appFileSupportProvider.get();
  }

  /**
   * Inner, non-static class, so the component it builds is bound to this root and can read its
   * provider fields.
   */
  public final class AppAccountComponentBuilder implements AppAccountComponent.Builder {
    public AppAccount account;

    private AppAccountComponentBuilder() {
    }

    @Override
    public AppAccountComponentBuilder account(AppAccount account) {
      // Dagger's Preconditions.checkNotNull throws NullPointerException on null. A later call
      // replaces the stored account.
      this.account = Preconditions.checkNotNull(account);
      return this;
    }

    @Override
    public AppAccountComponent build() {
      // Guards the case where account(...) was never called; the message holds the AppAccount
      // canonical name.
      if (account == null) {
        throw new IllegalStateException(AppAccount.class.getCanonicalName() + " must be set");
      }
      return new AppAccountComponentImpl(this);
    }
  }

  /**
   * Per-account graph. DoubleCheck caches here live as long as this instance. Root-level providers
   * such as applicationProvider and appFileSupportProvider are read from the enclosing
   * DaggerAppComponent.
   */
  @SuppressWarnings("unchecked")
  public final class AppAccountComponentImpl implements AppAccountComponent {
    public AppAccount account;

    public Provider<AppAccount> accountProvider;

    public Provider<SearchLogSender> searchLogSenderProvider;

    public Provider<TempAuthTokenProvider> tempAuthTokenProvider;

    public AppAccountModule_ProvideUserStoreClientFactory provideUserStoreClientProvider;

    public AppAccountModule_ProvideWorkspaceDaoFactory provideWorkspaceDaoProvider;

    public Provider<CreateNotebookAction> createNotebookActionProvider;

    public AppAccountModule_ProvideMessageUtilFactory provideMessageUtilProvider;

    public Provider<AttachmentGroupFactory> attachmentGroupFactoryProvider;

    public Provider<TemplateFeature> templateFeatureProvider;

    public AppAccountModule_ProvideFileHelperFactory provideFileHelperProvider;

    private AppAccountComponentImpl(AppAccountComponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    public final void initialize(final AppAccountComponentBuilder builder) {
      // The account must be wrapped first, since nearly every account-level factory below takes
      // accountProvider.
      this.accountProvider = InstanceFactory.create(builder.account);
      // SearchLogSender combines the account with a fresh prefs factory. It is cached and shared
      // by SearchActivity and SearchResultsListFragment.
      this.searchLogSenderProvider =
          DoubleCheck.provider(SearchLogSender_Factory.create(accountProvider, PrefsModule_ProvidePrefsFactory.create()));
      // Raw account kept for direct calls: getSQLiteDatabase and the template appliers.
      this.account = builder.account;
      // Unscoped file-helper factory. ThirdPartyIntegrationProvider receives it wrapped in a Lazy.
      this.provideFileHelperProvider =
          AppAccountModule_ProvideFileHelperFactory.create(accountProvider);
      this.templateFeatureProvider =
          DoubleCheck.provider(TemplateFeature_Factory.create((Provider) accountProvider));
      // The user store client factory reads appFileSupportProvider from the root component through
      // inner-class access.
      this.provideUserStoreClientProvider =
          AppAccountModule_ProvideUserStoreClientFactory.create(accountProvider, (Provider) appFileSupportProvider);
      // TempAuthTokenProvider is cached. The unscoped user store client factory behind it is read
      // when the token provider is first built.
      this.tempAuthTokenProvider =
          DoubleCheck.provider(TempAuthTokenProvider_Factory.create(provideUserStoreClientProvider, accountProvider, RxJavaSchedulerModule_ProvideIoSchedulerFactory.create()));
      // Unscoped workspace DAO factory, read by WorkspaceDetailViewModel when that view model is
      // first built.
      this.provideWorkspaceDaoProvider =
          AppAccountModule_ProvideWorkspaceDaoFactory.create(accountProvider);
      this.createNotebookActionProvider =
          DoubleCheck.provider(CreateNotebookAction_Factory.create(accountProvider));
      // Unscoped message-util factory, read by AttachmentGroupFactory and
      // SharedWithMeFilterViewModel.
      this.provideMessageUtilProvider =
          AppAccountModule_ProvideMessageUtilFactory.create(accountProvider);
      // AttachmentGroupFactory mixes the root applicationProvider with the account's message-util
      // factory. It is cached per account component.
      this.attachmentGroupFactoryProvider =
          DoubleCheck.provider(AttachmentGroupFactory_Factory.create((Provider) applicationProvider, provideMessageUtilProvider));
    }

    @CanIgnoreReturnValue
    public final RichTextComposerCe injectRichTextComposerCe(RichTextComposerCe instance) {
      // Template feature and event parser come from cached providers; the editor manager is a new
      // instance from editorManager().
      RichTextComposerCe_MembersInjector.injectMTemplateFeature(instance, templateFeatureProvider.get());
      RichTextComposerCe_MembersInjector.injectMEventParser(instance, ceJavascriptEventParserProvider.get());
      RichTextComposerCe_MembersInjector.injectMEditorManager(instance, editorManager());
      RichTextComposerCe_MembersInjector.injectMPlayServicesResolver(instance, googlePlayServicesResolverProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    public final LightNoteComposer injectLightNoteComposer(LightNoteComposer instance) {
      // Like RichTextComposerCe, this composer gets its own EditorManager.
      LightNoteComposer_MembersInjector.injectMEditorManager(instance, editorManager());
      return instance;
    }

    @CanIgnoreReturnValue
    public final ThirdPartyIntegrationProvider injectThirdPartyIntegrationProvider(
        ThirdPartyIntegrationProvider instance) {
      // The database is fetched at injection time and passed as a value, not a provider.
      ThirdPartyIntegrationProvider_MembersInjector.injectDatabase(instance, getSQLiteDatabase());
      // The file helper is resolved only when the provider first calls get() on the Lazy, then
      // kept for that Lazy.
      ThirdPartyIntegrationProvider_MembersInjector.injectFileHelper(instance, DoubleCheck.lazy(provideFileHelperProvider));
      return instance;
    }

    public final SQLiteDatabase getSQLiteDatabase() {
      // Asks the module for the account's database on each call; the component never holds the
      // database itself.
      return AppAccountModule_ProvideDatabaseFactory.proxyProvideDatabase(account);
    }

    @Override
    public SearchLogSender searchLogSender() {
      return searchLogSenderProvider.get();
    }

    @Override
    public TempAuthTokenProvider tempAuthTokenProvider() {
      return tempAuthTokenProvider.get();
    }

    @Override
    public SearchActivityComponent plusSearchActivityComponent() {
      // A new stateless component per call. It reads searchLogSenderProvider from this account
      // component.
      return new SearchActivityComponentImpl();
    }

    @Override
    public SearchResultsListFragmentComponent plusSearchResultsListFragmentComponent() {
      // Stateless like the search activity component; it reads root and account providers when
      // injecting.
      return new SearchResultsListFragmentComponentImpl();
    }

    @Override
    public void inject(RichTextComposerCe ce) {
      injectRichTextComposerCe(ce);
    }

    @Override
    public void inject(LightNoteComposer noteComposer) {
      injectLightNoteComposer(noteComposer);
    }

    @Override
    public void inject(ThirdPartyIntegrationProvider thirdPartyIntegrationProvider) {
      injectThirdPartyIntegrationProvider(thirdPartyIntegrationProvider);
    }

    @Override
    public TemplateFeature templateFeature() {
      return templateFeatureProvider.get();
    }

    @Override
    public TemplateGalleryFragmentComponent.Builder plusTemplateGalleryFragmentComponentBuilder() {
      return new TemplateGalleryFragmentComponentBuilder();
    }

    @Override
    public SharedWithMeComponent.Builder plusSharedWithMeComponentBuilder() {
      return new SharedWithMeComponentBuilder();
    }

    @Override
    public SharedWithMeFilterComponent.Builder plusSharedWithMeFilterComponentBuilder() {
      return new SharedWithMeFilterComponentBuilder();
    }

    /**
     * No fields: the component exists to inject SearchActivity with this account's cached
     * SearchLogSender.
     */
    public final class SearchActivityComponentImpl implements SearchActivityComponent {
      private SearchActivityComponentImpl() {
      }

      @Override
      public void inject(SearchActivity searchActivity) {
        injectSearchActivity(searchActivity);
      }

      @CanIgnoreReturnValue
      public final SearchActivity injectSearchActivity(SearchActivity instance) {
        // The same SearchLogSender instance that searchLogSender() returns for this account
        // component.
        SearchActivity_MembersInjector.injectMSearchLogSender(instance, searchLogSenderProvider.get());
        return instance;
      }
    }

    public final class SearchResultsListFragmentComponentImpl implements SearchResultsListFragmentComponent {
      private SearchResultsListFragmentComponentImpl() {
      }

      @Override
      public void inject(SearchResultsListFragment searchResultsListFragment) {
        injectSearchResultsListFragment(searchResultsListFragment);
      }

      @CanIgnoreReturnValue
      public final SearchResultsListFragment injectSearchResultsListFragment(
          SearchResultsListFragment instance) {
        // Repeats the four NoteListFragment injections, then adds the account's SearchLogSender.
        NoteListFragment_MembersInjector.injectMPlurr(instance, plurrProvider.get());
        NoteListFragment_MembersInjector.injectOfflineNotebookFreeTrialExperiment(instance, offlineNotebookFreeTrialExperimentProvider.get());
        NoteListFragment_MembersInjector.injectOfflineNotebookHeadlineExperiment(instance, offlineNotebookHeadlineExperimentProvider.get());
        NoteListFragment_MembersInjector.injectMFirebaseExperimentCoordinator(instance, firebaseExperimentCoordinatorProvider.get());
        SearchResultsListFragment_MembersInjector.injectMSearchLogSender(instance, searchLogSenderProvider.get());
        return instance;
      }
    }

    /**
     * Per-fragment graph for the template gallery. It reads the root (Moshi, download resolver,
     * gallery prefs, editor manager factory, feature util) and the enclosing account (template
     * feature, account) providers.
     */
    @SuppressWarnings("unchecked")
    public final class TemplateGalleryFragmentComponentImpl implements TemplateGalleryFragmentComponent {
      public Provider<NoteData> noteDataProvider;

      public TemplateGalleryViewModel_Factory templateGalleryViewModelProvider;

      public TemplateGalleryModule_ProvideCeOpenLinkParserFactory provideCeOpenLinkParserProvider;

      private TemplateGalleryFragmentComponentImpl(TemplateGalleryFragmentComponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      public final void initialize(final TemplateGalleryFragmentComponentBuilder builder) {
        // The open-link parser is an unscoped factory over the root's cached Moshi.
        this.provideCeOpenLinkParserProvider =
            TemplateGalleryModule_ProvideCeOpenLinkParserFactory.create(provideMoshiProvider);
        // Wraps the NoteData given to the builder; build() has already rejected a missing value.
        this.noteDataProvider = InstanceFactory.create(builder.noteData);
        // View-model factory pulling from three levels: root providers, the account's
        // templateFeature and accountProvider, and this component's noteData. It is unscoped, so
        // the component keeps no view model of its own.
        this.templateGalleryViewModelProvider =
            TemplateGalleryViewModel_Factory.create(provideCeOpenLinkParserProvider, ReleaseTypeModule_ProvideReleaseTypeFactory.create(), downloadRemoteCeResolverProvider, templateGalleryPrefsProvider, editorManagerProvider, templateFeatureProvider, accountProvider, noteDataProvider);
      }

      public final Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel(
          ) {
        // Single-entry map from the view-model class to its provider. The raw cast lets the typed
        // provider stand in as Provider<ViewModel>.
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(TemplateGalleryViewModel.class, (Provider) templateGalleryViewModelProvider);
      }

      public final ViewModelFactory getViewModelFactory() {
        // A new ViewModelFactory and map on each call.
        return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
      }

      public final PersonalTemplateApplier getPersonalTemplateApplier() {
        // A new applier per call, built from the raw account field.
        return new PersonalTemplateApplier(account);
      }

      public final TemplateSpaceApplier getTemplateSpaceApplier() {
        // Also new per call, so the space applier set into a TemplateApplier differs from any
        // other.
        return new TemplateSpaceApplier(account);
      }

      @CanIgnoreReturnValue
      public final TemplateApplier injectTemplateApplier(TemplateApplier instance) {
        TemplateApplier_MembersInjector.injectSpaceApplier(instance, getTemplateSpaceApplier());
        return instance;
      }

      public final TemplateApplier getTemplateApplier() {
        // The TemplateApplier is constructed with the account, then given a new space applier
        // through members injection. Both steps must run before it is handed out.
        return injectTemplateApplier(TemplateApplier_Factory.newTemplateApplier(account));
      }

      @CanIgnoreReturnValue
      public final TemplateGalleryFragment injectTemplateGalleryFragment(
          TemplateGalleryFragment instance) {
        // The fragment receives a new ViewModelFactory, the root's cached feature util and event
        // parser, and new personal and template appliers.
        TemplateGalleryFragment_MembersInjector.injectFactory(instance, getViewModelFactory());
        TemplateGalleryFragment_MembersInjector.injectFeatureUtil(instance, appFeatureUtilProvider.get());
        TemplateGalleryFragment_MembersInjector.injectEventParser(instance, ceJavascriptEventParserProvider.get());
        TemplateGalleryFragment_MembersInjector.injectPersonalTemplateApplier(instance, getPersonalTemplateApplier());
        TemplateGalleryFragment_MembersInjector.injectTemplateApplier(instance, getTemplateApplier());
        return instance;
      }

      @Override
      public TemplateGalleryJsComponent.Builder plusTemplateGalleryJsComponent() {
        // Each call returns a new JS component builder. Its built components read this fragment
        // component's providers.
        return new TemplateGalleryJsComponentBuilder();
      }

      @Override
      public void inject(TemplateGalleryFragment fragment) {
        injectTemplateGalleryFragment(fragment);
      }

      /**
       * Per-web-view graph that builds the JS bridge chain: the initializer, then the bridge, then
       * the adapter. Each link is cached in this instance.
       */
      public final class TemplateGalleryJsComponentImpl implements TemplateGalleryJsComponent {
        public Provider<com.evernote.note.composer.richtext.ce.CeWebView> webViewProvider;

        public Provider<CommonEditorSetup> ceSetupDataProvider;

        public Provider<TemplateJsInfoProvider> infoProvider;

        public Provider<TemplateGalleryJsInitializer> templateGalleryJsInitializerProvider;

        public JsCommandExecutor_Factory jsCommandExecutorProvider;

        public Provider<CeJsBridge> ceJsBridgeProvider;

        public Provider<CeJsBridgeAdapter> ceJsBridgeAdapterProvider;

        private TemplateGalleryJsComponentImpl(TemplateGalleryJsComponentBuilder builder) {
          initialize(builder);
        }

        @SuppressWarnings("unchecked")
        public final void initialize(final TemplateGalleryJsComponentBuilder builder) {
          // The web view, setup data and info provider come from the builder, whose build() has
          // already checked all three for null.
          this.webViewProvider = InstanceFactory.create(builder.webView);
          this.ceSetupDataProvider = InstanceFactory.create(builder.ceSetupData);
          this.infoProvider = InstanceFactory.create(builder.infoProvider);
          // The initializer uses the JavaScript scheduler, created inline, and is cached so the
          // bridge built from it shares one instance.
          this.templateGalleryJsInitializerProvider =
              DoubleCheck.provider(TemplateGalleryJsInitializer_Factory.create((Provider) applicationProvider, ceSetupDataProvider, RxJavaSchedulerModule_ProvideJavascriptSchedulerFactory.create(), infoProvider));
          // Unscoped command executor bound to this component's web view.
          this.jsCommandExecutorProvider =
              JsCommandExecutor_Factory.create(webViewProvider);
          // The bridge takes the cached initializer, the web view, the info provider, the command
          // executor, a JavaScript scheduler and the root's cached event parser.
          this.ceJsBridgeProvider =
              DoubleCheck.provider(CeJsBridge_Factory.create((Provider) templateGalleryJsInitializerProvider, webViewProvider, infoProvider, jsCommandExecutorProvider, RxJavaSchedulerModule_ProvideJavascriptSchedulerFactory.create(), ceJavascriptEventParserProvider));
          // The adapter wraps the cached bridge and adds the root's download resolver and unscoped
          // editor-manager factory. ceJsBridgeAdapter() hands out this one cached adapter.
          this.ceJsBridgeAdapterProvider =
              DoubleCheck.provider(CeJsBridgeAdapter_Factory.create(ceJsBridgeProvider, RxJavaSchedulerModule_ProvideJavascriptSchedulerFactory.create(), downloadRemoteCeResolverProvider, editorManagerProvider, infoProvider, ReleaseTypeModule_ProvideReleaseTypeFactory.create(), webViewProvider));
        }

        @Override
        public CeJsBridgeAdapter ceJsBridgeAdapter() {
          return ceJsBridgeAdapterProvider.get();
        }
      }

      /**
       * Collects the three required JS inputs. Each setter rejects null and a later call replaces
       * the stored value.
       */
      public final class TemplateGalleryJsComponentBuilder implements TemplateGalleryJsComponent.Builder {
        public com.evernote.note.composer.richtext.ce.CeWebView webView;

        public CommonEditorSetup ceSetupData;

        public TemplateJsInfoProvider infoProvider;

        private TemplateGalleryJsComponentBuilder() {
        }

        @Override
        public TemplateGalleryJsComponentBuilder webView(com.evernote.note.composer.richtext.ce.CeWebView webView) {
          this.webView = Preconditions.checkNotNull(webView);
          return this;
        }

        @Override
        public TemplateGalleryJsComponentBuilder ceSetupData(CommonEditorSetup ceSetupData) {
          this.ceSetupData = Preconditions.checkNotNull(ceSetupData);
          return this;
        }

        @Override
        public TemplateGalleryJsComponentBuilder infoProvider(TemplateJsInfoProvider infoProvider) {
          this.infoProvider = Preconditions.checkNotNull(infoProvider);
          return this;
        }

        @Override
        public TemplateGalleryJsComponent build() {
          // Checks run in this order: info provider, then setup data, then web view. With several
          // missing, the exception names the info provider.
          if (infoProvider == null) {
            throw new IllegalStateException(TemplateJsInfoProvider.class.getCanonicalName() + " must be set");
          }
          if (ceSetupData == null) {
            throw new IllegalStateException(CommonEditorSetup.class.getCanonicalName() + " must be set");
          }
          if (webView == null) {
            throw new IllegalStateException(com.evernote.note.composer.richtext.ce.CeWebView.class.getCanonicalName() + " must be set");
          }
          return new TemplateGalleryJsComponentImpl(this);
        }
      }
    }

    /**
     * Collects the fragment and NoteData. build() requires both and checks the fragment first.
     */
    public final class TemplateGalleryFragmentComponentBuilder implements TemplateGalleryFragmentComponent.Builder {
      public TemplateGalleryFragment fragment;

      public NoteData noteData;

      private TemplateGalleryFragmentComponentBuilder() {
      }

      @Override
      public TemplateGalleryFragmentComponentBuilder fragment(TemplateGalleryFragment fragment) {
        this.fragment = Preconditions.checkNotNull(fragment);
        return this;
      }

      @Override
      public TemplateGalleryFragmentComponentBuilder noteData(NoteData noteData) {
        this.noteData = Preconditions.checkNotNull(noteData);
        return this;
      }

      @Override
      public TemplateGalleryFragmentComponent build() {
        if (fragment == null) {
          throw new IllegalStateException(TemplateGalleryFragment.class.getCanonicalName() + " must be set");
        }
        if (noteData == null) {
          throw new IllegalStateException(NoteData.class.getCanonicalName() + " must be set");
        }
        return new TemplateGalleryFragmentComponentImpl(this);
      }
    }

    @SuppressWarnings("unchecked")
    public final class SharedWithMeComponentImpl implements SharedWithMeComponent {
      public Provider<SharedWithMeViewModel> sharedWithMeViewModelProvider;

      private SharedWithMeComponentImpl(SharedWithMeComponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      public final void initialize(final SharedWithMeComponentBuilder builder) {
        // Cached per component instance, so repeated get() calls through the factory map return
        // one SharedWithMeViewModel for this fragment's component.
        this.sharedWithMeViewModelProvider =
            DoubleCheck.provider(SharedWithMeViewModel_Factory.create(attachmentGroupFactoryProvider, (Provider) appEventTrackerProvider, sharedWithMePrefsProvider, RxJavaSchedulerModule_ProvideIoSchedulerFactory.create()));
      }

      public final Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel(
          ) {
        // Single-entry map exposing the cached view model to ViewModelFactory.
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(SharedWithMeViewModel.class, (Provider) sharedWithMeViewModelProvider);
      }

      public final ViewModelFactory getViewModelFactory() {
        return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
      }

      @CanIgnoreReturnValue
      public final SharedWithMeFragment injectSharedWithMeFragment(SharedWithMeFragment instance) {
        SharedWithMeFragment_MembersInjector.injectFactory(instance, getViewModelFactory());
        // The main-thread scheduler comes from a direct module call, not from a field.
        SharedWithMeFragment_MembersInjector.injectMainThreadScheduler(instance, RxJavaSchedulerModule_ProvideMainThreadSchedulerFactory.proxyProvideMainThreadScheduler());
        return instance;
      }

      @Override
      public void inject(SharedWithMeFragment fragment) {
        injectSharedWithMeFragment(fragment);
      }
    }

    /**
     * Requires the fragment before build() will create the component.
     */
    public final class SharedWithMeComponentBuilder implements SharedWithMeComponent.Builder {
      public SharedWithMeFragment sharedWithMeFragment;

      private SharedWithMeComponentBuilder() {
      }

      @Override
      public SharedWithMeComponentBuilder sharedWithMeFragment(
          SharedWithMeFragment sharedWithMeFragment) {
        this.sharedWithMeFragment = Preconditions.checkNotNull(sharedWithMeFragment);
        return this;
      }

      @Override
      public SharedWithMeComponent build() {
        if (sharedWithMeFragment == null) {
          throw new IllegalStateException(SharedWithMeFragment.class.getCanonicalName() + " must be set");
        }
        return new SharedWithMeComponentImpl(this);
      }
    }

    public final class SharedWithMeFilterComponentImpl implements SharedWithMeFilterComponent {
      public Provider<SharedWithMeFilterViewModel> sharedWithMeFilterViewModelProvider;

      private SharedWithMeFilterComponentImpl(SharedWithMeFilterComponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      public final void initialize(final SharedWithMeFilterComponentBuilder builder) {
        // Cached filter view model built over the account's unscoped message-util factory.
        this.sharedWithMeFilterViewModelProvider =
            DoubleCheck.provider(SharedWithMeFilterViewModel_Factory.create(provideMessageUtilProvider));
      }

      public final Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(SharedWithMeFilterViewModel.class, (Provider) sharedWithMeFilterViewModelProvider);
      }

      public final ViewModelFactory getViewModelFactory() {
        return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
      }

      @CanIgnoreReturnValue
      public final SharedWithMeFilterFragment injectSharedWithMeFilterFragment(
          SharedWithMeFilterFragment instance) {
        SharedWithMeFilterFragment_MembersInjector.injectFactory(instance, getViewModelFactory());
        // Also gets the main-thread scheduler from a direct module call.
        SharedWithMeFilterFragment_MembersInjector.injectMainScheduler(instance, RxJavaSchedulerModule_ProvideMainThreadSchedulerFactory.proxyProvideMainThreadScheduler());
        return instance;
      }

      @Override
      public void inject(SharedWithMeFilterFragment fragment) {
        injectSharedWithMeFilterFragment(fragment);
      }
    }

    /**
     * Requires the fragment, the same way SharedWithMeComponentBuilder does.
     */
    public final class SharedWithMeFilterComponentBuilder implements SharedWithMeFilterComponent.Builder {
      public SharedWithMeFilterFragment sharedWithMeFilterFragment;

      private SharedWithMeFilterComponentBuilder() {
      }

      @Override
      public SharedWithMeFilterComponentBuilder sharedWithMeFilterFragment(
          SharedWithMeFilterFragment sharedWithMeFilterFragment) {
        this.sharedWithMeFilterFragment = Preconditions.checkNotNull(sharedWithMeFilterFragment);
        return this;
      }

      @Override
      public SharedWithMeFilterComponent build() {
        if (sharedWithMeFilterFragment == null) {
          throw new IllegalStateException(SharedWithMeFilterFragment.class.getCanonicalName() + " must be set");
        }
        return new SharedWithMeFilterComponentImpl(this);
      }
    }

    @Override
    public WorkspaceDetailComponent.Builder plusWorkspaceDetailComponentBuilder() {
      // Each call starts a new workspace builder; the fragment must be supplied before build().
      return new WorkspaceDetailComponentBuilder();
    }

    @Override
    public HvaCarouselPageFragmentComponent plusHvaCarouselPageFragmentComponent() {
      // Has no builder: the component needs no per-instance input beyond the enclosing account
      // component.
      return new HvaCarouselPageFragmentComponentImpl();
    }

    @Override
    public InterstitialActivityComponent.Builder plusInterstitialActivityComponentCreator() {
      return new InterstitialActivityComponentBuilder();
    }

    @Override
    public FormDialogRequestActivityComponent.Builder plusFormDialogRequestComponentBuilder() {
      return new FormDialogRequestActivityComponentBuilder();
    }

    /**
     * Per-fragment graph for a workspace detail screen. The workspace guid is derived from the
     * fragment supplied to the builder.
     */
    public final class WorkspaceDetailComponentImpl implements WorkspaceDetailComponent {
      public Provider<WorkspaceDetailFragment> workspaceDetailFragmentProvider;

      public WorkspaceDetailModule_ProvideWorkspaceGuidFactory provideWorkspaceGuidProvider;

      public Provider<WorkspaceDetailViewModel> workspaceDetailViewModelProvider;

      private WorkspaceDetailComponentImpl(WorkspaceDetailComponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      public final void initialize(final WorkspaceDetailComponentBuilder builder) {
        this.workspaceDetailFragmentProvider = InstanceFactory.create(builder.workspaceDetailFragment);
        // Unscoped, so the guid is read from the fragment when the cached view model is first
        // built.
        this.provideWorkspaceGuidProvider = WorkspaceDetailModule_ProvideWorkspaceGuidFactory.create(workspaceDetailFragmentProvider);
        // The view model combines the account's DAO factory, the account, the root's sync event
        // sender, the guid and the account's cached CreateNotebookAction. It is cached per
        // component instance.
        this.workspaceDetailViewModelProvider =
            DoubleCheck.provider(WorkspaceDetailViewModel_Factory.create(provideWorkspaceDaoProvider, accountProvider, (Provider) appSyncEventSenderProvider, provideWorkspaceGuidProvider, createNotebookActionProvider));
      }

      public final Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(WorkspaceDetailViewModel.class, (Provider) workspaceDetailViewModelProvider);
      }

      public final ViewModelFactory getViewModelFactory() {
        return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
      }

      @CanIgnoreReturnValue
      public final WorkspaceDetailFragment injectWorkspaceDetailFragment(WorkspaceDetailFragment instance) {
        WorkspaceDetailFragment_MembersInjector.injectFactory(instance, getViewModelFactory());
        return instance;
      }

      @Override
      public void inject(WorkspaceDetailFragment fragment) {
        injectWorkspaceDetailFragment(fragment);
      }
    }

    public final class WorkspaceDetailComponentBuilder implements WorkspaceDetailComponent.Builder {
      public WorkspaceDetailFragment workspaceDetailFragment;

      private WorkspaceDetailComponentBuilder() {
      }

      @Override
      public WorkspaceDetailComponentBuilder workspaceDetailFragment(
          WorkspaceDetailFragment workspaceDetailFragment) {
        this.workspaceDetailFragment = Preconditions.checkNotNull(workspaceDetailFragment);
        return this;
      }

      @Override
      public WorkspaceDetailComponent build() {
        if (workspaceDetailFragment == null) {
          throw new IllegalStateException(WorkspaceDetailFragment.class.getCanonicalName() + " must be set");
        }
        return new WorkspaceDetailComponentImpl(this);
      }
    }

    /**
     * Per-fragment component whose presenter factory combines the account, a message-manager
     * factory, a prefs-module factory and the root's event tracker.
     */
    public final class HvaCarouselPageFragmentComponentImpl implements HvaCarouselPageFragmentComponent {
      public HvaCarouselPresenter_Factory hvaCarouselPresenterProvider;

      private HvaCarouselPageFragmentComponentImpl() {
        initialize();
      }

      @SuppressWarnings("unchecked")
      public final void initialize() {
        // Unscoped presenter factory; the Lazy in the injector decides when the presenter is
        // built.
        this.hvaCarouselPresenterProvider =
            HvaCarouselPresenter_Factory.create(accountProvider, GlobalModule_ProvideMessageManagerFactory.create(), PrefModule_ProvideReintroduceCardsPrefFactory.create(), (Provider) appEventTrackerProvider);
      }

      @CanIgnoreReturnValue
      public final HvaCarouselPageFragment injectHvaCarouselPageFragment(
          HvaCarouselPageFragment instance) {
        // The presenter is built on the first get() of this Lazy and kept for it. A different
        // injection gets a different Lazy and presenter.
        HvaCarouselPageFragment_MembersInjector.injectLazyPresenter(instance, DoubleCheck.lazy(hvaCarouselPresenterProvider));
        return instance;
      }

      @Override
      public void inject(HvaCarouselPageFragment fragment) {
        injectHvaCarouselPageFragment(fragment);
      }
    }

    /**
     * Per-activity graph exposing two interstitial view models and the activity's offer code.
     */
    public final class InterstitialActivityComponentImpl implements InterstitialActivityComponent {
      public InterstitialActivity activity;

      public Provider<InterstitialActivity> activityProvider;

      public InterstitialActivityModule_ProvideOfferCodeFactory provideOfferCodeProvider;

      public NoTierInterstitialViewModel_Factory noTierInterstitialViewModelProvider;

      public FreeTrialInterstitialViewModel_Factory freeTrialInterstitialViewModelProvider;

      private InterstitialActivityComponentImpl(InterstitialActivityComponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      public final void initialize(final InterstitialActivityComponentBuilder builder) {
        this.activityProvider = InstanceFactory.create(builder.activity);
        // The offer code factory reads from the wrapped activity, so the no-tier view model sees
        // the code of the activity supplied to the builder.
        this.provideOfferCodeProvider =
            InterstitialActivityModule_ProvideOfferCodeFactory.create(activityProvider);
        // Unscoped view-model factories. This one also takes the root's cached billing-picker
        // experiment.
        this.noTierInterstitialViewModelProvider =
            NoTierInterstitialViewModel_Factory.create((Provider) appEventTrackerProvider, provideOfferCodeProvider, simplifiedNoTiersBillingPickerExperimentProvider);
        this.freeTrialInterstitialViewModelProvider =
            FreeTrialInterstitialViewModel_Factory.create((Provider) appEventTrackerProvider);
        // Raw activity kept for getString(), which reads the offer code directly.
        this.activity = builder.activity;
      }

      public final Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel(
          ) {
        // Two-entry map so one ViewModelFactory can serve both interstitial view models.
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(NoTierInterstitialViewModel.class, (Provider) noTierInterstitialViewModelProvider, FreeTrialInterstitialViewModel.class, (Provider) freeTrialInterstitialViewModelProvider);
      }

      public final ViewModelFactory getViewModelFactory() {
        return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
      }

      public final String getString() {
        // Reads the offer code from the builder's activity at call time, not from the unscoped
        // provider.
        return InterstitialActivityModule_ProvideOfferCodeFactory.proxyProvideOfferCode(activity);
      }

      @CanIgnoreReturnValue
      public final InterstitialActivity injectInterstitialActivity(InterstitialActivity instance) {
        InterstitialActivity_MembersInjector.injectFactory(instance, getViewModelFactory());
        // The offer code is taken from the builder's activity, which can be a different object
        // from the one being injected.
        InterstitialActivity_MembersInjector.injectOfferCode(instance, getString());
        return instance;
      }

      @Override
      public void inject(InterstitialActivity activity) {
        injectInterstitialActivity(activity);
      }
    }

    public final class InterstitialActivityComponentBuilder implements InterstitialActivityComponent.Builder {
      public InterstitialActivity activity;

      private InterstitialActivityComponentBuilder() {
      }

      @Override
      public InterstitialActivityComponentBuilder activity(InterstitialActivity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
      }

      @Override
      public InterstitialActivityComponent build() {
        if (activity == null) {
          throw new IllegalStateException(InterstitialActivity.class.getCanonicalName() + " must be set");
        }
        return new InterstitialActivityComponentImpl(this);
      }
    }

    /**
     * Per-activity graph holding the form dialog request taken from the activity and one
     * view-model factory.
     */
    public final class FormDialogRequestActivityComponentImpl implements FormDialogRequestActivityComponent {
      public FormDialogRequestActivity activity;

      public Provider<FormDialogRequestActivity> activityProvider;

      public FormDialogRequestActivityModule_ProvideFormDialogRequestFactory provideFormDialogRequestProvider;

      public FormDialogRequestViewModel_Factory formDialogRequestViewModelProvider;

      private FormDialogRequestActivityComponentImpl(FormDialogRequestActivityComponentBuilder builder) {
        initialize(builder);
      }

      @SuppressWarnings("unchecked")
      public final void initialize(final FormDialogRequestActivityComponentBuilder builder) {
        this.activityProvider = InstanceFactory.create(builder.activity);
        // Unscoped request factory over the wrapped activity; the view-model factory below reads
        // it.
        this.provideFormDialogRequestProvider =
            FormDialogRequestActivityModule_ProvideFormDialogRequestFactory.create(activityProvider);
        this.formDialogRequestViewModelProvider =
            FormDialogRequestViewModel_Factory.create(provideFormDialogRequestProvider);
        this.activity = builder.activity;
      }

      public final Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(FormDialogRequestViewModel.class, (Provider) formDialogRequestViewModelProvider);
      }

      public final ViewModelFactory getViewModelFactory() {
        return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
      }

      public final FormDialogRequest getFormDialogRequest() {
        // Reads the request directly from the stored activity on each call.
        return FormDialogRequestActivityModule_ProvideFormDialogRequestFactory.proxyProvideFormDialogRequest(activity);
      }

      @CanIgnoreReturnValue
      public final FormDialogRequestActivity injectFormDialogRequestActivity(
          FormDialogRequestActivity instance) {
        FormDialogRequestActivity_MembersInjector.injectFactory(instance, getViewModelFactory());
        FormDialogRequestActivity_MembersInjector.injectRequest(instance, getFormDialogRequest());
        // The view converter comes from a direct module call, so it is not cached.
        FormDialogRequestActivity_MembersInjector.injectViewConverter(instance, FormDialogRequestActivityModule_ProvideFormDialogViewConverterFactory.proxyProvideFormDialogViewConverter());
        return instance;
      }

      @Override
      public void inject(FormDialogRequestActivity activity) {
        injectFormDialogRequestActivity(activity);
      }
    }

    public final class FormDialogRequestActivityComponentBuilder implements FormDialogRequestActivityComponent.Builder {
      public FormDialogRequestActivity activity;

      private FormDialogRequestActivityComponentBuilder() {
      }

      @Override
      public FormDialogRequestActivityComponentBuilder activity(
          FormDialogRequestActivity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
      }

      @Override
      public FormDialogRequestActivityComponent build() {
        if (activity == null) {
          throw new IllegalStateException(FormDialogRequestActivity.class.getCanonicalName() + " must be set");
        }
        return new FormDialogRequestActivityComponentImpl(this);
      }
    }
  }

  /**
   * Stateless component that injects MagicGalleryActivity from root-level providers.
   */
  public final class MagicCameraActivityComponentImpl implements MagicCameraActivityComponent {
    private MagicCameraActivityComponentImpl() {
    }

    @CanIgnoreReturnValue
    public final MagicGalleryActivity injectMagicGalleryActivity(MagicGalleryActivity instance) {
      MagicGalleryActivity_MembersInjector.injectMReleaseType(instance, ReleaseTypeModule_ProvideReleaseTypeFactory.proxyProvideReleaseType());
      // The cached FileSharing from the root, so gallery activities share one instance.
      MagicGalleryActivity_MembersInjector.injectMFileSharing(instance, fileSharingProvider.get());
      return instance;
    }

    @Override
    public void inject(MagicGalleryActivity magicGalleryActivity) {
      injectMagicGalleryActivity(magicGalleryActivity);
    }
  }

  /**
   * Static builder for the root. The application is its only input.
   */
  public static final class Builder implements AppComponent.Builder {
    public Application application;

    private Builder() {
    }

    @Override
    public Builder application(Application application) {
      // Rejects null with NullPointerException; a later call replaces the stored application.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Stops the root from being built without an Application, since initialize wraps and copies
      // this value.
      if (application == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }
  }
}
