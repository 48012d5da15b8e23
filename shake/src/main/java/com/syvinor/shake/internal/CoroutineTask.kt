package com.syvinor.shake.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Abstract class for executing a task in a coroutine scope.
 */
abstract class CoroutineTask<P, R> {

    /**
     * Each task instance builds its own scope once, at construction, and every call to execute on
     * that instance shares it.
     */
    protected val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Executes a task.
     * @param params Arguments needed to run the task; null when left out.
     * @return The result of the task.
     */
    abstract fun execute(params: P? = null): R
}
