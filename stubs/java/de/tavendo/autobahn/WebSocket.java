// Stand-in for Autobahn Android's WebSocket interface (de.tavendo.autobahn, not served).
package de.tavendo.autobahn;

import java.net.URI;

public interface WebSocket {

    /** Receives the events of a connection, on the main thread. */
    interface WebSocketConnectionObserver {

        enum WebSocketCloseNotification {
            NORMAL, CANNOT_CONNECT, CONNECTION_LOST, PROTOCOL_ERROR, INTERNAL_ERROR, SERVER_ERROR, RECONNECT
        }

        void onOpen();

        void onClose(WebSocketCloseNotification code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);

        void onPong();
    }

    void connect(URI uri, WebSocketConnectionObserver observer) throws WebSocketException;

    void disconnect();

    boolean isConnected();

    void sendBinaryMessage(byte[] payload);

    void sendPing();
}
