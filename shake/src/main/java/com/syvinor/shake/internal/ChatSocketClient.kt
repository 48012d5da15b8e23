package com.syvinor.shake.internal

internal class ChatSocketClient(private val serverUrl: String, private val newMessageListener: NewMessageListener, private val chatReconnectEventListener: FetchTicketsOnRepeat) {
    private var socket: xc.e_2? = null

    fun connect(userId: String) {
        try {
            Logger.log("Connecting chat web socket.")

            // Returns without building a new socket when v() reports true, so repeated connect
            // calls keep the current one.
            if (socket?.v() == true) return

            val apiKey = ChatListenerRegistry.getApiKey()
            val options = xc.b_2.a_2().also {
                it.q = "app_user_id=$userId"
                it.l = mapOf("X-API-KEY" to listOf(apiKey))
                it.m = arrayOf("websocket")
            }
            // serverUrl is joined to "mobile" with no separator, so it must end with a slash.
            socket = xc.b_2.a("${serverUrl}mobile", options)

            socket?.e("ticket_chat_added", newMessageListener)
            // reset() runs before the listener is attached and before u() is called.
            chatReconnectEventListener.reset()
            socket?.e("connect", chatReconnectEventListener)

            socket?.u()
            Logger.log("Chat web socket connected.")
        } catch (exception: Exception) {
            Logger.log("Failed to connect chat websocket.", exception)
        }
    }

    fun disconnect() {
        try {
            // Only a false v() returns early. A null socket falls through, where the null-safe
            // calls do nothing.
            if (socket?.v() == false) return

            socket?.x()
            socket = null

            Logger.log("Chat web socket disconnected.")
        } catch (exception: Exception) {
            Logger.log("Failed to disconnect socket server.", exception)
        }
    }

    companion object
}
