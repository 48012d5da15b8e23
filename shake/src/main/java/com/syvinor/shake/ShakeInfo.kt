package com.syvinor.shake

/**
 * The platform the library runs on, "Android" natively.
 */
data class ShakeInfo(val platform: String)
