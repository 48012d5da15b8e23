/*
 * Holds one captured HTTP exchange as an activity-history event: method, URL, status code, bodies,
 * header maps and duration, all marked for Gson under snake_case names. format turns it into a
 * multi-line text block and renders the header maps as JSON. The two body getters replace a null
 * body with an empty string and store it. The two header getters return a fresh empty map for null
 * without storing it. As a result, callers never get null from these four getters.
 */
package com.syvinor.shake.internal.domain.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NetworkRequest extends ActivityHistoryEvent {

    @Expose
    @SerializedName("method")
    private String method;

    @Expose
    @SerializedName("status_code")
    private String statusCode;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("request_body")
    private String requestBody;

    @Expose
    @SerializedName("request_headers")
    private Map<String, String> requestHeaders;

    @Expose
    @SerializedName("response_body")
    private String responseBody;

    @Expose
    @SerializedName("response_headers")
    private Map<String, String> responseHeaders;

    @Expose
    @SerializedName("duration")
    private float duration;

    /**
     * Only the event type is set here, so every other field starts as null or zero until the
     * setters fill it.
     */
    public NetworkRequest() {
        eventType = EventType.NETWORK_REQUEST;
    }

    /**
     * Fills every field in one call and assigns the inherited timestamp directly; the header maps
     * are kept by reference, not copied.
     */
    public NetworkRequest(String method, String statusCode, String url, String requestBody, Map<String, String> requestHeaders, String responseBody, Map<String, String> responseHeaders, float duration, String timestamp) {
        this.method = method;
        this.statusCode = statusCode;
        this.url = url;
        this.requestBody = requestBody;
        this.requestHeaders = requestHeaders;
        this.responseBody = responseBody;
        this.responseHeaders = responseHeaders;
        this.duration = duration;
        this.timestamp = timestamp;
        eventType = EventType.NETWORK_REQUEST;
    }

    @Override
    public String format() {
        // A new default Gson is built on each call to write the header maps as JSON objects; a
        // null map comes out as the text null.
        Gson gson = new GsonBuilder().create();
        StringBuilder formattedEvent = new StringBuilder();

        // Fields are read directly rather than through the getters, so a null body prints as null
        // here. For method GET, url /items, status 200 and duration 12.5, the first lines read "t:
        // GET /items", "Status: 200" and "Duration: 12.5 ms".
        formattedEvent.append(timestamp + ": ");
        formattedEvent.append(method + " " + url + "\n");
        formattedEvent.append("Status: " + statusCode + "\n");
        formattedEvent.append("Duration: " + duration + " ms\n");
        formattedEvent.append("Request headers: " + gson.toJson(requestHeaders) + "\n");
        formattedEvent.append("Request body: " + requestBody + "\n");
        formattedEvent.append("Response headers: " + gson.toJson(responseHeaders) + "\n");
        formattedEvent.append("Response body: " + responseBody);

        return formattedEvent.toString();
    }

    public float getDuration() {
        return duration;
    }

    public String getMethod() {
        return method;
    }

    public String getRequestBody() {
        // Turns a null body into an empty string and writes it back, so after this call the field
        // is no longer null and format shows an empty body instead of null.
        if (requestBody == null) {
            requestBody = "";
        }
        return requestBody;
    }

    public Map<String, String> getRequestHeaders() {
        // For null, this returns a new empty HashMap without storing it, so entries put into that
        // map are not kept; a non-null map is returned by reference.
        return requestHeaders == null ? new HashMap<>() : requestHeaders;
    }

    public String getResponseBody() {
        if (responseBody == null) {
            responseBody = "";
        }
        return responseBody;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders == null ? new HashMap<>() : responseHeaders;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
