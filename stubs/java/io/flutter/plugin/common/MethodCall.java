// Stand-in for Flutter's MethodCall (io.flutter.plugin.common; no Flutter engine here).
package io.flutter.plugin.common;

/** A call from the Dart side: a method name and its arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
