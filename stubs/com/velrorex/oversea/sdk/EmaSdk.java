package com.velrorex.oversea.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the sign-in and billing SDK. Init, login and logout answer through the listener
 * given to init: 100 init succeeded, 200 signed in, 300 signed out. Sign-in makes a guest account;
 * the store is unpaid (401) and lists no products unless a test's own call says otherwise.
 */
public class EmaSdk {
    private static final EmaSdk instance = new EmaSdk();

    private EmaSDKListener listener;
    private String appKey;
    private List<String> productList = new ArrayList<>();
    private boolean paying = false;

    public static EmaSdk getInstance() {
        return instance;
    }

    public void init(Activity activity, EmaSDKListener listener, String appKey) {
        this.listener = listener;
        this.appKey = appKey;
        listener.onCallBack(100, "init succeeded");
    }

    public void login() {
        EmaUser.getInstance().setUserLoginInfo(new EmaUser.UserLoginInfo("guest", UUID.randomUUID().toString()));
        listener.onCallBack(200, "login succeeded");
    }

    public void logout() {
        EmaUser.getInstance().setUserLoginInfo(null);
        listener.onCallBack(300, "logged out");
    }

    public String getClientId() {
        return appKey;
    }

    /** The stand-in holds no secret. */
    public String getSecret() {
        return "";
    }

    public List<String> getProductList() {
        return productList;
    }

    /** For tests: the store's list of products; null stands for a store that gave no list. */
    public void setProductList(List<String> productList) {
        this.productList = productList;
    }

    public void pay(HashMap<String, String> params, EmaSDKListener listener) {
        Log.i("EmaSdk", "pay " + params);
        listener.onCallBack(paying ? 400 : 401, "");
    }

    /** For tests: whether pay succeeds. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void consumeHad() {
        Log.i("EmaSdk", "consumeHad: nothing to consume");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("EmaSdk", "onActivityResult " + requestCode + " " + resultCode);
    }
}
