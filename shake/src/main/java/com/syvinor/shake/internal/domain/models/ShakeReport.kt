package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvinor.shake.internal.DateUtils
import com.syvinor.shake.report.ReportType
import com.syvinor.shake.report.ShakeFile
import java.io.Serializable

/**
 * One report: what the user filled in, what was recorded for it, and its files. A file is kept
 * by its local path until it is uploaded, then by its remote URL. Only the exposed fields are sent;
 * the whole object is stored as "report.object" until the report is delivered.
 */
class ShakeReport : Serializable {

    var localScreenshot: String? = null

    @Expose
    @SerializedName("screenshot_url")
    var remoteScreenshot: String? = null

    var localVideo: String? = null

    @Expose
    @SerializedName("video_url")
    var remoteVideo: String? = null

    var localFiles: MutableList<ShakeFile> = ArrayList()

    @Expose
    @SerializedName("files")
    var remoteFiles: MutableList<RemoteShakeFile> = ArrayList()

    @Expose
    @SerializedName("fields")
    var customFields: List<CustomField>? = null

    @Expose
    @SerializedName("activity_history")
    var activityHistory: ActivityHistory? = null

    @Expose
    @SerializedName("black_box")
    var blackBox: BlackBox? = null

    @Expose
    @SerializedName("permissions")
    var permissions: List<Permission>? = null

    @Expose
    @SerializedName("metadata")
    var metadata: Map<String, String>? = null

    @Expose
    @SerializedName("report_type")
    var reportType: ReportType? = null

    @Expose
    @SerializedName("stack_trace")
    var stackTrace: String? = null

    @Expose
    @SerializedName("threads")
    var threads: List<*>? = null

    @Expose
    @SerializedName("app_user_id")
    var appUserId: String? = null

    @Expose
    @SerializedName("issue_reported_time")
    var issueReportedTime: String = DateUtils.currentTimestamp()

    /**
     * True once the user has sent it from the form; only these are listed as pending.
     */
    var userReported: Boolean = false

    val isCrashReport: Boolean
        get() = reportType != null

    /**
     * One form field as sent: its key and type from the form component, the label shown and the
     * value entered.
     */
    class CustomField(
        @Expose @SerializedName("key") val key: String?,
        @Expose @SerializedName("type") val type: String?,
        @Expose @SerializedName("label") val label: String?,
        @Expose @SerializedName("value") val value: String?,
    ) : Serializable
}
