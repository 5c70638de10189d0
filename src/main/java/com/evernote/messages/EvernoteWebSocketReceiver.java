/*
 * Keeps one web socket push connection per user id for use when GCM is unavailable, moving each
 * receiver through the states in State. The public calls disconnect, refreshRegistration and
 * schedulePing only post messages to one shared LooperThread. Its handler runs the matching
 * internal method on the receiver stored in sInstances, so this work for every user runs in order
 * on one thread. Once the socket opens, onOpen sends a Thrift-encoded authentication request, and
 * binary replies are read as the authentication result until one holds it. After that, binary
 * messages go to PushMessageProcessor as Base64 bundles. A connection is tried only with a
 * context, a known account and a message sent within the last two days, and attempts are capped,
 * then reset after twelve hours.
 */
package com.evernote.messages;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.encryption.Base64;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.MessageSyncService;
import com.evernote.client.SyncServiceState;
import com.evernote.edam.utility.RealTimeAuthentication;
import com.evernote.edam.utility.RealTimeAuthenticationResult;
import com.evernote.edam.utility.RealTimeNotification;
import com.evernote.edam.utility.RealTimeRequest;
import com.evernote.messaging.PushMessageProcessor;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.util.Global;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;

import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the observer of mConnection in internalRefreshRegistration, so the socket library
 * reports open, close, pong and incoming frames to this object.
 */
public class EvernoteWebSocketReceiver implements WebSocket.WebSocketConnectionObserver {
  public static final Logger LOGGER = Logger.getLogger("EvernoteWebSocketReceiver");
  public static final boolean DEBUG = EvernoteWebSocketService.DEBUG;
  /**
   * After this many counted attempts, internalRefreshRegistration stops connecting until
   * RESET_CONNECTION_ATTEMPTS_AFTER_MILLIS has passed since the limit was first reached.
   */
  public static final int MAX_CONNECT_ATTEMPTS = 10;
  public static final long RESET_CONNECTION_ATTEMPTS_AFTER_MILLIS = TimeUnit.HOURS.toMillis(12);
  /**
   * Holds one receiver per user id; the looper handler looks receivers up here by the user id
   * carried in each message.
   */
  public static SparseArray<EvernoteWebSocketReceiver> sInstances = new SparseArray<EvernoteWebSocketReceiver>();
  /**
   * Created and started lazily by getInstance and shared by all receivers; volatile so other
   * threads see it once it is set.
   */
  public static volatile LooperThread sLooperThread = null;

  /**
   * The newest message must have been sent within this many days for internalRefreshRegistration
   * to open a connection.
   */
  public static final long CUTOFF_DAYS = 2;
  /**
   * Message codes for the LooperThread handler; each message carries the user id in arg1.
   */
  public static final int HANDLER_PING = 0x1;
  public static final int HANDLER_REFRESH_REGISTRATION = 0x2;
  public static final int HANDLER_DISCONNECT = 0x3;


  /**
   * Set by the service's onCreate and cleared in its onDestroy; several entry points log and
   * return while it is null.
   */
  public Context mContext;
  public int mUserId;
  /**
   * Seconds between pings, taken from the authentication result; while it is zero, schedulePing
   * posts nothing.
   */
  public short mPingFrequencySeconds;
  /**
   * Counts calls of internalRefreshRegistration that got past the state and GCM checks; cleared by
   * a successful authentication or by the twelve-hour reset.
   */
  public int mConnectAttemptCount;
  /**
   * Wall-clock milliseconds at which the count first reached MAX_CONNECT_ATTEMPTS, or 0 while it
   * has not.
   */
  public long mConnectionAttemptLimitReachedAt;

  /**
   * Volatile because it is written by the looper thread and by socket callbacks, and is read by
   * any caller.
   */
  public volatile State mState = State.Disconnected;

  /**
   * The same connection object is reused for every connect attempt made for this user.
   */
  public final WebSocketConnection mConnection = new WebSocketConnection();

  public EvernoteWebSocketReceiver(int userId) {
    mUserId = userId;
  }

  /**
   * Synchronized so concurrent callers for one id get the same receiver and the looper thread is
   * created only once; the first call also starts that thread.
   */
  public static synchronized EvernoteWebSocketReceiver getInstance(int userId) {
    if (null == sInstances.get(userId)) {
      sInstances.put(userId, new EvernoteWebSocketReceiver(userId));
    }

    if (sLooperThread == null) {
      sLooperThread = new LooperThread();
      sLooperThread.start();
    }

    return sInstances.get(userId);
  }

