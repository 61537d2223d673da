/*
 * Wraps a native watermark detector from the SyncNowJNI library behind the SyncNowDetector
 * interface. createNew builds an instance, asks the native side to create the detector from a
 * configuration and the device's Android ID, and installs the configured listener; release frees
 * the native detector. Audio goes in through pushAudioBuffer, and the native layer reports back
 * through the on...Jni methods with JSON strings. The static converters turn those strings into
 * event objects before the listener methods forward them to whatever listener is set. The
 * application context is held in one static field shared by every instance.
 */
package com.pelvivex.syncnow;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ class Core implements SyncNowDetector, SyncNowDetectorListener{
    private static final String TAG = "SyncNow/Core";
    private static final boolean VERBOSE = false;

    private static final String DEFAULT_OSID_CODE = "";
    private volatile SyncNowDetectorListener mListener = null;
    private String mAwmTechno ="";

    /**
     * Fixed at construction from this object's hashCode and passed with every audio buffer to the
     * native side.
     */
    private int mJavaInstanceId = hashCode();

    //constants 
    public static final String JSON_KEY_TIME_YEAR = "year";
    public static final String JSON_KEY_TIME_MONTH = "month";
    public static final String JSON_KEY_TIME_DAY = "day";
    public static final String JSON_KEY_TIME_HOUR = "hour";
    public static final String JSON_KEY_TIME_MINUTE = "minute";
    public static final String JSON_KEY_TIME_SECOND = "second";

    //methods
//------------------------------------------------------------------------------------------------------------------------
    static{
        // Loaded once when the class is initialized, before any native method can run; if the
        // library cannot be loaded this throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("SyncNowJNI");
    }
//------------------------------------------------------------------------------------------------------------------------
    private static Context sAppContext;
//------------------------------------------------------------------------------------------------------------------------
    public native boolean pushAudioBufferJni(byte[] audioBuffer, int audioBufferLength,int javaInstanceId);
    public native boolean setCurrentMotionJni(int motionType);

    private native String translateIntoAbsoluteTimeStringFormat(double timeStampUTC);

//------------------------------------------------------------------------------------------------------------------------
    private synchronized native int releaseNative();
    /**
     * Frees the native detector of the instance passed in, which need not be this one, and always
     * returns null so a caller can clear its reference with detector = core.release(detector). A
     * null detector is ignored; any other detector must be a Core or the cast throws.
     */
    public SyncNowDetector release(SyncNowDetector detector){
        println("#{ Core.release " + detector);
        if(detector!=null){
            ((Core)detector).releaseNative();
        }
        println("#} Core.release " + null);
        return null;
    }

//------------------------------------------------------------------------------------------------------------------------
    public static Core createNew(Context appContext, WatermarkDetectorConfiguration configuration, StringBuilder creationMessage){
        // The context is stored statically first because getOsId reads it during native creation;
        // each call replaces it for all instances.
        sAppContext = appContext;
        Core watermarkNewDetector = new Core();
        // When the caller passes null a local builder is used and the message never reaches the
        // caller; a given builder is cleared so it holds only this attempt's message.
        if(creationMessage==null){
            creationMessage = new StringBuilder();
        }
        creationMessage.setLength(0);
        // A null configuration, a failed native creation and a missing storage permission when a
        // log or record file is named all end alike: the native detector is released, the reason
        // is left in creationMessage and null is returned. With both file names null the
        // permission check is skipped. On success the native creation message is also kept in
        // mAwmTechno.
        if(configuration!=null){

            // Check if permission for writing to storage is ok (only needed when logging or recording)
            if (((configuration.extraParameters.logFileName == null) && (configuration.extraParameters.recordFileName == null)) ||
                    (ContextCompat.checkSelfPermission(appContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                if (watermarkNewDetector.createSyncNowDetectorJni(configuration, watermarkNewDetector.getOsId())) {
                    watermarkNewDetector.setListener(configuration.algorithmParameters.listener);
                    creationMessage.append(watermarkNewDetector.getLastCreationMessageJni());
                    watermarkNewDetector.mAwmTechno = creationMessage.toString();
                    return watermarkNewDetector;
                } else {
                    creationMessage.append(watermarkNewDetector.getLastCreationMessageJni());
                    watermarkNewDetector.release(watermarkNewDetector);
                    return null;
                }
            }else{
                creationMessage.append("Watermark detector need external storage write permission to log report and record audio");
                watermarkNewDetector.release(watermarkNewDetector);
                return null;
            }
        }else{
            creationMessage.append("WatermarkDetectorConfiguration is null. Unable to create a SyncNowDetector instance.");
            watermarkNewDetector.release(watermarkNewDetector);
            return null;
        }


    }




    /**
     * Reads the Android ID from secure settings; a null result or any exception, such as
     * sAppContext not yet being set, falls back to DEFAULT_OSID_CODE.
     */
    private String getOsId(){
        String osId = DEFAULT_OSID_CODE;
        try{
            osId = Settings.Secure.getString(sAppContext.getContentResolver(),Settings.Secure.ANDROID_ID);
            if( osId == null){
                osId = DEFAULT_OSID_CODE;
            }
        }catch(Exception e){
        }

        return osId;
    }

    /**
     * Builds and returns the text with the SyncNow/Core prefix, showing null as <null>; it writes
     * nothing itself.
     */
    public String println(Object message){
        return "SyncNow/Core : "+((message!=null)?message.toString():"<null>");
    }


    /**
     * Any missing key, non-numeric ID half or payloadType outside the PayloadType range makes the
     * whole result null, which onPayload then passes on to the listener. The ID arrives as two
     * decimal strings parsed with Long.parseLong, so each half must fit a signed long.
     */
    public static PayloadEvent convertPayloadJSONtoObject(String payloadDataOnJson, String awmTechno){
        PayloadEvent payloadObject = new PayloadEvent();
        try{
            JSONObject json = new JSONObject(payloadDataOnJson);

            // payloadType is an enum ordinal, so the native numbering must follow the declaration
            // order of PayloadType; for example, 1 selects the second constant.
            int ordinal = json.getInt("payloadType");
            payloadObject.payloadType = PayloadType.values()[ordinal];

            payloadObject.contentID.lsb = Long.parseLong(json.getString("contentIdLSB"));
            payloadObject.contentID.msb = Long.parseLong(json.getString("contentIdMSB"));
            payloadObject.contentID.value = json.getString("contentIdAsString");

            payloadObject.timeStamp = json.getDouble("timeStamp");
            payloadObject.confidence             = (float) json.getDouble("confidence");
            payloadObject.referenceTime = json.getInt("referenceTime");
            payloadObject.offset = json.getInt("offset");
            payloadObject.awmTechnology = json.getString("awmTechnology");

        }
        catch(JSONException e){
            payloadObject = null;
            e.printStackTrace();
        } catch (Exception e) {
            payloadObject = null;
            e.printStackTrace();
        }
        return payloadObject;
    }

    /**
     * Each field is read in its own try block, so a missing or bad field leaves only that field as
     * the AlarmEvent constructor set it; the result is null only when the string is not a JSON
     * object.
     */
    public static AlarmEvent convertAlarmJSONtoObject(String alarmDataOnJson){
        AlarmEvent alarmObject = new AlarmEvent();
        try{
            JSONObject json = new JSONObject(alarmDataOnJson);
            try {
                int type = json.getInt("type");
                // Negative types are skipped, and a type past the last AlarmEventType constant
                // throws inside this block and is ignored.
                if (type >= 0) {
                    alarmObject.type = AlarmEventType.values()[type];
                }
            }
            catch (Exception e) {}
            try {
                int code = json.getInt("code");
                // Native codes map to named AlarmEventCode values; any code not listed, such as
                // -401, becomes ERROR_SDK_GENERAL.
                switch (code) {
                    case -402:
                        alarmObject.code = AlarmEventCode.ERROR_INIT_PROCESS;
                        break;
                    case -405:
                        alarmObject.code = AlarmEventCode.ERROR_CONFIGURATION_PROCESS;
                        break;
                    case -403:
                        alarmObject.code = AlarmEventCode.ERROR_DURING_PROCESS;
                        break;
                    case -400:
                        alarmObject.code = AlarmEventCode.WARNING_FLUSH_QUEUE;
                        break;
                    case -406:
                        alarmObject.code = AlarmEventCode.INFO_CONFIDENCE_VALUE;
                        break;
                    default:
                        alarmObject.code = AlarmEventCode.ERROR_SDK_GENERAL;
                        break;
                }
            }
            catch (Exception e) {}
            try {
                alarmObject.message = json.getString("message");
            }
            catch (Exception e) {}
        }
        catch(JSONException e){
            alarmObject = null;
            e.printStackTrace();
        } catch (Exception e) {
            alarmObject = null;
            e.printStackTrace();
        }
        return alarmObject;
    }



    /**
     * All fields are read in one try block, so a missing key or an out-of-range ordinal makes the
     * whole QualityEvent null. The three level fields are enum ordinals, and the two flags are
     * ints where any non-zero value, for example 2, means true.
     */
    public static QualityEvent convertQualityJSONtoObject(String qualityDataOnJson){
        QualityEvent qualityObject = new QualityEvent();
        try{
            JSONObject json = new JSONObject(qualityDataOnJson);
            Log.e(TAG, "OnQuality json: " + qualityDataOnJson);
            int ordinal = json.getInt("qualityIndex");
            qualityObject.qualityIndex = QualityIndexType.values()[ordinal];

            ordinal = json.getInt("watermarkEnergy");
            qualityObject.watermarkEnergy = WatermarkEnergyLevel.values()[ordinal];

            ordinal = json.getInt("signalEnergy");
            qualityObject.signalEnergy = SignalEnergyLevel.values()[ordinal];

            qualityObject.resampling = (float) json.getDouble("resampling");

            qualityObject.notWatermarkedAudio = 0!=json.getInt("notWatermarkedAudio");
            qualityObject.discontinuity = 0!=json.getInt("discontinuity");
        }
        catch(JSONException e){
            qualityObject = null;
            e.printStackTrace();
        } catch (Exception e) {
            qualityObject = null;
            e.printStackTrace();
        }
        return qualityObject;
    }

    /**
     * The on...Jni methods convert the JSON strings with the static converters and hand the
     * result, possibly null, to the matching listener method below.
     */
    public void onDebugJni(String debugData){
        onDebug(debugData);
    }

    public void onAlarmJni(String alarm){//type, code, message in json
        AlarmEvent alarmEvent = convertAlarmJSONtoObject(alarm);
        this.onAlarm(alarmEvent);
    }

    public void onPayloadJni(String payload){ //payloadType, contentId, timeStamp, confidence, referenceTime, offset, awmTechnology in json
        PayloadEvent payloadEvent = convertPayloadJSONtoObject(payload, mAwmTechno);
        this.onPayload(payloadEvent);
    }

    public void onQualityJni(String quality){ //qualityIndex, watermarkEnergy, signalEnergy, resampling, notWatermarkedAudio, discontinuity in json
        QualityEvent qualityEvent  = convertQualityJSONtoObject(quality);
        this.onQuality(qualityEvent);
    }



    @Override
    public void onDebug(String debugData) {
        // The volatile listener is copied to a local first, so a setListener(null) on another
        // thread between the check and the call cannot cause a NullPointerException; the other
        // three callbacks do the same.
        SyncNowDetectorListener listener = mListener;
        if(listener!=null)
            listener.onDebug(debugData);

    }

    @Override
    public void onAlarm(AlarmEvent alarmEvent) {
        SyncNowDetectorListener listener = mListener;
        if(listener!=null)
            listener.onAlarm(alarmEvent);
    }

    @Override
    public void onPayload(PayloadEvent payloadEvent) {
        SyncNowDetectorListener listener = mListener;
        if(listener!=null)
            listener.onPayload(payloadEvent);
    }

    @Override
    public void onQuality(QualityEvent qualityEvent) {
        SyncNowDetectorListener listener = mListener;
        if(listener!=null)
            listener.onQuality(qualityEvent);
    }

    /**
     * The keys are read in order inside an inner try, so a missing key stops the reading there.
     * For example, with only year, month and day present, the hour, minute and second keep their
     * default values and the object is still returned. Only text that is not a JSON object yields
     * null.
     */
    private UtcAbsoluteDateAndTime convertAbsoluteTimeToObject(String absoluteTime){
        UtcAbsoluteDateAndTime dateAndTime = new UtcAbsoluteDateAndTime();
        try{
            JSONObject json = new JSONObject(absoluteTime);
            try{
                dateAndTime.year = json.getInt(JSON_KEY_TIME_YEAR);
                dateAndTime.month = json.getInt(JSON_KEY_TIME_MONTH);
                dateAndTime.day = json.getInt(JSON_KEY_TIME_DAY);

                dateAndTime.hour = json.getInt(JSON_KEY_TIME_HOUR);
                dateAndTime.minute = json.getInt(JSON_KEY_TIME_MINUTE);

                dateAndTime.second = json.getInt(JSON_KEY_TIME_SECOND);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            dateAndTime = null;
        }
        return dateAndTime;
    }

    @Override
    public boolean pushAudioBuffer(byte[] buffer, int bufferLength){
        return pushAudioBufferJni(buffer, bufferLength,mJavaInstanceId);
    }

    @Override
    public boolean setCurrentMotion(MotionType motionType){
        // The motion type reaches native code as its ordinal, so reordering MotionType changes the
        // values it receives; a null motionType throws here.
        return setCurrentMotionJni(motionType.ordinal());
    }

    @Override
    public UtcAbsoluteDateAndTime translateIntoAbsoluteDateAndTime(double timeStampUTC){
        // A null string from native code yields null here; otherwise convertAbsoluteTimeToObject
        // fills the fields.
        UtcAbsoluteDateAndTime date = null;
        String translatedTime = translateIntoAbsoluteTimeStringFormat(timeStampUTC);
        if(translatedTime!=null){
            date = convertAbsoluteTimeToObject(translatedTime);
        }
        return date;
    }

    public native String convertTimeStampToUtcStringFormat(double timeStampUTC);

    /**
     * System.exit ends the whole process, not just the detector; the no-argument form exits with
     * status 0.
     */
    public static void exit(int exitValue){
        System.exit(exitValue);
    }
    public static void exit(){
        exit(0);
    }
//------------------------------------------------------------------------------------------------------------------------
    @Override
    public native boolean getWatermarkPresence();
    @Override
    public native boolean resetHistoricDetection();
    public synchronized native boolean createSyncNowDetectorJni(WatermarkDetectorConfiguration configuration, String osid);
    public synchronized native String getLastCreationMessageJni();

    public synchronized void setListener(SyncNowDetectorListener listener){
        mListener = listener;
    }

    public synchronized SyncNowDetectorListener getListener(){
        return mListener;
    }

    @Override
    public native String getVersion();

}
