package com.syvinor.shake.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A stand-in for the library's reporting server, for running the library against on this machine.
 * It serves on ONE port (URL http://localhost:PORT/, point the library's system property
 * "shake.server.url" at it): the HTTP endpoints of the library's ShakeApi and the chat socket
 * (socket.io at /socket.io/, namespace "mobile", so the library's "${serverUrl}mobile" reaches it).
 * Everything is stored for real (see StubStore); uploaded files lie in a temporary folder, deleted
 * on close. Every /api/ request needs a non-empty X-API-KEY header (any key is accepted).
 *
 * <pre>
 * POST   /api/2.0/user_model/app_user                      register {end_user_id, metadata_, device_token} -> {id, end_user_id, metadata_}
 * POST   /api/2.0/user_model/app_user/{id}                 update, same shapes; 404 unknown user
 * DELETE /api/2.0/user_model/app_user?device_token=T       delete the users with that push token; 404 none
 * GET    /api/2.0/user_model/app_user/{id}/tickets_sync?last_sync=L
 *                                                          {tickets: [{id, title, read, participants: [{id, role}]}],
 *                                                           messages: [{id, ticket_id, sender_id, message, created}], last_sync}
 * POST   /api/2.0/user_model/app_user/{id}/tickets/read    {ticket_id} -> {ticket_id}
 * POST   /api/2.0/user_model/app_user/{id}/tickets/reply   {ticket_id, message} -> the message
 * POST   /api/2.0/issue_tracking/apps                      a ShakeReport -> {id: ticket id}
 * POST   /api/2.0/crash_reporting/apps                     a ShakeReport with report_type -> {id: ticket id}
 * GET    /api/2.0/issue_tracking/apps                      the calling app (by API key): {api_key, users, tickets}
 * POST   /api/2.0/files                                    multipart part "file" -> {url}
 * POST   /api/2.0/files/crash_report                       multipart part "file" (the library's crash zip) -> {id, url}
 * GET    /files/{id}/{name}                                an uploaded file, as uploaded
 * POST   /stub/tickets/{id}/support_reply                  the support side: {message, sender_id (optional, default
 *                                                          "support")} -> the message, also sent to the ticket's user on
 *                                                          the chat socket as "ticket_chat_added"
 * GET    /socket.io/?EIO=4&amp;transport=websocket&amp;app_user_id=U   WebSocket upgrade (X-API-KEY header and app_user_id needed)
 * </pre>
 *
 * Run: {@code mvn -q -pl stubs compile exec:java [-Dexec.args=PORT]} (default port 8080). In tests:
 * {@code StubServer.start(0)}, then {@code url()}, the stored {@code users()}, {@code tickets()},
 * {@code messages()}, {@code files()}, {@code chatConnected(appUserId)}, and {@code close()}.
 */
public final class StubServer implements AutoCloseable {

    private static final Pattern USER = Pattern.compile("/api/2\\.0/user_model/app_user/([^/]+)(/tickets_sync|/tickets/read|/tickets/reply)?");
    private static final Pattern FILE = Pattern.compile("/files/([^/]+)/[^/]+");
    private static final Pattern SUPPORT_REPLY = Pattern.compile("/stub/tickets/([^/]+)/support_reply");

    private static final Gson GSON = new Gson();
    private final MockWebServer http = new MockWebServer();
    private final ChatSocket chatSocket = new ChatSocket();
    private final StubStore store = new StubStore();
    private final Path folder;

    private StubServer(Path folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("Reporting server stand-in at " + server.url() + " (files in " + server.folder + ")");
    }

    /** Starts on the port (0: any free one). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(Files.createTempDirectory("shake-stub-files"));
        server.http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return server.handle(request);
            }
        });
        server.http.start(port);
        return server;
    }

    /** The base URL, ending in "/". */
    public String url() {
        return http.url("/").toString();
    }

    public StubStore store() { return store; }

    public List<StubStore.User> users() { return store.users(); }

    public List<StubStore.Ticket> tickets() { return store.tickets(); }

    public List<StubStore.Message> messages() { return store.messages(); }

    public List<StubStore.StoredFile> files() { return store.files(); }

    /** A support agent's reply to the ticket, sent to its user on the chat socket; null for an unknown ticket. */
    public StubStore.Message supportReply(String ticketId, String agentId, String text) {
        StubStore.Message message = store.supportReply(ticketId, agentId, text);
        StubStore.Ticket ticket = store.ticket(ticketId);
        if (message != null && ticket.appUserId() != null) {
            chatSocket.send(ticket.appUserId(), "ticket_chat_added", GSON.toJson(json(message)));
        }
        return message;
    }

    /** Whether the app user's chat socket is connected. */
    public boolean chatConnected(String appUserId) {
        return chatSocket.connected(appUserId);
    }

    @Override
    public void close() {
        try {
            http.shutdown();
        } catch (IOException ignored) {
            // already down
        }
        chatSocket.close();
        try (Stream<Path> paths = Files.walk(folder)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException ignored) {
            // nothing left to delete
        }
    }

    private MockResponse handle(RecordedRequest request) {
        // MockWebServer keeps every request for takeRequest(); drop them, this server keeps what it stores.
        try {
            while (http.takeRequest(0, TimeUnit.SECONDS) != null) { /* dropped */ }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        String apiKey = request.getHeader("X-API-KEY");
        try {
            if (path.equals("/socket.io/")) {
                String appUserId = url.queryParameter("app_user_id");
                if (!"websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) return error(400, "websocket transport only");
                if (apiKey == null || apiKey.isEmpty() || appUserId == null || appUserId.isEmpty()) return error(401, "X-API-KEY and app_user_id needed");
                Map<String, String> query = new LinkedHashMap<>();
                url.queryParameterNames().forEach(name -> query.put(name, url.queryParameter(name)));
                return new MockResponse().withWebSocketUpgrade(chatSocket.connection(query, request.getHeaders().toMultimap()));
            }
            Matcher m;
            if (method.equals("GET") && (m = FILE.matcher(path)).matches()) return file(m.group(1));
            if (method.equals("POST") && (m = SUPPORT_REPLY.matcher(path)).matches()) {
                JsonObject body = body(request);
                String sender = StubStore.string(body, "sender_id"), text = StubStore.string(body, "message");
                if (text == null) return error(400, "message needed");
                StubStore.Message message = supportReply(m.group(1), sender == null ? "support" : sender, text);
                return message == null ? error(404, "no such ticket") : ok(json(message));
            }
            if (!path.startsWith("/api/")) return error(404, "no such path");
            if (apiKey == null || apiKey.isEmpty()) return error(401, "X-API-KEY missing");

            if (path.equals("/api/2.0/user_model/app_user")) {
                if (method.equals("POST")) {
                    JsonObject body = body(request);
                    return ok(json(store.register(StubStore.string(body, "end_user_id"), metadata(body),
                            StubStore.string(body, "device_token"), apiKey)));
                }
                if (method.equals("DELETE")) {
                    return store.deleteByDeviceToken(url.queryParameter("device_token"))
                            ? new MockResponse().setResponseCode(204) : error(404, "no user with that device_token");
                }
            }
            if (method.equals("POST") && (m = USER.matcher(path)).matches() && m.group(2) == null) {
                JsonObject body = body(request);
                StubStore.User user = store.update(m.group(1), StubStore.string(body, "end_user_id"), metadata(body),
                        StubStore.string(body, "device_token"));
                return user == null ? error(404, "no such user") : ok(json(user));
            }
            if ((m = USER.matcher(path)).matches() && m.group(2) != null) {
                String userId = m.group(1);
                if (store.user(userId) == null) return error(404, "no such user");
                if (method.equals("GET") && m.group(2).equals("/tickets_sync")) {
                    String lastSync = url.queryParameter("last_sync");
                    return ok(json(store.sync(userId, lastSync == null ? null : Long.valueOf(lastSync))));
                }
                if (method.equals("POST") && m.group(2).equals("/tickets/read")) {
                    StubStore.Ticket ticket = store.read(userId, StubStore.string(body(request), "ticket_id"));
                    if (ticket == null) return error(404, "no such ticket of this user");
                    JsonObject answer = new JsonObject();
                    answer.addProperty("ticket_id", ticket.id());
                    return ok(answer);
                }
                if (method.equals("POST") && m.group(2).equals("/tickets/reply")) {
                    JsonObject body = body(request);
                    StubStore.Message message = store.reply(userId, StubStore.string(body, "ticket_id"), StubStore.string(body, "message"));
                    return message == null ? error(404, "no such ticket of this user") : ok(json(message));
                }
            }
            if (path.equals("/api/2.0/issue_tracking/apps") || path.equals("/api/2.0/crash_reporting/apps")) {
                if (method.equals("POST")) {
                    StubStore.Ticket ticket = store.createTicket(body(request), path.startsWith("/api/2.0/crash_reporting"), apiKey);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id", ticket.id());
                    return ok(answer);
                }
                if (method.equals("GET") && path.startsWith("/api/2.0/issue_tracking")) {
                    JsonObject app = new JsonObject();
                    app.addProperty("api_key", apiKey);
                    app.addProperty("users", store.users().stream().filter(u -> apiKey.equals(u.apiKey())).count());
                    app.addProperty("tickets", store.tickets().stream().filter(t -> apiKey.equals(t.apiKey())).count());
                    return ok(app);
                }
            }
            if (method.equals("POST") && (path.equals("/api/2.0/files") || path.equals("/api/2.0/files/crash_report"))) {
                StubStore.StoredFile file = upload(request, path.endsWith("/crash_report"));
                if (file == null) return error(400, "multipart part \"file\" missing");
                JsonObject answer = new JsonObject();
                if (file.crashReport()) answer.addProperty("id", file.id());
                answer.addProperty("url", file.url());
                return ok(answer);
            }
            return error(404, "no such endpoint");
        } catch (RuntimeException e) {
            return error(400, "bad request: " + e);
        } catch (IOException e) {
            return error(500, e.toString());
        }
    }

    /** Stores the multipart part named "file" in the folder; null when there is none. */
    private StubStore.StoredFile upload(RecordedRequest request, boolean crashReport) throws IOException {
        MediaType type = MediaType.parse(String.valueOf(request.getHeader("Content-Type")));
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary == null) return null;
        try (MultipartReader reader = new MultipartReader(request.getBody(), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                Headers headers = part.headers();
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(String.valueOf(headers.get("Content-Disposition")));
                if (!name.find() || !name.group(1).equals("file")) continue;
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers.get("Content-Disposition"));
                String id = UUID.randomUUID().toString();
                String safeName = Path.of(fileName.find() ? fileName.group(1) : "file").getFileName().toString();
                Path target = Files.createDirectories(folder.resolve(id)).resolve(safeName);
                try (InputStream in = part.body().inputStream()) {
                    Files.copy(in, target);
                }
                String url = url() + "files/" + id + "/" + URLEncoder.encode(safeName, StandardCharsets.UTF_8).replace("+", "%20");
                String contentType = headers.get("Content-Type");
                return store.addFile(new StubStore.StoredFile(id, safeName, contentType == null ? "application/octet-stream" : contentType,
                        Files.size(target), target, url, crashReport));
            }
        }
        return null;
    }

    private MockResponse file(String id) throws IOException {
        StubStore.StoredFile file = store.file(id);
        if (file == null) return error(404, "no such file");
        try (InputStream in = Files.newInputStream(file.path())) {
            return new MockResponse().setHeader("Content-Type", file.contentType()).setBody(new Buffer().readFrom(in));
        }
    }

    private static JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static Map<String, String> metadata(JsonObject body) {
        JsonElement metadata = body.get("metadata_");
        return metadata == null || metadata.isJsonNull() ? null : GSON.fromJson(metadata, new TypeToken<Map<String, String>>() {}.getType());
    }

    private static JsonObject json(StubStore.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id());
        json.addProperty("end_user_id", user.endUserId());
        json.add("metadata_", GSON.toJsonTree(user.metadata()));
        return json;
    }

    private static JsonObject json(StubStore.Message message) {
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id());
        json.addProperty("ticket_id", message.ticketId());
        json.addProperty("sender_id", message.senderId());
        json.addProperty("message", message.message());
        json.addProperty("created", message.created());
        return json;
    }

    private static JsonObject json(StubStore.Sync sync) {
        JsonArray tickets = new JsonArray();
        for (StubStore.Ticket ticket : sync.tickets()) {
            JsonObject json = new JsonObject();
            json.addProperty("id", ticket.id());
            json.addProperty("title", ticket.title());
            json.addProperty("read", ticket.read());
            json.add("participants", GSON.toJsonTree(ticket.participants()));
            tickets.add(json);
        }
        JsonArray messages = new JsonArray();
        sync.messages().forEach(message -> messages.add(json(message)));
        JsonObject json = new JsonObject();
        json.add("tickets", tickets);
        json.add("messages", messages);
        json.addProperty("last_sync", sync.lastSync());
        return json;
    }

    private static MockResponse ok(JsonObject json) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(GSON.toJson(json));
    }

    private static MockResponse error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return ok(json).setResponseCode(code);
    }
}
