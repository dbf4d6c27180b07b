package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user, whose fields every later log carries.
 */
public class NxUserInfo {

    public String npsn;
    public String nexonsn;
    public String accountno;

    public NxUserInfo(String npsn, String nexonsn, String accountno) {
        this.npsn = npsn;
        this.nexonsn = nexonsn;
        this.accountno = accountno;
    }

    /** A new map of the fields that are set. */
    public Map<String, Object> info() {
        Map<String, Object> info = new HashMap<>();
        if (npsn != null) info.put(NxLogInfo.KEY_NPSN, npsn);
        if (nexonsn != null) info.put(NxLogInfo.KEY_NEXONSN, nexonsn);
        if (accountno != null) info.put(NxLogInfo.KEY_ACCOUNTNO, accountno);
        return info;
    }
}