  /**
   * Replaces the receiver stored for userId; unlike getInstance, it does not start the looper
   * thread.
   */
  public static void setInstance(int userId, EvernoteWebSocketReceiver instance) {
    sInstances.put(userId, instance);
  }

  /**
   * The actual disconnect is posted to the looper thread, so it runs in order
   * with the other work handled there.
   */
  public void disconnect() {
    if (mContext == null) {
      LOGGER.error("disconnect mContext is null");
      return;
    }

    if (DEBUG) {
      LOGGER.debug("disconnect invoked");
    }

    // Posted only when the state is not Disconnected; otherwise this call does
    // nothing.
    if (mState != State.Disconnected) {
      sLooperThread.disconnect(mUserId);
    }
  }

  /**
   * Runs on the looper thread. It closes the socket only if it is connected, but sets Disconnected
   * in every case, so a receiver that is Connecting or Authenticating is reset as well.
   */
  public void internalDisconnect() {
    if (mConnection.isConnected()) {
      if (DEBUG) {
        LOGGER.debug("disconnect disconnecting connection");
      }

      mConnection.disconnect();
    }

    mState = State.Disconnected;
  }

  /**
   * Posts a connect attempt only when GCM is unavailable and nothing is in progress.
   * internalRefreshRegistration checks both again on the looper thread, because either may change
   * before the message runs.
   */
  public void refreshRegistration() {
    if (mContext == null) {
      LOGGER.error("refreshRegistration mContext is null");
      return;
    }

    if (!EvernoteGCM.getInstance().isAvailable() && mState == State.Disconnected) {
      sLooperThread.refreshRegistration(mUserId);
    }
  }

  /**
   * Runs on the looper thread. It checks the context, account, state, GCM, attempt limit and
   * recent messages in that order, then starts the connect; success continues in onOpen.
   */
  public void internalRefreshRegistration() {
    if (mContext == null) {
      LOGGER.error("internalRefreshRegistration mContext is null");
      return;
    }

    final AppAccount account = Global.accountManager().getAccount(mUserId);

    if (account == null) {
      LOGGER.error("refreshRegistration: Not logged in!");
      return;
    }

    try {
      if (mState != State.Disconnected) {
        if (DEBUG) {
          LOGGER.debug("refreshRegistration doing nothing because state is " + mState);
        }

        return;
      }

      if (EvernoteGCM.getInstance().isAvailable()) {
        if (DEBUG) {
          LOGGER.debug("refreshRegistration doing nothing because GCM is available");
        }

        return;
      }

      // Counted before the recent-messages check, so attempts skipped for lack of recent messages
      // also use up the limit.
      mConnectAttemptCount++;
      // Example: the tenth counted call raises the count to 10, records the time and returns.
      // Calls in the next twelve hours also return. The first call after that clears both fields
      // and goes on to connect.
      if (mConnectAttemptCount >= MAX_CONNECT_ATTEMPTS) {
        if (mConnectionAttemptLimitReachedAt == 0) {
          mConnectionAttemptLimitReachedAt = System.currentTimeMillis();
        }

        if (mConnectionAttemptLimitReachedAt >= (System.currentTimeMillis() - RESET_CONNECTION_ATTEMPTS_AFTER_MILLIS)) {
          if (DEBUG) {
            LOGGER.debug("refreshRegistration doing nothing because mConnectAttemptCount is " + mConnectAttemptCount);
          }

          // if we made max number of reconnect attempts, quit
          // otherwise, try again anyway
          return;
        } else {
          mConnectionAttemptLimitReachedAt = 0;
          mConnectAttemptCount = 0;

          if (DEBUG) {
            LOGGER.debug("refreshRegistration reset connection attempt count");
          }
        }
      }

      if (!haveRecentMessages()) {
        if (DEBUG) {
          LOGGER.debug("refreshRegistration doing nothing because no recent messages");
        }

        return;
      }

      // Set before the URL lookup and connect so that another posted refresh returns early; each
      // failure path below puts it back to Disconnected.
      mState = State.Connecting;

      String webSocketUrl = account.info().getUserWebSocketUrl();
      if (null == webSocketUrl) {
        // No web socket URL yet, so refresh the account's URLs from the server.
        EvernoteService.getSession(mContext, account.info()).refreshUrls();

        // Read again after the refresh; if it is still null, the attempt is abandoned.
        webSocketUrl = account.info().getUserWebSocketUrl();
        if (null == webSocketUrl) {
          LOGGER.error("No web socket uri!");
          mState = State.Disconnected;
          return;
        }
      }

      URI uri = URI.create(webSocketUrl);
      // The outcome reaches this object through onOpen or onClose.
      mConnection.connect(uri, this);
    } catch (Exception e) {
      LOGGER.info("Error initializing web sockets", e);
      mState = State.Disconnected;
    }
  }

