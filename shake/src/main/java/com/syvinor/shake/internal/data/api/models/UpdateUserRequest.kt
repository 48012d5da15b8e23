/*
 * Body sync sends for unsynced changes of a registered user, whose server id goes in the call
 * instead.
 */
package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateUserRequest(
    @Expose @SerializedName("end_user_id") val endUserId: String?,
    @Expose @SerializedName("metadata_") val metadata: Map<String, String>?,
    @Expose @SerializedName("device_token") val deviceToken: String?,
)
