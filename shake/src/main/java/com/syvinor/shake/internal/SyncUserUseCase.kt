package com.syvinor.shake.internal

/**
 * Makes sure the app user is registered and its local changes are on the server. With force set,
 * the user is sent even if nothing changed here, e.g. for a new push token.
 */
internal class SyncUserUseCase(private val userRepository: UserRepository) : SuspendTask<SyncUserUseCase.Params, Boolean>() {

    data class Params(val force: Boolean)

    override suspend fun execute(params: Params?): Boolean {
        if (!userRepository.fetchUser()) return false
        if (params?.force == true) userRepository.setSynced(false)
        return userRepository.syncUser()
    }
}
