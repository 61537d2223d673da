package com.pelvivex.syncnow;

/** Sent by the native side as its ordinal. */
public enum QualityIndexType {
    LOW, MEDIUM, HIGH
}