  public void setContext(Context context) {
    if (DEBUG) {
      LOGGER.debug("Context set to " + context);
    }

    mContext = context;
  }

  /**
   * Called from onOpen. It writes a RealTimeRequest holding the account's auth token with the
   * Thrift binary protocol into a byte array and sends it as one binary frame. It acts only in
   * Connecting and moves to Authenticating first, so onBinaryMessage routes the reply to
   * processAuthenticationResponse.
   */
  public final void sendRealTimeAuth() {
    final AppAccount account = Global.accountManager().getAccount(mUserId);
    final AppAccountInfo info = account == null ? null : account.info();
    if (null == info) {
      LOGGER.error("sendRealTimeAuth: Not logged in!");
      mState = State.Disconnected;
      return;
    }

    if (mState != State.Connecting) {
      LOGGER.error("sendRealTimeAuth: state is " + mState);
      return;
    }

    mState = State.Authenticating;

    RealTimeRequest request = new RealTimeRequest();
    RealTimeAuthentication auth = new RealTimeAuthentication();
    auth.setAuthenticationToken(info.getAuthToken());
    request.setRealTimeAuthentication(auth);

    ByteArrayOutputTTransport transport = new ByteArrayOutputTTransport();
    TProtocol protocol = new TBinaryProtocol.Factory().getProtocol(transport);

    try {
      request.write(protocol);

      byte[] bytes = transport.toByteArray();

      if (DEBUG) {
        LOGGER.debug("Sending authentication");
      }

      mConnection.sendBinaryMessage(bytes);
    } catch (final TException e) {
      LOGGER.error("Cannot send real time auth", e);
      mState = State.Disconnected;
    }
  }

  /**
   * Decodes the bytes as a RealTimeNotification. One without an authentication result is logged
   * and ignored, and the state stays Authenticating, so the next binary message is tried again.
   * Otherwise it marks the receiver Connected, turns off aggressive polling and clears both
   * attempt fields. It starts pinging if a frequency is given and starts a message sync when the
   * server's max message event id is ahead of the local one.
   */
  public final void processAuthenticationResponse(final AppAccount account, final byte[] bytes) {
    if (mContext == null) {
      LOGGER.error("processAuthenticationResponse mContext is null");
      return;
    }

    if (DEBUG) {
      LOGGER.debug("Looking for an authentication response");
    }

    try {
      ByteArrayInputTTransport transport = new ByteArrayInputTTransport(bytes);
      TProtocol protocol = new TBinaryProtocol.Factory().getProtocol(transport);

      RealTimeNotification notification = new RealTimeNotification();
      notification.read(protocol);

      if (!notification.isSetAuthenticationResult()) {
        LOGGER.error("Got a notification that wasn't an authentication result, when that is what we were expecting");
        return;
      }

      if (DEBUG) {
        LOGGER.debug("Received authentication result. Moving to Connected state");
      }

      mState = State.Connected;

      MessageSyncService.setEnableAggressivePolling(account, false);

      // reset mConnectAttemptCount once we succeed
      mConnectAttemptCount = 0;
      mConnectionAttemptLimitReachedAt = 0;

      RealTimeAuthenticationResult authResult = notification.getAuthenticationResult();
      if (authResult.isSetPingFrequency()) {
        mPingFrequencySeconds = authResult.getPingFrequency();

        if (DEBUG) {
          LOGGER.debug("ping frequency is " + mPingFrequencySeconds);
        }

        schedulePing();
      }
      if (authResult.isSetUserMaxMessageEventId()) {
        long maxMessageEventId = authResult.getUserMaxMessageEventId();
        long localMaxMessageEventId = SyncServiceState.getUserMaxMessageEventId(account);

        if (DEBUG) {
          LOGGER.debug("server maxMessageEventId is " + maxMessageEventId + " and local one is " + localMaxMessageEventId);
        }

        // Example: a server id of 120 with a local id of 115 starts a sync; a server id equal to
        // or below the local id does not.
        if (localMaxMessageEventId < maxMessageEventId) {
          if (DEBUG) {
            LOGGER.debug("Initiating sync because we are behind");
          }

          // There is a new sync available
          MessageSyncService.startSync(account);
        }
      }

      if (DEBUG) {
        LOGGER.debug("Processed authentication response");
      }
    } catch (TException e) {
      LOGGER.error("Cannot decode real time notification.  Ignoring it", e);
    }
  }

