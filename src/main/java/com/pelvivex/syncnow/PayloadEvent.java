package com.pelvivex.syncnow;

public class PayloadEvent {
    public PayloadType payloadType;
    public ContentID contentID = new ContentID();
    public double timeStamp;
    public float confidence;
    public int referenceTime;
    public int offset;
    public String awmTechnology;

    /** A 128-bit content id as two signed halves, and as text. */
    public static class ContentID {
        public long lsb;
        public long msb;
        public String value;
    }
}
