package com.syvinor.shake.stubs;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoWebSocket;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The reporting-server stand-in's chat socket: a socket.io (v4, EIO=4) server with the namespace
 * "mobile", carried over the WebSocket connections that the stub's HTTP server upgrades at
 * /socket.io/. A client joins the room of the app_user_id in its query; messages for a ticket go
 * to the room of the ticket's user as the event "ticket_chat_added".
 */
final class ChatSocket {

    private final EngineIoServer engineIo = new EngineIoServer();
    private final SocketIoNamespace mobile = new SocketIoServer(engineIo).namespace("/mobile");

    ChatSocket() {
        mobile.on("connection", args -> {
            SocketIoSocket socket = (SocketIoSocket) args[0];
            socket.joinRoom(socket.getInitialQuery().get("app_user_id"));
        });
    }

    /** Sends the event to every connection of the app user. */
    void send(String appUserId, String event, String json) {
        mobile.broadcast(appUserId, event, new org.json.JSONObject(json));
    }

    /** Whether a connection of the app user is open. */
    boolean connected(String appUserId) {
        return mobile.getAdapter().listClients(appUserId).length > 0;
    }

    /** The listener for one upgraded connection, with the query and headers of its upgrade request. */
    WebSocketListener connection(Map<String, String> query, Map<String, List<String>> headers) {
        return new WebSocketListener() {
            private volatile WebSocket webSocket;

            private final EngineIoWebSocket engineIoSocket = new EngineIoWebSocket() {
                @Override public Map<String, String> getQuery() { return query; }

                @Override public Map<String, List<String>> getConnectionHeaders() { return headers; }

                @Override public void write(String message) { webSocket.send(message); }

                @Override public void write(byte[] message) { webSocket.send(ByteString.of(message)); }

                @Override public void close() { webSocket.close(1000, null); }
            };

            @Override public void onOpen(WebSocket webSocket, Response response) {
                this.webSocket = webSocket;
                engineIo.handleWebSocket(engineIoSocket);
            }

            @Override public void onMessage(WebSocket webSocket, String text) { engineIoSocket.emit("message", text); }

            @Override public void onMessage(WebSocket webSocket, ByteString bytes) { engineIoSocket.emit("message", (Object) bytes.toByteArray()); }

            @Override public void onClosing(WebSocket webSocket, int code, String reason) { webSocket.close(code, null); }

            @Override public void onClosed(WebSocket webSocket, int code, String reason) { engineIoSocket.emit("close"); }

            @Override public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                engineIoSocket.emit("error", "write error", String.valueOf(t.getMessage()));
                engineIoSocket.emit("close");
            }
        };
    }

    void close() {
        engineIo.shutdown();
    }
}
