/*
 * Process-wide store of the values stamped on logs: device mid, machine id, advertising id, local
 * IP, user info, a sequence counter, and the log key and uptime used to derive the current time.
 * Two static sets make once-only and funnel logs unique per process. The SDK's initInfo calls
 * initialize with the client info map, and that must happen before getSequenceNo, whose counter
 * stays null until then. The KEY_ constants name fields in the log maps built across the SDK.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

enum NxLogInfo {

    INSTANCE;

    public static NxLogInfo getInstance() {
        return INSTANCE;
    }

    public static final String KEY_TIME_SYNC = "timesync";
    public static final String VALUE_DEFAULT_TIME_SYNC = "XXXXX";

    public static final String KEY_CREATE_DATE = "createdate";
    public static final String VALUE_DEFAULT_CREATE_DATE = "YYYY-MM-DDTHH:MM:SS.SSSZ";

    public static final String KEY_SEQUENCE_NO = "sequenceno";
    public static final String KEY_MID = "mid";
    public static final String KEY_NPSN = "npsn";
    public static final String KEY_NEXONSN = "nexonsn";
    public static final String KEY_UUID2 = "uuid2";
    public static final String KEY_ADID = "adid";
    public static final String KEY_ACCOUNTNO = "accountno";
    public static final String KEY_SERVICE_ID = "serviceid";
    public static final String KEY_VERSION = "version";
    public static final String KEY_CLIENT_IP_ADDRESS = "ipaddress";

    public static final String KEY_LOG_TYPE = "type";
    public static final String KEY_STAGE_CODE = "stage";
    public static final String KEY_CREATE_UP_TIME = "createUpTime";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_SESSION_ID = "sessionid";
    public static final String KEY_UMK = "umk";
    public static final String KEY_PREV_STAGE_CODE = "prevStage";
    public static final String KEY_CURRENT_STEP = "currentstep";
    public static final String KEY_EXTERNAL_PERIOD = "external_period";
    public static final String KEY_EXTERNAL_TIMEUNIT = "external_timeunit";
    public static final String KEY_INITIALIZE_TYPE = "initialize";
    public static final String KEY_GAMECLIENT_INFO = "gameclientInfo";
    public static final String KEY_STABILITY_TYPE = "stability";
    public static final String KEY_REGION_DOMAIN = "region_domain";
    public static final String KEY_FUNNEL_STAGE_NAME = "funnelstagename";
    public static final String KEY_FUNNEL_INFO = "funnelinfo";
    public static final String KEY_MOBILE_FUNNEL = "Mobile_Funnel";
    public static final String KEY_NULL_TYPE = "null_type";
    public static final String KEY_SUMMARY_TYPE = "summary_type";

    public static final int VALUE_EXECUTION_STAGE = 4;
    /**
     * The public enqueue methods reject -9999 as both a stage code and an error code.
     */
    public static final int VALUE_STAGE_INVALID_CODE = -9999;

    public static final String VALUE_DEFAULT_TYPE = "log";
    public static final String VALUE_NXLOG_VERSION = "1.0.0";

    public static final String VALUE_NEXON_ANALYTICS_SDK_VERSION = "2.1.7.0";

    /**
     * Prepended to the types queued by enqueueLogOnlyOnce.
     */
    public static final String ONLYONCE_PRE_TAG = "OncePerKeyLog_";

    /**
     * These sets are static, so they live for the whole process and are never cleared here.
     * Set.add returns false for a name already present, which is how duplicates are detected.
     */
    private static Set<String> onceTypeContainer = new HashSet<>();
    private static Set<String> funnelNameContainer = new HashSet<>();

    private Map<String, Object> gameClientInfo;
    private AtomicLong sequenceNo = null;
    private String mid;
    private String uuid2;
    /**
     * Kept until loadADID succeeds; a failed lookup leaves the previous value in place.
     */
    private String adid = "NotLoaded";
    private String clientIPAddress;
    private Map<String, Object> userInfo;

    private int prevStage = -3;

    private NxSharedPreference sharedPreference;
    private long currentLogKey;
    private long initUpTime;

    /**
     * Writes the resolved mid back into the caller's map, so getGameClientInfo returns the
     * persisted value rather than the one passed in. User info is cleared. The counter object is
     * created once and reset to 0 on every call, so numbering restarts at 1 after
     * reinitialization.
     */
    public void initialize(Context context, Map<String, Object> gameClientInfo) {

        String mid = (String) gameClientInfo.get(KEY_MID);

        mid = midForDevice(context, mid);
        gameClientInfo.put(KEY_MID, mid);
        this.mid = mid;
        this.gameClientInfo = gameClientInfo;

        uuid2 = NxUtils.loadMachineId(context);
        clientIPAddress = NxUtils.loadLocalIpV4Address();
        userInfo = null;
        if (sequenceNo == null) {
            sequenceNo = new AtomicLong(0);
        }

        sequenceNo.set(0);
    }

    public String loadADID(Context context) {
        try {
            adid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            NxLogcat.e("loadADID Exception : " + e.getMessage());
        }
        return adid;
    }

    /**
     * A mid already saved in preferences wins over the argument. On first run, a given mid is
     * stored as is; otherwise a generated UUID is stored. For example, a first call with null
     * saves a new UUID, and later calls with "abc" still return that UUID.
     */
    public String midForDevice(Context context, String mid) {
        sharedPreference = new NxSharedPreference();
        String uuid = sharedPreference.getUuidInNxPreference(context);

        if (uuid.equals(NxSharedPreference.VALUE_NOT_EXIST)) {
            if (mid != null) {
                NxLogcat.d("UUID is not exist In preference!");
            } else {
                mid = NxUtils.generateUUID();
            }
            uuid = mid;
            sharedPreference.setDataInNxPreference(context, KEY_MID, uuid);
        }
        return uuid;
    }

    public static boolean checkAndSetFunnelName(String funnelName){
        return funnelNameContainer.add(funnelName);
    }

    public static boolean checkAndSetOnlyOnceType(String typeName){
        return onceTypeContainer.add(typeName);
    }

    public void setPrevStage(int stage) {
        prevStage = stage;
    }

    public int getPrevStage() {
        return prevStage;
    }

    /**
     * Increments before returning, so the first number after initialize is 1.
     */
    public long getSequenceNo() {
        return sequenceNo.incrementAndGet();
    }

    public String getAdid() {
        return adid;
    }

    public String getMid() {
        return mid;
    }

    public String getUuid2() {
        return uuid2;
    }

    public String getClientIPAddress() {
        return clientIPAddress;
    }

    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Map<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    public long getCurrentLogKey() {
        return currentLogKey;
    }

    public void setCurrentLogKey(long currentLogKey) {
        this.currentLogKey = currentLogKey;
    }

    public Map<String, Object> getGameClientInfo() {
        return gameClientInfo;
    }

    public void setInitUpTime(long uptime) {
        initUpTime = uptime;
    }

    public long getInitUpTime() {
        return initUpTime;
    }

    public void setIpAddress(String ipAddress) {
        clientIPAddress = ipAddress;
    }

    /**
     * Derives wall time from the base time stored for the current log key plus uptime elapsed
     * since init. For example, base 1,000,000, initUpTime 10,000 and current uptime 12,500 give
     * 1,002,500. uptimeMillis stops during deep sleep, so sleep time is not added.
     */
    public long getCurrentTime() {
        return NxDatabase.getInstance().getBaseTime(currentLogKey) + (SystemClock.uptimeMillis() - initUpTime);
    }
}
