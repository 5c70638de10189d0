/*
 * Implements Global's locator methods for the application process and hands out shared services. A
 * synchronized init, which runs once, injects the visibility tracker and release type through
 * AppComponent and builds the purchase client, foreground sync manager and service binder. The
 * locators for those fields return null until init has run. Other services are created on first
 * request (the HTTP client, the web clip controller and the Kotlin lazies) or fetched from their
 * own accessors on each call. reloadHttpClient discards the cached HTTP client so the next request
 * builds a new one.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.ServiceBinder;
import com.evernote.ServiceBinderImpl;
import com.evernote.android.arch.common.globals.VisibilityTracker;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.app.CollectAvailableHelper;
import com.evernote.android.collect.app.DeviceCollectAvailableHelper;
import com.evernote.android.process.EvernoteAppProcess;
import com.evernote.android.process.EvernoteProcess;
import com.evernote.billing.ENPurchaseServiceClient;
import com.evernote.client.ForegroundSyncManager;
import com.evernote.client.gtm.DefaultTestGroupProvider;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.gtm.TestId;
import com.evernote.preferences.AppPref;
import com.evernote.preferences.PrefKt;
import com.evernote.properties.ReleaseProperties;
import com.evernote.provider.SDCardManager;
import com.evernote.util.http.DefaultHttpClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.obnevio.clipper.WebClipController;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public class AppGlobal extends Global {

  public static final AppGlobal INSTANCE = new AppGlobal();

  @Inject
  public VisibilityTracker mVisibilityTracker;

  @Inject
  public ReleaseType mReleaseType;

  private ForegroundSyncManager mForegroundSyncManager;
  private volatile DefaultHttpClient mHttpClient;
  private boolean mInited;
  private WebClipController mWebClipController;
  public ServiceBinder mServiceBinder;
  public ENPurchaseServiceClient mPurchaseServiceClient;

  /**
   * Built on first use, reading mReleaseType at that moment, so it must not be requested before
   * init has injected that field.
   */
  private Lazy<CollectAvailableHelper> mCollectAvailableHelper = LazyKt.lazy(new Function0<CollectAvailableHelper>() {
    @Override
    public CollectAvailableHelper invoke() {
      return new DeviceCollectAvailableHelper(Global.accountManager(),
              new DefaultTestGroupProvider<>(TestId.COLLECT_TEST), Global.clock(), CollectManager
              .create(Evernote.getEvernoteApplicationContext()).getStorage(), Global.prefs().test(), mReleaseType);
    }
  });

  /**
   * LazyKt.lazy initializes under synchronization by default, so concurrent first calls receive
   * the same EvernoteAppProcess.
   */
  private final Lazy<EvernoteProcess> mEvernoteProcess = LazyKt.lazy(new Function0<EvernoteProcess>() {
    @Override
    public EvernoteProcess invoke() {
      return new EvernoteAppProcess();
    }
  });

  public AppGlobal() {
  }

  @Override
  public synchronized void init() {
    // Repeat calls return at once; the method lock keeps two threads from both injecting and
    // constructing the services.
    if (mInited) {
      return;
    }

    Context ctx = Evernote.getEvernoteApplicationContext();
    Components.INSTANCE.find(ctx, AppComponent.class).inject(this);

    mPurchaseServiceClient = new ENPurchaseServiceClient();

    // Constructed with a task handler on the main looper plus time and random helpers.
    mForegroundSyncManager = new ForegroundSyncManager(new AppTaskHandler(Looper.getMainLooper()),
            ctx, new AppTime(), new RandomUtil());

    mServiceBinder = new ServiceBinderImpl();

    // Set last, so if a step above throws, the instance stays uninitialized and a later init call
    // repeats the whole sequence, including injection.
    mInited = true;
  }

  @Override
  public CollectAvailableHelper locateCollectAvailableHelper() {
    return mCollectAvailableHelper.getValue();
  }

  @Override
  public ENPurchaseServiceClient locateENPurchaseServiceClient() {
    return mPurchaseServiceClient;
  }

  @Override
  public EvernoteProcess locateEvernoteProcess() {
    return mEvernoteProcess.getValue();
  }

  @Override
  public ForegroundSyncManager locateForegroundSyncManager() {
    return mForegroundSyncManager;
  }

  @Override
  public GoogleAnalytics locateGoogleAnalytics(Context context) {
    return GoogleAnalytics.getInstance(context);
  }

  @Override
  public IInAppBillingService locateGoogleInAppBillingService(IBinder businessService) {
    return IInAppBillingService.Stub.asInterface(businessService);
  }

  @Override
  public DefaultHttpClient locateHttpClient() {
    // Double-checked locking: the volatile field is read once into a local, and the lock is taken
    // only when it is null, so at most one client is built after each reload.
    DefaultHttpClient client = mHttpClient;
    if (client == null) {
      synchronized (this) {
        client = mHttpClient;
        if (client == null) {
          client = new DefaultHttpClient();
          mHttpClient = client;
        }
      }
    }

    return client;
  }

  /**
   * These locators delegate to the other classes' own accessors on every call; nothing is cached
   * in this class.
   */
  @Override
  public SharedPreferences locatePreferences() {
    return Preferences.getDefaultPreferences();
  }

  @Override
  public PrefKt locatePreferencesHelper() {
    return AppPref.INSTANCE;
  }

  @Override
  public ReleaseProperties locateReleaseProperties() {
    return ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext());
  }

  @Override
  public SDCardManager locateSDCardManager(Context ctx) {
    return SDCardManager.getInternalInstance(ctx);
  }

  @Override
  public ServiceBinder locateServiceBinder() {
    return mServiceBinder;
  }

  @Override
  public SharedPreferences locateTestPreferences() {
    return Preferences.getTestPreferences();
  }

  @Override
  public SplitTesting locateSplitTesting() {
    return SplitTesting.getInternalInstance();
  }

  @Override
  public VisibilityTracker locateVisibilityTracker() {
    return mVisibilityTracker;
  }

  @Override
  public WebClipController locateWebClipController() {
    // Same check, lock and recheck as the HTTP client, creating the controller with the
    // application context and a main-looper handler.
    if (mWebClipController == null) {
      synchronized (this) {
        if (mWebClipController == null) {
          mWebClipController = new WebClipController(Evernote.getEvernoteApplicationContext(),
                  new Handler(Looper.getMainLooper()));
        }
      }
    }

    return mWebClipController;
  }

  /**
   * Drops the cached HTTP client so that the next locateHttpClient() call creates a new one.
   */
  public void reloadHttpClient() {
    // No lock is taken; a thread that already holds the old client keeps using it.
    mHttpClient = null;
  }
}
