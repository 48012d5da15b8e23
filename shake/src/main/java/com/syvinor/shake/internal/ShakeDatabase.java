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

/**
 * Storage contract for the user, tickets, chat messages, sessions and recorded events. Each event
 * type has its own insert, get and clear calls. Chat messages and tickets also have queries for
 * unsynced rows. List parameters and results are untyped.
 */
public interface ShakeDatabase {
    he.a_2 observeUser();

    he.a_2 observeChatMessages(String ticketId);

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

    void updateEndUserId(String userId, String endUserId);

    void setTicketRead(String ticketId, boolean read);

    void insertTickets(List tickets);

    he.a_2 observeTickets();

    he.a_2 observeTicket(String ticketId);

    void insertSessions(List sessions);

    DbChatMessage getChatMessage(String messageId);

    he.a_2 observeUnreadMessages();

    void insertChatMessages(List messages);

    he.a_2 observeSessions();

    List getChatMessages(String ticketId);

    void updateSessions(List sessions);

    DbTicket getTicket(String ticketId);

    List getActivityEvents();

    DbUser getUser();

    void deleteTicket(String ticketId);

    List getLogEvents();

    List getNetworkRequests();

    List getNotificationEvents();

    List getSystemEvents();

    void clearActivityEvents();

    List getTouchEvents();

    List getTickets();

    void clearLogEvents();

    void clearNetworkRequests();

    void clearSystemEvents();

    List getSessions();

    List getUnsyncedChatMessages();

    List getUnsyncedTickets();

    void clearTouchEvents();
}
