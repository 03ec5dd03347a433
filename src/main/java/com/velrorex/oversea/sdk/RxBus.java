/*
 * Empty class declaring no fields or methods, so it provides no behavior.
 */
package com.velrorex.oversea.sdk;

public class RxBus {
}
