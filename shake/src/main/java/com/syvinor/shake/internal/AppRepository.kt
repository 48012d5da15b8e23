package com.syvinor.shake.internal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The session of the library's screens: the view models that the form screens share through
 * ServiceLocator's store. Clearing it lets the next report start with a new form.
 */
internal class AppRepository {

    suspend fun clearSession() = withContext(Dispatchers.Main) {
        ServiceLocator.getViewModelStore()?.clear()
    }
}
