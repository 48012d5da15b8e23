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
        scope.launch {
            // If the new token equals the stored one, including both being null, nothing is saved
            // and no user sync runs.
            if (params?.token == firebaseTokenStorage.getToken()) {
                Logger.log("Firebase token already exists. Skip update.")
                return@launch
            }

            firebaseTokenStorage.setToken(params?.token)
            syncUserUseCase.execute(SyncUserUseCase.Params(true))
        }
    }
}
