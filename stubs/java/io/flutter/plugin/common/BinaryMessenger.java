// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common; no Flutter engine here).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Sends messages to the Dart side and receives them from it, by channel name. */
public interface BinaryMessenger {

    interface BinaryReply {
        /** {@code reply} is null when no handler on the other side answered. */
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    void send(String channel, ByteBuffer message);

    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
