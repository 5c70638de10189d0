// Stand-in for Flutter's FlutterEngine (io.flutter.embedding.engine; no Flutter engine here).
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

/** An engine without a Dart VM: it holds the messenger that plugins and channels use. */
public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final String initialRoute;

    /**
     * Package-private here; Flutter's FlutterEngine has public constructors taking a Context.
     */
    FlutterEngine(Context context, String initialRoute) {
        this.context = context.getApplicationContext();
        this.initialRoute = initialRoute;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public String getInitialRoute() {
        return initialRoute;
    }

    Context getContext() {
        return context;
    }
}
