/*
 * One-method callback interface whose implementers supply a back-press action taking no arguments.
 */
package com.velrorex.oversea.sdk;

/**
 * 处理返回键的事件
 */
public interface EmaBackPressedAction {
    void doBackPressedAction();
}
