package com.syvinor.shake.internal

import kotlinx.coroutines.launch

internal class ClearSessionUseCase(private val appRepository: AppRepository, private val userUseCaseExecutor: UserUseCaseExecutor) : CoroutineTask<Unit>() {

  override fun clearSession(params: Unit) {
    // Returns without waiting. The session is cleared before the user use case runs.
    scope.launch {
      appRepository.clearSession()
      userUseCaseExecutor.execute()
    }

  }
}
