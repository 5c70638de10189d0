// Stand-in for Flutter's DartExecutor (io.flutter.embedding.engine.dart; no Flutter engine here): no Dart code runs; it
// carries channel messages between the platform handlers and a caller playing Dart's part, as the engine does.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The messenger of an engine. As in the engine, a message is the bytes before its buffer's position and arrives on
 * the platform (main) thread as a new buffer read from 0; a reply goes back the same way to the sender's callback.
 * A message from Dart ({@link #handleMessageFromDart}) reaches the handler that {@link #setMessageHandler} registered
 * for its channel (an empty reply when there is none). No Dart code runs, so a message sent to Dart ({@link #send})
 * gets an empty (null) reply, as when no Dart handler is registered.
 */
public class DartExecutor implements BinaryMessenger {

    /** The Dart function an engine starts with. */
    public static class DartEntrypoint {
        public final String dartEntrypointLibrary;
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this(pathToBundle, null, dartEntrypointFunctionName);
        }

        public DartEntrypoint(String pathToBundle, String dartEntrypointLibrary, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointLibrary = dartEntrypointLibrary;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        /** main() of the app's default bundle. */
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }

    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Handler platform = new Handler(Looper.getMainLooper());

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        if (callback != null) {
            platform.post(() -> callback.reply(null));
        }
    }

    @Override
    public synchronized void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A message from Dart on {@code channel}; {@code replyToDart} gets the platform handler's reply. */
    public void handleMessageFromDart(String channel, ByteBuffer message, BinaryReply replyToDart) {
        ByteBuffer copy = copy(message);
        platform.post(() -> {
            BinaryMessageHandler handler;
            synchronized (this) {
                handler = handlers.get(channel);
            }
            if (handler == null) {
                replyToDart.reply(null);
                return;
            }
            handler.onMessage(copy, reply -> platform.post(() -> replyToDart.reply(copy(reply))));
        });
    }

    /** The bytes before the buffer's position, as a new direct buffer; null for none. */
    private static ByteBuffer copy(ByteBuffer buffer) {
        if (buffer == null || buffer.position() == 0) {
            return null;
        }
        ByteBuffer copy = ByteBuffer.allocateDirect(buffer.position());
        ByteBuffer source = buffer.duplicate();
        source.flip();
        copy.put(source);
        copy.rewind();
        return copy;
    }
}
