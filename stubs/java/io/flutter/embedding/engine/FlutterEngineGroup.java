// Stand-in for Flutter's FlutterEngineGroup (io.flutter.embedding.engine; no Flutter engine here).
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineGroup {
    private final Context context;

    public FlutterEngineGroup(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A new engine for {@code initialRoute}; without a Dart VM the entry point does not run. */
    public FlutterEngine createAndRunEngine(Context context, DartExecutor.DartEntrypoint dartEntrypoint,
            String initialRoute) {
        return new FlutterEngine(context != null ? context : this.context, initialRoute);
    }
}
