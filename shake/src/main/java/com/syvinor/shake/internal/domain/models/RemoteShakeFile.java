/*
 * Immutable holder for a single file URL; the field has no SerializedName, so Gson writes it under
 * its own name, url.
 */
package com.syvinor.shake.internal.domain.models;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public final class RemoteShakeFile implements Serializable {

    @Expose
    private final String url;

    public RemoteShakeFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
