// Stand-in for Flutter's TransparencyMode (io.flutter.embedding.android; no Flutter engine here).
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque,
    transparent
}
