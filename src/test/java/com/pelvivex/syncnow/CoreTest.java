/*
 * Robolectric tests drive Core from creation to release: createNew builds it from a configuration
 * whose listener records every callback, pushAudioBuffer and setCurrentMotion feed it, and release
 * ends it. The listener appends each callback to one list in arrival order, so every test reads
 * its events by index. The on...Jni entry points are called directly with JSON text to check how
 * each field maps onto an event object. Separate tests cover the storage-permission and file
 * checks made at creation, and translateIntoAbsoluteDateAndTime on a seconds value.
 */
package com.pelvivex.syncnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreTest {
    /**
     * All four listener callbacks share this list, so debug strings and event objects sit in the
     * order they were delivered. A null event is added as null and still takes a slot.
     */
    private final List<Object> events = new ArrayList<>();
    private final SyncNowDetectorListener listener = new SyncNowDetectorListener() {
        @Override public void onDebug(String debugData) { events.add(debugData); }
        @Override public void onAlarm(AlarmEvent alarmEvent) { events.add(alarmEvent); }
        @Override public void onPayload(PayloadEvent payloadEvent) { events.add(payloadEvent); }
        @Override public void onQuality(QualityEvent qualityEvent) { events.add(qualityEvent); }
    };
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test builds its configuration here so that the created Core reports to the recording
     * listener; all other parameters stay at their defaults.
     */
    private WatermarkDetectorConfiguration configuration() {
        WatermarkDetectorConfiguration configuration = new WatermarkDetectorConfiguration();
        configuration.algorithmParameters.listener = listener;
        return configuration;
    }

    @Test
    public void createsPushesAudioAndReleases() {
        // The message starts non-empty, so endsWith below shows that the creation text is
        // appended. The null-configuration test shows that a failure replaces the whole content
        // instead.
        StringBuilder message = new StringBuilder("old");
        Core core = Core.createNew(app, configuration(), message);
        assertNotNull(message.toString(), core);
        assertTrue(message.toString(), message.toString().endsWith("detector created, no watermark detection"));
        assertSame(listener, core.getListener());

        byte[] buffer = new byte[320];
        // A 320-byte buffer is accepted and yields one QualityEvent as the first recorded event,
        // while a length one past the array's end is refused.
        assertTrue(core.pushAudioBuffer(buffer, buffer.length));
        assertTrue(events.get(0) instanceof QualityEvent);
        assertFalse(core.pushAudioBuffer(buffer, buffer.length + 1));
        assertTrue(core.setCurrentMotion(MotionType.MOVING));
        assertFalse(core.getWatermarkPresence());

        // After release, pushes are refused. The single recorded event shows that the refused
        // push, the motion change and the post-release push added nothing.
        assertNull(core.release(core));
        assertFalse(core.pushAudioBuffer(buffer, buffer.length));
        assertEquals(1, events.size());
    }

    @Test
    public void withoutConfigurationCreatesNothing() {
        StringBuilder message = new StringBuilder("old");
        assertNull(Core.createNew(app, null, message));
        assertEquals("WatermarkDetectorConfiguration is null. Unable to create a SyncNowDetector instance.", message.toString());
    }

    @Test
    public void loggingNeedsStoragePermissionAndAWritableFile() throws Exception {
        // The log goes to a temp file so that its contents can be read back after release.
        File log = File.createTempFile("syncnow", ".log");
        WatermarkDetectorConfiguration configuration = configuration();
        configuration.extraParameters.logFileName = log.getPath();
        StringBuilder message = new StringBuilder();
        // Without WRITE_EXTERNAL_STORAGE granted, a configuration that names a log file makes
        // createNew return null and put the reason in the message.
        assertNull(Core.createNew(app, configuration, message));
        assertTrue(message.toString(), message.toString().contains("external storage write permission"));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Core core = Core.createNew(app, configuration, message);
        assertNotNull(message.toString(), core);
        core.release(core);
        // The log is read only after release, and by then it must hold the creation text.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("detector created"));

        // The log path is a regular file, so a record path beneath it cannot be opened. Creation
        // therefore fails even with the permission granted.
        configuration.extraParameters.recordFileName = new File(log.getPath(), "record.pcm").getPath();
        assertNull(Core.createNew(app, configuration, message));
        assertTrue(message.toString(), message.toString().contains("cannot open recordFileName"));
        log.delete();
    }

    @Test
    public void deliversNativeJsonAsEvents() {
        // createNew accepts a null message builder.
        Core core = Core.createNew(app, configuration(), null);
        core.onDebugJni("debug");
        // Content IDs arrive as decimal strings: "-2" and "9223372036854775807" parse to -2L and
        // Long.MAX_VALUE, so the full signed 64-bit range survives.
        core.onPayloadJni("{\"payloadType\":1,\"contentIdLSB\":\"-2\",\"contentIdMSB\":\"9223372036854775807\","
                + "\"contentIdAsString\":\"id\",\"timeStamp\":12.5,\"confidence\":0.75,\"referenceTime\":3,\"offset\":-4,\"awmTechnology\":\"t\"}");
        // JSON holding only a payloadType is delivered as a null PayloadEvent, at index 2.
        core.onPayloadJni("{\"payloadType\":2}");
        // Type is read as an ordinal (1 gives AlarmEventType.values()[1]), code -405 becomes
        // ERROR_CONFIGURATION_PROCESS, and the message is copied.
        core.onAlarmJni("{\"type\":1,\"code\":-405,\"message\":\"m\"}");
        // Type -1 has no ordinal and becomes null, code -404 becomes ERROR_SDK_GENERAL, and the
        // missing message stays null. The unparsable text on the next line is delivered as a null
        // event.
        core.onAlarmJni("{\"type\":-1,\"code\":-404}");
        core.onAlarmJni("not json");
        // Integer fields become booleans here: notWatermarkedAudio 2 reads as true and
        // discontinuity 0 reads as false. The levels are ordinals into their enums.
        core.onQualityJni("{\"qualityIndex\":2,\"watermarkEnergy\":1,\"signalEnergy\":0,\"resampling\":1.25,\"notWatermarkedAudio\":2,\"discontinuity\":0}");
        // This differs from the previous line only in qualityIndex 3 and an integer resampling,
        // yet it is delivered as a null QualityEvent, at index 7.
        core.onQualityJni("{\"qualityIndex\":3,\"watermarkEnergy\":1,\"signalEnergy\":0,\"resampling\":1,\"notWatermarkedAudio\":0,\"discontinuity\":0}");
        core.release(core);

        assertEquals("debug", events.get(0));
        PayloadEvent payload = (PayloadEvent) events.get(1);
        assertEquals(PayloadType.values()[1], payload.payloadType);
        assertEquals(-2L, payload.contentID.lsb);
        assertEquals(Long.MAX_VALUE, payload.contentID.msb);
        assertEquals("id", payload.contentID.value);
        assertEquals(12.5, payload.timeStamp, 0);
        assertEquals(0.75f, payload.confidence, 0);
        assertEquals(-4, payload.offset);
        assertNull(events.get(2));

        AlarmEvent alarm = (AlarmEvent) events.get(3);
        assertEquals(AlarmEventType.values()[1], alarm.type);
        assertEquals(AlarmEventCode.ERROR_CONFIGURATION_PROCESS, alarm.code);
        assertEquals("m", alarm.message);
        alarm = (AlarmEvent) events.get(4);
        assertNull(alarm.type);
        assertEquals(AlarmEventCode.ERROR_SDK_GENERAL, alarm.code);
        assertNull(alarm.message);
        assertNull(events.get(5));

        QualityEvent quality = (QualityEvent) events.get(6);
        assertEquals(QualityIndexType.values()[2], quality.qualityIndex);
        assertEquals(WatermarkEnergyLevel.values()[1], quality.watermarkEnergy);
        assertEquals(SignalEnergyLevel.values()[0], quality.signalEnergy);
        assertEquals(1.25f, quality.resampling, 0);
        assertTrue(quality.notWatermarkedAudio);
        assertFalse(quality.discontinuity);
        assertNull(events.get(7));
    }

    @Test
    public void translatesUtcTimeStamps() {
        Core core = Core.createNew(app, configuration(), null);
        // 1700000000 leaves 20 seconds after the whole minutes. The .9 fraction is dropped rather
        // than rounded up to 21.
        UtcAbsoluteDateAndTime date = core.translateIntoAbsoluteDateAndTime(1700000000.9);
        assertEquals(2023, date.year);
        assertEquals(11, date.month);
        assertEquals(14, date.day);
        assertEquals(22, date.hour);
        assertEquals(13, date.minute);
        assertEquals(20, date.second);
        // NaN yields null instead of a date.
        assertNull(core.translateIntoAbsoluteDateAndTime(Double.NaN));
        core.release(core);
    }
}
