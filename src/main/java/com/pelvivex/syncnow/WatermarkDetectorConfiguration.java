package com.pelvivex.syncnow;

/**
 * Read by the native side on creation. Logging and recording are off while their file names are null.
 */
public class WatermarkDetectorConfiguration {
    public ExtraParameters extraParameters = new ExtraParameters();
    public AlgorithmParameters algorithmParameters = new AlgorithmParameters();

    public static class ExtraParameters {
        public String logFileName = null;
        public String recordFileName = null;
    }

    public static class AlgorithmParameters {
        public SyncNowDetectorListener listener = null;
    }
}
