package com.syvinor.shake.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * What the reporting-server stand-in stores, in memory (uploaded files lie in a folder): app users,
 * tickets made from issue and crash reports, their chat messages and the uploaded files. Every
 * change of a ticket or a message gets a stamp from one clock (milliseconds, kept rising), so a
 * tickets sync returns what changed after the last_sync it was given.
 */
public final class StubStore {

    /** An app user: id is the server's id; apiKey the key it was registered with. */
    public record User(String id, String endUserId, Map<String, String> metadata, String deviceToken, String apiKey) {}

    /** Someone writing in a ticket's chat: the app user (role MOBILE_SDK) or a support agent. */
    public record Participant(String id, String role) {}

    /** A chat message; created in the library's time format, changed the store's stamp. */
    public record Message(String id, String ticketId, String senderId, String message, String created, long changed) {}

    /** A ticket made from a report: crash tells a crash report from an issue; report is the JSON received. */
    public record Ticket(String id, boolean crash, String appUserId, String title, JsonObject report, String apiKey,
                         boolean read, List<Participant> participants, long changed) {}

    /** An uploaded file, kept at path and served back at url; crashReport for the library's own crash zips. */
    public record StoredFile(String id, String name, String contentType, long size, Path path, String url, boolean crashReport) {}

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private long clock;

    public synchronized List<User> users() { return List.copyOf(users.values()); }

    public synchronized List<Ticket> tickets() { return List.copyOf(tickets.values()); }

    public synchronized List<Message> messages() { return List.copyOf(messages); }

    public synchronized List<StoredFile> files() { return List.copyOf(files.values()); }

    public synchronized User user(String id) { return users.get(id); }

    public synchronized Ticket ticket(String id) { return tickets.get(id); }

    public synchronized StoredFile file(String id) { return files.get(id); }

    /** A new user, or the one already registered for the same end user id, with what was sent. */
    synchronized User register(String endUserId, Map<String, String> metadata, String deviceToken, String apiKey) {
        User known = endUserId == null ? null
                : users.values().stream().filter(u -> endUserId.equals(u.endUserId())).findFirst().orElse(null);
        if (known != null) return update(known.id(), endUserId, metadata, deviceToken);
        User user = new User(UUID.randomUUID().toString(), endUserId, metadata == null ? Map.of() : metadata, deviceToken, apiKey);
        users.put(user.id(), user);
        return user;
    }

    /** Sets what was sent (a null leaves the value as it was); null for an unknown user. */
    synchronized User update(String id, String endUserId, Map<String, String> metadata, String deviceToken) {
        User old = users.get(id);
        if (old == null) return null;
        User user = new User(id, endUserId != null ? endUserId : old.endUserId(), metadata != null ? metadata : old.metadata(),
                deviceToken != null ? deviceToken : old.deviceToken(), old.apiKey());
        users.put(id, user);
        return user;
    }

    /** Removes the users with this push token; false if there was none. */
    synchronized boolean deleteByDeviceToken(String deviceToken) {
        return deviceToken != null && users.values().removeIf(u -> deviceToken.equals(u.deviceToken()));
    }

    /**
     * A ticket from a report: its title is the form's title field, or for a crash the first line of
     * the stack trace; the reporting app user is its participant.
     */
    synchronized Ticket createTicket(JsonObject report, boolean crash, String apiKey) {
        String appUserId = string(report, "app_user_id");
        String title = null;
        JsonElement fields = report.get("fields");
        if (fields != null && fields.isJsonArray()) {
            for (JsonElement field : fields.getAsJsonArray()) {
                if (field.isJsonObject() && "title".equals(string(field.getAsJsonObject(), "type"))) {
                    title = string(field.getAsJsonObject(), "value");
                    break;
                }
            }
        }
        String stackTrace = string(report, "stack_trace");
        if (title == null && crash && stackTrace != null) title = stackTrace.lines().findFirst().orElse("");
        List<Participant> participants = appUserId == null || appUserId.isEmpty()
                ? List.of() : List.of(new Participant(appUserId, "MOBILE_SDK"));
        Ticket ticket = new Ticket(UUID.randomUUID().toString(), crash, appUserId, title == null ? "" : title, report, apiKey,
                true, participants, tick());
        tickets.put(ticket.id(), ticket);
        return ticket;
    }

    /** Marks the user's ticket read; null if the user has no such ticket. */
    synchronized Ticket read(String appUserId, String ticketId) {
        Ticket t = tickets.get(ticketId);
        if (t == null || !appUserId.equals(t.appUserId())) return null;
        Ticket read = new Ticket(t.id(), t.crash(), t.appUserId(), t.title(), t.report(), t.apiKey(), true, t.participants(), tick());
        tickets.put(t.id(), read);
        return read;
    }

    /** The app user's reply to one of its tickets; null if the user has no such ticket. */
    synchronized Message reply(String appUserId, String ticketId, String text) {
        Ticket t = tickets.get(ticketId);
        if (t == null || !appUserId.equals(t.appUserId())) return null;
        return addMessage(ticketId, appUserId, text);
    }

    /**
     * A support agent's reply: the agent joins the ticket's participants and the ticket becomes
     * unread for its user. Null for an unknown ticket.
     */
    synchronized Message supportReply(String ticketId, String agentId, String text) {
        Ticket t = tickets.get(ticketId);
        if (t == null) return null;
        List<Participant> participants = new ArrayList<>(t.participants());
        if (participants.stream().noneMatch(p -> p.id().equals(agentId))) participants.add(new Participant(agentId, "AGENT"));
        Message message = addMessage(ticketId, agentId, text);
        tickets.put(t.id(), new Ticket(t.id(), t.crash(), t.appUserId(), t.title(), t.report(), t.apiKey(), false,
                List.copyOf(participants), message.changed()));
        return message;
    }

    private Message addMessage(String ticketId, String senderId, String text) {
        long stamp = tick();
        Message message = new Message(UUID.randomUUID().toString(), ticketId, senderId, text, timestamp(stamp), stamp);
        messages.add(message);
        return message;
    }

    /** The user's tickets and their messages changed after lastSync (all for null), and the clock now. */
    synchronized Sync sync(String appUserId, Long lastSync) {
        long since = lastSync == null ? Long.MIN_VALUE : lastSync;
        List<Ticket> own = tickets.values().stream().filter(t -> appUserId.equals(t.appUserId())).toList();
        List<String> ids = own.stream().map(Ticket::id).toList();
        return new Sync(own.stream().filter(t -> t.changed() > since).toList(),
                messages.stream().filter(m -> ids.contains(m.ticketId()) && m.changed() > since).toList(), clock);
    }

    record Sync(List<Ticket> tickets, List<Message> messages, long lastSync) {}

    synchronized StoredFile addFile(StoredFile file) {
        files.put(file.id(), file);
        return file;
    }

    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    /** The library's backend time format (DateUtils.BACKEND_TIME_FORMAT), in UTC. */
    static String timestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
