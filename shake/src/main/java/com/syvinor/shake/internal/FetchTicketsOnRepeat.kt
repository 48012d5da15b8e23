package com.syvinor.shake.internal

internal class FetchTicketsOnRepeat(
    private val fetchTicketsUseCase: FetchTicketsUseCase,
) : io.socket.emitter.Emitter.Listener {
    private var callCount = 0

    /**
     * Makes the next call after this one be skipped again.
     */
    fun reset() {
        callCount = 0
    }

    // The first call after a reset is ignored; every later one fetches tickets.
    override fun call(vararg args: Any) {
        callCount++
        if (callCount > 1) {
            fetchTicketsUseCase.execute()
        }
    }
}
