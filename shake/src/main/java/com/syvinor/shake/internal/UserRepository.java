package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.User;

import java.util.Map;

/**
 * Only getUser returns a User directly. Every other call takes a continuation argument and returns
 * a plain Object.
 */
public interface UserRepository {

    he.a_2 observeUser();

    Object registerUser(String userId, md.d_2 continuation);

    Object updateMetadata(Map metadata, md.d_2 continuation);

    Object fetchSettings(md.d_2 continuation);

    Object setSynced(boolean synced, md.d_2 continuation);

    User getUser();

    Object updateEndUserId(String endUserId, md.d_2 continuation);

    Object fetchUser(md.d_2 continuation);

    Object syncUser(md.d_2 continuation);

    Object deleteUser(md.d_2 continuation);

    Object logout(md.d_2 continuation);
}
