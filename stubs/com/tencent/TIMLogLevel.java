/*
 * Stand-in for Tencent TIM (com.tencent IM SDK, not served on Maven Central): only the members the
 * app calls; the switches are kept but nothing is reported anywhere.
 */
package com.tencent;

public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
