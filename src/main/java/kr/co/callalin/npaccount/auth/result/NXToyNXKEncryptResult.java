package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of preparing the extra authentication of an account: the encrypted value handed on to
 * the authentication page. Parsed from JSON.
 */
public class NXToyNXKEncryptResult extends NXToyResult {
    public ResultSet result;

    public static class ResultSet {
        public String encrypt;
    }
}
