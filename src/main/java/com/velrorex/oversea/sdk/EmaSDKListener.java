/*
 * Callback taking an integer result code and message text from SDK operations.
 */
package com.velrorex.oversea.sdk;

/**
 * 描述: SDK回调接口
 */
public interface EmaSDKListener{
    void onCallBack(int result, String msg);
}
