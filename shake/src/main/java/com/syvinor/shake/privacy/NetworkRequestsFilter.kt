package com.syvinor.shake.privacy

/**
 * The host's filter for recorded network requests: returns the request to keep, or null to drop it.
 */
fun interface NetworkRequestsFilter {
    fun filter(networkRequest: NetworkRequestEditor): NetworkRequestEditor?
}
