package com.syvinor.shake.privacy

import com.syvinor.shake.internal.domain.models.NetworkRequest

/**
 * A recorded network request as handed to the host's filter; build gives the request to keep.
 */
class NetworkRequestEditor(private val networkRequest: NetworkRequest?) {

    fun build(): NetworkRequest? = networkRequest
}
