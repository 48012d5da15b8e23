package com.syvinor.shake.internal

/**
 * Connects the shared TouchListener to the current activity's window, and hands it events.
 */
internal interface TouchHook {

    fun attach()

    fun detach()

    fun handle(event: TouchListener.Event)
}
