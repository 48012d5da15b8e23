package com.syvinor.shake.internal.data.db.models

import java.io.Serializable

/**
 * The stored app user; the store keeps one. isSynced is false while local changes are not on the
 * server yet.
 */
data class DbUser(
    val id: Int = 1,
    val userId: String? = null,
    val endUserId: String? = null,
    val metadata: Map<String, String>? = null,
    val isSynced: Boolean = false,
) : Serializable
