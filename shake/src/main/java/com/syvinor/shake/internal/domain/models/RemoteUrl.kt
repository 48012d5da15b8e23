package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Where the server keeps an uploaded file.
 */
class RemoteUrl(
    @Expose @SerializedName("url") val url: String? = null,
)
