/*
 * Shows a Flutter screen as a Fragment and takes the engine from a FlutterEngineBinding:
 * attach(true) follows the superclass onCreate, and detach follows onDestroy.
 */
package com.obnevio.everconnection.flutter

import android.content.Context
import android.os.Bundle
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine

class YXFlutterFragment : FlutterFragment() {

    /**
     * Built on first use; requireActivity throws unless the fragment is attached, so that first
     * use must come after attachment.
     */
    val engineBinding: FlutterEngineBinding by lazy {
        FlutterEngineBinding(
            activity = requireActivity(),
            caller = this,
            initialRoute = initialRoute,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        engineBinding.attach(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        engineBinding.detach()
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        return engineBinding.engine
    }
}
