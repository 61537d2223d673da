/*
 * Holds one audio quality report: quality index, watermark and signal energy levels, resampling,
 * and two flags.
 */
package com.pelvivex.syncnow;

public class QualityEvent {
    public QualityIndexType qualityIndex;
    public WatermarkEnergyLevel watermarkEnergy;
    public SignalEnergyLevel signalEnergy;
    public float resampling;
    public boolean notWatermarkedAudio;
    public boolean discontinuity;
}
