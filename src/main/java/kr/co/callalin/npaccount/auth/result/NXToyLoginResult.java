package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of a login request: the account's npSN, the token of this login and the account's umKey.
 */
public class NXToyLoginResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyLoginResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }

    public static class ResultSet {
        public long npSN;
        public String npToken;
        public String umKey;
    }
}
