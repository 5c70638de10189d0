// Stand-in for Flutter's MethodChannel (io.flutter.plugin.common; no Flutter engine here).
package io.flutter.plugin.common;

/** A named channel for method calls from the Dart side. Without a Dart side no call arrives. */
public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;
    private MethodCallHandler handler;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets (or, with null, removes) the handler for calls on this channel. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        // Only stored here; Flutter's channel registers it with the messenger, so calls would
        // reach it.
        this.handler = handler;
    }

    public String getName() {
        return name;
    }
}
