/*
 * Shows a Flutter screen in its own Activity and takes the engine from a FlutterEngineBinding:
 * attach(false) follows the superclass onCreate, and detach follows onDestroy.
 */
package com.obnevio.everconnection.flutter

import android.content.Context
import android.os.Bundle
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

class YXFlutterActivity : FlutterFragmentActivity() {

    /**
     * Built on first use, so initialRoute, the route placed in the launch Intent, is read at that
     * moment.
     */
    val engineBinding: FlutterEngineBinding by lazy {
        FlutterEngineBinding(
            activity = this,
            caller = this,
            initialRoute = initialRoute,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        engineBinding.attach(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        engineBinding.detach()
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        return engineBinding.engine
    }
}
