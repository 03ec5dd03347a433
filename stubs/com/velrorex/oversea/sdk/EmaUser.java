package com.velrorex.oversea.sdk;

import android.content.Context;

/**
 * Stand-in for the SDK's account holder: it keeps the account that EmaSdk signed in.
 */
public class EmaUser {
    private static final EmaUser instance = new EmaUser();

    private UserLoginInfo userLoginInfo;

    public static EmaUser getInstance() {
        return instance;
    }

    public UserLoginInfo getUserLoginInfo(Context context) {
        return userLoginInfo;
    }

    void setUserLoginInfo(UserLoginInfo userLoginInfo) {
        this.userLoginInfo = userLoginInfo;
    }

    public static class UserLoginInfo {
        private final String account;
        private final String accessToken;

        UserLoginInfo(String account, String accessToken) {
            this.account = account;
            this.accessToken = accessToken;
        }

        public String getAccount() {
            return account;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
