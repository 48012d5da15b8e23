/*
 * Runs the example host's chat under Robolectric against a stub server that records tickets,
 * messages, users and files. A new chat opens from the bubble, and its first message creates a
 * ticket whose chat then opens. Other tests open a ticket's chat directly by intent, seed the
 * local data store, or call the notification reply receiver. Server-side results are read from the
 * stub and local ones from the data store and the chat's RecyclerView. Because the flows run off
 * the main thread, most checks poll through waitFor.
 */
package com.syvinor.example

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.RemoteInput
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.ShakeScreen
import com.syvinor.shake.internal.ChatFragment
import com.syvinor.shake.internal.NotificationReceiver
import com.syvinor.shake.internal.ServiceLocator
import com.syvinor.shake.internal.ShakeCore
import com.syvinor.shake.internal.data.db.models.DbChatMessage
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.data.db.models.DbUser
import com.syvinor.shake.internal.domain.models.ChatParticipant
import com.syvinor.shake.ui.ShakeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The chat in the example host against the stub: a new chat, a ticket's chat with the chat socket,
 * the reply from a notification and the push token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
class ChatTest {

    companion object {
        @ClassRule @JvmField val server = StubServerRule()
        private val stub get() = server.stub
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val database get() = ServiceLocator.getDataStore()

    /** Runs the main looper until [done] gives a value (the flows work off the main thread). */
    private fun <T> waitFor(tries: Int = 500, done: () -> T?): T? {
        repeat(tries) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    /** Types [text] and taps send; then lets a second pass, so the next tap counts too. */
    private fun send(screen: Activity, text: String) {
        screen.findViewById<EditText>(R.id.shake_sdk_send_message_input).setText(text)
        screen.findViewById<View>(R.id.shake_sdk_send_message_button).performClick()
        // idleFor advances Robolectric's clock by one second and runs everything due by then,
        // whereas idle runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun shown(screen: Activity): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.shake_sdk_chat_screen_recyclerview)
        // A measure spec of 0 is UNSPECIFIED. Laying the list out to 720 by 1280 makes the
        // RecyclerView create and bind its child bubbles before they are read.
        list.measure(0, 0)
        list.layout(0, 0, 720, 1280)
        return (0 until list.childCount).map {
            val bubble = list.getChildAt(it)
            (bubble.findViewById<TextView>(R.id.shake_sdk_chat_bubble_sender_text)
                ?: bubble.findViewById(R.id.shake_sdk_chat_bubble_recipient_text)).text.toString()
        }
    }

    /**
     * Opens a ticket's chat with the screen extra set to 3 and the ticket id as extras, without
     * going through the bubble.
     */
    private fun chatOf(ticketId: String) = Robolectric.buildActivity(
        ShakeActivity::class.java,
        Intent(app, ShakeActivity::class.java).putExtra("shakeScreen", 3).putExtra("ticketId", ticketId),
    ).setup().get()

    /** A bubble tap opens a new chat; its first message makes the ticket, whose chat then opens. */
    private fun newChat(text: String): String {
        // The default screen is set before the host starts, which makes the bubble open the screen
        // whose extra is asserted below.
        ShakeCore.getSettings().defaultScreen = ShakeScreen.CHAT
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val bubble = WindowManagerGlobal.getInstance().let { wm ->
            wm.viewRootNames.map { wm.getRootView(it) }.first { it.findViewById<View>(R.id.report_button_container) != null }
        }
        // Here the bubble is clicked directly rather than touched.
        bubble.findViewById<View>(R.id.report_button_container).performClick()
        val opened = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(99, opened.getIntExtra("shakeScreen", -1))
        val screen = Robolectric.buildActivity(ShakeActivity::class.java, opened).setup().get()
        send(screen, text)
        // After the send, the activity shows a ChatFragment whose arguments carry the id of the
        // ticket that the message created.
        val chat = waitFor { screen.supportFragmentManager.findFragmentById(R.id.shake_sdk_fragment_container) as? ChatFragment }
        return chat!!.requireArguments().getString("ticketId")!!
    }

    @Test
    fun newChatsFirstMessageBecomesATicketAndItsChatOpens() {
        val ticketId = newChat("The app froze")

        // single fails if the stub holds no ticket with this id, or more than one.
        val ticket = stub.tickets().single { it.id() == ticketId }
        assertEquals("The app froze", ticket.title())
        // The ticket belongs to the user that the local store now holds.
        assertEquals(database.user.userId, ticket.appUserId())
        // The first message carries a full report, in which activity_history is a JSON object.
        assertTrue("with the report's activity history", ticket.report().get("activity_history").isJsonObject)
    }

    @Test
    fun supportReplyArrivesOverTheSocketAndTheUsersReplyReachesTheServer() {
        val ticketId = newChat("Where is my order?")
        val userId = database.user.userId!!
        // The app started with no user, so no socket: this reply comes with the next tickets sync.
        stub.supportReply(ticketId, "agent-1", "Looking into it")
        // The next start of the app connects the chat socket of the now known user.
        ShakeCore.start(app, "example-api-key")
        // Waits until the stub reports a socket connection for this user. takeIf turns false into
        // null, so waitFor keeps trying.
        assertNotNull(waitFor { stub.chatConnected(userId).takeIf { it } })
        val screen = chatOf(ticketId)
        // The reply sent before the socket was up still shows once the chat opens.
        assertNotNull(waitFor { shown(screen).takeIf { "Looking into it" in it } })

        stub.supportReply(ticketId, "agent-1", "It ships today")
        // This reply is sent while the chat is already open, and the test expects it to appear
        // there without reopening the chat.
        assertNotNull(waitFor { shown(screen).takeIf { "It ships today" in it } })

        send(screen, "Thanks")
        // The user's own message reaches the stub with the user's id as its sender.
        assertEquals(userId, waitFor { stub.messages().firstOrNull { it.ticketId() == ticketId && it.message() == "Thanks" } }!!.senderId())
        // All three messages show in order, with the user's message last.
        assertEquals(listOf("Looking into it", "It ships today", "Thanks"), waitFor { shown(screen).takeIf { it.size == 3 } })
    }

    @Test
    fun notificationReplyWithTextReachesTheServerAndWithoutTextSendsNothing() {
        val ticketId = newChat("Login fails")
        // The reply intent names the ticket through ticket_id, and the text travels as RemoteInput
        // results under key_text_reply.
        val reply = Intent().putExtra("ticket_id", ticketId)
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder("key_text_reply").build()), reply, bundleOf("key_text_reply" to "Still failing"))

        // onReceive is called directly rather than through a broadcast.
        NotificationReceiver().onReceive(app, reply)
        val sent = waitFor { stub.messages().firstOrNull { it.ticketId() == ticketId } }!!
        assertEquals("Still failing", sent.message())
        assertEquals(database.user.userId, sent.senderId())
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // After the reply, exactly one notification is posted.
        assertEquals(1, notifications.allNotifications.size)

        // This intent has the ticket id but no RemoteInput results, so it carries no text.
        NotificationReceiver().onReceive(app, Intent().putExtra("ticket_id", ticketId))
        // Nothing arrives to wait for, so a fixed pause gives any stray send time to reach the
        // stub before the messages are counted.
        Thread.sleep(300)
        assertEquals(1, stub.messages().count { it.ticketId() == ticketId })
        // There is still one message and one notification, so the empty reply changed neither.
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun changedPushTokenSyncsTheUserAndAnUnchangedOneDoesNot() {
        // No token stored and none given: unchanged, so no sync (which would register the user).
        ShakeCore.setPushToken(null)
        // The skip shows only in the log, so the log is polled for that line.
        assertNotNull(waitFor { ShadowLog.getLogsForTag("Shake").firstOrNull { it.msg == "Firebase token already exists. Skip update." } })
        assertNull(database.user)

        // Back to back, as a host's token refresh may come: one user, and the last token is the one sent.
        val users = stub.store().users().size
        ShakeCore.setPushToken("token-1")
        ShakeCore.setPushToken("token-2")
        // The wait ends only when the local user is synced and the stub's copy holds token-2, from
        // the later of the two calls.
        assertNotNull(waitFor { database.user?.takeIf { it.isSynced && stub.store().user(it.userId)?.deviceToken() == "token-2" } })
        assertEquals(users + 1, stub.store().users().size)
    }

    @Test
    fun hostsUserIdAndMetadataReachTheStubsUserAndLogoutDeletesIt() {
        // Logout finds the user by its push token.
        ShakeCore.setPushToken("token-1")
        // The user id is taken once the stub holds this user with token-1.
        val userId = waitFor { database.user?.takeIf { it.isSynced && stub.store().user(it.userId)?.deviceToken() == "token-1" }?.userId }!!
        // Back to back, each twice, as a host does at its login: the last of each stands here and on the server.
        val metadata = mapOf("plan" to "gold", "country" to "HR")
        ShakeCore.updateEndUserId("shop-user-6")
        ShakeCore.updateEndUserId("shop-user-7")
        ShakeCore.updateMetadata(mapOf("plan" to "silver"))
        ShakeCore.updateMetadata(metadata)
        // Waits until the local user is synced with the last id and with metadata equal to the
        // last map.
        assertNotNull(waitFor { database.user?.takeIf { it.isSynced && it.endUserId == "shop-user-7" && it.metadata == metadata } })
        assertEquals("shop-user-7", stub.store().user(userId).endUserId())
        assertEquals(metadata, stub.store().user(userId).metadata())
        ShakeCore.logout()
        // Logout ends with the stub's user deleted and no user id left locally. The id is returned
        // only to end the wait.
        assertNotNull(waitFor { userId.takeIf { stub.store().user(it) == null && database.user?.userId == null } })
    }

    /**
     * ShadowLog collects the library's log lines under its tag, so the absence of the connect line
     * shows that no socket was opened at start.
     */
    @Test
    fun chatSocketIsNotConnectedWithoutAUser() {
        // The app started with no user yet.
        assertTrue(ShadowLog.getLogsForTag("Shake").none { it.msg == "Connecting chat web socket." })
    }

    @Test
    fun chatGroupsBubblesBySideAndSendsOnlyText() {
        // A synced user and its ticket are written straight into the store, bypassing the server.
        database.insertUser(DbUser(userId = "user-1", isSynced = true))
        database.insertTickets(listOf(DbTicket("ticket-1", "Crash", true, listOf(ChatParticipant("user-1", "MOBILE_SDK")))))
        val time = "2024-01-01T10:00:00.000000+0000"
        database.insertChatMessages(
            listOf("user-1" to "a", "user-1" to "b", "agent" to "c", "user-1" to "d").mapIndexed { i, (sender, text) ->
                DbChatMessage("m$i", "ticket-1", sender, text, time)
            },
        )
        val screen = chatOf("ticket-1")
        assertEquals(listOf("a", "b", "c", "d"), waitFor { shown(screen).takeIf { it.size == 4 } })
        val list = screen.findViewById<RecyclerView>(R.id.shake_sdk_chat_screen_recyclerview)
        // The time shows under the last bubble of each run from one side.
        val timeShown = (0 until 4).map { i ->
            val bubble = list.getChildAt(i)
            (bubble.findViewById<View>(R.id.shake_sdk_chat_bubble_sender_time) ?: bubble.findViewById(R.id.shake_sdk_chat_bubble_recipient_time))
                .visibility == View.VISIBLE
        }
        // By sender, the runs are a and b from user-1, then c from agent, then d from user-1
        // again. Only a is not the last bubble of its run, so it alone hides its time.
        assertEquals(listOf(false, true, true, true), timeShown)

        val input = screen.findViewById<EditText>(R.id.shake_sdk_send_message_input)
        val button = screen.findViewById<View>(R.id.shake_sdk_send_message_button)
        // With the input empty, the send button starts disabled.
        assertFalse(button.isEnabled)
        input.setText("   ")
        shadowOf(Looper.getMainLooper()).idle()
        // Spaces alone keep it disabled; adding a non-blank character enables send.
        assertFalse(button.isEnabled)
        input.setText("e")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(button.isEnabled)
    }
}
