/*
 * Treats the user as logged in exactly when the token preference holds a non-empty string.
 */
package com.drarodor.cloud2.session;

import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.data.PreferenceUtils;

public class UserSession {
    /** 已登录：保存了 token */
    public static boolean isLoggedIn() {
        return StringUtils.isNotEmpty(PreferenceUtils.getString("token", ""));
    }
}
