package com.syvinor.example

import android.app.Application
import com.syvinor.shake.internal.ShakeCore

/**
 * The example host: starts the library when the app starts.
 */
class ExampleApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ShakeCore.start(this, "example-api-key")
    }
}
