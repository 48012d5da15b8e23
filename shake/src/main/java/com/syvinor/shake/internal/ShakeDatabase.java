/*
 * Reads come in two forms: observe methods return a kotlinx Flow that callers collect over time,
 * while get methods return a plain value or list at the moment of the call. Writes return nothing,
 * so callers get no row count or success flag back.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.data.db.models.DbChatMessage;
import com.syvinor.shake.internal.data.db.models.DbTicket;
import com.syvinor.shake.internal.data.db.models.DbUser;
import com.syvinor.shake.internal.domain.models.ActivityEvent;
import com.syvinor.shake.internal.domain.models.LogEvent;
import com.syvinor.shake.internal.domain.models.NetworkRequest;
import com.syvinor.shake.internal.domain.models.NotificationEventResource;
import com.syvinor.shake.internal.domain.models.SystemEvent;
import com.syvinor.shake.internal.domain.models.TouchEvent;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Storage contract for the user, tickets, chat messages, sessions and recorded events. Each event
 * type has its own insert, get and clear calls. Chat messages and tickets also have queries for
 * unsynced rows. Sessions are kept as given.
 */
public interface ShakeDatabase {
    Flow<DbUser> observeUser();

    /**
     * Scoped to one ticket by its id, like the synchronous getChatMessages further down.
     */
    Flow<List<DbChatMessage>> observeChatMessages(String ticketId);

    void insertChatMessage(DbChatMessage message);

    void insertUser(DbUser user);

    void insertActivityEvent(ActivityEvent activityEvent);

    void insertLogEvent(LogEvent log);

    void insertNetworkRequest(NetworkRequest networkRequest);

    void insertNotificationEvent(NotificationEventResource notificationEventResource);

    void insertSystemEvent(SystemEvent systemEvent);

    void insertTouchEvent(TouchEvent touchEvent);

    /**
     * The message is selected by messageId, which is passed separately from the replacement row.
     */
    void updateChatMessage(String messageId, DbChatMessage chatMessage);

    /**
     * Both parameters are plain strings, so the compiler will not catch them being passed in the
     * wrong order.
     */
    void updateEndUserId(String userId, String endUserId);

    void setTicketRead(String ticketId, boolean read);

    void insertTickets(List<DbTicket> tickets);

    Flow<List<DbTicket>> observeTickets();

    Flow<DbTicket> observeTicket(String ticketId);

    /**
     * Sessions are typed as Object here and in observeSessions, getSessions and updateSessions, so
     * no element type is checked at compile time.
     */
    void insertSessions(List<Object> sessions);

    DbChatMessage getChatMessage(String messageId);

    /**
     * Takes no ticket id, unlike observeChatMessages.
     */
    Flow<List<DbChatMessage>> observeUnreadMessages();

    void insertChatMessages(List<DbChatMessage> messages);

    Flow<List<Object>> observeSessions();

    List<DbChatMessage> getChatMessages(String ticketId);

    void updateSessions(List<Object> sessions);

    DbTicket getTicket(String ticketId);

    /**
     * Event getters return lists that stand apart from the matching clear calls; reading a list
     * does not empty the store.
     */
    List<ActivityEvent> getActivityEvents();

    DbUser getUser();

    void deleteTicket(String ticketId);

    List<LogEvent> getLogEvents();

    List<NetworkRequest> getNetworkRequests();

    List<NotificationEventResource> getNotificationEvents();

    List<SystemEvent> getSystemEvents();

    void clearActivityEvents();

    List<TouchEvent> getTouchEvents();

    List<DbTicket> getTickets();

    void clearLogEvents();

    void clearNetworkRequests();

    void clearSystemEvents();

    List<Object> getSessions();

    /**
     * Pairs with getUnsyncedTickets below; both return rows selected by sync state rather than by
     * id.
     */
    List<DbChatMessage> getUnsyncedChatMessages();

    List<DbTicket> getUnsyncedTickets();

    void clearTouchEvents();
}
