package com.syvinor.shake.internal

import kotlinx.coroutines.launch

internal class FirebaseTokenUpdater(
    private val firebaseTokenStorage: FirebaseTokenStorage,
    private val syncUserUseCase: SyncUserUseCase
) : CoroutineTask<FirebaseTokenUpdater.Params, Unit>() {

    data class Params(val token: String?)

    override fun execute(params: Params?) {
        saveFirebaseToken(params)
    }

    fun saveFirebaseToken(params: Params?) {
        Logger.log("Setting Firebase token.")
        // If the new token equals the stored one, including both being null, nothing is saved
        // and no user sync runs. Tokens are saved in the order they come; only the sync is launched.
        if (params?.token == firebaseTokenStorage.getToken()) {
            Logger.log("Firebase token already exists. Skip update.")
            return
        }

        firebaseTokenStorage.setToken(params?.token)
        scope.launch { syncUserUseCase.execute(SyncUserUseCase.Params(true)) }
    }
}