  /**
   * Posts one delayed ping. internalPing calls this again after each ping, so pings repeat every
   * mPingFrequencySeconds for as long as the state is Connected.
   */
  public final void schedulePing() {
    if ((mState == State.Connected) && (mPingFrequencySeconds > 0)) {
      sLooperThread.ping(mUserId, mPingFrequencySeconds);
    }
  }

  /**
   * Queries max(sent_at) over the account's messages and compares it with the current time minus
   * CUTOFF_DAYS. Returns false when there is no context, no account or no row.
   */
  public final boolean haveRecentMessages() {
    if (mContext == null) {
      LOGGER.error("haveRecentMessages mContext is null");
      return false;
    }

    AppAccount account = Global.accountManager().getAccount(mUserId);
    if (account == null) {
      LOGGER.error("haveRecentMessages account is null for user id: " + mUserId);
      return false;
    }

    boolean result = false;
    final String[] selectColumns = new String[]{"max(sent_at)"};
    Cursor cursor = null;

    try {
      cursor = account.getQueryHelper().query(EvernoteContract.Messages.CONTENT_URI, selectColumns, null, null, null);

      if (cursor.moveToNext()) {
        String sentAtString = cursor.getString(0);
        if (DEBUG) {
          LOGGER.debug("recentMessages sentAt is:" + sentAtString);
        }

        // Parsed as epoch milliseconds, since it is compared with System.currentTimeMillis().
        long sentAt = Long.parseLong(sentAtString);

        // Example: with the time at 1,000,000,000 ms, the cutoff is 1,000,000,000 − 172,800,000 =
        // 827,200,000, so a message counts as recent only if it was sent after that.
        long cutoff = System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(CUTOFF_DAYS, TimeUnit.DAYS);
        if (DEBUG) {
          LOGGER.debug("recentMessages cutoff is:" + cutoff);
        }

        result = sentAt > cutoff;
      } else {
        if (DEBUG) {
          LOGGER.debug("recentMessages Cannot get max sentAt ...");
        }
      }
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }

    return result;
  }

  /**
   * Runs on the looper thread when a posted ping fires. If the receiver is no longer Connected, it
   * tries to reconnect instead and does not call schedulePing, so the ping chain stops.
   */
  public void internalPing() {
    if (DEBUG) {
      LOGGER.debug("Pinging");
    }

    if (mState != State.Connected) {
      LOGGER.error("trying to ping but not connected");
      internalRefreshRegistration();
      return;
    }

    // Pings only after the state check, then queues the next ping.
    mConnection.sendPing();
    schedulePing();
  }

  @Override
  public void onOpen() {
    if (DEBUG) {
      LOGGER.debug("onOpen called");
    }

    // Authentication starts as soon as the socket is open.
    sendRealTimeAuth();
  }

  @Override
  public void onClose(WebSocketCloseNotification closeNotification, String reason) {
    LOGGER.error("onClose called with " + closeNotification + " / " + reason);
    // Only the state is reset. A reconnect comes from a later refreshRegistration or from a ping
    // still queued, which finds the receiver not Connected.
    mState = State.Disconnected;
  }

  @Override
  public void onPong() {
    if (DEBUG) {
      LOGGER.debug("Pong received");
    }
  }

  @Override
  public void onTextMessage(String s) {
    LOGGER.error("Received unexpected text message: " + s);
  }

  @Override
  public void onRawTextMessage(byte[] bytes) {
    LOGGER.error("Received unexpected raw text message of length: " + bytes.length);
  }

  /**
   * Routes by state. In Connected the payload goes to PushMessageProcessor, in Authenticating it
   * is read as the authentication reply, and in the other states it is logged and dropped.
   */
  @Override
  public void onBinaryMessage(final byte[] bytes) {
    if (DEBUG) {
      LOGGER.debug("Received binary message of length " + bytes.length + ", state is " + mState);
    }

    // Uses the account returned by getAccount() without an id, not the one for mUserId, both for
    // the login check and for the user id in the bundle.
    final AppAccount account = Global.accountManager().getAccount();
    if (account == null) {
      LOGGER.error("Received binary message, but not logged in");
      return;
    }

    if (mState == State.Connected) {
      if (DEBUG) {
        LOGGER.debug("State is connected.  Passing the message to PushMessageProcessor");
      }

      Bundle bundle = new Bundle();
      // The bundle carries the raw bytes as Base64 under "p" and the user id as a decimal string
      // under "u".
      bundle.putString("p", Base64.encodeToString(bytes));
      bundle.putString("u", account.getUserId() + "");

      PushMessageProcessor.getInstance().processMessage(bundle);
    } else if (mState == State.Authenticating) {
      processAuthenticationResponse(account, bytes);
    } else {
      LOGGER.error("Received a push message notification when one wasn't expected. State is " + mState);
    }
  }

