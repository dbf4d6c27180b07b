/*
 * A mutable holder of the logged-in user's number, token, key, login type and service id, read and
 * written through plain getters and setters.
 */
package com.callalin.core.session.model;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

/**
 * The logged-in user: npSN 0 means nobody is logged in.
 */
public class NXToySession {
    private long npsn;
    private String npToken;
    private String umKey;
    /**
     * Starts at -1, LoginTypeNotLogined, so a new session reports no login type until setType is
     * called.
     */
    private int type = NXToyLoginType.LoginTypeNotLogined.getValue();
    private String serviceId;

    public long getNpsn() {
        return npsn;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public String getNPToken() {
        return npToken;
    }

    public void setNPToken(String npToken) {
        this.npToken = npToken;
    }

    public String getUMKey() {
        return umKey;
    }

    public void setUMKey(String umKey) {
        this.umKey = umKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
