/*
 * Receives a detector's debug text, alarms, payloads and quality reports as callbacks.
 */
package com.pelvivex.syncnow;

public interface SyncNowDetectorListener {
    void onDebug(String debugData);
    void onAlarm(AlarmEvent alarmEvent);
    void onPayload(PayloadEvent payloadEvent);
    void onQuality(QualityEvent qualityEvent);
}
