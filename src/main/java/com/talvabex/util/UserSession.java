/*
 * Reports a signed-in user when the stored user id is non-empty, looking it up through the
 * application context it keeps.
 */
package com.talvabex.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * The signed-in user of this device: logged in once registration has given a user id.
 */
public class UserSession {
    private final Context context;

    public UserSession(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(AppUtils.getUserId(context));
    }
}
