// Stand-in for Flutter's FlutterFragmentActivity (io.flutter.embedding.android; no Flutter engine here): a FragmentActivity that shows a plain view.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

/** Without a Flutter engine the Dart UI cannot be drawn: the activity shows an empty view. */
public class FlutterFragmentActivity extends FragmentActivity {

    static final String EXTRA_INITIAL_ROUTE = "route";
    static final String DEFAULT_INITIAL_ROUTE = "/";

    private FlutterEngine flutterEngine;

    public static class NewEngineIntentBuilder {
        private final Class<? extends FlutterFragmentActivity> activityClass;
        private String initialRoute = DEFAULT_INITIAL_ROUTE;

        public NewEngineIntentBuilder(Class<? extends FlutterFragmentActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public NewEngineIntentBuilder initialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_INITIAL_ROUTE, initialRoute);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        flutterEngine = provideFlutterEngine(this);
    }

    /** The engine to use; null means the activity would make its own. */
    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    protected FlutterEngine getFlutterEngine() {
        // Stays null when provideFlutterEngine gives null in this stub, while Flutter's activity
        // then creates its own engine and returns that.
        return flutterEngine;
    }

    /** The route from the launching intent, or "/". */
    protected String getInitialRoute() {
        String route = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_INITIAL_ROUTE);
        return route != null ? route : DEFAULT_INITIAL_ROUTE;
    }
}
