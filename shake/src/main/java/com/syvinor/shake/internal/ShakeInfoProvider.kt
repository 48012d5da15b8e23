package com.syvinor.shake.internal

import com.syvinor.shake.ShakeInfo

/**
 * What the library runs in: native Android unless a cross-platform wrapper sets its own info.
 */
internal object ShakeInfoProvider {

    @JvmStatic
    var info: ShakeInfo? = ShakeInfo("Android")
}
