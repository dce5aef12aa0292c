/* Stand-in for Facebook sign-in (a sign-in service): signs in a local user and contacts no server. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;

import java.util.Collection;

/**
 * Signs in the user named by the system property facebook.user.id (default "local-user") for
 * sixty days.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken.setCurrentAccessToken(new AccessToken(System.getProperty("facebook.user.id", "local-user"),
                System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
