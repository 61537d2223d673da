package com.pelvivex.syncnow;

/** Sent by the native side as its ordinal. */
public enum AlarmEventType {
    ERROR, WARNING, INFO
}
