// Stand-in for Autobahn Android's WebSocketConnection (de.tavendo.autobahn, not served), built on OkHttp 3.12's WebSocket.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

/** One WebSocket connection; the observer's callbacks run on the main thread. */
public class WebSocketConnection implements WebSocket {

    private static final long PONG_CHECK_DELAY_MS = 2000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService mPingExecutor = Executors.newSingleThreadScheduledExecutor();
    private OkHttpClient mClient;
    private okhttp3.WebSocket mWebSocket;
    private WebSocketConnectionObserver mObserver;
    private volatile boolean mConnected;
    private int mPongCount;

    @Override
    public synchronized void connect(URI uri, WebSocketConnectionObserver observer) throws WebSocketException {
        if (mWebSocket != null && mConnected) {
            throw new WebSocketException("already connected");
        }
        String scheme = uri.getScheme();
        if (!"ws".equalsIgnoreCase(scheme) && !"wss".equalsIgnoreCase(scheme)) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        mObserver = observer;
        mPongCount = 0;
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        Request request = new Request.Builder().url(uri.toString()).build();
        mWebSocket = mClient.newWebSocket(request, new Listener());
    }

    @Override
    public synchronized void disconnect() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
        }
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public synchronized void sendBinaryMessage(byte[] payload) {
        if (mWebSocket != null) {
            mWebSocket.send(ByteString.of(payload));
        }
    }

    /**
     * Writes a ping frame. OkHttp 3.12 answers pongs itself and has no public ping call, so the
     * frame is written through its RealWebSocket, and a pong counted since the last check is
     * reported to the observer shortly after. A ping still unanswered at the next ping fails the
     * connection (OkHttp's rule).
     */
    @Override
    public void sendPing() {
        final okhttp3.WebSocket webSocket;
        synchronized (this) {
            webSocket = mWebSocket;
        }
        if (webSocket == null || !mConnected) {
            return;
        }
        mPingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Method writePingFrame = webSocket.getClass().getDeclaredMethod("writePingFrame");
                    writePingFrame.setAccessible(true);
                    writePingFrame.invoke(webSocket);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("OkHttp's WebSocket cannot send a ping", e);
                }
            }
        });
        mPingExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                checkPong(webSocket);
            }
        }, PONG_CHECK_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void checkPong(okhttp3.WebSocket webSocket) {
        int received;
        try {
            Field field = webSocket.getClass().getDeclaredField("receivedPongCount");
            field.setAccessible(true);
            synchronized (webSocket) {
                received = field.getInt(webSocket);
            }
        } catch (ReflectiveOperationException e) {
            return;
        }
        boolean pong;
        synchronized (this) {
            pong = webSocket == mWebSocket && received > mPongCount;
            mPongCount = Math.max(mPongCount, received);
        }
        if (pong) {
            post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onPong();
                }
            });
        }
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    private final class Listener extends WebSocketListener {
        private boolean isCurrent(okhttp3.WebSocket webSocket) {
            synchronized (WebSocketConnection.this) {
                return webSocket == mWebSocket;
            }
        }

        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            if (!isCurrent(webSocket)) {
                return;
            }
            mConnected = true;
            post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onOpen();
                }
            });
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, final String text) {
            if (!isCurrent(webSocket)) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onTextMessage(text);
                }
            });
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
            if (!isCurrent(webSocket)) {
                return;
            }
            final byte[] payload = bytes.toByteArray();
            post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onBinaryMessage(payload);
                }
            });
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, final String reason) {
            // Every close code other than 1000 becomes SERVER_ERROR here, and PROTOCOL_ERROR,
            // INTERNAL_ERROR and RECONNECT are never reported by this stub; Autobahn reports its
            // own protocol violations and internal errors with PROTOCOL_ERROR and INTERNAL_ERROR.
            closed(webSocket, code == 1000 ? WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL
                    : WebSocketConnectionObserver.WebSocketCloseNotification.SERVER_ERROR, reason);
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
            boolean wasConnected = mConnected;
            closed(webSocket, wasConnected ? WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST
                    : WebSocketConnectionObserver.WebSocketCloseNotification.CANNOT_CONNECT, String.valueOf(t.getMessage()));
        }

        private void closed(okhttp3.WebSocket webSocket,
                final WebSocketConnectionObserver.WebSocketCloseNotification notification, final String reason) {
            synchronized (WebSocketConnection.this) {
                if (webSocket != mWebSocket) {
                    return;
                }
                mWebSocket = null;
                mConnected = false;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onClose(notification, reason);
                }
            });
        }
    }
}
