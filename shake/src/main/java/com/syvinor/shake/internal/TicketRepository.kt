package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.ApiChatMessage
import com.syvinor.shake.internal.data.api.models.ReadTicketRequest
import com.syvinor.shake.internal.data.api.models.ReplyTicketRequest
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.ChatMessage
import com.syvinor.shake.internal.domain.models.ChatParticipant
import com.syvinor.shake.internal.domain.models.RemoteUrl
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.Ticket
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.File
import java.util.UUID

/**
 * The user's reports, tickets and chat: uploads go to the server through ShakeApi, tickets and
 * messages are kept in the local store, which the screens observe. Read states and replies that
 * could not reach the server stay unsynced there and are sent again on the next fetch.
 */
internal class TicketRepository(
    private val api: ShakeApi,
    private val database: ShakeDatabase,
    private val userRepository: UserRepository,
) {
    /**
     * The server time of the last sync; null until the first one, which fetches everything.
     */
    private var lastSync: Long? = null

    private fun toPart(file: File): MultipartBody.Part =
        MultipartBody.Part.createFormData(
            "file",
            file.name,
            file.asRequestBody(FileUtils.getMimeType(file)?.toMediaTypeOrNull()),
        )

    fun uploadFile(file: File): Call<RemoteUrl> = api.uploadFile(toPart(file))

    fun uploadCrashReport(file: File): Call<ResponseBody> = api.uploadCrashReportFile(toPart(file))

    /**
     * The report is sent for the current user; crash reports go to the crash path.
     */
    fun createTicket(report: ShakeReport): Call<ResponseBody> {
        report.appUserId = userRepository.getUser().userId
        return if (report.isCrashReport) api.sendCrashReport(report) else api.sendIssue(report)
    }

    fun hasPendingTickets(): Boolean =
        database.getUnsyncedTickets().isNotEmpty() || database.getUnsyncedChatMessages().isNotEmpty()

    /**
     * The people writing in the user's tickets.
     */
    fun getTickets(): Flow<List<ChatParticipant>> =
        database.observeTickets().map { tickets -> tickets.flatMap { it.participants }.distinctBy { it.id } }

    fun observeTickets(): Flow<List<Ticket>> =
        database.observeTickets().map { tickets -> tickets.map { Ticket(it.id, it.title, it.read, it.participants) } }

    fun observeTicket(ticketId: String): Flow<Ticket> =
        database.observeTicket(ticketId).filterNotNull().map { Ticket(it.id, it.title, it.read, it.participants) }

    fun observeMessages(ticketId: String): Flow<List<ChatMessage>> =
        database.observeChatMessages(ticketId).map { messages ->
            messages.map { ChatMessage(it.id, it.ticketId, it.senderId, it.body, it.timestamp, it.failed) }
        }

    /**
     * Sends what is unsynced, then stores the tickets and messages changed on the server. Without a
     * registered user nothing is fetched; a failure is logged and left for the next fetch.
     */
    suspend fun fetchTickets() {
        val userId = userRepository.getUser().userId
        if (userId.isEmpty()) return
        try {
            database.getUnsyncedTickets().forEach { ticket ->
                api.readTicket(userId, ReadTicketRequest(ticket.id))
                database.insertTickets(listOf(ticket.copy(synced = true)))
            }
            database.getUnsyncedChatMessages().forEach { sendReply(userId, it) }

            val response = api.syncTickets(userId, lastSync)
            database.insertTickets(response.tickets.map { DbTicket(it.id, it.title, it.read, it.participants) })
            database.insertChatMessages(response.messages.map { toDbMessage(it) })
            lastSync = response.lastSync
        } catch (e: Exception) {
            Logger.error("Failed fetching tickets.", e)
        }
    }

    /**
     * Marks the ticket read here and on the server; if the server can't be reached, the ticket
     * stays unsynced.
     */
    suspend fun readTicket(ticketId: String) {
        database.setTicketRead(ticketId, true)
        val ticket = database.getTicket(ticketId) ?: return
        try {
            api.readTicket(userRepository.getUser().userId, ReadTicketRequest(ticketId))
        } catch (e: Exception) {
            Logger.error("Failed marking ticket read.", e)
            database.insertTickets(listOf(ticket.copy(synced = false)))
        }
    }

    /**
     * Stores the reply at once, then sends it. Returns false if it could not be sent; it then stays
     * unsynced and marked failed.
     */
    suspend fun sendMessage(ticketId: String, text: String): Boolean {
        val userId = userRepository.getUser().userId
        val message = DbChatMessage(UUID.randomUUID().toString(), ticketId, userId, text, DateUtils.currentTimestamp(), synced = false)
        database.insertChatMessage(message)
        return sendReply(userId, message)
    }

    /**
     * Sends a stored reply again, e.g. one whose sending failed. False if it is unknown or could
     * not be sent.
     */
    suspend fun resendMessage(messageId: String): Boolean {
        val message = database.getChatMessage(messageId) ?: return false
        return sendReply(userRepository.getUser().userId, message)
    }

    private suspend fun sendReply(userId: String, message: DbChatMessage): Boolean {
        return try {
            val sent = api.replyTicket(userId, ReplyTicketRequest(message.ticketId, message.body ?: ""))
            database.updateChatMessage(message.id, toDbMessage(sent))
            true
        } catch (e: Exception) {
            Logger.error("Failed sending message.", e)
            database.updateChatMessage(message.id, message.copy(failed = true))
            false
        }
    }

    /**
     * Stores a message that came over the chat socket. Unless its ticket is the one open, the
     * ticket becomes unread.
     */
    fun saveMessage(message: ApiChatMessage) {
        database.insertChatMessage(toDbMessage(message))
        if (ShakeState.getActiveTicket() != message.ticketId) {
            database.setTicketRead(message.ticketId, false)
        }
    }

    private fun toDbMessage(message: ApiChatMessage) =
        DbChatMessage(message.id, message.ticketId, message.senderId, message.message, message.created)
}
