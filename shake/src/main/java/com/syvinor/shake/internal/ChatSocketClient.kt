package com.syvinor.shake.internal

internal class ChatSocketClient(private val serverUrl: String, private val newMessageListener: NewMessageListener, private val chatReconnectEventListener: FetchTicketsOnRepeat) {
    private var socket: io.socket.client.Socket? = null

    fun connect(userId: String) {
        try {
            Logger.log("Connecting chat web socket.")

            // Returns without building a new socket when connected() reports true, so repeated connect
            // calls keep the current one.
            if (socket?.connected() == true) return

            val apiKey = ShakeState.getApiKey()
            val options = io.socket.client.IO.Options().also {
                it.query = "app_user_id=$userId"
                it.extraHeaders = mapOf("X-API-KEY" to listOf(apiKey))
                it.transports = arrayOf("websocket")
            }
            // serverUrl is joined to "mobile" with no separator, so it must end with a slash.
            socket = io.socket.client.IO.socket("${serverUrl}mobile", options)

            socket?.on("ticket_chat_added", newMessageListener)
            // reset() runs before the listener is attached and before connect() is called.
            chatReconnectEventListener.reset()
            socket?.on("connect", chatReconnectEventListener)

            socket?.connect()
            Logger.log("Chat web socket connected.")
        } catch (exception: Exception) {
            Logger.log("Failed to connect chat websocket.", exception)
        }
    }

    fun disconnect() {
        try {
            // Only a false connected() returns early. A null socket falls through, where the null-safe
            // calls do nothing.
            if (socket?.connected() == false) return

            socket?.disconnect()
            socket = null

            Logger.log("Chat web socket disconnected.")
        } catch (exception: Exception) {
            Logger.log("Failed to disconnect socket server.", exception)
        }
    }

    companion object
}
