package com.syvinor.shake.internal;

import com.syvinor.shake.internal.data.api.models.ApiChatMessage;
import com.syvinor.shake.internal.data.api.models.FetchTicketsResponse;
import com.syvinor.shake.internal.data.api.models.ReadTicketRequest;
import com.syvinor.shake.internal.data.api.models.ReadTicketResponse;
import com.syvinor.shake.internal.data.api.models.RegisterUserRequest;
import com.syvinor.shake.internal.data.api.models.RegisterUserResponse;
import com.syvinor.shake.internal.data.api.models.ReplyTicketRequest;
import com.syvinor.shake.internal.data.api.models.UpdateUserRequest;
import com.syvinor.shake.internal.data.api.models.UpdateUserResponse;
import com.syvinor.shake.internal.domain.models.RemoteUrl;
import com.syvinor.shake.internal.domain.models.ShakeReport;

/**
 * Methods with a trailing md.d_2 parameter return Object. The rest return a wg.b_2 value instead.
 */
public interface ShakeApi {

    /**
     * registerUser and deleteUser use the same path and differ only in their annotation and
     * parameters.
     */
    @yg.o_2("/api/2.0/user_model/app_user")
    Object registerUser(@yg.a_2 RegisterUserRequest request, md.d_2<? super RegisterUserResponse> c);

    @yg.o_2("/api/2.0/user_model/app_user/{id}")
    Object updateUser(@yg.s_2("id") String id, @yg.a_2 UpdateUserRequest request, md.d_2<? super wg.f0_2<UpdateUserResponse>> c);

    @yg.o_2("/api/2.0/user_model/app_user/{userId}/tickets/read")
    Object readTicket(@yg.s_2("userId") String userId, @yg.a_2 ReadTicketRequest request, md.d_2<? super ReadTicketResponse> c);

    @yg.o_2("/api/2.0/user_model/app_user/{userId}/tickets/reply")
    Object replyTicket(@yg.s_2("userId") String userId, @yg.a_2 ReplyTicketRequest request, md.d_2<? super ApiChatMessage> c);

    /**
     * lastSyncTime is a boxed Long, so null can be passed.
     */
    @yg.f_2("/api/2.0/user_model/app_user/{userId}/tickets_sync")
    Object syncTickets(@yg.s_2("userId") String userId, @yg.t_2("last_sync") Long lastSyncTime, md.d_2<? super FetchTicketsResponse> c);

    @yg.b_2("/api/2.0/user_model/app_user")
    Object deleteUser(@yg.t_2("device_token") String deviceToken, md.d_2<? super wg.f0_2<jf.f0_2>> c);

    @yg.f_2("/api/2.0/issue_tracking/apps")
    Object getApps(md.d_2<? super wg.f0_2<jf.f0_2>> c);

    /**
     * sendCrashReport and sendIssue take the same ShakeReport type but send it to different paths.
     */
    @yg.o_2("/api/2.0/crash_reporting/apps")
    wg.b_2<jf.f0_2> sendCrashReport(@yg.a_2 ShakeReport report);

    @yg.l_2
    @yg.o_2("/api/2.0/files")
    wg.b_2<RemoteUrl> uploadFile(@yg.q_2 jf.z_2.c_2 file);

    @yg.l_2
    @yg.o_2("/api/2.0/files/crash_report")
    wg.b_2<jf.f0_2> uploadCrashReportFile(@yg.q_2 jf.z_2.c_2 reportFile);


    @yg.o_2("/api/2.0/issue_tracking/apps")
    wg.b_2<jf.f0_2> sendIssue(@yg.a_2 ShakeReport report);
}
