package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host app tells about itself: its service id, the domain of its region's log server
 * (host[:port], e.g. "127.0.0.1:8080") and, optionally, its own device id (mid).
 */
public class NxGameClientInfo {

    public String serviceId;
    public String regionDomain;
    public String mid;

    public NxGameClientInfo(String serviceId, String regionDomain) {
        this.serviceId = serviceId;
        this.regionDomain = regionDomain;
    }

    /** A new, changeable map: serviceid, region_domain and mid (when set). */
    public Map<String, Object> info() {
        Map<String, Object> info = new HashMap<>();
        info.put(NxLogInfo.KEY_SERVICE_ID, serviceId);
        info.put(NxLogInfo.KEY_REGION_DOMAIN, regionDomain);
        if (mid != null) {
            info.put(NxLogInfo.KEY_MID, mid);
        }
        return info;
    }
}
