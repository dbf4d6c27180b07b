package com.callalin.core.requestpostman.constants;

/**
 * Error codes of account requests. 0 (no error) is success and has no constant.
 */
public enum NXToyErrorCode {
    NOT_EXIST_USER(2001),
    INVALID_PASSWORD(2002),
    NEED_AUTH(2003),
    NEED_CHANNELING_AGREE(2004),
    WITHDRAWAL_PROCESSING_BY_THE_USER(2005),
    USING_NPSN_USER(2006),
    USING_NPSN_USER_NEED_RESOLVE(2007),
    LOGIN_USER_CANCELED(2008);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
