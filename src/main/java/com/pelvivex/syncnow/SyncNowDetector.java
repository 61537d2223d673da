package com.pelvivex.syncnow;

/**
 * A watermark detector: audio goes in through pushAudioBuffer, results come out through the
 * SyncNowDetectorListener given in the WatermarkDetectorConfiguration.
 */
public interface SyncNowDetector {
    boolean pushAudioBuffer(byte[] buffer, int bufferLength);
    boolean setCurrentMotion(MotionType motionType);
    UtcAbsoluteDateAndTime translateIntoAbsoluteDateAndTime(double timeStampUTC);
    boolean getWatermarkPresence();
    boolean resetHistoricDetection();
    String getVersion();
    SyncNowDetector release(SyncNowDetector detector);
}
