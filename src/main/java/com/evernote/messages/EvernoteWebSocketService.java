/*
 * An Android service hosts the per-user web socket receivers when GCM is unavailable and gives
 * them their context. onCreate hands this service to each current account's receiver as its
 * context and onDestroy clears it, which decides whether the receivers' context-checked methods do
 * any work. The static helpers start the service, or only bind to it, through a short binding.
 * Once connected, they call refreshRegistration or disconnect on the receivers of the given
 * accounts via LocalBinder and unbind at once. BIND_AUTO_CREATE lets a bind create the service if
 * it is not running.
 */
package com.evernote.messages;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;

import java.util.ArrayList;
import java.util.Iterator;

public class EvernoteWebSocketService extends Service {
  public static final Logger LOGGER = Logger.getLogger("EvernoteWebSocketService");
  /**
   * Debug logging is on in non-public builds, and the receiver shares this flag.
   */
  public static final boolean DEBUG = !Global.features().isPublicBuild();
  /**
   * Returned to every bind, so callers in this process reach the service object directly.
   */
  public final IBinder mBinder = new LocalBinder();

  /**
   * Creates the receiver on first use through getInstance, which also starts the shared looper
   * thread.
   */
  public EvernoteWebSocketReceiver getEvernoteWebSocketReceiver(int userId) {
    return EvernoteWebSocketReceiver.getInstance(userId);
  }

  public class LocalBinder extends Binder {
    /**
     * @return the enclosing EvernoteWebSocketService instance, for use by callers
     */
    public EvernoteWebSocketService getService() {
      return EvernoteWebSocketService.this;
    }
  }

  @Override
  public void onCreate() {
    if (DEBUG) {
      LOGGER.debug("onCreate invoked");
    }

    // With GCM available, no receiver is given a context here.
    if (EvernoteGCM.getInstance().isAvailable()) {
      return;
    }

    AppAccount account;
    // Covers only the accounts present now; a receiver created later for another account starts
    // without a context.
    Iterator<AppAccount> accounts = Global.accountManager().getAccounts().iterator();
    while (accounts.hasNext()) {
      account = accounts.next();
      EvernoteWebSocketReceiver receiver = EvernoteWebSocketReceiver.getInstance(account.getUserId());
      receiver.setContext(this);
    }
  }

  @Override
  public void onDestroy() {
    if (DEBUG) {
      LOGGER.debug("onDestroy invoked");
    }

    super.onDestroy();

    // Clearing the context makes the receivers' context-checked methods log and return.
    AppAccount account;
    Iterator<AppAccount> accounts = Global.accountManager().getAccounts().iterator();
    while (accounts.hasNext()) {
      account = accounts.next();
      EvernoteWebSocketReceiver receiver = EvernoteWebSocketReceiver.getInstance(account.getUserId());
      receiver.setContext(null);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    if (DEBUG) {
      LOGGER.debug("onBind invoked");
    }

    return mBinder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // On Android O and later, when isAppStopped() is true, the service is moved to the foreground
    // with a low-importance notification channel before anything else.
    if (com.evernote.Evernote.isAppStopped() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String CHANNEL_ONE_ID = "ForeGroundServiceId";
      String CHANNEL_ONE_NAME = "ForeGroundServiceName";
      NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
      NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      manager.createNotificationChannel(notificationChannel);
      Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID).setAutoCancel(true);
      startForeground(78, builder.build());
    }

    // if they have a GCM connection
    if(EvernoteGCM.getInstance().isAvailable()) {
      // Not sticky, so the system does not need to recreate the service while GCM delivers pushes.
      return START_NOT_STICKY;
    }

    AppAccount account;
    Iterator<AppAccount> accounts = Global.accountManager().getAccounts().iterator();
    while (accounts.hasNext()) {
      account = accounts.next();
      // Only makes sure a receiver exists for each account; connecting is left to
      // refreshRegistration.
      EvernoteWebSocketReceiver.getInstance(account.getUserId());
    }

    if (DEBUG) {
      LOGGER.debug("onStartCommand invoked");
    }

    // Sticky, so the system recreates the service after killing it.
    return START_STICKY;
  }

  /**
   * Uses the application context, so no caller context is needed.
   */
  public static void stopService() {
    Context mCtx = com.evernote.Evernote.getEvernoteApplicationContext();
    Intent intent = new Intent(mCtx, EvernoteWebSocketService.class);
    com.evernote.Evernote.getEvernoteApplicationContext().stopService(intent);
  }

  /**
   * Does nothing when GCM is available or the app is stopped. If isAppStopped() is still false at
   * the second check, the service is started with plain startService.
   */
  public static void startService(final Context context) {
    if (EvernoteGCM.getInstance().isAvailable()) {
      return;
    }

    if (Evernote.isAppStopped()) {
      return;
    }
    final Intent intent = new Intent(context, EvernoteWebSocketService.class);
    if (Evernote.isAppStopped()) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          context.startForegroundService(intent);
        } else {
          context.startService(intent);
        }
      }
    } else {
      context.startService(intent);
    }
  }

  /**
   * Wraps the single account in a list so both entry points share one path.
   */
  public static void refreshRegistration(final Context context, final AppAccount account) {
    ArrayList<AppAccount> accountArrayList = new ArrayList<AppAccount>(1);
    accountArrayList.add(account);

    EvernoteWebSocketService.refreshRegistrations(context, accountArrayList);
  }

  /**
   * Starts the service, then binds to it. When the binding connects, each account's receiver posts
   * a connect attempt, and the binding is released right away. These calls happen in
   * onServiceConnected, after this method has returned.
   */
  public static void refreshRegistrations(final Context context, final Iterable<AppAccount> accounts) {
    if (EvernoteGCM.getInstance().isAvailable()) {
      return;
    }

    //returns if the app is being stopped
    if (Evernote.isAppStopped()) {
      return;
    }

    final Intent intent = new Intent(context, EvernoteWebSocketService.class);

    if (Evernote.isAppStopped()) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          context.startForegroundService(intent);
        } else {
          context.startService(intent);
        }
      }
    } else {
      context.startService(intent);
    }


    context.bindService(new Intent(context, EvernoteWebSocketService.class), new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder of another type is ignored, but the service is still unbound.
        if (binder instanceof LocalBinder) {
          for (AppAccount account : accounts) {
            ((LocalBinder) binder).getService().getEvernoteWebSocketReceiver(account.getUserId()).refreshRegistration();
          }
        }
        // Unbound as soon as the attempts are posted; the started service keeps running.
        context.unbindService(this);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {

      }
    }, Context.BIND_AUTO_CREATE);
  }

  /**
   * Binds without starting the service, so with BIND_AUTO_CREATE a service that was not already
   * started lives only while bound. The receiver posts the disconnect itself to the looper thread.
   */
  public static void disconnect(final Context context, final AppAccount account) {
    context.bindService(new Intent(context, EvernoteWebSocketService.class), new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        ((EvernoteWebSocketService.LocalBinder) binder).getService().getEvernoteWebSocketReceiver(account.getUserId()).disconnect();
        context.unbindService(this);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {

      }
    }, Context.BIND_AUTO_CREATE);
  }
}
