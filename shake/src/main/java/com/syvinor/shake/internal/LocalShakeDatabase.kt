/*
 * Keeps all local data for the library in one object. The constructor reads the saved snapshot
 * once, and the state flows start from it. Each change to the user, tickets or messages updates
 * its flow and then calls save, which rewrites the whole snapshot. Event lists take adds from any
 * thread, and getters hand out copies. Sessions live only in their flow and are never written to
 * disk.
 */
package com.syvinor.shake.internal

import android.content.Context
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.domain.models.ActivityEvent
import com.syvinor.shake.internal.domain.models.LogEvent
import com.syvinor.shake.internal.domain.models.NetworkRequest
import com.syvinor.shake.internal.domain.models.NotificationEvent
import com.syvinor.shake.internal.domain.models.NotificationEventResource
import com.syvinor.shake.internal.domain.models.SystemEvent
import com.syvinor.shake.internal.domain.models.TouchEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The library's local store. The user, tickets, chat messages and sessions are held in state flows,
 * so observers see every change. The user, tickets and messages are also written to
 * "shake_db.object" in the app's files after each change and read back on the next start. Recorded
 * events stay in memory until they are cleared.
 */
internal class LocalShakeDatabase(context: Context) : ShakeDatabase {

    /**
     * This is the only object that is serialized, so the types of its fields must be Serializable.
     * If one is not, writeObject throws NotSerializableException, which save catches and logs.
     */
    private class Tables(
        val user: DbUser?,
        val tickets: List<DbTicket>,
        val messages: List<DbChatMessage>,
    ) : Serializable

    private val file = File(context.filesDir, "shake_db.object")
    /**
     * Any read failure leaves stored null, and every table then starts empty. Failures include a
     * missing file on the first start, a damaged file, or classes that no longer match.
     */
    private val stored: Tables? = try {
        ObjectInputStream(FileInputStream(file)).use { it.readObject() as Tables }
    } catch (e: Exception) {
        null
    }

    private val user = MutableStateFlow(stored?.user)
    private val tickets = MutableStateFlow(stored?.tickets ?: emptyList())
    private val messages = MutableStateFlow(stored?.messages ?: emptyList())
    /**
     * Sessions are not part of Tables, so they start empty on every start.
     */
    private val sessions = MutableStateFlow<List<Any>>(emptyList())

    /**
     * CopyOnWriteArrayList takes concurrent adds and clears. Each getter copies it into an
     * ArrayList, so later adds or clears do not change a list already returned.
     */
    private val activityEvents = CopyOnWriteArrayList<ActivityEvent>()
    private val logEvents = CopyOnWriteArrayList<LogEvent>()
    private val networkRequests = CopyOnWriteArrayList<NetworkRequest>()
    private val notificationEvents = CopyOnWriteArrayList<NotificationEventResource>()
    private val systemEvents = CopyOnWriteArrayList<SystemEvent>()
    private val touchEvents = CopyOnWriteArrayList<TouchEvent>()

    /**
     * Synchronized, so two saves never write the file at the same time. Each save reads the
     * current value of all three flows and writes the latest state. On failure the error is only
     * logged, and memory stays ahead of the file until the next save succeeds.
     */
    @Synchronized
    private fun save() {
        try {
            // FileOutputStream truncates the file, so every save replaces the whole snapshot.
            ObjectOutputStream(FileOutputStream(file)).use {
                it.writeObject(Tables(user.value, tickets.value, messages.value))
            }
        } catch (e: Exception) {
            Logger.error("Failed saving local data", e)
        }
    }

    /**
     * Rows with the id of a new row are replaced by it; the new rows go last.
     */
    private fun <T> List<T>.upsert(rows: List<T>, id: (T) -> String): List<T> {
        // Example: this = [a1, b1] and rows = [b2, c1] with ids a, b, c gives [a1, b2, c1]. If
        // rows holds two entries with the same id, both are kept.
        val ids = rows.map(id).toSet()
        return filter { id(it) !in ids } + rows
    }

    override fun observeUser(): Flow<DbUser?> = user

    /**
     * Emits the filtered list again on every message change, including changes to other tickets.
     */
    override fun observeChatMessages(ticketId: String): Flow<List<DbChatMessage>> =
        messages.map { list -> list.filter { it.ticketId == ticketId } }

    /**
     * A single message goes through the same upsert and save path.
     */
    override fun insertChatMessage(message: DbChatMessage) = insertChatMessages(listOf(message))

    /**
     * The whole stored user is replaced, not merged.
     */
    override fun insertUser(user: DbUser) {
        this.user.value = user
        save()
    }

    override fun insertActivityEvent(activityEvent: ActivityEvent) {
        activityEvents.add(activityEvent)
    }

    override fun insertLogEvent(log: LogEvent) {
        logEvents.add(log)
    }

    /**
     * The privacy filter's network and notification filters change or drop the event first.
     */
    override fun insertNetworkRequest(networkRequest: NetworkRequest) {
        // If getPrivacyFilter returns null, or the filter returns null, nothing is stored.
        ServiceLocator.getPrivacyFilter()?.applyNetworkRequestFilter(networkRequest)?.let { networkRequests.add(it) }
    }

