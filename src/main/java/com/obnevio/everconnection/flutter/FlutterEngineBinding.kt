/*
 * Creates a Flutter engine from the application's shared engine group, running the default Dart
 * entry point at the given initial route. It pairs the engine with a YXFlutterApi on the engine's
 * messenger. attach installs the host handler and registers the channel with FlutterApi; detach
 * clears the handler and unregisters the channel. Calls should be paired, because each attach adds
 * another list entry and each detach removes only one.
 */
package com.obnevio.everconnection.flutter

import androidx.activity.result.ActivityResultCaller
import androidx.fragment.app.FragmentActivity

import com.evernote.Evernote
import com.obnevio.everconnection.method_api.MethodApi

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugins.GeneratedPluginRegistrant

class FlutterEngineBinding(
    private val activity: FragmentActivity, private val caller: ActivityResultCaller,
    initialRoute: String?
) {
    val engine: FlutterEngine
    val flutterApi: MethodApi.YXFlutterApi

    init {
        val flutterEngineGroup = Evernote.getEvernoteApplication().flutterEngineGroup
        val defaultEngine = DartExecutor.DartEntrypoint.createDefault()
        engine = flutterEngineGroup.createAndRunEngine(activity, defaultEngine, initialRoute)
        // The channel is created once per binding and shares the engine's messenger, so each
        // attach adds the same object.
        flutterApi = MethodApi.YXFlutterApi(engine.dartExecutor.binaryMessenger)
    }

    /**
     * 附着引擎
     */
    fun attach(isRegisterGeneratedPlugin: Boolean) {
        if (isRegisterGeneratedPlugin) {
            GeneratedPluginRegistrant.registerWith(engine)
        }
        // The handler holds the activity and the caller, and the null setup in detach removes it
        // from the messenger.
        MethodApi.YXHostApi.setup(engine.dartExecutor.binaryMessenger, YXHostApiImpl(activity, caller))
        FlutterApi.addFlutterApi(flutterApi)
    }

    /**
     * 解离引擎
     */
    fun detach() {
        MethodApi.YXHostApi.setup(engine.dartExecutor.binaryMessenger, null)
        FlutterApi.removeFlutterApi(flutterApi)
    }
}
