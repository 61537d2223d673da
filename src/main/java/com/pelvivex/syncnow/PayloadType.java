package com.pelvivex.syncnow;

/** Sent by the native side as its ordinal. */
public enum PayloadType {
    CONTENT_ID, TIME_STAMP
}