  /**
   * internalRefreshRegistration moves a receiver to Connecting, sendRealTimeAuth to Authenticating
   * and processAuthenticationResponse to Connected. onClose, internalDisconnect and the failure
   * paths move it back to Disconnected.
   */
  public enum State {
    Disconnected,
    Connecting,
    Authenticating,
    Connected,
  }

  // Thread with its own looper that handles the ping, refresh registration and disconnect messages
  public static final class LooperThread extends Thread {
    /**
     * Guards the creation of mHandler against refreshRegistration, so a refresh asked for before
     * the handler exists is kept and posted once it does.
     */
    public final Object mStartupLock = new Object();
    /**
     * Null until run() creates it; volatile so other threads see it once it is set.
     */
    public volatile Handler mHandler;
    /**
     * Only one pending user id is kept, so a second refresh asked for before the handler exists
     * overwrites the first.
     */
    public boolean mRefreshWhenReady;
    public int mRefreshUserId;

    private LooperThread() {}

    @Override
    public void run() {
      // Must run before new Handler() so the handler binds to this thread's looper.
      Looper.prepare();

      mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          if (DEBUG) {
            LOGGER.debug("LooperThread handleMessage of " + msg.what);
          }

          int sId = msg.arg1;
          final AppAccount account = Global.accountManager().getAccount(sId);
          if (account == null) {
            if (DEBUG) {
              LOGGER.debug("LooperThread no account");
            }
            return;
          }

          // Each case finds the receiver by the account's user id in sInstances and runs its
          // internal method on this thread.
          switch (msg.what) {
            case HANDLER_PING:
              sInstances.get(account.getUserId()).internalPing();
              break;
            case HANDLER_REFRESH_REGISTRATION:
              sInstances.get(account.getUserId()).internalRefreshRegistration();
              break;
            case HANDLER_DISCONNECT:
              sInstances.get(account.getUserId()).internalDisconnect();
              break;

            default:
              LOGGER.error("Looper received an unexpected message: " + msg.what);
          }
        }
      };

      // Taken after mHandler is set. A refreshRegistration that saw a null handler has already set
      // the flag and is posted here, and later calls post directly.
      synchronized (mStartupLock) {
        if (mRefreshWhenReady) {
          if (DEBUG) {
            LOGGER.debug("Looper thread ready and requesting refresh registration");
          }

          refreshRegistration(mRefreshUserId);
        }
      }

      // Blocks here, handling messages until the looper quits.
      Looper.loop();
    }

    /**
     * If the handler is not yet created, the request is only logged and no message is posted.
     */
    public void disconnect(int userId) {
      if (mHandler == null) {
        LOGGER.error("Tried to disconnect, but no handler.  How did this happen?");
        return;
      }

      Message msg = mHandler.obtainMessage(HANDLER_DISCONNECT, userId, 0);
      mHandler.sendMessage(msg);
    }

    /**
     * The null check is under mStartupLock so it cannot interleave with run() deciding whether a
     * deferred refresh is pending.
     */
    public void refreshRegistration(int userId) {
      synchronized (mStartupLock) {
        if (mHandler == null) {
          if (DEBUG) {
            LOGGER.debug("Refresh registration ... handler not ready");
          }

          mRefreshWhenReady = true;
          mRefreshUserId = userId;
          return;
        }
      }

      Message msg = mHandler.obtainMessage(HANDLER_REFRESH_REGISTRATION, userId, 0);
      mHandler.sendMessage(msg);
    }

    /**
     * Delays the ping by frequency seconds, so 30 gives a 30,000 ms delay. The frequency is also
     * put in obj, but the handler does not read it.
     */
    public void ping(int userId, short frequency) {
      if (mHandler == null) {
        LOGGER.error("Tried to ping, but no handler.  How did this happen?");
        return;
      }

      Message msg = mHandler.obtainMessage(HANDLER_PING, userId, 0, frequency);
      long delay = TimeUnit.SECONDS.toMillis(frequency);
      mHandler.sendMessageDelayed(msg, delay);
    }
  }
}
