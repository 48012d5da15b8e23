/*
 * Gson binds the user id, the end-user id and a metadata map from a registration reply to these
 * fields, using the keys named in their annotations. A key missing from the JSON leaves its field
 * null.
 */
package com.syvinor.shake.internal.data.api.models;

import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holds the same three fields as UpdateUserResponse; the metadata map is bound to the key
 * "metadata_", trailing underscore included.
 */
public final class RegisterUserResponse {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("end_user_id")
    private String endUserId;

    @Expose
    @SerializedName("metadata_")
    private Map<String, String> metadata;

    public final String getEndUserId() {
        return endUserId;
    }

    public final String getId() {
        return id;
    }

    /**
     * Returns the stored map itself, so a caller that changes it also changes this response.
     */
    public final Map<String, String> getMetadata() {
        return metadata;
    }

    public final void setEndUserId(String endUserId) {
        this.endUserId = endUserId;
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * Stores the given map by reference, with no copy and no null check.
     */
    public final void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
