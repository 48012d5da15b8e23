/*
 * Maps a database user to a domain User with defaults for missing data: a null row or null fields
 * give id 0, empty id strings, an empty map and synced false.
 */
package com.syvinor.shake.internal;

import com.syvinor.shake.internal.data.db.models.DbUser;
import com.syvinor.shake.internal.domain.models.User;

import java.util.Map;

public final class UserMapper {
    public final User toUser(DbUser dbUser) {
        User user = new User();
        user.setId(dbUser != null ? dbUser.getId() : 0);
        String userId = dbUser != null ? dbUser.getUserId() : null;
        user.setUserId(userId != null ? userId : "");
        String endUserId = dbUser != null ? dbUser.getEndUserId() : null;
        user.setEndUserId(endUserId != null ? endUserId : "");
        Map metadata = dbUser != null ? dbUser.getMetadata() : null;
        user.setMetadata(metadata != null ? metadata : kotlin.collections.MapsKt.emptyMap());
        user.setSynced(dbUser != null ? dbUser.isSynced() : false);
        return user;
    }
}
