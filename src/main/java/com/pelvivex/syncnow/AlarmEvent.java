/*
 * Carries one alarm: its severity type, its code and a message text.
 */
package com.pelvivex.syncnow;

public class AlarmEvent {
    public AlarmEventType type;
    public AlarmEventCode code;
    public String message;
}