    override fun insertNotificationEvent(notificationEventResource: NotificationEventResource) {
        // The filter sees a NotificationEvent built from the resource's title and description,
        // with a null first argument.
        val event = NotificationEvent(null, notificationEventResource.title, notificationEventResource.description)
        // Returns without storing when there is no privacy filter or the filter drops the event.
        val kept = ServiceLocator.getPrivacyFilter()?.applyNotificationEventFilter(event) ?: return
        // The caller's resource object is changed in place to the filtered title and description,
        // then stored.
        notificationEvents.add(notificationEventResource.apply { title = kept.title; description = kept.description })
    }

    override fun insertSystemEvent(systemEvent: SystemEvent) {
        systemEvents.add(systemEvent)
    }

    override fun insertTouchEvent(touchEvent: TouchEvent) {
        touchEvents.add(touchEvent)
    }

    override fun updateChatMessage(messageId: String, chatMessage: DbChatMessage) {
        // The replacing message may carry a different id. If no id matches, the list is unchanged,
        // but save still runs.
        messages.update { list -> list.map { if (it.id == messageId) chatMessage else it } }
        save()
    }

    override fun updateEndUserId(userId: String, endUserId: String) {
        // Changes the user only when the stored userId matches. A null user stays null.
        user.update { if (it?.userId == userId) it.copy(endUserId = endUserId) else it }
        save()
    }

    override fun setTicketRead(ticketId: String, read: Boolean) {
        tickets.update { list -> list.map { if (it.id == ticketId) it.copy(read = read) else it } }
        save()
    }

    override fun insertTickets(tickets: List<DbTicket>) {
        // Tickets with an existing id replace the stored one, and new ids are appended.
        this.tickets.update { it.upsert(tickets, DbTicket::id) }
        save()
    }

    override fun observeTickets(): Flow<List<DbTicket>> = tickets

    override fun observeTicket(ticketId: String): Flow<DbTicket?> =
        tickets.map { list -> list.firstOrNull { it.id == ticketId } }

    override fun insertSessions(sessions: List<Any>) {
        // Appends with no check for duplicates. updateSessions replaces the list instead.
        this.sessions.update { it + sessions }
    }

    override fun getChatMessage(messageId: String): DbChatMessage? =
        messages.value.firstOrNull { it.id == messageId }

    /**
     * The messages of the tickets not read yet.
     */
    override fun observeUnreadMessages(): Flow<List<DbChatMessage>> =
        combine(tickets, messages) { tickets, messages ->
            val unread = tickets.filter { !it.read }.map { it.id }.toSet()
            // Example: t1 is read and t2 is unread, so only t2's messages pass. Messages whose
            // ticket is not stored are left out. combine emits again when either flow changes.
            messages.filter { it.ticketId in unread }
        }

    override fun insertChatMessages(messages: List<DbChatMessage>) {
        this.messages.update { it.upsert(messages, DbChatMessage::id) }
        save()
    }

    override fun observeSessions(): Flow<List<Any>> = sessions

    override fun getChatMessages(ticketId: String): List<DbChatMessage> =
        messages.value.filter { it.ticketId == ticketId }

    override fun updateSessions(sessions: List<Any>) {
        this.sessions.value = sessions
    }

    override fun getTicket(ticketId: String): DbTicket? = tickets.value.firstOrNull { it.id == ticketId }

    override fun getActivityEvents(): List<ActivityEvent> = ArrayList(activityEvents)

    override fun getUser(): DbUser? = user.value

    /**
     * The ticket's messages go with it.
     */
    override fun deleteTicket(ticketId: String) {
        // Messages of the id are removed even when no ticket with that id is stored.
        tickets.update { list -> list.filter { it.id != ticketId } }
        messages.update { list -> list.filter { it.ticketId != ticketId } }
        save()
    }

    override fun getLogEvents(): List<LogEvent> = ArrayList(logEvents)

    override fun getNetworkRequests(): List<NetworkRequest> = ArrayList(networkRequests)

    override fun getNotificationEvents(): List<NotificationEventResource> = ArrayList(notificationEvents)

    override fun getSystemEvents(): List<SystemEvent> = ArrayList(systemEvents)

    override fun clearActivityEvents() = activityEvents.clear()

    override fun getTouchEvents(): List<TouchEvent> = ArrayList(touchEvents)

    override fun getTickets(): List<DbTicket> = tickets.value

    override fun clearLogEvents() = logEvents.clear()

    override fun clearNetworkRequests() = networkRequests.clear()

    override fun clearSystemEvents() = systemEvents.clear()

    override fun getSessions(): List<Any> = sessions.value

    /**
     * Filters the current snapshot once; it is not a live view.
     */
    override fun getUnsyncedChatMessages(): List<DbChatMessage> = messages.value.filter { !it.synced }

    override fun getUnsyncedTickets(): List<DbTicket> = tickets.value.filter { !it.synced }

    override fun clearTouchEvents() = touchEvents.clear()
}
