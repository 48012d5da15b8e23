package com.syvinor.shake.internal.domain.models

/**
 * The app user this device reports as: userId is the server's id, endUserId the host's own id for
 * the person. isSynced is false while local changes are not on the server yet.
 */
data class User(
    var id: Int = 0,
    var userId: String = "",
    var endUserId: String = "",
    var metadata: Map<String, String> = emptyMap(),
    var isSynced: Boolean = false,
)
