/*
 * Keeps the app user of this device: read it now or watch it, change it locally, and register,
 * sync or delete it on the server, where the implementation reports failure as false or null.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.flow.Flow

/**
 * Only getUser returns a User directly. Every other call but observeUser suspends.
 */
interface UserRepository {

    fun observeUser(): Flow<User>

    suspend fun registerUser(userId: String): Boolean

    suspend fun updateMetadata(metadata: Map<String, String>): Boolean

    suspend fun fetchSettings(): String?

    suspend fun setSynced(synced: Boolean)

    fun getUser(): User

    suspend fun updateEndUserId(endUserId: String): Boolean

    suspend fun fetchUser(): Boolean

    suspend fun syncUser(): Boolean

    suspend fun deleteUser(): Boolean

    suspend fun logout()
}
