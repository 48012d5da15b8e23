package com.syvinor.shake.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Abstract class for executing a task in a suspend fun.
 */
abstract class SuspendTask<P, R> {

    /**
     * Each task instance builds its own scope once, at construction, separate from the
     * coroutine that calls execute.
     */
    protected val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Executes a task.
     * @param params Arguments needed to run the task; null when left out.
     * @return The result of the task.
     */
    abstract suspend fun execute(params: P? = null): R
}
