/*
 * Declares the library's server endpoints for Retrofit, which builds the implementation from the
 * annotations: app-user registration, update and deletion, ticket read, reply and sync, app
 * listing, crash and issue submission, and multipart file uploads. Each path starts with a slash,
 * so Retrofit resolves it against the host of the base URL and drops any path the base URL has.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.data.api.models.ApiChatMessage
import com.syvinor.shake.internal.data.api.models.FetchTicketsResponse
import com.syvinor.shake.internal.data.api.models.ReadTicketRequest
import com.syvinor.shake.internal.data.api.models.ReadTicketResponse
import com.syvinor.shake.internal.data.api.models.RegisterUserRequest
import com.syvinor.shake.internal.data.api.models.RegisterUserResponse
import com.syvinor.shake.internal.data.api.models.ReplyTicketRequest
import com.syvinor.shake.internal.data.api.models.UpdateUserRequest
import com.syvinor.shake.internal.data.api.models.UpdateUserResponse
import com.syvinor.shake.internal.domain.models.RemoteUrl
import com.syvinor.shake.internal.domain.models.ShakeReport
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Suspend methods return their result directly. The rest return a Call instead.
 */
interface ShakeApi {

    /**
     * registerUser and deleteUser use the same path and differ only in their annotation and
     * parameters.
     */
    @POST("/api/2.0/user_model/app_user")
    suspend fun registerUser(@Body request: RegisterUserRequest): RegisterUserResponse

    /**
     * Returning Response means a non-2xx status does not throw, and the caller checks it. The
     * methods that return a plain body throw HttpException instead.
     */
    @POST("/api/2.0/user_model/app_user/{id}")
    suspend fun updateUser(@Path("id") id: String, @Body request: UpdateUserRequest): Response<UpdateUserResponse>

    /**
     * A failure here throws. TicketRepository catches it and keeps the ticket unsynced.
     */
    @POST("/api/2.0/user_model/app_user/{userId}/tickets/read")
    suspend fun readTicket(@Path("userId") userId: String, @Body request: ReadTicketRequest): ReadTicketResponse

    @POST("/api/2.0/user_model/app_user/{userId}/tickets/reply")
    suspend fun replyTicket(@Path("userId") userId: String, @Body request: ReplyTicketRequest): ApiChatMessage

    /**
     * lastSyncTime is a boxed Long, so null can be passed.
     */
    @GET("/api/2.0/user_model/app_user/{userId}/tickets_sync")
    suspend fun syncTickets(@Path("userId") userId: String, @Query("last_sync") lastSyncTime: Long?): FetchTicketsResponse

    /**
     * Retrofit leaves out a null query value, so a null token sends the DELETE with no
     * device_token parameter.
     */
    @DELETE("/api/2.0/user_model/app_user")
    suspend fun deleteUser(@Query("device_token") deviceToken: String?): Response<ResponseBody>

    @GET("/api/2.0/issue_tracking/apps")
    suspend fun getApps(): Response<ResponseBody>

    /**
     * sendCrashReport and sendIssue take the same ShakeReport type but send it to different paths.
     */
    @POST("/api/2.0/crash_reporting/apps")
    fun sendCrashReport(@Body report: ShakeReport): Call<ResponseBody>

    @Multipart
    @POST("/api/2.0/files")
    fun uploadFile(@Part file: MultipartBody.Part): Call<RemoteUrl>

    @Multipart
    @POST("/api/2.0/files/crash_report")
    fun uploadCrashReportFile(@Part reportFile: MultipartBody.Part): Call<ResponseBody>


    /**
     * This is the same path as getApps, and only the HTTP method tells them apart.
     */
    @POST("/api/2.0/issue_tracking/apps")
    fun sendIssue(@Body report: ShakeReport): Call<ResponseBody>
}
