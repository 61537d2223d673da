package com.pelvivex.syncnow;

/** Sent to the native side as its ordinal. */
public enum MotionType {
    STILL, MOVING
}
