// Stand-in for Flutter's FlutterFragment (io.flutter.embedding.android; no Flutter engine here): a Fragment that shows a plain view.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;

/** Without a Flutter engine the Dart UI cannot be drawn: the fragment shows an empty view. */
public class FlutterFragment extends Fragment {

    static final String ARG_INITIAL_ROUTE = "initial_route";
    static final String ARG_HANDLE_BACK = "should_automatically_handle_on_back_pressed";
    static final String ARG_TRANSPARENCY_MODE = "flutterview_transparency_mode";

    private FlutterEngine flutterEngine;

    public static class NewEngineFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private String initialRoute = FlutterFragmentActivity.DEFAULT_INITIAL_ROUTE;
        private boolean shouldAutomaticallyHandleOnBackPressed;
        private TransparencyMode transparencyMode = TransparencyMode.transparent;

        public NewEngineFragmentBuilder(Class<? extends FlutterFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public NewEngineFragmentBuilder initialRoute(String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        public NewEngineFragmentBuilder shouldAutomaticallyHandleOnBackPressed(boolean handle) {
            this.shouldAutomaticallyHandleOnBackPressed = handle;
            return this;
        }

        public NewEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
            this.transparencyMode = transparencyMode;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            try {
                T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
                Bundle args = new Bundle();
                args.putString(ARG_INITIAL_ROUTE, initialRoute);
                args.putBoolean(ARG_HANDLE_BACK, shouldAutomaticallyHandleOnBackPressed);
                args.putString(ARG_TRANSPARENCY_MODE, transparencyMode.name());
                fragment.setArguments(args);
                return fragment;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not instantiate FlutterFragment subclass (" + fragmentClass.getName() + ")", e);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        flutterEngine = provideFlutterEngine(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** The engine to use; null means the fragment would make its own. */
    public FlutterEngine provideFlutterEngine(Context context) {
        // Returns null here whatever the host is; Flutter's FlutterFragment returns the engine of
        // a host activity that is a FlutterEngineProvider.
        return null;
    }

    public FlutterEngine getFlutterEngine() {
        // Stays null when provideFlutterEngine gives null in this stub, while Flutter's fragment
        // then creates its own engine and returns that.
        return flutterEngine;
    }

    /** The route from the builder's arguments, or "/". */
    public String getInitialRoute() {
        Bundle args = getArguments();
        String route = args == null ? null : args.getString(ARG_INITIAL_ROUTE);
        return route != null ? route : FlutterFragmentActivity.DEFAULT_INITIAL_ROUTE;
    }
}
