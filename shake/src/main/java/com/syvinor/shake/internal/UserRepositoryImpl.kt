package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.RegisterUserRequest
import com.syvinor.shake.internal.data.api.models.UpdateUserRequest
import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The app user of this device: registered on the server once, kept in the local store, and sent
 * again whenever it changes here. Server calls that fail are logged and give false. The calls that
 * read and write the stored user take turns, each through its request.
 */
internal class UserRepositoryImpl(
    private val api: ShakeApi,
    private val database: ShakeDatabase,
    private val userMapper: UserMapper,
    private val firebaseTokenStorage: FirebaseTokenStorage,
) : UserRepository {

    private val lock = Mutex()

    override fun observeUser(): Flow<User> = database.observeUser().map { userMapper.toUser(it) }

    override fun getUser(): User = userMapper.toUser(database.getUser())

    /**
     * Registers a new app user on the server for the given end user id and keeps it.
     */
    override suspend fun registerUser(userId: String): Boolean = lock.withLock { register(userId) }

    private suspend fun register(userId: String): Boolean {
        return try {
            val metadata = database.getUser()?.metadata
            val response = api.registerUser(RegisterUserRequest(userId.ifEmpty { null }, metadata, firebaseTokenStorage.getToken()))
            database.insertUser(DbUser(userId = response.id, endUserId = response.endUserId, metadata = response.metadata, isSynced = true))
            true
        } catch (e: Exception) {
            Logger.error("Failed registering user.", e)
            false
        }
    }

    override suspend fun updateMetadata(metadata: Map<String, String>): Boolean = lock.withLock {
        val user = database.getUser() ?: DbUser()
        database.insertUser(user.copy(metadata = metadata, isSynced = false))
        sync()
    }

    /**
     * The app's settings as the server sends them, or null.
     */
    override suspend fun fetchSettings(): String? {
        return try {
            val response = api.getApps()
            if (response.isSuccessful) response.body()?.string() else null
        } catch (e: Exception) {
            Logger.error("Failed fetching settings.", e)
            null
        }
    }

    override suspend fun setSynced(synced: Boolean) = lock.withLock {
        val user = database.getUser() ?: return@withLock
        database.insertUser(user.copy(isSynced = synced))
    }

    override suspend fun updateEndUserId(endUserId: String): Boolean = lock.withLock {
        val user = database.getUser() ?: DbUser()
        database.insertUser(user.copy(endUserId = endUserId, isSynced = false))
        sync()
    }

    /**
     * True once a registered user is stored; registers one first when there is none.
     */
    override suspend fun fetchUser(): Boolean = lock.withLock {
        if (!getUser().userId.isEmpty()) return@withLock true
        register(getUser().endUserId)
    }

    /**
     * Sends the stored user if it has unsynced changes. A user not registered yet is registered,
     * which sends it too.
     */
    override suspend fun syncUser(): Boolean = lock.withLock { sync() }

    private suspend fun sync(): Boolean {
        val user = database.getUser()
        if (user?.userId.isNullOrEmpty()) return register(user?.endUserId ?: "")
        if (user!!.isSynced) return true
        return try {
            val request = UpdateUserRequest(user.endUserId, user.metadata, firebaseTokenStorage.getToken())
            val response = api.updateUser(user.userId!!, request)
            if (response.isSuccessful) {
                val body = response.body()
                database.insertUser(user.copy(endUserId = body?.endUserId ?: user.endUserId, metadata = body?.metadata ?: user.metadata, isSynced = true))
            }
            response.isSuccessful
        } catch (e: Exception) {
            Logger.error("Failed syncing user.", e)
            false
        }
    }

    /**
     * Removes this device's user, found by its push token, from the server.
     */
    override suspend fun deleteUser(): Boolean {
        return try {
            api.deleteUser(firebaseTokenStorage.getToken()).isSuccessful
        } catch (e: Exception) {
            Logger.error("Failed deleting user.", e)
            false
        }
    }

    /**
     * Deletes the user on the server and forgets it here, so the next fetch registers a new one.
     */
    override suspend fun logout() = lock.withLock {
        deleteUser()
        database.insertUser(DbUser())
    }
}
