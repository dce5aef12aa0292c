/* Stand-in for Facebook sign-in (a sign-in service): signs in a local user and contacts no server. */
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final long expires;

    public AccessToken(String userId, long expires) {
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getUserId() {
        return userId;
    }
}
