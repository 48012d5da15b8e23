package com.syvinor.shake.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Signals that the stored reports may have changed. A collector gets a signal at once and then one
 * after every finished upload attempt; the values themselves mean nothing.
 */
internal class ReportObservables {

    private val changes = MutableStateFlow(0)

    fun notifyUploadFinished() {
        changes.update { it + 1 }
    }

    fun reportChanges(): Flow<Int> = changes
}
