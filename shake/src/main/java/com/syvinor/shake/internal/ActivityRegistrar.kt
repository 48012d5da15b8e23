package com.syvinor.shake.internal

import android.app.Activity

/**
 * Makes the activity a screen runs in the library's current activity.
 */
internal object ActivityRegistrar {

    fun register(activity: Activity) {
        ShakeState.setCurrentActivity(activity)
    }
}
