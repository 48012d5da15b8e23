/*
 * Clears the stored session and then runs user sync again, in order, inside one coroutine on the
 * task's scope.
 */
package com.syvinor.shake.internal

import kotlinx.coroutines.launch

internal class ClearSessionUseCase(private val appRepository: AppRepository, private val userUseCaseExecutor: SyncUserUseCase) : CoroutineTask<Unit, Unit>() {

  override fun execute(params: Unit?) = clearSession(params)

  fun clearSession(params: Unit? = null) {
    // This returns at once. The params value is ignored.
    scope.launch {
      appRepository.clearSession()
      userUseCaseExecutor.execute()
    }

  }
}
