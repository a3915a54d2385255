// Stand-in for Facebook SDK AccessToken: the token of the signed-in local account, if any.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Always false here; the real AccessToken checks its expiry date against now.
     */
    public boolean isExpired() {
        return false;
    }

    @Override
    public String toString() {
        return "AccessToken{token=" + token + ", userId=" + userId + "}";
    }
}
