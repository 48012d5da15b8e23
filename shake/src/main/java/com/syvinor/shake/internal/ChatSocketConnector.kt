/*
 * Opens the chat socket for the stored user, connecting only when the repository returns a user
 * whose userId is non-null and non-empty; params are ignored.
 */
package com.syvinor.shake.internal

internal class ChatSocketConnector(
    private val chatWebSocket: ChatSocketClient,
    private val userRepository: UserRepository
) : CoroutineTask<Unit, Unit>() {

    override fun execute(params: Unit?) {
        connectChat(params)
    }

    fun connectChat(params: Unit?) {
        val userId = userRepository.getUser()?.userId ?: return
        if (userId.isEmpty()) return

        chatWebSocket.connect(userId)
    }
}
